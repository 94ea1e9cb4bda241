/*
 * Robolectric tests of MainActivity's home screen against StubServer, which records each request's
 * path and headers in received. openHome builds the activity and waits until the latest-resources
 * list has rows or a dialog appears. The tests cover the fixed request order and section sizes,
 * the failure and paging paths of the news list, row taps, the "more" lists, the headers and the
 * profile menu. Session and language are set through Hawk before a screen opens.
 */
package com.pelbedor.elibrary

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.orhanobut.hawk.Hawk
import com.pelbedor.elibrary.act.DetailActivity
import com.pelbedor.elibrary.act.MainActivity
import com.pelbedor.elibrary.act.NewAndAnnouncementDetail
import com.pelbedor.elibrary.act.SignInActivity
import com.pelbedor.elibrary.adpt.MyBaseAdapter
import com.pelbedor.elibrary.act.profile.ProfileActivity
import com.pelbedor.elibrary.model.LoginModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.time.Duration

class HomeTest : AppTest() {
    private fun openHome(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waiting for either rows or a dialog lets one helper serve both the loading tests and the
        // failing tests.
        idleUntil { count(activity.findViewById(R.id.recyclerView)) > 0 || dialog() != null }
        return activity
    }

    private fun MainActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun MainActivity.list(id: Int) = findViewById<RecyclerView>(id)

    /**
     * The banner's first child is taken as its ViewPager, and its adapter's count is the number of
     * slide pages.
     */
    private fun MainActivity.bannerPages() = (findViewById<ViewGroup>(R.id.materialBanner).getChildAt(0) as ViewPager).adapter?.count

    /** Scrolls the news list and lets the scroll settle, which asks for its next page. */
    private fun settledScroll(news: RecyclerView) {
        // The news list scrolls sideways: 2000 px moves past its last row.
        news.smoothScrollBy(2000, 0)
        // Two seconds of looper time let the smooth scroll finish and settle, which triggers the
        // request for the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun homeLoadsEverySectionInOrder() {
        val activity = openHome()

        // The four calls go out one after another in this order, each with page 1 where the call
        // pages.
        assertEquals(listOf("/slides", "/resources/featured", "/news?sort=created_at&direction=desc&page=1",
            "/resources/latest?page=1"), StubServer.received.map { it.first })
        assertEquals(3, activity.bannerPages())
        // From the server's starting data: 4 featured rows, 5 news rows and 5 latest rows.
        assertEquals(listOf(4, 5, 5), listOf(R.id.rvFeature, R.id.rvAnnouncement, R.id.recyclerView).map { count(activity.list(it)) })
        assertTrue(listOf(R.id.tvFeatureResource, R.id.tvFeatureResourceMore, R.id.tvLatestNewAnnouncement,
            R.id.tvLatestNewAnnouncementMore, R.id.tvLatestResource, R.id.tvLatestResourceMore, R.id.footerDonate)
            .all { activity.shown(it) })
        assertNull(dialog())

        // a recreated view shows each slide once
        val home = activity.supportFragmentManager.fragments[0]
        // Detaching and attaching rebuilds the fragment's view. Still 3 pages afterwards means the
        // slides are not added a second time.
        activity.supportFragmentManager.beginTransaction().detach(home).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(home).commitNow()
        idleUntil { count(activity.list(R.id.recyclerView)) > 0 }
        assertEquals(3, activity.bannerPages())
    }

    @Test
    fun aFailedCallShowsOneErrorWithThe422Message() {
        // Stores a LoginModel whose token the server rejects under the Hawk key whose token goes
        // into the Authorization header.
        Hawk.put("SVYt2wf3y9ETg6FN", LoginModel("expired"))
        val activity = openHome()

        assertEquals("Invalid token.", dialogMessage())
        // Only one dialog and one request: after the first call (slides) fails, no further section
        // is asked for and the sections stay hidden.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertFalse(activity.shown(R.id.tvFeatureResource))
        assertEquals(1, StubServer.received.size)
    }

    @Test
    fun aSettledNewsScrollLoadsTheNextPageUntilOneIsEmpty() {
        val news = openHome().list(R.id.rvAnnouncement)
        // Trace: on pass 0 the wait is for 2 news requests, and on passes 1 and 2 for 3. Page 2
        // adds 2 rows (5 to 7), and page 3 is empty, so the count stays 7.
        repeat(3) {
            settledScroll(news)
            idleUntil { requests("news").size == 2 + minOf(it, 1) && count(news) == 7 }
        }
        // Exactly three pages: once page 3 came back empty, the third scroll sends nothing.
        assertEquals(listOf("page=1", "page=2", "page=3"), requests("news").map { it.first.substringAfterLast('&') })
        assertFalse((news.adapter as MyBaseAdapter<*>).isMoreDataAvailable())
    }

    @Test
    fun aFailedNewsPageDropsItsLoadingRowAndIsAskedForAgain() {
        // Signing in first leaves a valid token in Hawk that can be saved and put back later.
        signIn("admin", "admin123")
        val login = Hawk.get<LoginModel>("SVYt2wf3y9ETg6FN")
        val news = openHome().list(R.id.rvAnnouncement)
        // The token is broken only after page 1 loaded, so only the page-2 request fails.
        Hawk.put("SVYt2wf3y9ETg6FN", LoginModel("expired"))
        settledScroll(news)
        idleUntil { dialog() != null }
        // Back to 5 rows: the loading row added for page 2 is removed after the failure.
        assertEquals(5, count(news))
        Hawk.put("SVYt2wf3y9ETg6FN", login)
        settledScroll(news)
        idleUntil { count(news) == 7 }
        // Page 2 is requested twice, because the failed page does not count as loaded.
        assertEquals(listOf("page=1", "page=2", "page=2"), requests("news").map { it.first.substringAfterLast('&') })
    }

    @Test
    fun tapsOpenTheDetailScreens() {
        val activity = openHome()
        // Ids of each list's first row in the starting data: featured 1, latest 12, news 7.
        val expected = listOf(R.id.rvFeature to 1, R.id.recyclerView to 12, R.id.rvAnnouncement to 7)
        for ((list, id) in expected) {
            tapRow(activity.list(list), 0)
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(id, started.getIntExtra("id", 0))
            val news = list == R.id.rvAnnouncement
            assertEquals((if (news) NewAndAnnouncementDetail::class.java else DetailActivity::class.java).name,
                started.component?.className)
            // Only the news tap carries fromHome=true; resource taps leave it absent, which reads
            // as false.
            assertEquals(news, started.getBooleanExtra("fromHome", false))
        }
    }

    @Test
    fun moreLinksOpenTheWholeLists() {
        val activity = openHome()
        // The full sizes are 4, 12 and 7. Reaching 12 and 7 takes several pages, hence the
        // repeated scroll to the last row.
        val links = listOf(R.id.tvFeatureResourceMore to 4, R.id.tvLatestResourceMore to 12, R.id.tvLatestNewAnnouncementMore to 7)
        for ((link, size) in links) {
            activity.findViewById<View>(link).performClick()
            idle()
            // The fragment added last is the MoreFragment just opened by the link.
            val list = activity.supportFragmentManager.fragments.last().requireView().findViewById<RecyclerView>(R.id.rvList)
            idleUntil {
                list.scrollToPosition(count(list) - 1)
                count(list) == size
            }
            // Back pops the MoreFragment, and the home's featured list is visible again.
            activity.onBackPressed()
            idle()
            assertTrue(activity.shown(R.id.rvFeature))
        }
    }

    @Test
    fun onlyASignedInUserSendsTheToken() {
        openHome()
        // A guest sends no Authorization header, and "my" is the locale sent while no language is
        // stored.
        assertTrue(StubServer.received.all { it.second.getFirst("Authorization") == null })
        assertTrue(StubServer.received.all { it.second.getFirst("X-App-Locale") == "my" })

        signIn("admin", "admin123")
        // Changing the stored language after sign-in changes the next screen's X-App-Locale to
        // "en".
        Hawk.put("selected_language", "en")
        StubServer.received.clear()
        openHome()
        val token = Hawk.get<LoginModel>("SVYt2wf3y9ETg6FN").token
        assertTrue(StubServer.received.all { it.second.getFirst("Authorization") == "Bearer $token" })
        assertTrue(StubServer.received.all { it.second.getFirst("X-App-Locale") == "en" })
    }

    @Test
    fun theMenuOpensSignInForAGuestAndTheProfileAfterIt() {
        val activity = openHome()
        // For a guest the profile menu item starts SignInActivity for a result.
        shadowOf(activity).clickMenuItem(R.id.action_profile)
        val signIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SignInActivity::class.java.name, signIn.intent.component?.className)

        signIn("admin", "admin123")
        // After a successful sign-in, an OK result makes the home screen open ProfileActivity.
        shadowOf(activity).receiveResult(signIn.intent, android.app.Activity.RESULT_OK, Intent())
        assertEquals(ProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
