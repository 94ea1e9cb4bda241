/*
 * Builds each banner page in code, without a layout: a FrameLayout holding a full-size cropped
 * image with a translucent title strip on top of it along the bottom. The banner calls createView
 * with that page's data, and each call creates new views.
 */
package com.pelbedor.elibrary.uty.ui.mybanner

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.freegeek.android.materialbanner.ViewHolderCreator
import com.pelbedor.elibrary.R
import com.squareup.picasso.Picasso

/** A banner page: the slide's image (by Picasso) with its title along the bottom. */
class MySimpleHolderCreator : ViewHolderCreator<MySimpleBannerData> {
    override fun createView(context: Context, data: MySimpleBannerData): View {
        val image = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            // The placeholder is set before any load, so a page with no image address still shows
            // it.
            setImageResource(R.drawable.placeholder_16_9)
        }
        // An empty or null address skips Picasso and keeps the placeholder; otherwise Picasso
        // shows the same placeholder until the image arrives.
        if (!data.image.isNullOrEmpty()) Picasso.get().load(data.image).placeholder(R.drawable.placeholder_16_9).into(image)
        val title = TextView(context).apply {
            text = data.title
            setTextColor(Color.WHITE)
            // ARGB 0x99000000 is black at alpha 0x99 (153 of 255, about 60 %); toInt is needed
            // because the literal is a Long beyond Int's range.
            setBackgroundColor(0x99000000.toInt())
            // These paddings are raw pixels, not dp.
            setPadding(16, 8, 16, 24)
        }
        return FrameLayout(context).apply {
            addView(image, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            // The title is added after the image, so it draws on top of it. WRAP_CONTENT with
            // BOTTOM gravity keeps the title a strip at the foot of the page.
            addView(title, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }
    }
}
