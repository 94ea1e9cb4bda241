/*
 * Stand-in for com.freegeek.android.materialbanner's dot indicator (see MaterialBanner): a row of circles, the
 * current page's filled, the others outlined.
 */
package com.freegeek.android.materialbanner.view.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

class CirclePageIndicator(context: Context?) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var strokeColor = 0
    private var fillColor = 0
    private var radius = 6F
    private var between = 20F
    private var count = 0
    private var current = 0

    fun setStrokeColor(color: Int) {
        strokeColor = color
        invalidate()
    }

    fun setFillColor(color: Int) {
        fillColor = color
        invalidate()
    }

    fun setRadius(radius: Float) {
        this.radius = radius
        requestLayout()
    }

    /** Distance between the centres of two dots. */
    fun setBetween(between: Float) {
        this.between = between
        invalidate()
    }

    fun setCount(count: Int) {
        this.count = count
        invalidate()
    }

    fun setCurrent(position: Int) {
        current = position
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), (radius * 4).toInt())

    override fun onDraw(canvas: Canvas) {
        val start = (width - (count - 1) * between) / 2
        for (i in 0 until count) {
            paint.style = if (i == current) Paint.Style.FILL else Paint.Style.STROKE
            paint.color = if (i == current) fillColor else strokeColor
            canvas.drawCircle(start + i * between, height / 2F, radius, paint)
        }
    }
}
