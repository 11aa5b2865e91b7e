/*
 * Drives the app the way a user would and leaves a record for each screen. show lays out the decor
 * view, draws it into a 480 by 800 bitmap, names the PNG by the shot counter and prints the
 * visible non-blank texts in depth-first order. follow turns the last intent a screen started into
 * the next activity, so each step relies on the previous one having launched it.
 */
package com.lt.englishessays

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.lt.englishessays.function.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start command: launches the app as Android does from the manifest's launcher,
 * follows it from screen to screen, prints the visible texts of each and writes a PNG of it to
 * target/screens. Not part of the test suite (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTour {

    /**
     * Counts the shots so file names sort in tour order, for example 1-splash.png then
     * 2-collections.png.
     */
    private var shot = 0

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        root.layOut()
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/${++shot}-$name.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = ArrayList<String>()
        fun collect(view: View) {
            // A hidden view stops the walk for its whole subtree, so texts inside a hidden
            // container are skipped.
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString().trim())
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(root)
        println("== ${activity.javaClass.simpleName} ($name) -> $file\n   " + texts.joinToString("\n   "))
    }

    /**
     * Moves the paused main looper's clock forward and runs delayed posts that fall due. idle(0)
     * runs only the work that is already due.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        // nextStartedActivity removes the recorded intent, so each started screen can be followed
        // only once.
        val intent: Intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun tour() {
        val app = RuntimeEnvironment.getApplication()
        // The start screen is resolved from the manifest's launcher entry, so the tour begins
        // wherever the app really starts.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        show(splash, "splash")
        // Six seconds of looper time let the splash's delayed start of the main screen fire.
        idle(6)
        val main = follow(splash, MainActivity::class.java)
        idle(1)
        show(main, "collections")
        // false skips the animation, so the drawer is already open at the next draw.
        main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        idle(1)
        show(main, "drawer")
        val nav = main.findViewById<NavigationView>(R.id.nav_view)
        main.onNavigationItemSelected(nav.menu.findItem(R.id.nav_ielts_essay))
        idle(1)
        show(main, "ielts")
        main.findViewById<View>(R.id.tv_category_24).performClick()
        val posts = follow(main, com.lt.englishessays.function.ielts.ListPostActivity::class.java)
        // The post list loads over the network on other threads. Fifty real 100 ms sleeps, each
        // followed by running due main-thread work, give it about five seconds.
        repeat(50) { Thread.sleep(100); idle(0) }
        show(posts, "posts")
    }
}
