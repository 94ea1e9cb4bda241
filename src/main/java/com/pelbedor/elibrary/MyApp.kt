package com.pelbedor.elibrary

import android.app.Application
import com.orhanobut.hawk.Hawk

class MyApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Hawk.init(this).build()
    }

    companion object {
        /** Text for display: Myanmar text stays Unicode, which the system font renders; null shows as "". */
        fun displayMyanmarFont(text: String?): String = text ?: ""
    }
}
