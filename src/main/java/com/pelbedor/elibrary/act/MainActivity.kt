package com.pelbedor.elibrary.act

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.pelbedor.elibrary.R
import com.pelbedor.elibrary.act.profile.ProfileActivity
import com.pelbedor.elibrary.frag.HomeFragment
import com.pelbedor.elibrary.frag.MoreFragment
import com.pelbedor.elibrary.uty.frag.MyOnFragmentInteractionListener
import kotlinx.android.synthetic.main.activity_main.*

/** The launcher: hosts the home screen and the "more" lists it opens, and leads to the profile. */
class MainActivity : MyBaseActivity(), MyOnFragmentInteractionListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, HomeFragment.newInstance("", ""), HOME)
                .commit()
        }
        // Back from a "more" list shows home again, which does not report itself a second time.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) onFragmentInteraction(HomeFragment::class.java.simpleName)
        }
    }

    /** The shown fragment reports its name (home) or its list's title, which the toolbar shows. */
    override fun onFragmentInteraction(str: String) {
        supportActionBar?.title = if (str == HomeFragment::class.java.simpleName) getString(R.string.app_name) else str
    }

    fun addFeatureResourceMoreFragment(title: String) = addMoreFragment(title)

    fun addNewsAndAnnouncementMoreFragment(title: String) = addMoreFragment(title)

    private fun addMoreFragment(title: String) {
        supportFragmentManager.beginTransaction()
            .hide(supportFragmentManager.findFragmentByTag(HOME)!!)
            .add(R.id.container, MoreFragment.newInstance(title))
            .addToBackStack(null)
            .commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.action_profile) return super.onOptionsItemSelected(item)
        // A guest signs in first; the profile opens once that succeeds.
        if (isGuest) {
            startActivityForResult(Intent(this, SignInActivity::class.java), REQUEST_SIGN_IN)
        } else {
            startActivityForResult(Intent(this, ProfileActivity::class.java), REQUEST_PROFILE)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SIGN_IN && resultCode == Activity.RESULT_OK) {
            startActivityForResult(Intent(this, ProfileActivity::class.java), REQUEST_PROFILE)
        }
    }

    companion object {
        private const val HOME = "home"
        private const val REQUEST_SIGN_IN = 1
        private const val REQUEST_PROFILE = 2
    }
}
