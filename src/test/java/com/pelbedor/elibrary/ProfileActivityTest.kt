/*
 * Robolectric tests of ProfileActivity, sign-in, the edit screen and the language popup against
 * StubServer. signIn fills and submits SignInActivity, which leaves the session in Hawk.
 * openProfile then builds the profile and idles once. The tests check the header and buttons of
 * each account type, the paging and reloading of the uploaded and favourite lists, the activities
 * started with their request codes, and the failure paths. The Hawk keys used here are the ones
 * the app's session and user record are stored under.
 */
package com.pelbedor.elibrary

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.pelbedor.elibrary.act.DetailActivity
import com.pelbedor.elibrary.act.MainActivity
import com.pelbedor.elibrary.act.MyBaseActivity
import com.pelbedor.elibrary.act.UploadResource1Activity
import com.pelbedor.elibrary.act.profile.ArticleListActivity
import com.pelbedor.elibrary.act.profile.ChangePasswordActivity
import com.pelbedor.elibrary.act.profile.ManageResourceActivity
import com.pelbedor.elibrary.act.profile.MangeUserActivity
import com.pelbedor.elibrary.act.profile.ProfileActivity
import com.pelbedor.elibrary.act.profile.ProfileEditActivity
import com.pelbedor.elibrary.act.profile.ViewUserActivity
import com.pelbedor.elibrary.model.FilterModel
import com.pelbedor.elibrary.model.LoginModel
import com.pelbedor.elibrary.model.home.MeModel
import com.pelbedor.elibrary.uty.FilterEnum
import com.pelbedor.elibrary.uty.ResourceEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

class ProfileActivityTest : AppTest() {
    private fun openProfile(intent: Intent? = null): ProfileActivity {
        val activity = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun ProfileActivity.list(id: Int) = findViewById<RecyclerView>(id)

    /**
     * Keeps the given ids whose views are visible, in the given order, so comparing against a
     * slice of buttons checks the order as well.
     */
    private fun ProfileActivity.shown(vararg ids: Int) = ids.filter { findViewById<View>(it).visibility == View.VISIBLE }

    /**
     * The default -1 is the request code a plain startActivity reports, so buttons that expect no
     * result are checked with it.
     */
    private fun ProfileActivity.tapAndCheck(id: Int, started: Class<*>, requestCode: Int = -1): Intent {
        findViewById<View>(id).performClick()
        val next = shadowOf(this).nextStartedActivityForResult
        assertEquals(started.name, next.intent.component?.className)
        assertEquals(requestCode, next.requestCode)
        return next.intent
    }

    /**
     * The order here is the order the visibility checks compare against.
     */
    private val buttons = intArrayOf(R.id.btnApprovalRequest, R.id.btnUploadResource, R.id.btnManageUser,
        R.id.btnViewUser, R.id.btnManageArticle)

    @Test
    fun signInStoresTheSessionAndAWrongPasswordLeavesAGuest() {
        // An empty field is rejected on the screen itself, before any login request goes out.
        signIn("admin", "")
        assertEquals("Please fill in every field.", dialogMessage())
        assertTrue(requests("login").isEmpty())

        signIn("admin", "wrong")
        assertEquals("These credentials do not match our records.", dialogMessage())
        // After a failed login the app still reports a guest.
        assertTrue(MyBaseActivity.isGuest())

        signIn("admin", "admin123")
        assertFalse(MyBaseActivity.isGuest())
        // A successful login also stores the user's record, read back here through its username.
        assertEquals("admin", Hawk.get<MeModel>("LJKW4nDrCnkfjQKD").data?.username)
    }

    @Test
    fun headerAndButtonsOfASignedInTeacherEducator() {
        signIn("admin", "admin123")
        val activity = openProfile()

        assertEquals("Daw Aye Aye", activity.findViewById<TextView>(R.id.tvProfileTitle1).text.toString())
        // The second header line joins the since-date, the type name and the college with newline
        // characters.
        assertEquals("Since: 2020-01-15\nType: Teacher Educator\nEducation College: Yangon Education College",
            activity.findViewById<TextView>(R.id.tvProfileTitle2).text.toString())
        // This account shows the first four buttons; btnManageArticle stays hidden.
        assertEquals(buttons.take(4), activity.shown(*buttons))
        activity.tapAndCheck(R.id.btnApprovalRequest, ManageResourceActivity::class.java)
        // Upload is started with request code 177. The extra's key is ResourceEnum's simple class
        // name, and its value is the enum constant's name.
        val upload = activity.tapAndCheck(R.id.btnUploadResource, UploadResource1Activity::class.java, 177)
        assertEquals("ResourceUpload", upload.getStringExtra(ResourceEnum::class.java.simpleName))
        activity.tapAndCheck(R.id.btnManageUser, MangeUserActivity::class.java)
        activity.tapAndCheck(R.id.btnViewUser, ViewUserActivity::class.java)
    }

    @Test
    fun flagsOffShowNoButtonsAndNoUploads() {
        signIn("student", "student123")
        val activity = openProfile()

        // With all flags off no button shows. The favourites list is still requested, but uploads
        // never are.
        assertEquals(listOf<Int>(), activity.shown(*buttons))
        assertEquals("Since: 2023-09-01\nType: Student Teacher\nEducation College: Mandalay Education College",
            activity.findViewById<TextView>(R.id.tvProfileTitle2).text.toString())
        idleUntil { requests("me/favourites").isNotEmpty() }
        assertTrue(requests("me/uploads").isEmpty())
    }

    @Test
    fun otherUserTypesManageArticles() {
        signIn("teacher", "teacher123")
        val activity = openProfile()

        // This account shows only upload and manage-article, and the article list starts with
        // request code 88.
        assertEquals(listOf(R.id.btnUploadResource, R.id.btnManageArticle), activity.shown(*buttons))
        activity.tapAndCheck(R.id.btnManageArticle, ArticleListActivity::class.java, 88)
    }

    @Test
    fun uploadedAndFavouriteListsPageAndReloadAfterTheDetail() {
        signIn("admin", "admin123")
        val activity = openProfile()
        for (id in listOf(R.id.rvUpload, R.id.rvFavourite)) {
            val list = activity.list(id)
            // Each list shows 5 rows from page 1. Scrolling to row 4 loads page 2 (7 rows), and
            // scrolling to row 6 asks for page 3.
            idleUntil { count(list) == 5 }
            list.scrollToPosition(4)
            idleUntil { count(list) == 7 }
            list.scrollToPosition(6)
            idle()
            idleUntil { StubServer.received.any { it.first.endsWith("page=3") && it.first.contains(if (id == R.id.rvUpload) "uploads" else "favourites") } }
        }
        // the loading rows are gone and page 3 was empty
        idleUntil { count(activity.list(R.id.rvUpload)) == 7 && count(activity.list(R.id.rvFavourite)) == 7 }
        assertEquals("Primary Mathematics Teaching", rowText(activity.list(R.id.rvFavourite), 0))

        tapRow(activity.list(R.id.rvFavourite), 0)
        val detail = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DetailActivity::class.java.name, detail.intent.component?.className)
        // A favourite row opens DetailActivity with request code 107 and the row's id.
        assertEquals(107, detail.requestCode)
        assertEquals(1, detail.intent.getIntExtra("id", 0))

        StubServer.received.clear()
        // Even a cancelled result from the detail reloads both lists from page 1, back to 5 rows
        // each.
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_CANCELED, null)
        idleUntil { count(activity.list(R.id.rvUpload)) == 5 && count(activity.list(R.id.rvFavourite)) == 5 }
        // Sorting and reversing makes the check independent of which request finished first:
        // "/me/uploads" sorts after "/me/favourites" because u follows f.
        assertEquals(listOf("/me/uploads?page=1", "/me/favourites?page=1"), StubServer.received.map { it.first }.sorted().reversed())
    }

    @Test
    fun languagePopupStoresFetchesFiltersAndRestarts() {
        signIn("admin", "admin123")
        val activity = openProfile()
        // Opens the language popup and taps the item at the given position, whether the content
        // view is the list itself or contains it.
        val pick = { position: Int ->
            activity.findViewById<View>(R.id.llSelectedLanguage).performClick()
            val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            (popup as? ListView ?: popup.findViewById(android.R.id.list)).performItemClick(null, position, 0)
        }
        // Myanmar is shown while none is chosen, so picking it changes nothing
        pick(1)
        idle()
        // Picking the language already shown stores no language and fetches no filter lists.
        assertEquals("", Hawk.get("selected_language", ""))
        assertTrue(requests("filters").isEmpty())
        pick(0)
        // Picking position 0 stores "en", fetches the filter lists and finishes the profile to
        // restart it.
        idleUntil { activity.isFinishing }

        assertEquals("en", Hawk.get<String>("selected_language"))
        // The filter lists are stored under the FilterEnum names: 3 subjects and 2 accessible
        // rights.
        assertEquals(3, Hawk.get<FilterModel>(FilterEnum.FilterSubject.toString()).data?.size)
        assertEquals(2, Hawk.get<FilterModel>(FilterEnum.AccessibleRight.toString()).data?.size)
        val restarted = shadowOf(activity).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, restarted.component?.className)

        val again = openProfile(restarted)
        again.onBackPressed()
        val main = shadowOf(again).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        // Back from the restarted profile starts MainActivity with NEW_TASK and CLEAR_TASK, so the
        // old task's screens are cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main.flags)
    }

    @Test
    fun menuOpensPasswordNotificationAndEdit() {
        signIn("admin", "admin123")
        val activity = openProfile()
        shadowOf(activity).clickMenuItem(R.id.action_change_password)
        // Change password is a plain start, not one for a result.
        assertEquals(ChangePasswordActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        val edit = activity.run { shadowOf(this).clickMenuItem(R.id.action_edit); shadowOf(this).nextStartedActivityForResult }
        // The edit screen starts with request code 188.
        assertEquals(188, edit.requestCode)
        val editor = Robolectric.buildActivity(ProfileEditActivity::class.java, edit.intent).setup().get()
        // The first field takes the name and the second the mobile number.
        submit(editor, "Daw Aye Aye Win", "09111222333")
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        // A successful edit also rewrites the stored user record.
        assertEquals("09111222333", Hawk.get<MeModel>("LJKW4nDrCnkfjQKD").data?.mobileNo)
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, null)
        // An OK result from the edit redraws the header with the new name.
        assertEquals("Daw Aye Aye Win", activity.findViewById<TextView>(R.id.tvProfileTitle1).text.toString())
        activity.onBackPressed()
        // After an edit, back returns RESULT_OK to the profile's caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)

        val other = openProfile()
        shadowOf(other).clickMenuItem(R.id.action_notification)
        assertTrue(other.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(other).resultCode)
        // The notification item finishes the profile with RESULT_OK and notification=true in the
        // result.
        assertTrue(shadowOf(other).resultIntent.getBooleanExtra("notification", false))
    }

    @Test
    fun aFailedListLoadShowsTheErrorWithNoStoredProfile() {
        Hawk.put("SVYt2wf3y9ETg6FN", LoginModel("expired"))
        openProfile()

        idleUntil { dialog() != null }
        // With no stored user record, a failed list load shows a message that includes the status
        // 422, whereas the home screen shows only the server's text.
        assertTrue(dialogMessage()!!.contains("422"))
    }

    @Test
    fun aFailedLaterPageDropsItsLoadingRow() {
        signIn("admin", "admin123")
        val activity = openProfile()
        for (id in listOf(R.id.rvUpload, R.id.rvFavourite)) {
            val list = activity.list(id)
            idleUntil { count(list) == 5 }
            // The token is broken only after page 1 loaded, so the page-2 request that the scroll
            // triggers is the one that fails.
            Hawk.put("SVYt2wf3y9ETg6FN", LoginModel("expired"))
            list.scrollToPosition(4)
            idleUntil { dialog() != null }
            // Back to 5 rows: the loading row added for the failed page is removed.
            assertEquals(5, count(list))
            // Clearing the shown dialogs makes dialog() null again, so the next list's wait looks
            // for a new dialog.
            ShadowDialog.reset()
        }
    }
}
