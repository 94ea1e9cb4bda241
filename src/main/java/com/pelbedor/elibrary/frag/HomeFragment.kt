/*
 * Builds the home screen from a chain of network calls: a slide banner, featured resources, news
 * and announcements, and then latest resources, each placed into its own view. callData runs the
 * first three requests one after another through RxJava flatMap, so each starts only after the
 * previous one succeeded, and a failure at any step ends the chain in a single error dialog. Only
 * full success starts the latest-resources load. The news list and the latest list each keep a
 * page counter, a loading flag and a placeholder row that is appended while a later page is in
 * flight and removed when it returns. All subscriptions live in one CompositeDisposable that is
 * created with the view and cleared when the view is destroyed.
 */
package com.pelbedor.elibrary.frag

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.freegeek.android.materialbanner.MaterialBanner
import com.freegeek.android.materialbanner.view.indicator.CirclePageIndicator
import com.pelbedor.abcpay.uty.MyDialogUty
import com.pelbedor.docagov.uty.itf.MyRecyclerViewRowClickListener
import com.pelbedor.elibrary.R
import com.pelbedor.elibrary.act.DetailActivity
import com.pelbedor.elibrary.act.MainActivity
import com.pelbedor.elibrary.act.MyBaseActivity
import com.pelbedor.elibrary.act.NewAndAnnouncementDetail
import com.pelbedor.elibrary.adpt.FeatureResourceAdapter
import com.pelbedor.elibrary.adpt.LatestResourceAdapterNew
import com.pelbedor.elibrary.adpt.NewsAndAnnouncementAdapter
import com.pelbedor.elibrary.call.ApiService
import com.pelbedor.elibrary.call.ProvideRetrofit
import com.pelbedor.elibrary.model.SlideListModel
import com.pelbedor.elibrary.model.home.FeatureResourceModel
import com.pelbedor.elibrary.model.home.LatestResourceModel
import com.pelbedor.elibrary.model.home.NewsAndAnnouncementModel
import com.pelbedor.elibrary.uty.frag.MyOnFragmentInteractionListener
import com.pelbedor.elibrary.uty.recy.setSafeOnClickListener
import com.pelbedor.elibrary.uty.ui.mybanner.DepthPageTransformer
import com.pelbedor.elibrary.uty.ui.mybanner.MySimpleBannerData
import com.pelbedor.elibrary.uty.ui.mybanner.MySimpleHolderCreator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import retrofit2.HttpException

/**
 * Can only be hosted by a Context that implements MyOnFragmentInteractionListener, because
 * onAttach throws for any other host.
 */
class HomeFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: MyOnFragmentInteractionListener? = null
    /**
     * Set in onAttach to the same object as listener. The later mContext!! reads and the
     * MainActivity checks in the click handlers all depend on this field.
     */
    private var mContext: Context? = null


    /**
     * Found in initBanner and filled in setDataBanner. Every use goes through ?., so if initBanner
     * has not run, the banner updates are skipped without an error.
     */
    private var myMaterialBanner: MaterialBanner<MySimpleBannerData>? = null
    private val mySimpleBannerDataList: MutableList<MySimpleBannerData> = mutableListOf()
    /**
     * Built and styled in initBanner but not attached there; setDataBanner attaches it to the
     * banner after the pages are set.
     */
    private var circlePageIndicator: CirclePageIndicator? = null
    private var loadingDialog: AppCompatDialog? = null
    /**
     * Created in onCreateView and cleared in onDestroyView, so requests started for one view are
     * disposed together with that view.
     */
    private lateinit var compositeDisposable: CompositeDisposable
    private lateinit var myApiService: ApiService
    /**
     * Assigned in setDataNewsAndAnnouncement. callNewsAndAnnouncement is reached only from the
     * scroll listener that this method installs, so the list and adapter already exist when it
     * reads them.
     */
    private lateinit var newAndAnnouncementList: MutableList<NewsAndAnnouncementModel.Data>
    private lateinit var newsAndAnnouncementAdapter: NewsAndAnnouncementAdapter
    /**
     * True from subscription until doFinally of a news request. The scroll listener checks it so
     * that a second settle cannot request another page while one is still out.
     */
    private var isLoadingAnnouncement = false
    /**
     * Page 1 is fetched by callData. The scroll listener raises this value, a later success
     * overwrites it with the server's currentPage, and a failed later page lowers it again.
     */
    private var pageAnnouncement = 1

    private lateinit var featureResourceList: MutableList<FeatureResourceModel.Data>
    private lateinit var featureResourceAdapter: FeatureResourceAdapter

    /**
     * Assigned in callLatestResources, which runs before any read of these fields in
     * callLatestResourcesMore.
     */
    private lateinit var latestResourceList: MutableList<LatestResourceModel.Data>
    private lateinit var latestResourcesAdapter: LatestResourceAdapterNew

    /**
     * Set to true at subscription and back to false in doFinally of each latest-resources request.
     */
    private var isLoading = false
    /**
     * Page number sent to callLatestResource. It also decides whether a placeholder row is added
     * and whether the shared progress bar is shown (only on page 1).
     */
    private var page = 1

    /**
     * Reads back the two strings that newInstance stored. Both stay null when the fragment is
     * built without arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        compositeDisposable = CompositeDisposable()
        // The !! relies on onAttach having run earlier in the fragment lifecycle. onAttach either
        // sets mContext or throws, so the value is non-null here.
        this.myApiService = ProvideRetrofit.create(mContext!!)
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sends the simple class name to the host listener, or does nothing if no listener is
        // attached.
        fragmentInteractionMessage(this::class.java.simpleName)
        // Must run before callData. It ends with initBanner, which looks up the banner and builds
        // the indicator that setDataBanner needs when the first response arrives.
        this.setupClickAll()
        this.callData()
    }

    private fun callData() {
        // Headers for the slide call contain no content type: the authorization entries are added
        // only for non-guests, followed by the locale entries. LinkedHashMap keeps this insertion
        // order.
        val headersSlide: LinkedHashMap<String, String> = LinkedHashMap()

        if (!MyBaseActivity.isGuest()) headersSlide.putAll(MyBaseActivity.authorizationH)
        headersSlide.putAll(MyBaseActivity.xAppLocaleH)

        val headersRest: LinkedHashMap<String, String> = LinkedHashMap()
        headersRest.putAll(MyBaseActivity.contentTypeH)
        if (!MyBaseActivity.isGuest()) headersRest.putAll(MyBaseActivity.authorizationH)
        headersRest.putAll(MyBaseActivity.xAppLocaleH)

        // Each inner request is subscribed on the io scheduler and observed on the main thread, so
        // every flatMap lambda and both subscribe callbacks run on the main thread and may touch
        // views.
        this.compositeDisposable.add(
            this.myApiService.callSlideList(headersSlide)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { responseData ->
                    //success
                    setDataBanner(responseData)
                    // The featured request starts only after the slides have been applied. Its
                    // result flows into the next flatMap, and the slide result is not passed on.
                    this.myApiService.callFeatureResource(headersRest)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                }.flatMap { responseData ->
                    setDataFeature(responseData)
                    // The featured heading and its "more" link become visible only once the
                    // featured data has been placed in its list.
                    this.requireView().findViewById<TextView>(R.id.tvFeatureResource).visibility =
                        View.VISIBLE
                    this.requireView().findViewById<TextView>(R.id.tvFeatureResourceMore).visibility =
                        View.VISIBLE

                    // Requests the first page of news, newest first by created_at.
                    // callNewsAndAnnouncement later sends the same sort and direction with higher
                    // page numbers.
                    val param: LinkedHashMap<String, String> = LinkedHashMap()
                    param.put("sort", "created_at")
                    param.put("direction", "desc")
                    param.put("page", "1")
                    this.myApiService.callNewsAndAnnouncement(headersRest, param)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                }.doOnSubscribe {
                    // A single progress bar covers the whole three-step chain. It is shown at
                    // subscription and hidden on termination, and hidden again in doFinally, which
                    // also runs when the chain is disposed.
                    requireView().findViewById<ProgressBar>(R.id.pbProgressBar).visibility =
                        View.VISIBLE
                }.doAfterTerminate {
                    requireView().findViewById<ProgressBar>(R.id.pbProgressBar).visibility =
                        View.GONE
                }.doFinally {
                    requireView().findViewById<ProgressBar>(R.id.pbProgressBar).visibility =
                        View.GONE
                }
                .subscribe(
                    { responseData ->
                        //success
                        requireView().findViewById<View>(R.id.footerDonate).visibility =
                            View.VISIBLE

                        // Besides filling the news list, this installs the scroll listener that
                        // loads further news pages.
                        setDataNewsAndAnnouncement(responseData)
                        this.requireView().findViewById<TextView>(R.id.tvLatestNewAnnouncement).visibility =
                            View.VISIBLE
                        this.requireView().findViewById<TextView>(R.id.tvLatestNewAnnouncementMore).visibility =
                            View.VISIBLE

                        // Reached only when the slide, featured and news requests all succeeded;
                        // any earlier error goes to the error callback, and latest resources are
                        // then not loaded.
                        this.callLatestResources()
                    }, { error ->
                        //error
                        var errMsg = error.message
                        // For an HTTP 422 response the error body is parsed as JSON, and its
                        // "error" string replaces the message. Other codes and non-HTTP failures
                        // keep the throwable's own message.
                        if (error is HttpException) {
                            if (error.response()?.code() == 422) {
                                val jObjError = JSONObject(error.response()?.errorBody()?.string())
                                errMsg = jObjError.getString("error")
                            }
                        }
                        // The dialog is shown only while a Context is known.
                        if (this.mContext != null) {
                            MyDialogUty.showInfoDialog(
                                this.mContext!!,
                                null,
                                "",
                                "Error",
                                errMsg.toString(),
                                this.getString(android.R.string.yes)
                            )
                        }
                    }
                )
        )
    }

    /**
     * Each of the three "more" links acts only when the host is MainActivity. The featured and
     * latest links open the same kind of fragment and differ only in the title string they pass.
     */
    private fun setupClickAll(){
        this.requireView().findViewById<TextView>(R.id.tvFeatureResourceMore).setSafeOnClickListener {
            if (this.mContext is MainActivity) {
                (this.mContext as MainActivity).addFeatureResourceMoreFragment("Featured Resources More")
            }
        }

        this.requireView().findViewById<TextView>(R.id.tvLatestNewAnnouncementMore).setSafeOnClickListener {
            if (this.mContext is MainActivity) {
                (this.mContext as MainActivity).addNewsAndAnnouncementMoreFragment("")
            }
        }

        this.requireView().findViewById<TextView>(R.id.tvLatestResourceMore).setSafeOnClickListener {
            if (this.mContext is MainActivity) {
                (this.mContext as MainActivity).addFeatureResourceMoreFragment("Latest Resources More")
            }
        }

        // Called here so the banner lookup happens after the view exists, since requireView would
        // throw before that.
        this.initBanner()
    }

    /**
     * Styles the indicator with white stroke and fill, a radius of 3 dp converted to pixels by the
     * banner library, and a spacing of 20.
     */
    private fun initBanner(){
        this.circlePageIndicator = CirclePageIndicator(this.mContext)
        this.circlePageIndicator!!.setStrokeColor(Color.WHITE)
        this.circlePageIndicator!!.setFillColor(Color.WHITE)
        this.circlePageIndicator!!.setRadius(MaterialBanner.dip2Pix(this.mContext, 3F))
        this.circlePageIndicator!!.setBetween(20F)

        this.myMaterialBanner = this.requireView().findViewById<MaterialBanner<MySimpleBannerData>>(R.id.materialBanner)
    }

    /**
     * Turns each slide into a MySimpleBannerData built from its id as a string, its title, its
     * description and its medium image. It then hands the list to the banner and starts
     * auto-turning. A null data list leaves the page list empty.
     */
    private fun setDataBanner(slideListModel: SlideListModel) {
        // The list outlives the view, so a recreated view starts it over rather than adding the
        // slides a second time.
        this.mySimpleBannerDataList.clear()
        if (slideListModel.data != null) {
            for (item in slideListModel.data) {
                this.mySimpleBannerDataList.add(
                    MySimpleBannerData(
                        item?.id?.toString(),
                        item?.title,
                        item?.description.toString(),
                        item?.mediumImage
                    )
                )
            }
        }

        // setPages returns the banner, which lets setIndicator be chained onto it. When
        // myMaterialBanner is null, the whole chain is skipped.
        this.myMaterialBanner?.setPages(MySimpleHolderCreator(), this.mySimpleBannerDataList)
            ?.setIndicator(this.circlePageIndicator)

        this.myMaterialBanner?.setTransformer(DepthPageTransformer())
        // Auto-turning keeps going until onDestroyView calls stopTurning.
        this.myMaterialBanner?.startTurning(5000L)
    }

    private fun setupBanner(slideListModel: SlideListModel) {
        this.circlePageIndicator = CirclePageIndicator(this.mContext)
        this.circlePageIndicator!!.setStrokeColor(Color.WHITE)
        this.circlePageIndicator!!.setFillColor(Color.WHITE)
        this.circlePageIndicator!!.setRadius(MaterialBanner.dip2Pix(this.mContext, 3F))
        this.circlePageIndicator!!.setBetween(20F)

        if (slideListModel.data != null) {
            for (item in slideListModel.data) {
                this.mySimpleBannerDataList.add(
                    MySimpleBannerData(
                        item?.id?.toString(),
                        item?.title,
                        item?.description.toString(),
                        item?.mediumImage
                    )
                )
            }
        }

        this.myMaterialBanner = this.requireView().findViewById<MaterialBanner<MySimpleBannerData>>(R.id.materialBanner)
        this.myMaterialBanner?.setPages(MySimpleHolderCreator(), this.mySimpleBannerDataList)
            ?.setIndicator(this.circlePageIndicator)

        this.myMaterialBanner?.setTransformer(DepthPageTransformer())
        this.myMaterialBanner?.startTurning(5000L)
        this.myMaterialBanner?.setOnItemClickListener {
        }
    }

    /**
     * Makes a new list and adapter on every call. The row click reads the featureResourceList
     * field at click time, so tapping position 2 sends featureResourceList[2].id as the "id" extra
     * to DetailActivity.
     */
    private fun setDataFeature(responseData: FeatureResourceModel) {
        this.featureResourceList = mutableListOf()
        this.featureResourceAdapter = FeatureResourceAdapter(
            this.featureResourceList,
            MyRecyclerViewRowClickListener { pos ->
                this.startActivity(
                    Intent(this.activity, DetailActivity::class.java)
                        .putExtra("id", this.featureResourceList[pos].id)
                )
            })

        this.requireView().findViewById<RecyclerView>(R.id.rvFeature).layoutManager =
            LinearLayoutManager(this.mContext, LinearLayoutManager.HORIZONTAL, false)
        // Nested scrolling is switched off through both the RecyclerView property and ViewCompat.
        this.requireView().findViewById<RecyclerView>(R.id.rvFeature).isNestedScrollingEnabled = false
        ViewCompat.setNestedScrollingEnabled(this.requireView().findViewById<RecyclerView>(R.id.rvFeature),false)
        this.requireView().findViewById<RecyclerView>(R.id.rvFeature).adapter = this.featureResourceAdapter

        // Items are added after the adapter is attached, and then the adapter's own
        // notifyDataChanged is called.
        this.featureResourceList.addAll(responseData.data as List<FeatureResourceModel.Data>)
        this.featureResourceAdapter.notifyDataChanged()
    }

    /**
     * Works like setDataFeature for the news list. In addition, it installs the scroll listener
     * that pages through further news and opens NewAndAnnouncementDetail with "fromHome" set to
     * true.
     */
    private fun setDataNewsAndAnnouncement(responseData: NewsAndAnnouncementModel) {
        this.newAndAnnouncementList = mutableListOf()
        this.newsAndAnnouncementAdapter = NewsAndAnnouncementAdapter(
            this.newAndAnnouncementList,
            MyRecyclerViewRowClickListener { pos ->
                this.startActivity(
                    Intent(this.mContext, NewAndAnnouncementDetail::class.java)
                        .putExtra("fromHome", true)
                        .putExtra("id", this.newAndAnnouncementList[pos].id)
                )
            })

        // setHasFixedSize(true) tells the RecyclerView that changes to the adapter's contents do
        // not change its own size.
        this.requireView().findViewById<RecyclerView>(R.id.rvAnnouncement).setHasFixedSize(true)
        this.requireView().findViewById<RecyclerView>(R.id.rvAnnouncement).layoutManager =
            LinearLayoutManager(this.mContext, LinearLayoutManager.HORIZONTAL, false)
        this.requireView().findViewById<RecyclerView>(R.id.rvAnnouncement).isNestedScrollingEnabled = false
        ViewCompat.setNestedScrollingEnabled(this.requireView().findViewById<RecyclerView>(R.id.rvAnnouncement),false)
        this.requireView().findViewById<RecyclerView>(R.id.rvAnnouncement).adapter = this.newsAndAnnouncementAdapter

        this.newAndAnnouncementList.addAll(responseData.data as List<NewsAndAnnouncementModel.Data>)
        this.newsAndAnnouncementAdapter.notifyDataChanged()

        // The listener stays on this RecyclerView for the life of the view and drives every later
        // news page.
        this.requireView().findViewById<RecyclerView>(R.id.rvAnnouncement).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // All four checks must hold: no room left to scroll in the checked direction, the
                // scroll has settled, the adapter reports more data, and no news request is in
                // flight.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && newsAndAnnouncementAdapter.isMoreDataAvailable() && !isLoadingAnnouncement) {
                    // Raised before the call because callNewsAndAnnouncement reads
                    // pageAnnouncement both to decide on the placeholder and to build the "page"
                    // parameter. For example, going from 1 to 2 appends a placeholder and requests
                    // page "2".
                    this@HomeFragment.pageAnnouncement++
                    this@HomeFragment.callNewsAndAnnouncement()
                }
            }
        })

    }

    /**
     * Builds the latest list and adapter once and then loads the current page. It runs only from
     * callData's success callback.
     */
    private fun callLatestResources(){
        this.latestResourceList = mutableListOf()
        this.latestResourcesAdapter = LatestResourceAdapterNew(
            this.latestResourceList,
            MyRecyclerViewRowClickListener { pos ->
                this.startActivity(
                    Intent(this.activity, DetailActivity::class.java)
                        .putExtra("id", this.latestResourceList[pos].id)
                )
            })

        this.requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this.mContext, LinearLayoutManager.HORIZONTAL, false)
        this.requireView().findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        ViewCompat.setNestedScrollingEnabled(this.requireView().findViewById<RecyclerView>(R.id.recyclerView),false)
        this.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = this.latestResourcesAdapter

        this.callLatestResourcesMore()
    }

    /**
     * Fetches one page of latest resources. Pages 2 and up are bracketed by a placeholder row at
     * the end of the list, which both the success path and the error path remove again.
     */
    private fun callLatestResourcesMore() {
        // The placeholder's only set value is the final true argument. With 20 items it goes in at
        // index 20, and notifyItemInserted is told that same index (size minus 1).
        if (this.page >= 2) {
            this.latestResourceList.add(
                LatestResourceModel.Data(
                    null,null,null,null,null,
                    null,null,null,null,null,
                    null,null,null,null,null,
                    null, null, null,null,null,
                    null,null,null,null,null,
                    null,null,null,null,true
                )
            )
            this.latestResourcesAdapter.notifyItemInserted(
                this.latestResourceList.size - 1
            )
        }

        // Uses the same headers as the later calls in callData: content type, then authorization
        // for non-guests, then locale.
        val headers: LinkedHashMap<String, String> = LinkedHashMap()
        headers.putAll(MyBaseActivity.contentTypeH)
        if (!MyBaseActivity.isGuest()) headers.putAll(MyBaseActivity.authorizationH)
        headers.putAll(MyBaseActivity.xAppLocaleH)

        this.compositeDisposable.add(
            this.myApiService.callLatestResource(headers, this.page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Only the first page uses the shared progress bar; later pages show only the
                    // placeholder row.
                    if (this.page == 1) {
                        requireView().findViewById<ProgressBar>(R.id.pbProgressBar).visibility =
                            View.VISIBLE
                    }
                    isLoading = true
                }.doAfterTerminate {
                    if (this.page == 1) {
                        requireView().findViewById<ProgressBar>(R.id.pbProgressBar).visibility =
                            View.GONE
                    }

                }.doFinally {
                    //always
                    this.isLoading = false
                    if (this.page == 1) {
                        this.requireView().findViewById<ProgressBar>(R.id.pbProgressBar).visibility =
                            View.GONE
                    }
                }
                .subscribe(
                    { responseData ->
                        //success
                        this.requireView().findViewById<TextView>(R.id.tvLatestResource).visibility =
                            View.VISIBLE
                        this.requireView().findViewById<TextView>(R.id.tvLatestResourceMore).visibility =
                            View.VISIBLE

                        // Page 1 replaces nothing and simply appends. Later pages first take the
                        // placeholder off the end of the list.
                        if (this.page == 1) {
                            this.latestResourceList.addAll(responseData.data as List<LatestResourceModel.Data>)
                            this.latestResourcesAdapter.notifyDataChanged()
                        } else {
                            // Removes the last row, assuming the placeholder added before this
                            // request is still at the end.
                            this.latestResourceList.removeAt(this.latestResourceList.size - 1)

                            // An empty later page turns off the adapter's more-data flag instead
                            // of adding rows.
                            if ((responseData.data?.size ?: 0) != 0) {
                                this.latestResourceList.addAll(responseData.data as List<LatestResourceModel.Data>)
                            } else {
                                this.latestResourcesAdapter.setMoreDataAvailable(false)
                            }
                            this.latestResourcesAdapter.notifyDataChanged()
                        }
                    }, { error ->
                        //error
                        if (this.page >= 2) {
                            this.latestResourceList.removeAt(this.latestResourceList.size - 1)
                        }

                        var errMsg = error.message
                        // Same 422 handling as callData: the "error" field of the JSON body
                        // becomes the message.
                        if (error is HttpException) {
                            if (error.response()?.code() == 422) {
                                val jObjError =
                                    JSONObject(error.response()?.errorBody()?.string())
                                errMsg = jObjError.getString("error")
                            }
                        }
                        if (this.mContext != null) {
                            MyDialogUty.showInfoDialog(
                                this.mContext!!,
                                null,
                                "",
                                "Error",
                                errMsg.toString(),
                                this.getString(android.R.string.yes)
                            )
                        }
                    }
                )
        )
    }

    /**
     * Fetches one news page for pageAnnouncement. It is called only by the scroll listener, after
     * the counter has been raised.
     */
    private fun callNewsAndAnnouncement() {
        // Appends the placeholder for pages 2 and up and reports its insertion at the last index,
        // as callLatestResourcesMore does.
        if (this.pageAnnouncement >= 2) {
            this.newAndAnnouncementList.add(
                NewsAndAnnouncementModel.Data(
                    null,null,null,null,null,
                    null,null,null,null,null,
                    null,null,null,null,true
                )
            )
            this.newsAndAnnouncementAdapter.notifyItemInserted(
                this.newAndAnnouncementList.size - 1
            )
        }

        val headers: LinkedHashMap<String, String> = LinkedHashMap()
        headers.putAll(MyBaseActivity.contentTypeH)
        if (!MyBaseActivity.isGuest()) headers.putAll(MyBaseActivity.authorizationH)
        headers.putAll(MyBaseActivity.xAppLocaleH)

        // Uses the same sort and direction as callData's first request; only the page number
        // changes.
        val param: LinkedHashMap<String, String> = LinkedHashMap()
        param.put("sort", "created_at")
        param.put("direction", "desc")
        param.put("page", this.pageAnnouncement.toString())

        this.compositeDisposable.add(
            this.myApiService.callNewsAndAnnouncement(headers, param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    if (this.pageAnnouncement == 1) {
                        requireView().findViewById<ProgressBar>(R.id.pbProgressBar).visibility =
                            View.VISIBLE
                    }
                    // Stays true until doFinally, which keeps the scroll listener from sending
                    // overlapping requests.
                    isLoadingAnnouncement = true
                }.doAfterTerminate {
                    if (this.pageAnnouncement == 1) {
                        requireView().findViewById<ProgressBar>(R.id.pbProgressBar).visibility =
                            View.GONE
                    }
                }.doFinally {
                    if (this.pageAnnouncement == 1) {
                        requireView().findViewById<ProgressBar>(R.id.pbProgressBar).visibility =
                            View.GONE
                    }
                    this.isLoadingAnnouncement = false
                }
                .subscribe(
                    { responseData ->
                        //success
                        responseData.meta?.currentPage?.let {
                            // The server's currentPage replaces the counter. When meta or
                            // currentPage is missing, the success branch leaves the list
                            // unchanged.
                            this.pageAnnouncement = it
                            // A first page is appended as it is, and an empty first page
                            // additionally shows the "No Resource Found" dialog.
                            if (this.pageAnnouncement == 1) {
                                this.newAndAnnouncementList.addAll(responseData.data as List<NewsAndAnnouncementModel.Data>)
                                this.newsAndAnnouncementAdapter.notifyDataChanged()

                                if (responseData.data!!.isEmpty()) {
                                    if (this.mContext != null) {
                                        MyDialogUty.showInfoDialog(
                                            this.mContext!!,
                                            null,
                                            "",
                                            "No Resource Found",
                                            "No resource found. Please Try again.",
                                            this.getString(android.R.string.yes)
                                        )
                                    }
                                }
                            } else {
                                // Removes the placeholder, guarded against an empty list.
                                if (newAndAnnouncementList.isNotEmpty()) this.newAndAnnouncementList.removeAt(
                                    this.newAndAnnouncementList.size - 1
                                )

                                // For example, if page 3 returns 10 items, they are appended after
                                // the placeholder is removed. If it returns none, the more-data
                                // flag is cleared, so the scroll listener stops requesting pages.
                                if ((responseData.data?.size ?: 0) != 0) {
                                    this.newAndAnnouncementList.addAll(responseData.data as List<NewsAndAnnouncementModel.Data>)
                                } else {
                                    this.newsAndAnnouncementAdapter.setMoreDataAvailable(false)
                                }
                                this.newsAndAnnouncementAdapter.notifyDataChanged()
                            }
                        }
                    }, { error ->
                        // A failed later page drops its loading row and steps the counter back, so
                        // the next settled scroll asks for the same page again.
                        if (this.pageAnnouncement >= 2) {
                            this.newAndAnnouncementList.removeAt(this.newAndAnnouncementList.size - 1)
                            this.newsAndAnnouncementAdapter.notifyDataChanged()
                            this.pageAnnouncement--
                        }
                        val errMsg = error.message
                        if (error is HttpException) {
                            error.response()?.code()
                        }
                        if (this.mContext != null) {
                            MyDialogUty.showInfoDialog(
                                this.mContext!!,
                                null,
                                "",
                                "Error",
                                errMsg.toString(),
                                this.getString(android.R.string.yes)
                            )
                        }
                    }
                )
        )
    }

    /**
     * Forwards the message to the host. After onDetach the listener is null and the message is
     * dropped.
     */
    private fun fragmentInteractionMessage(str: String) {
        listener?.onFragmentInteraction(str)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener interface, or a RuntimeException is thrown.
        // mContext is set only in the accepting branch.
        if (context is MyOnFragmentInteractionListener) {
            listener = context
            this.mContext = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops banner auto-turning and disposes every in-flight request, so their success and
        // error callbacks no longer run against the old view. clear leaves the composite reusable,
        // although onCreateView creates a new one anyway.
        this.myMaterialBanner?.stopTurning()
        this.compositeDisposable.clear()
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Stores the two strings in the arguments Bundle under ARG_PARAM1 and ARG_PARAM2, where
         * onCreate reads them back.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            HomeFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
