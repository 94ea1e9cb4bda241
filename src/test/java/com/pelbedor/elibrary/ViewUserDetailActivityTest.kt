/*
 * Builds ViewUserDetailActivity from a user JSON passed as the selectedData extra and checks each
 * field it renders, and that without extras it hides its content and shows an error dialog.
 */
package com.pelbedor.elibrary

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pelbedor.elibrary.act.profile.ViewUserDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ViewUserDetailActivityTest : AppTest() {
    @Test
    fun showsTheUserPassedAsSelectedData() {
        val json = """{"id":5,"name":"Daw Hla","username":"hla","email":"hla@example.org","mobileNo":" ",
            "type":"teacher_educator","type_name":"Teacher Educator","ecCollegeName":"Sagaing Education College",
            "approved":2,"suitableForEcYear":["Year 2"],"subjects":[{"title":"Physics"},null,{"title":"Chemistry"}],
            "createdAt":"2021-04-05 10:00:00","updatedAt":"2024-01-01 10:00:00"}"""
        val activity = Robolectric.buildActivity(ViewUserDetailActivity::class.java,
            Intent().putExtra("selectedData", json)).setup().get()

        // An approved value of 2 is shown as Blocked.
        assertEquals("Current Status is Blocked", activity.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertEquals("Daw Hla (@hla)", activity.findViewById<TextView>(R.id.tv1).text.toString())
        val registered = activity.findViewById<TextView>(R.id.tv2).text.toString()
        // Only the pattern is checked, because the time elapsed since createdAt depends on the day
        // the test runs.
        assertTrue(registered, registered.matches(Regex("Registered .+ ago from Sagaing Education College")))
        // The blank mobileNo gives no row, the null entry in subjects is left out of the joined
        // list, and createdAt is shown as month, day and year.
        assertEquals(listOf("E-mail: hla@example.org", "Education College: Sagaing Education College",
            "User Type: Teacher Educator", "Year: Year 2", "Subject: Physics, Chemistry", "Member Since: Apr 05, 2021"),
            texts(activity.findViewById<LinearLayout>(R.id.linearLayout)))
    }

    @Test
    fun withoutExtrasHidesTheContentAndShowsTheError() {
        val activity = Robolectric.buildActivity(ViewUserDetailActivity::class.java).setup().get()

        assertEquals(View.GONE, activity.findViewById<View>(R.id.main_content).visibility)
        assertEquals("Error In pass data.", dialogMessage())
    }
}
