/*
 * Edits the name and mobile number, of which only the name is required. The fields start from the
 * stored profile, and the saved answer replaces it under the key SignInActivity writes.
 */
package com.pelbedor.elibrary.act.profile

import android.app.Activity
import android.os.Bundle
import com.orhanobut.hawk.Hawk
import com.pelbedor.elibrary.R
import com.pelbedor.elibrary.act.MyBaseActivity
import com.pelbedor.elibrary.model.home.MeModel
import kotlinx.android.synthetic.main.activity_common.*

/** Edits the user's name and mobile number, stores the profile the API returns and finishes with RESULT_OK. */
class ProfileEditActivity : MyBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupCommonLayout(getString(R.string.edit_profile))
        showForm(R.string.name, R.string.mobile_no, R.string.save, 1) { name, mobileNo ->
            call(apiService.callUpdateMe(headers(), mapOf("name" to name, "mobile_no" to mobileNo))) {
                // Stores the returned MeModel, so any screen reading that key sees the edit.
                Hawk.put("LJKW4nDrCnkfjQKD", it)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        // When nothing is stored yet, the default MeModel is used.
        val meModel = Hawk.get("LJKW4nDrCnkfjQKD", MeModel())
        etField1.setText(meModel.data?.name)
        etField2.setText(meModel.data?.mobileNo)
    }
}
