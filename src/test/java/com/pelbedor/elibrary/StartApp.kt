package com.pelbedor.elibrary

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelbedor.elibrary.act.MainActivity
import java.io.File
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): runs the app's launcher under Robolectric against the stand-in server, prints what
 * the home screen shows and saves a screenshot to target/home.png. Its name keeps the plain test run from starting it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { (activity.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0) > 0 || dialog() != null }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/home.png")
        dialogMessage()?.let { println("Dialog: $it") }
        println("Title: " + activity.supportActionBar?.title)
        println("Banner: " + texts(activity.findViewById(R.id.materialBanner)))
        for (list in listOf(R.id.rvFeature, R.id.rvAnnouncement, R.id.recyclerView)) {
            val rv = activity.findViewById<RecyclerView>(list)
            val section = rv.parent as ViewGroup
            val title = texts(section.getChildAt(section.indexOfChild(rv) - 1)).first()
            println("$title: " + (0 until count(rv)).map { rowText(rv, it) })
        }
        println("Footer: " + texts(activity.findViewById(R.id.footerDonate)))
    }
}
