package com.pelbedor.elibrary.uty.ui.mybanner

import android.view.View
import androidx.viewpager.widget.ViewPager

/** Pages leaving to the left slide away; the page coming from the right fades in and grows from 75 %. */
class DepthPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        when {
            position < -1 || position > 1 -> page.alpha = 0F
            position <= 0 -> {
                page.alpha = 1F
                page.translationX = 0F
                page.scaleX = 1F
                page.scaleY = 1F
            }
            else -> {
                val scale = 0.75F + 0.25F * (1 - position)
                page.alpha = 1 - position
                page.translationX = page.width * -position
                page.scaleX = scale
                page.scaleY = scale
            }
        }
    }
}
