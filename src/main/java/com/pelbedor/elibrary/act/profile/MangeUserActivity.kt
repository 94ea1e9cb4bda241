/*
 * Lists users page by page with their approval status. A tap opens a dialog whose approve button
 * sends approved 1 and whose block button sends 2, after which the list reloads.
 */
package com.pelbedor.elibrary.act.profile

import android.content.DialogInterface
import android.os.Bundle
import com.pelbedor.abcpay.uty.MyDialogUty
import com.pelbedor.elibrary.R
import com.pelbedor.elibrary.act.MyBaseActivity
import com.pelbedor.elibrary.adpt.MyBaseAdapter
import com.pelbedor.elibrary.model.ViewUserModel
import kotlinx.android.synthetic.main.activity_common.*

/** Lists the users with their status; a tap approves (1) or blocks (2) one. */
class MangeUserActivity : MyBaseActivity() {
    private val users = mutableListOf<ViewUserModel.Data>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupCommonLayout(getString(R.string.manage_user))
        loadUsers()
    }

    private fun loadUsers() {
        // The status line indexes Pending, Approved and Blocked by approved. For example, 1 shows
        // Approved, while null becomes -1 and, like 3, shows nothing.
        val adapter = MyBaseAdapter(users, { position -> askApproval(users[position]) }, {
            "${it.name} (@${it.username})\n" + listOf("Pending", "Approved", "Blocked").getOrElse(it.approved ?: -1) { "" }
        })
        showList(rvList, users, adapter, true) { page ->
            apiService.callUserList(headers(), page).map { it.data.orEmpty() }
        }
    }

    private fun askApproval(user: ViewUserModel.Data) {
        // The listener receives both buttons, so any tap other than the positive one counts as
        // block.
        MyDialogUty.showInfoDialog(this, { _, which ->
            val approved = if (which == DialogInterface.BUTTON_POSITIVE) 1 else 2
            // A null id goes out as 0, and the reload rebuilds the adapter starting from page 1.
            call(apiService.callUpdateUser(headers(), user.id ?: 0, mapOf("approved" to approved))) { loadUsers() }
        }, getString(R.string.block), user.name.orEmpty(), "@${user.username}", getString(R.string.approve))
    }
}
