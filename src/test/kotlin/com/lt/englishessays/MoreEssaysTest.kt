/*
 * Robolectric tests for the essays list reached from the drawer, checked from start to finish.
 * openList builds MainActivity, selects the nav_more_essays item, drains the main looper and
 * returns the list. titles lays the list out and reads every row's title. filter types a query
 * into searchInput and polls until the list shows the expected titles. One test goes from
 * filtering to the detail screen, night mode and share; the other checks the list against the
 * essays.txt asset.
 */
package com.lt.englishessays

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.extras.IntentKeys
import com.google.android.material.navigation.NavigationView
import com.lt.englishessays.function.DetailEssayActivity
import com.lt.englishessays.function.main.MainActivity
import com.lt.englishessays.model.Essay
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoreEssaysTest {

    /**
     * IntentKeys.isNightMode is static, so it outlives activities and tests; it is cleared before
     * and after each test so one test's night mode never starts another.
     */
    @Before @After
    fun resetNightMode() { IntentKeys.isNightMode = false }

    private fun openList(): Pair<MainActivity, RecyclerView> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val nav = main.findViewById<NavigationView>(R.id.nav_view)
        main.onNavigationItemSelected(nav.menu.findItem(R.id.nav_more_essays))
        idle()
        return main to main.findViewById(R.id.rv_essays)
    }

    private fun titles(list: RecyclerView): List<String> {
        // 4000 px is tall enough for every row to be bound. A row that is not laid out gives a
        // null holder, and the !! below throws.
        list.layOut(4000)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_title).text.toString()
        }
    }

    private fun filter(main: MainActivity, list: RecyclerView, query: String, expected: List<String>) {
        main.findViewById<EditText>(R.id.searchInput).setText(query)
        // Results may be published later on the main looper, so the test polls. waitFor gives up
        // silently after about 5 s, and the assert then reports the mismatch.
        waitFor { titles(list) == expected }
        assertEquals(expected, titles(list))
    }

    @Test
    fun listFiltersAndOpensDetailWithNightModeAndShare() {
        val (main, list) = openList()
        val all = titles(list)
        assertEquals(4, all.size)
        // Only the background half of the filter runs, so the shown list must still hold all 4
        // essays.
        list.adapter!!.performFiltering("friend")
        assertEquals(4, list.adapter!!.itemCount)
        // Title matching ignores case, so READING still finds The Value of Reading.
        filter(main, list, "value of READING", listOf("The Value of Reading"))
        // recycling is in no title, yet it finds one essay while Recycling finds none. The test
        // therefore expects this non-title match to be case-sensitive.
        filter(main, list, "recycling", listOf("Protecting the Environment"))
        filter(main, list, "Recycling", emptyList())
        filter(main, list, "", all)
        filter(main, list, "friend", listOf("The Importance of Friendship"))
        // Row 0 is now the filtered essay, so the click must open it and not the first essay of
        // the full list.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        val essay = intent.getSerializableExtra("ESSAY") as Essay
        assertEquals("The Importance of Friendship", essay.title)

        val detail = Robolectric.buildActivity(DetailEssayActivity::class.java, intent).setup().get()
        val title = detail.findViewById<TextView>(R.id.tv_essay_title)
        val content = detail.findViewById<TextView>(R.id.tv_essay_content)
        assertEquals(essay.title, title.text.toString())
        // Only a prefix is checked, so the content view may show more text after the essay.
        assertTrue(content.text.startsWith(essay.content))
        val white = ContextCompat.getColor(detail, R.color.white)
        val dark = ContextCompat.getColor(detail, R.color.bg_dialog)
        // This throws ClassCastException if the root background is not a plain ColorDrawable.
        fun background(a: DetailEssayActivity) = (a.findViewById<View>(R.id.root_layout).background as ColorDrawable).color
        assertEquals(white, background(detail))
        detail.findViewById<View>(R.id.fab_night_mode).performClick()
        assertEquals(white, title.currentTextColor)
        assertEquals(dark, background(detail))
        // A fresh detail screen opens dark, so the choice outlives the activity. A second click on
        // it turns it back to white.
        val next = Robolectric.buildActivity(DetailEssayActivity::class.java, intent).setup().get()
        assertEquals(dark, background(next))
        assertEquals(white, next.findViewById<TextView>(R.id.tv_essay_content).currentTextColor)
        next.findViewById<View>(R.id.fab_night_mode).performClick()
        assertEquals(white, background(next))

        detail.findViewById<View>(R.id.fab_share).performClick()
        val chooser = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent in EXTRA_INTENT. Its text must start with the title,
        // a newline and the content.
        val text = (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith(essay.title + "\n" + essay.content))
    }

    @Test
    fun onlyPiecesWithExactlyOneSeparatorBecomeEssays() {
        val asset = RuntimeEnvironment.getApplication().assets.open("essays.txt").bufferedReader().readText()
        val pieces = asset.split("##")
        // A piece counts only when @@ splits it into exactly two parts, and its title is the raw
        // first part. For example, A@@x##B##C@@y@@z gives 3 pieces but only A.
        val wellFormed = pieces.map { it.split("@@") }.filter { it.size == 2 }.map { it[0] }
        // This proves the asset holds malformed pieces, so the check below really tests that they
        // are dropped.
        assertTrue(wellFormed.size < pieces.size)
        // The list must show exactly the well-formed titles, in asset order and untrimmed.
        assertEquals(wellFormed, titles(openList().second))
    }
}
