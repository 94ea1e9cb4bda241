/*
 * Changes the password through a form of two required, masked fields, which the call sends as
 * old_password and new_password. On success, a one-button dialog confirms the change.
 */
package com.pelbedor.elibrary.act.profile

import android.os.Bundle
import android.text.InputType
import com.pelbedor.abcpay.uty.MyDialogUty
import com.pelbedor.elibrary.R
import com.pelbedor.elibrary.act.MyBaseActivity
import kotlinx.android.synthetic.main.activity_common.*

/** Changes the password from the old and the new one; a done message closes the screen. */
class ChangePasswordActivity : MyBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupCommonLayout(getString(R.string.change_password))
        etField1.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        // Copies the masked input type so that both fields hide their text.
        etField2.inputType = etField1.inputType
        showForm(R.string.old_password, R.string.new_password, R.string.change_password, 2) { oldPassword, newPassword ->
            val body = mapOf("old_password" to oldPassword, "new_password" to newPassword)
            call(apiService.callChangePassword(headers(), body)) {
                // The empty negative text leaves only the confirming button, and tapping it
                // finishes the screen.
                MyDialogUty.showInfoDialog(this, { _, _ -> finish() }, "", getString(R.string.change_password),
                    getString(R.string.password_changed), getString(android.R.string.yes))
            }
        }
    }
}
