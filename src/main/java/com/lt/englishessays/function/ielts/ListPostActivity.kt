/*
 * Shows the posts of one category as a list that grows while scrolling, fetching 30 posts per
 * page. onCreate reads the category id and title from the launching intent, attaches an
 * endless-scroll listener that raises the page counter and calls loadPosts, then loads the first
 * page. Each response updates totalPages from a response header, parses the body with Gson and
 * appends the posts to the shared posts list that PostAdapter reads. The adapter is created on the
 * first non-empty page and only notified after that. Tapping a row opens DetailContentActivity
 * with that post's content, title and link.
 */
package com.lt.englishessays.function.ielts

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extras.IntentKeys
import app.util.AdUtils
import app.util.DebugLog
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.lt.englishessays.R
import com.lt.englishessays.common.baseclass.BaseActivity
import com.lt.englishessays.function.OnEssayClickListener
import com.lt.englishessays.model.Post
import app.network.ApiCallback
import app.network.ApiClient
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Response
import okhttp3.ResponseBody

class ListPostActivity : BaseActivity(), OnEssayClickListener {

    override fun getLayoutId() = R.layout.activity_daily_update

    /**
     * Read from the intent in onCreate and 0 when the extra is absent; it is sent as the category
     * filter on every request and handed on to SearchActivity.
     */
    var categoryId = 0
    /**
     * Page number of the latest request, starting at 1; only the scroll listener raises it, just
     * before calling loadPosts.
     */
    private var page = 1
    /**
     * Upper bound for paging, 20 until the first response replaces it; for example, a header value
     * of 3 lets pages 2 and 3 load, then the check 3 < 3 stops further requests.
     */
    private var totalPages = 20
    /**
     * The same list object the adapter holds, so indexes here match row positions, and appending
     * then notifying is how new rows appear.
     */
    private val posts = mutableListOf<Post>()
    private lateinit var adapter: PostAdapter
    /**
     * Collects every request handed to ApiClient.enqueue so onDestroy can drop them together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Requests the page held in page for categoryId; the progress dialog shown here is dismissed
     * in both callbacks.
     */
    private fun loadPosts() {
        showProgressDialog()
        val params = listOf("title", "content", "id", "excerpt", "jetpack_featured_media_url", "jetpack_shortlink")
        ApiClient.enqueue(
                ApiClient.service.getPosts(
                        page = page,
                        perPage = 30,
                        category = categoryId,
                        params = params),
                disposables,
                object : ApiCallback<Response<ResponseBody>> {

                    override fun onSuccess(response: Response<ResponseBody>) {
                        dismissProgressDialog()
                        try {
                            // The header is read before the status check, so a missing or
                            // non-numeric value throws into the outer catch: the server-busy toast
                            // shows and nothing is appended.
                            totalPages = response.headers()["x-wp-totalpages"]!!.toInt()
                            DebugLog.logTagged("TOTAL_PAGE", totalPages.toString())
                            if (response.isSuccessful) {
                                try {
                                    // The body can be read only once, so it is kept in data for
                                    // both logging and parsing; a body that is not a JSON array
                                    // lands in the JSON exception handler below.
                                    val data = response.body()!!.string()
                                    DebugLog.log(data)
                                    val newPosts: MutableList<Post> = Gson().fromJson(data, object : TypeToken<MutableList<Post>>() {

                                    }.type
                                    )
                                    // An empty page leaves both the list and the adapter
                                    // untouched.
                                    if (newPosts.isNotEmpty()) {
                                        posts.addAll(newPosts)
                                        // The adapter is attached only once; later pages reuse it
                                        // and post the refresh onto the RecyclerView's queue.
                                        if (findViewById<RecyclerView>(R.id.postList).adapter != null) {
                                            findViewById<RecyclerView>(R.id.postList).post { adapter.notifyDataSetChanged() }
                                        } else {
                                            adapter = PostAdapter(posts, this@ListPostActivity)
                                            findViewById<RecyclerView>(R.id.postList).adapter = adapter
                                        }
                                    }

                                } catch (e: IllegalStateException) {
                                    Toast.makeText(this@ListPostActivity, "Maybe something wrong ! Please try again!", Toast.LENGTH_SHORT).show()
                                } catch (e: JsonSyntaxException) {
                                    Toast.makeText(this@ListPostActivity, "Maybe something wrong ! Please try again!", Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                Toast.makeText(this@ListPostActivity, "Maybe something wrong ! Please try again!", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            Toast.makeText(this@ListPostActivity, "Maybe something server busy ! Please try letter!", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        dismissProgressDialog()
                        AdUtils.showErrorToast(e, this@ListPostActivity)
                    }
                })

    }

    /**
     * selectedIndex comes from PostAdapter's click handler and indexes posts directly, because the
     * adapter shares this list.
     */
    override fun onEssayIndexSelected(selectedIndex: Int) {
        showInterstitialAd()
        startActivity(Intent(this, DetailContentActivity::class.java).putExtra(IntentKeys.dataKey, posts[selectedIndex].content.rendered).putExtra(IntentKeys.titleKey, posts[selectedIndex].title.rendered)
                .putExtra(IntentKeys.linkKey, posts[selectedIndex].link)
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.postList).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.postList).setHasFixedSize(true)
        // The page argument passed to onLoadMore is not used; the activity's own page counter
        // decides what loads next.
        findViewById<RecyclerView>(R.id.postList).addOnScrollListener(object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore(page: Int) {
                // Stops fetching once the last page reported by the server has been requested.
                if (this@ListPostActivity.page < totalPages) {
                    this@ListPostActivity.page++
                    loadPosts()
                }
            }
        })
        // Set before the first loadPosts call, so the first request already carries the category
        // filter.
        categoryId = intent.getIntExtra(IntentKeys.categoryKey, 0)
        this.title = intent.getStringExtra(IntentKeys.titleKey)
        loadPosts()
        AdUtils.loadBannerAd(this, findViewById<FrameLayout>(R.id.adsContainer))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main_search, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        when (item.itemId) {
            R.id.action_open_search -> {
                showInterstitialAd()
                // Passes the current category so the search screen can limit its results to it.
                startActivity(Intent(this, SearchActivity::class.java).putExtra(IntentKeys.categoryKey, categoryId))
            }
            // The up arrow simply closes this screen.
            android.R.id.home -> {
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Returning true marks the search and home items as handled; every other item goes to the
        // superclass.
        return true
    }

}
