package com.pelbedor.elibrary

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.pelbedor.elibrary.act.SignInActivity
import java.time.Duration
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/** Base of the tests: the stand-in server starts over from its seed data before each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun startServer() = StubServer.start()

    /** Runs what is due on the main looper. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [condition] holds, while the calls finish on their own threads. */
    fun idleUntil(condition: () -> Boolean) {
        repeat(400) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met in time")
    }

    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    fun dialogMessage() = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    fun requests(path: String) = StubServer.received.filter { it.first.startsWith("/$path") }

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Fills the form's fields and taps its button a second after the last tap, then waits for the screen to
     *  finish or show a dialog, or for [until]. */
    fun submit(activity: Activity, vararg fields: String, until: (() -> Boolean)? = null) {
        val shown = dialog()
        fields.forEachIndexed { i, text -> activity.type(listOf(R.id.etField1, R.id.etField2)[i], text) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        idleUntil(until ?: { activity.isFinishing || dialog() !== shown })
    }

    fun signIn(username: String, password: String) =
        submit(Robolectric.buildActivity(SignInActivity::class.java).setup().get(), username, password)

    fun count(list: RecyclerView) = list.adapter?.itemCount ?: 0

    /** Taps the list's row at [position], scrolling it into view first. */
    fun tapRow(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    fun rowText(list: RecyclerView, position: Int): String {
        list.scrollToPosition(position)
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.tvTitle).text.toString()
    }

    /** The texts of the shown text views under [view], in order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
