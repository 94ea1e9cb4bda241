/*
 * Lists the resources waiting for approval, fetched in one unpaged call. Tapping a row opens a
 * dialog with its title and description, and choosing approve sends the approval and reloads the
 * list.
 */
package com.pelbedor.elibrary.act.profile

import android.content.DialogInterface
import android.os.Bundle
import com.pelbedor.abcpay.uty.MyDialogUty
import com.pelbedor.elibrary.R
import com.pelbedor.elibrary.act.MyBaseActivity
import com.pelbedor.elibrary.adpt.LatestResourceAdapterNew
import com.pelbedor.elibrary.model.home.LatestResourceModel
import kotlinx.android.synthetic.main.activity_common.*

/** The approval requests: resources waiting for approval; a tap approves one. */
class ManageResourceActivity : MyBaseActivity() {
    private val pendingResources = mutableListOf<LatestResourceModel.Data>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupCommonLayout(getString(R.string.approval_request))
        loadResources()
    }

    private fun loadResources() {
        // The row listener reads the tapped position from pendingResources, which showList refills
        // on each load.
        val adapter = LatestResourceAdapterNew(pendingResources) { position -> askApproval(pendingResources[position]) }
        // The list is unpaged because the pending endpoint takes no page, so no load-more listener
        // is set.
        showList(rvList, pendingResources, adapter, false) {
            apiService.callPendingResourceList(headers()).map { it.data.orEmpty() }
        }
    }

    private fun askApproval(resource: LatestResourceModel.Data) {
        MyDialogUty.showInfoDialog(this, { _, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Only the positive button approves; the cancel button does nothing. A null id is
                // sent as 0.
                call(apiService.callApproveResource(headers(), resource.id ?: 0)) { loadResources() }
            }
        }, getString(android.R.string.cancel), resource.title.orEmpty(), resource.description.orEmpty(),
            getString(R.string.approve))
    }
}
