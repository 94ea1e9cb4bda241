/*
 * Signs in through a two-field form in which both fields are required and the second is masked,
 * and chains a login call to a profile call.
 */
package com.pelbedor.elibrary.act

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import com.orhanobut.hawk.Hawk
import com.pelbedor.elibrary.R
import kotlinx.android.synthetic.main.activity_common.*

/** Signs the user in: stores the LoginModel, then the user's profile (MeModel), and finishes with RESULT_OK. */
class SignInActivity : MyBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupCommonLayout(getString(R.string.sign_in))
        etField2.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        // The headers() inside flatMap runs only after doOnNext has stored the login, so the
        // profile call already carries the new token. The first headers(), built earlier for the
        // login call, is still a guest's.
        showForm(R.string.username, R.string.password, R.string.sign_in, 2) { username, password ->
            call(apiService.callLogin(headers(), mapOf("username" to username, "password" to password))
                .doOnNext { Hawk.put("SVYt2wf3y9ETg6FN", it) }
                .flatMap { apiService.callMe(headers()) }) {
                Hawk.put("LJKW4nDrCnkfjQKD", it)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
