package com.pelbedor.elibrary.uty.ui.mybanner

/** One banner page: a slide's id, title, description and image address. */
data class MySimpleBannerData(val id: String?, val title: String?, val description: String, val image: String?)
