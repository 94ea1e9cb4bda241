/*
 * Lists users page by page with their name, username and thumbnail; tapping one opens
 * ViewUserDetailActivity.
 */
package com.pelbedor.elibrary.act.profile

import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.pelbedor.elibrary.R
import com.pelbedor.elibrary.act.MyBaseActivity
import com.pelbedor.elibrary.adpt.MyBaseAdapter
import com.pelbedor.elibrary.model.ViewUserModel
import kotlinx.android.synthetic.main.activity_common.*

/** Lists the users; a tap shows that user's details. */
class ViewUserActivity : MyBaseActivity() {
    private val users = mutableListOf<ViewUserModel.Data>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupCommonLayout(getString(R.string.users))
        val adapter = MyBaseAdapter(users, {
            // The tapped user, taken from the same list the adapter shows, is serialised with Gson
            // and sent as JSON in the "selectedData" extra.
            startActivity(Intent(this, ViewUserDetailActivity::class.java)
                .putExtra("selectedData", Gson().toJson(users[it])))
        }, { "${it.name} (@${it.username})" }, { it.thumbImage })
        // The list is paged: each load-more asks callUserList for the next page.
        showList(rvList, users, adapter, true) { page ->
            apiService.callUserList(headers(), page).map { it.data.orEmpty() }
        }
    }
}
