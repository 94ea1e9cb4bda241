/*
 * Runs the app's detail, upload, password, article and user screens under Robolectric, with signIn
 * called with the admin credentials before every test. It checks the text the screens show, the
 * results they return and the requests StubServer records. A screen that another screen starts is
 * built from the intent the first one fired, so hand-offs are tested without a real activity
 * stack. Loads that finish later are awaited with idleUntil on the shown text or row count.
 */
package com.pelbedor.elibrary

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.pelbedor.elibrary.act.DetailActivity
import com.pelbedor.elibrary.act.MyBaseActivity
import com.pelbedor.elibrary.act.NewAndAnnouncementDetail
import com.pelbedor.elibrary.act.UploadResource1Activity
import com.pelbedor.elibrary.act.profile.ArticleListActivity
import com.pelbedor.elibrary.act.profile.ChangePasswordActivity
import com.pelbedor.elibrary.act.profile.ManageResourceActivity
import com.pelbedor.elibrary.act.profile.MangeUserActivity
import com.pelbedor.elibrary.act.profile.ProfileActivity
import com.pelbedor.elibrary.act.profile.ViewUserActivity
import com.pelbedor.elibrary.act.profile.ViewUserDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

class ScreensTest : AppTest() {
    @Before
    fun signInAdmin() = signIn("admin", "admin123")

    /**
     * setup() takes the activity through create, start and resume, so its views and first loads
     * have begun when it is returned.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    private fun Activity.content() = findViewById<TextView>(R.id.tvContent).text.toString()

    private fun Activity.list() = findViewById<RecyclerView>(R.id.rvList)

    /**
     * Presses the given button of the dialog that dialog() returns, then calls idle so the work
     * the click starts runs before the next assertion.
     */
    private fun tapDialogButton(which: Int) {
        dialog()!!.getButton(which).performClick()
        idle()
    }

    @Test
    fun detailShowsTheResourceAndBackCancels() {
        val activity = open(DetailActivity::class.java, Intent().putExtra("id", 2))
        idleUntil { activity.content().isNotEmpty() }
        assertEquals("Science Experiments for Schools\n\nU Min Thu\n\nA guide to science experiments for schools.", activity.content())
        activity.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun newsDetailShowsTheItem() {
        val activity = open(NewAndAnnouncementDetail::class.java, Intent().putExtra("id", 2))
        idleUntil { activity.content().isNotEmpty() }
        assertEquals("Teacher training week\n\nTeacher training week: details for teachers and students.", activity.content())
    }

    @Test
    fun uploadCreatesAResourceThatTheProfileListsAfterward() {
        val profile = open(ProfileActivity::class.java)
        profile.findViewById<android.view.View>(R.id.btnUploadResource).performClick()
        // The upload screen is built from the intent the profile's button fired, and that same
        // intent is later passed to receiveResult.
        val started = shadowOf(profile).nextStartedActivityForResult
        val upload = open(UploadResource1Activity::class.java, started.intent)
        submit(upload, " ", "No title")
        assertEquals("Please fill in every field.", dialogMessage())
        // received holds each request path with its query, so an exact "/resources" entry would
        // mean the blank title reached the server.
        assertTrue(StubServer.received.none { it.first == "/resources" })

        submit(upload, "Reading Aloud", "Stories for class")
        assertEquals(Activity.RESULT_OK, shadowOf(upload).resultCode)
        // Hands the upload's OK result back to the profile, as the activity system would, so that
        // the profile loads its uploads again.
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, null)
        val uploads = profile.findViewById<RecyclerView>(R.id.rvUpload)
        // The stub stamps the new resource's created_at with the current time and lists me/uploads
        // newest first, five per page, so the new upload is row 0.
        idleUntil { count(uploads) == 5 }
        assertEquals("Reading Aloud", rowText(uploads, 0))
    }

    @Test
    fun passwordChangeNeedsTheOldOneAndReplacesIt() {
        val activity = open(ChangePasswordActivity::class.java)
        submit(activity, "nope", "fresh456")
        assertEquals("The old password is incorrect.", dialogMessage())

        submit(activity, "admin123", "fresh456")
        assertEquals("Your password is changed.", dialogMessage())
        tapDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)

        // Clearing Hawk makes the next signIn start without the old session, while StubServer
        // keeps the changed password in memory until start runs again.
        Hawk.deleteAll()
        signIn("admin", "admin123")
        assertTrue(MyBaseActivity.isGuest())
        signIn("admin", "fresh456")
        assertFalse(MyBaseActivity.isGuest())
    }

    @Test
    fun articleListAddsAndAlwaysReturnsAdded() {
        val untouched = open(ArticleListActivity::class.java)
        idleUntil { count(untouched.list()) == 3 }
        untouched.onBackPressed()
        // Even when no article was posted, the result carries added, set to false.
        assertFalse(shadowOf(untouched).resultIntent.getBooleanExtra("added", true))

        val activity = open(ArticleListActivity::class.java)
        // The stub lists articles from the highest id down and gives a posted one the next id, so
        // it becomes row 0 of four.
        submit(activity, "Libraries and learning") { count(activity.list()) == 4 }
        assertEquals("Libraries and learning", rowText(activity.list(), 0))
        activity.onBackPressed()
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("added", false))
    }

    @Test
    fun userListOpensTheUsersDetail() {
        val activity = open(ViewUserActivity::class.java)
        idleUntil { count(activity.list()) == 3 }
        tapRow(activity.list(), 1)
        val detail = open(ViewUserDetailActivity::class.java, shadowOf(activity).nextStartedActivity)
        assertEquals("Maung Ko (@student)", detail.findViewById<TextView>(R.id.tv1).text.toString())
        assertEquals("Current Status is Pending", detail.findViewById<TextView>(R.id.tvStatus).text.toString())
    }

    @Test
    fun manageUsersApprovesAndBlocks() {
        val activity = open(MangeUserActivity::class.java)
        idleUntil { count(activity.list()) == 3 }
        assertEquals("Maung Ko (@student)\nPending", rowText(activity.list(), 1))
        // Row 1 is first approved with the positive button and then blocked with the negative one,
        // each time waiting until the row ends with the new status.
        for ((button, status) in listOf(AlertDialog.BUTTON_POSITIVE to "Approved", AlertDialog.BUTTON_NEGATIVE to "Blocked")) {
            tapRow(activity.list(), 1)
            tapDialogButton(button)
            idleUntil { count(activity.list()) == 3 && rowText(activity.list(), 1).endsWith(status) }
        }
    }

    @Test
    fun approvalRequestsApproveAResource() {
        val activity = open(ManageResourceActivity::class.java)
        idleUntil { count(activity.list()) == 1 }
        tapRow(activity.list(), 0)
        tapDialogButton(AlertDialog.BUTTON_POSITIVE)
        // The approval must reach resources/13/approve, and the pending list must be fetched a
        // second time after the fetch made on opening.
        idleUntil { requests("resources/13/approve").isNotEmpty() && requests("resources/pending").size == 2 }
        idleUntil { count(activity.list()) == 0 }
    }
}
