package com.pelbedor.abcpay.uty

import android.content.Context
import android.content.DialogInterface
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog

object MyDialogUty {
    /** An information dialog; an empty [negativeText] shows no negative button. Both buttons call [listener]. */
    fun showInfoDialog(
        context: Context, listener: DialogInterface.OnClickListener?, negativeText: String,
        title: String, message: String, positiveText: String
    ) {
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText, listener)
        if (negativeText.isNotEmpty()) builder.setNegativeButton(negativeText, listener)
        builder.show()
    }

    /** A shown progress dialog that the user cannot cancel. */
    fun showLoadingDialog(context: Context): AppCompatDialog = AppCompatDialog(context).apply {
        setContentView(ProgressBar(context))
        setCancelable(false)
        show()
    }
}
