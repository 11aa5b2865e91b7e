/*
 * Robolectric tests of app start and the main screen's navigation. The splash hands over to
 * MainActivity after its delay and then finishes. The drawer swaps fragments in the container,
 * retitles the toolbar, launches outside intents for rate, share and more apps, and opens the
 * translate dialog. Back first closes an open drawer, and after that two presses are needed before
 * the main screen finishes.
 */
package com.lt.englishessays

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.lt.englishessays.function.EssaysFragment
import com.lt.englishessays.function.category.CategoryFragment
import com.lt.englishessays.function.ielts.IeltsCategoryFragment
import com.lt.englishessays.function.language.TranslateFragment
import com.lt.englishessays.function.main.MainActivity
import com.lt.englishessays.function.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun splashOpensMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Six seconds of looper time cover the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun drawerSwapsScreensAndBackNeedsTwoPresses() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val title = main.findViewById<TextView>(R.id.toolbar_title)
        val nav = main.findViewById<NavigationView>(R.id.nav_view)
        assertEquals(8, nav.menu.size())
        assertEquals("Collections", title.text.toString())
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is CategoryFragment)
        // The default Collections screen lists the four shipped categories.
        assertEquals(4, main.findViewById<RecyclerView>(R.id.rcv_category).adapter!!.itemCount)

        // Selects a drawer item, runs queued work and returns the intent it started, or null.
        // Reading the intent also removes it, so each call sees only its own launch.
        fun select(id: Int): Intent? {
            main.onNavigationItemSelected(nav.menu.findItem(id))
            idle()
            return shadowOf(main).nextStartedActivity
        }
        select(R.id.nav_more_essays)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is EssaysFragment)
        assertEquals("More essays", title.text.toString())
        select(R.id.nav_ielts_essay)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is IeltsCategoryFragment)
        assertEquals("IELTS", title.text.toString())
        select(R.id.nav_1700_essays)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is CategoryFragment)
        assertEquals("Collections", title.text.toString())
        // Rate opens this package's store page through the market scheme.
        assertEquals("market://details?id=com.lt.englishessays", select(R.id.nav_rate)!!.dataString)
        assertEquals(Intent.ACTION_CHOOSER, select(R.id.nav_share)!!.action)
        assertTrue(select(R.id.nav_more)!!.dataString!!.startsWith("https://play.google.com/store/apps/dev"))
        select(R.id.nav_translate)
        // Translate shows a dialog fragment found by tag instead of replacing the container.
        assertTrue(main.supportFragmentManager.findFragmentByTag("translateDialogFragment") is TranslateFragment)

        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        // With the drawer open, the first back only closes it.
        main.onBackPressed()
        val canvas = Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))
        // Thirty 50 ms clock steps, with a frame drawn each time, let the drawer's close animation
        // run to the end over about 1.5 s.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            main.window.decorView.draw(canvas)
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // Closing the drawer does not count toward leaving the screen.
        assertFalse(main.isFinishing)
        main.onBackPressed()
        // One back with the drawer shut keeps the screen, and a second back finishes it.
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
