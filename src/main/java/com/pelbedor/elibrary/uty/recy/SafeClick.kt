package com.pelbedor.elibrary.uty.recy

import android.os.SystemClock
import android.view.View

/** A click listener that ignores a second tap within a second of the last one it passed on. */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime == 0L || now - lastClickTime >= 1000L) {
            lastClickTime = now
            onSafeClick(it)
        }
    }
}
