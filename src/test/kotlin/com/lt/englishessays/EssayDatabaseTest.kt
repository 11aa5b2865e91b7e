/*
 * End-to-end Robolectric tests of the bundled essay database, run through the screens and
 * CategoryPresenter: category and essay lists, search, favourites, night theme and share. Screens
 * open with setup, looper work runs with idle, and tests move between screens by following the
 * started intent, which also checks the target class. The expected counts come from the shipped
 * data: four categories, nine essays, three in the first category, and favourites at ids 1 and 5.
 */
package com.lt.englishessays

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.essays.core.callback.EssayCallbacks
import app.essays.core.presenter.CategoryPresenter
import app.extras.IntentKeys
import com.lt.englishessays.function.category.ListCategoryActivity
import com.lt.englishessays.function.detail.DetailActivity
import com.lt.englishessays.function.main.MainActivity
import com.lt.englishessays.function.search.FavoriteEssayActivity
import com.lt.englishessays.function.search.SearchEssayActivity
import com.lt.englishessays.model.EssayDetail
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EssayDatabaseTest {

    /**
     * Keeps the last value each callback got. detailCalled tells a null detail apart from no call
     * at all.
     */
    private class Recorder : EssayCallbacks {
        var essays: ArrayList<EssayDetail>? = null
        var detailCalled = false
        var detail: EssayDetail? = null
        var changed: EssayDetail? = null
        override fun showEssays(arrEssayDetail: ArrayList<EssayDetail>) { essays = arrEssayDetail }
        override fun showEssayDetail(essayDetail: EssayDetail?) { detailCalled = true; detail = essayDetail }
        override fun onEssayStateChanged(detail: EssayDetail?) { changed = detail }
    }

    /**
     * The night flag is shared state, so a test that switches theme would otherwise leave later
     * tests in night mode.
     */
    @After
    fun resetTheme() { IntentKeys.isNightMode = false }

    /**
     * Lays the list out first so the holder at position i exists. It throws if that row is not
     * laid out.
     */
    private fun RecyclerView.row(i: Int): View = layOut().findViewHolderForAdapterPosition(i)!!.itemView

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * Fails unless the screen's last started intent targets cls, then builds that activity from
     * the same intent so its extras carry over.
     */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next.component!!.className)
        return Robolectric.buildActivity(cls, next).setup().get().also { idle() }
    }

    /**
     * fab 0 means opening the main screen without tapping anything.
     */
    private fun mainTap(fab: Int): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        if (fab != 0) { main.findViewById<View>(fab).performClick(); idle() }
        return main
    }

    /**
     * Reads favourites straight from the database through a fresh presenter, independent of any
     * screen.
     */
    private fun favoriteIds() = Recorder().also { CategoryPresenter(it, RuntimeEnvironment.getApplication()).loadFavorites() }.essays!!.map { it.id }

    /**
     * Opens the reading screen for an essay id the way a list tap does, through the wordIdKey
     * extra.
     */
    private fun detail(id: Int) = Robolectric.buildActivity(DetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), DetailActivity::class.java).putExtra(IntentKeys.wordIdKey, id)).setup().get().also { idle() }

    @Test
    fun collectionsListCategoryEssaysAndSearchNarrowsThem() {
        val main = mainTap(0)
        val categories = main.findViewById<RecyclerView>(R.id.rcv_category)
        assertEquals(4, categories.adapter!!.itemCount)
        assertEquals("Education", text(categories.row(0), R.id.tv_category))
        categories.row(0).performClick()
        val list = follow(main, ListCategoryActivity::class.java)
        val essays = list.findViewById<RecyclerView>(R.id.rcv_category)
        assertEquals(3, essays.adapter!!.itemCount)
        // tv_alpha shows the 1-based position, so row index 2 reads 3.
        assertEquals("3", text(essays.row(2), R.id.tv_alpha))
        val item = list.window.decorView.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.findItem(R.id.action_search)
        // Running the adapter's filter directly leaves the shown count at 3. The list changes only
        // when the query goes through the toolbar's SearchView.
        essays.adapter!!.performFiltering("learn")
        assertEquals(3, essays.adapter!!.itemCount)
        item.expandActionView()
        (item.actionView as SearchView).setQuery("learn", false)
        // Filter results are published asynchronously, so the test waits for the count to move
        // before checking it.
        waitFor { essays.adapter!!.itemCount != 3 }
        assertEquals(1, essays.adapter!!.itemCount)
        assertEquals("Learning a Second Language", text(essays.row(0), R.id.tv_word))
        // After narrowing, positions renumber from 1.
        assertEquals("1", text(essays.row(0), R.id.tv_alpha))
    }

    @Test
    fun detailShowsEssayTogglesFavoriteThemeAndShares() {
        val detail = detail(2)
        val body = detail.findViewById<TextView>(R.id.tv_detail_essay)
        assertTrue(body.text.toString().contains("Homework gives practice"))
        // Each tap flips the favourite flag in the database and shows a toast with the new state.
        detail.findViewById<View>(R.id.fab_favorite).performClick()
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast())
        assertTrue(2 in favoriteIds())
        detail.findViewById<View>(R.id.fab_favorite).performClick()
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast())
        assertTrue(2 !in favoriteIds())
        detail.findViewById<View>(R.id.fab_theme).performClick()
        // Night theme turns the body text white, and the setting carries into a newly opened
        // reading screen.
        assertEquals(Color.WHITE, body.currentTextColor)
        assertEquals(Color.WHITE, detail(1).findViewById<TextView>(R.id.tv_detail_essay).currentTextColor)
        detail.findViewById<View>(R.id.fab_share).performClick()
        val chooser = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("A balance works best."))
    }

    @Test
    fun searchListsAllEssaysNarrowsByTypingAndOpensDetail() {
        val search = follow(mainTap(R.id.fabSearch), SearchEssayActivity::class.java)
        // Moves the looper three seconds so any delayed first load has run before the rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val list = search.findViewById<RecyclerView>(R.id.searchList)
        assertEquals(9, list.adapter!!.itemCount)
        // Upper-case input still finds the essay, so matching ignores case.
        search.findViewById<EditText>(R.id.searchInput).setText("SLEEP")
        waitFor { list.adapter!!.itemCount != 9 }
        assertEquals(1, list.adapter!!.itemCount)
        list.row(0).performClick()
        val next = shadowOf(search).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, next.component!!.className)
        // The detail intent carries the essay id, 8 for the essay that matched.
        assertEquals(8, next.getIntExtra(IntentKeys.wordIdKey, 0))
    }

    @Test
    fun favoritesListOpensDetailAndHeartRemovesFavorite() {
        val fav = follow(mainTap(R.id.fabFavorite), FavoriteEssayActivity::class.java)
        val list = fav.findViewById<RecyclerView>(R.id.rvEssays)
        // Favourites are ordered by id, so of the shipped ids 1 and 5, row 1 is essay 5.
        assertEquals(2, list.adapter!!.itemCount)
        list.row(1).performClick()
        assertEquals(5, shadowOf(fav).nextStartedActivity.getIntExtra(IntentKeys.wordIdKey, 0))
        // The heart on row 0 removes essay 1 from favourites, and the list drops it without
        // reopening the screen.
        list.row(0).findViewById<View>(R.id.btnFavorite).performClick()
        idle()
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Cities and Green Spaces", text(list.row(0), R.id.tv_word))
        assertEquals(listOf(5), favoriteIds())
    }

    @Test
    fun presenterGivesNullForUnknownEssayAndEmptyFavoritesWhenNoneMarked() {
        val rec = Recorder()
        val presenter = CategoryPresenter(rec, RuntimeEnvironment.getApplication())
        // No essay has id 999.
        presenter.loadEssay(999)
        assertTrue(rec.detailCalled)
        assertNull(rec.detail)
        // setFavorite reads the row back, so changed holds the newly stored flag.
        presenter.setFavorite(1, 0)
        assertEquals(0, rec.changed!!.favorite)
        presenter.setFavorite(5, 0)
        presenter.loadFavorites()
        // Clearing both shipped favourites leaves an empty list, not null.
        assertEquals(emptyList<EssayDetail>(), rec.essays)
    }
}
