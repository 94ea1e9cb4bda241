/*
 * Shows the whole list behind one of the home screen's "more" links inside MainActivity, picking
 * featured, latest or news by the exact title argument. onViewCreated hides the layout's toolbar
 * and reports the title to the host. It then hands host.showList four things: the RecyclerView, a
 * mutable list, an adapter built on that same list, and a loader that maps a call's answer to its
 * data. Each click callback reads its row from that list by position, so the list given to
 * showList and the one the adapter holds must stay the same instance. The fragment must be created
 * through newInstance, because requireArguments throws when no arguments are set.
 */
package com.pelbedor.elibrary.frag

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelbedor.elibrary.R
import com.pelbedor.elibrary.act.DetailActivity
import com.pelbedor.elibrary.act.MainActivity
import com.pelbedor.elibrary.act.NewAndAnnouncementDetail
import com.pelbedor.elibrary.adpt.FeatureResourceAdapter
import com.pelbedor.elibrary.adpt.LatestResourceAdapterNew
import com.pelbedor.elibrary.adpt.NewsAndAnnouncementAdapter
import com.pelbedor.elibrary.model.home.FeatureResourceModel
import com.pelbedor.elibrary.model.home.LatestResourceModel
import com.pelbedor.elibrary.model.home.NewsAndAnnouncementModel

/** The whole featured, latest or news list, chosen by the title home passes ("" for news); paged where the API pages. */
class MoreFragment : Fragment() {
    /**
     * Only the toolbar and rvList of the shared activity_common layout are touched below.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.activity_common, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is shown by the host through onFragmentInteraction, so the layout's own
        // toolbar is hidden.
        view.findViewById<View>(R.id.toolbar).visibility = View.GONE
        // The cast makes MainActivity the only possible host; any other activity throws
        // ClassCastException here.
        val host = requireActivity() as MainActivity
        val api = host.apiService
        val rvList = view.findViewById<RecyclerView>(R.id.rvList)
        // A missing title becomes "", which falls through to the news branch of the when.
        val title = requireArguments().getString(ARG_TITLE).orEmpty()
        // For news the host gets the latest_news string in place of the empty title.
        host.onFragmentInteraction(title.ifEmpty { getString(R.string.latest_news) })
        // The id is nullable because the models' ids are; it is passed on as it stands.
        val openDetail = { id: Int? -> startActivity(Intent(host, DetailActivity::class.java).putExtra("id", id)) }
        when (title) {
            "Featured Resources More" -> {
                val list = mutableListOf<FeatureResourceModel.Data>()
                // The flag is false only here, where the loader ignores its page argument because
                // callFeatureResource takes no page; the other two branches pass true and forward
                // the page.
                host.showList(rvList, list, FeatureResourceAdapter(list) { openDetail(list[it].id) }, false) {
                    // A null data list becomes an empty one, so the adapter always receives a
                    // list.
                    api.callFeatureResource(host.headers()).map { it.data.orEmpty() }
                }
            }
            "Latest Resources More" -> {
                val list = mutableListOf<LatestResourceModel.Data>()
                // The page number from showList goes straight into the latest-resources call.
                host.showList(rvList, list, LatestResourceAdapterNew(list) { openDetail(list[it].id) }, true) { page ->
                    api.callLatestResource(host.headers(), page).map { it.data.orEmpty() }
                }
            }
            else -> {
                val list = mutableListOf<NewsAndAnnouncementModel.Data>()
                // News rows open NewAndAnnouncementDetail with only the id; no fromHome extra is
                // added, unlike the home screen's news taps.
                val adapter = NewsAndAnnouncementAdapter(list) {
                    startActivity(Intent(host, NewAndAnnouncementDetail::class.java).putExtra("id", list[it].id))
                }
                // The query is rebuilt for each page, so page 2 sends
                // sort=created_at&direction=desc&page=2, the same order the home screen asks for.
                host.showList(rvList, list, adapter, true) { page ->
                    val param = mapOf("sort" to "created_at", "direction" to "desc", "page" to page.toString())
                    api.callNewsAndAnnouncement(host.headers(), param).map { it.data.orEmpty() }
                }
            }
        }
    }

    companion object {
        private const val ARG_TITLE = "title"

        /**
         * The title is matched exactly by onViewCreated, so any string other than the two "More"
         * titles, including "", shows news.
         */
        fun newInstance(title: String) = MoreFragment().apply { arguments = Bundle().apply { putString(ARG_TITLE, title) } }
    }
}
