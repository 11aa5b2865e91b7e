/*
 * Robolectric tests of the IELTS screens against a local MockWebServer that serves
 * WordPress-shaped JSON. Each test points ApiClient.baseUrl at the server and queues replies in
 * the order the screens will request them. It then checks both the recorded requests and what the
 * screens show. post builds one post with the fields the screens read. page wraps a range of posts
 * and adds the X-WP-TotalPages header that paging depends on.
 */
package com.lt.englishessays

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.extras.IntentKeys
import app.network.ApiClient
import com.google.android.material.navigation.NavigationView
import com.lt.englishessays.function.ielts.DetailContentActivity
import com.lt.englishessays.function.ielts.ListPostActivity
import com.lt.englishessays.function.ielts.SearchActivity
import com.lt.englishessays.function.main.MainActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class IeltsTest {
    private val server = MockWebServer()

    /**
     * Setting baseUrl rebuilds the Retrofit service, so screens created afterwards talk to this
     * server.
     */
    @Before
    fun start() { server.start(); ApiClient.baseUrl = server.url("/").toString() }

    @After
    fun stop() = server.shutdown()

    private fun post(id: Int, title: String = "Post $id", content: String = "<p>Body $id</p>") =
        """{"id":$id,"title":{"rendered":"$title"},"content":{"rendered":"$content"},"excerpt":{"rendered":"<p>Ex $id</p>"},"jetpack_shortlink":"https://example.com/?p=$id","jetpack_featured_media_url":null}"""

    /**
     * page(1..30) gives thirty posts and, by default, a total of 2 pages. null leaves the header
     * out.
     */
    private fun page(ids: IntRange, totalPages: Int? = 2) = MockResponse().setBody(ids.joinToString(",", "[", "]") { post(it) })
        .apply { if (totalPages != null) addHeader("X-WP-TotalPages", totalPages) }

    /**
     * Returns the raw query string, so parameter order and encoding can be compared exactly.
     */
    private fun query(request: RecordedRequest) = request.requestUrl!!.query()!!

    private fun count(list: RecyclerView) = list.adapter?.itemCount ?: 0

    private fun openCategory92(): Intent {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_ielts_essay))
        idle()
        main.findViewById<View>(R.id.tv_category_92).performClick()
        return shadowOf(main).nextStartedActivity
    }

    /**
     * The default intent opens category 92 directly. The wait ends when the progress dialog closes
     * or a toast appears, since either one marks the load as over.
     */
    private fun list(intent: Intent = Intent().putExtra(IntentKeys.categoryKey, 92)): Pair<ListPostActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(ListPostActivity::class.java, intent).setup().get()
        waitFor { !activity.progressDialog.isShowing || ShadowToast.getTextOfLatestToast() != null }
        return activity to activity.findViewById(R.id.postList)
    }

    @Test
    fun categoryListsPostsAndPagesToTheLast() {
        // Two pages are queued: thirty posts, then five.
        server.enqueue(page(1..30))
        server.enqueue(page(31..35))
        val intent = openCategory92()
        assertEquals(ListPostActivity::class.java.name, intent.component!!.className)
        assertEquals(92, intent.getIntExtra(IntentKeys.categoryKey, 0))
        val (activity, list) = list(intent)
        assertEquals("IELTS Writing Task 2", activity.title)
        assertEquals(30, count(list))
        list.layOut()
        // Scrolling far past the end reaches the last row, which makes the screen request page 2.
        list.scrollBy(0, 100_000)
        // Page 1 is requested with thirty per page. The _fields part follows and is checked on its
        // own.
        assertEquals("page=1&per_page=30&categories=92", query(server.takeRequest()).substringBefore("&_fields"))
        val second = query(server.takeRequest(5, SECONDS)!!)
        assertEquals("page=2&per_page=30&categories=92", second.substringBefore("&_fields"))
        // The requested fields end with the featured image and shortlink entries.
        assertTrue(second.endsWith("_fields[]=jetpack_featured_media_url&_fields[]=jetpack_shortlink"))
        waitFor { list.layOut(); count(list) == 35 }
        assertEquals(35, count(list))
        list.scrollBy(0, 100_000)
        idle()
        // With page 2 of 2 loaded, nothing more is requested even when the list is scrolled to the
        // end again.
        assertNull(server.takeRequest(1, SECONDS))
    }

    @Test
    fun rowOpensDetailWithStyledHtmlAndShare() {
        // A fixed 600px width in the post's HTML is expected to become 100% in the loaded page.
        server.enqueue(MockResponse().addHeader("X-WP-TotalPages", 1).setBody("[" + post(7, "Task 7", "<div style='width:600px'>Essay</div>") + "]"))
        val (activity, list) = list()
        list.layOut()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        val detail = Robolectric.buildActivity(DetailContentActivity::class.java, intent).setup().get()
        val loaded = shadowOf(detail.findViewById<WebView>(R.id.ds_webview)).lastLoadDataWithBaseURL
        // Loading with the asset base URL lets the relative stylesheet link resolve from assets.
        assertEquals("file:///android_asset/", loaded.baseUrl)
        assertTrue(loaded.data.contains("<link href=\"css/normal_style_v2.css\""))
        assertTrue(loaded.data.endsWith("<div style='width:100%'>Essay</div>"))
        assertEquals("Task 7", detail.title)
        detail.onOptionsItemSelected(RoboMenuItem(R.id.action_share))
        val share = shadowOf(detail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the title and the shortlink on separate lines.
        assertEquals("Task 7\nhttps://example.com/?p=7", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun searchListsHitsOrToastsOnNone() {
        // The list needs one reply before search can be opened from its menu.
        server.enqueue(page(1..1, 1))
        val (activity, _) = list()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_open_search))
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val input = search.findViewById<EditText>(R.id.searchInput)
        val results = search.findViewById<RecyclerView>(R.id.searchList)
        server.enqueue(page(40..42))
        input.setText("graph")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The first recorded request is the list load, and the second is the search.
        server.takeRequest()
        val url = server.takeRequest(5, SECONDS)!!.requestUrl!!
        // The search carries the typed term and the list's category.
        assertEquals("graph" to "92", url.queryParameter("search") to url.queryParameter("categories"))
        waitFor { count(results) == 3 }
        assertEquals(3, count(results))
        // An empty array from search counts as a miss: the screen shows a toast and the results
        // stay empty.
        server.enqueue(MockResponse().setBody("[]"))
        input.setText("zzz")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No Post! Please try other keyword!", ShadowToast.getTextOfLatestToast())
        assertEquals(0, count(results))
    }

    @Test
    fun badRepliesListNothingAndToast() {
        // Runs one list load against a reply, where null shuts the server down so the request
        // fails. It returns the toast text, the row count and whether the progress dialog is still
        // showing.
        fun toastAfter(reply: MockResponse?): Triple<String?, Int, Boolean> {
            ShadowToast.reset()
            reply?.let { server.enqueue(it) } ?: server.shutdown()
            val (activity, list) = list()
            return Triple(ShadowToast.getTextOfLatestToast(), count(list), activity.progressDialog.isShowing).also { activity.finish() }
        }
        // Posts without the X-WP-TotalPages header are treated as a failed load.
        assertEquals(Triple("Maybe something server busy ! Please try letter!", 0, false), toastAfter(page(1..3, null)))
        // An empty first page with a valid header shows no rows and no toast.
        assertEquals(Triple(null, 0, false), toastAfter(MockResponse().addHeader("X-WP-TotalPages", 1).setBody("[]")))
        // An unreachable server gives the error toast.
        assertEquals(Triple("A server error occurred!\nPlease contact Example Support.", 0, false), toastAfter(null))
    }
}
