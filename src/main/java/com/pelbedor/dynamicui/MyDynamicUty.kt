/*
 * Builds a vertical column of text rows from label and value pairs, so a record's fields can be
 * shown without a layout file.
 */
package com.pelbedor.dynamicui

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

object MyDynamicUty {
    /** One "label: value" row per entry, in the map's order. */
    fun userDetailContent(context: Context, content: Map<String, String>): View =
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            content.forEach { (label, value) ->
                addView(TextView(context).apply {
                    text = "$label: $value"
                    // The padding is in pixels, not density-scaled.
                    setPadding(0, 8, 0, 8)
                })
            }
        }
}
