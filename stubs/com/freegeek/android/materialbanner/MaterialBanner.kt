/*
 * Stand-in for the banner library com.freegeek.android.materialbanner, which no registry serves: a ViewPager that
 * pages items through a holder creator, turns by itself and shows a dot indicator. Only the members the app calls.
 */
package com.freegeek.android.materialbanner

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.freegeek.android.materialbanner.view.indicator.CirclePageIndicator

/** Makes the view of one banner page. */
interface ViewHolderCreator<T> {
    fun createView(context: Context, data: T): View
}

class MaterialBanner<T>(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val viewPager = ViewPager(context)
    private var pages: List<T> = emptyList()
    private var indicator: CirclePageIndicator? = null
    private var onItemClick: ((Int) -> Unit)? = null
    private var interval = 0L
    private val turn = object : Runnable {
        override fun run() {
            if (pages.isNotEmpty()) viewPager.currentItem = (viewPager.currentItem + 1) % pages.size
            postDelayed(this, interval)
        }
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                indicator?.setCurrent(position)
            }
        })
    }

    fun setPages(creator: ViewHolderCreator<T>, pages: List<T>): MaterialBanner<T> {
        this.pages = pages
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = pages.size

            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                creator.createView(context, pages[position]).also {
                    it.setOnClickListener { onItemClick?.invoke(position) }
                    container.addView(it)
                }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        indicator?.setCount(pages.size)
        return this
    }

    fun setIndicator(indicator: CirclePageIndicator?): MaterialBanner<T> {
        this.indicator?.let { removeView(it) }
        this.indicator = indicator
        if (indicator != null) {
            addView(indicator, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
            indicator.setCount(pages.size)
            indicator.setCurrent(viewPager.currentItem)
        }
        return this
    }

    fun setTransformer(transformer: ViewPager.PageTransformer) = viewPager.setPageTransformer(true, transformer)

    fun startTurning(interval: Long) {
        stopTurning()
        this.interval = interval
        postDelayed(turn, interval)
    }

    fun stopTurning() {
        removeCallbacks(turn)
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    companion object {
        fun dip2Pix(context: Context?, dp: Float): Float = dp * (context?.resources?.displayMetrics?.density ?: 1f)
    }
}
