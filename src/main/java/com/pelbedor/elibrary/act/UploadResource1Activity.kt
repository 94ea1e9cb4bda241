package com.pelbedor.elibrary.act

import android.app.Activity
import android.os.Bundle
import com.pelbedor.elibrary.R

/** Uploads a resource of the signed-in user from its title and description, then finishes with RESULT_OK. */
class UploadResource1Activity : MyBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupCommonLayout(getString(R.string.upload_resource))
        showForm(R.string.title, R.string.description, R.string.upload_resource, 1) { title, description ->
            call(apiService.callUploadResource(headers(), mapOf("title" to title, "description" to description))) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
