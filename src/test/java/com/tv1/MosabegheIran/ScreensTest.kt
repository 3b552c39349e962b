/*
 * Smoke tests that every activity builds with a content view and that each Tapkon tab shows its
 * fragment. ContestServer is started before any screen is built. In the activity map a view id of
 * 0 means only the content view is checked, as for updatee and tessst. The tab map pairs bottom
 * navigation items with fragment classes, and each pair's shown fragment is checked for its type
 * and its view after idling.
 */
package com.tv1.MosabegheIran

import android.app.Activity
import android.os.Looper.getMainLooper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tv1.MosabegheIran.Host.shownFragment
import com.tv1.MosabegheIran.ui.azmoon.Azmoon
import com.tv1.MosabegheIran.ui.gorooh.gorooh
import com.tv1.MosabegheIran.ui.motalee.Motalee
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ContestServer

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Test
    fun everyActivityOpensWithItsLayout() {
        ContestServer.start()
        val screens = mapOf<Class<out Activity>, Int>(
            SignIn::class.java to R.id.daryaft, Verifyy::class.java to R.id.VerCodeIn, welcomee::class.java to R.id.verVoroodBtn2,
            Profilee::class.java to R.id.Sabtemoshakhasat, Tapkon::class.java to R.id.nav_view, GroupEdit::class.java to R.id.hazff,
            updatee::class.java to 0, tessst::class.java to 0
        )
        for ((screen, view) in screens) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            // The class name is the failure message, so a failing screen is named.
            assertNotNull(screen.simpleName, shadowOf(activity).contentView)
            if (view != 0) assertNotNull(screen.simpleName, activity.findViewById(view))
        }
    }

    @Test
    fun tapkonsTabsShowTheirFragments() {
        ContestServer.start()
        val tapkon = Robolectric.buildActivity(Tapkon::class.java).setup().get()
        val tabs = mapOf(R.id.navigation_azmoon to Azmoon::class.java, R.id.navigation_motalee to Motalee::class.java, R.id.navigation_home to gorooh::class.java)
        for ((tab, fragment) in tabs) {
            tapkon.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = tab
            // Idles so the navigation commits the fragment before it is read.
            shadowOf(getMainLooper()).idle()
            val shown = tapkon.shownFragment()
            assertTrue(fragment.simpleName, fragment.isInstance(shown) && shown!!.view != null)
        }
    }
}
