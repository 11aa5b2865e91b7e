/*
 * Searches posts by the keyword typed into searchInput, limited to the category passed in the
 * intent when there is one. Pressing the keyboard's search action clears the shared posts list,
 * refreshes the view and calls searchPosts, which builds the query map and sends it through
 * ApiClient. A non-empty result replaces the list contents and then either notifies the existing
 * PostAdapter or attaches a new one, while an empty result only shows a toast. Tapping a row opens
 * DetailContentActivity with that post's content and title.
 */
package com.lt.englishessays.function.ielts

import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extras.IntentKeys
import app.util.AdUtils
import app.util.DebugLog
import com.google.gson.Gson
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

class SearchActivity : BaseActivity(), OnEssayClickListener {


    override fun getLayoutId() = R.layout.activity_search

    /**
     * 0 means no category filter; it changes only when the intent carries a category extra.
     */
    private var categoryId = 0
    private val disposables = CompositeDisposable()
    /**
     * Stays at 1 in the code shown, so each search requests only the first 24 results.
     */
    private var page = 1
    private fun searchPosts(key: String) {
        showProgressDialog()
        val query = hashMapOf<String, String>()
        query["search"] = (key)
        query["page"] = page.toString()
        query["per_page"] = "24"
        // For example, launched from category 5 the query gets categories=5, while a launch
        // without the extra searches every category.
        if (categoryId != 0) query["categories"] = categoryId.toString()
        DebugLog.log(query.toString())
        val params = listOf("title", "content", "id", "excerpt", "jetpack_featured_media_url", "jetpack_shortlink")

        ApiClient.enqueue(
                ApiClient.service.search(query, params),
                disposables,
                object : ApiCallback<Response<ResponseBody>> {

                    override fun onSuccess(response: Response<ResponseBody>) {
                        dismissProgressDialog()
                        if (response.isSuccessful) {
                            val data = response.body()!!.string()
                            DebugLog.log(data)
                            val newPosts: MutableList<Post> = Gson().fromJson(data, object : TypeToken<MutableList<Post>>() {

                            }.type
                            )
                            if (newPosts.isEmpty()) {
                                Toast.makeText(this@SearchActivity, "No Post! Please try other keyword!", Toast.LENGTH_SHORT).show()
                            } else {
                                // Replaces rather than appends, so the list holds only the latest
                                // search's results.
                                posts.clear()
                                posts.addAll(newPosts)
                                if (findViewById<RecyclerView>(R.id.searchList).adapter != null) {
                                    // The adapter already points at posts, so a notify posted to
                                    // the view's queue is enough to redraw.
                                    findViewById<RecyclerView>(R.id.searchList).post { findViewById<RecyclerView>(R.id.searchList).adapter?.notifyDataSetChanged() }
                                } else {
                                    findViewById<RecyclerView>(R.id.searchList).adapter =
                                            PostAdapter(posts, this@SearchActivity)
                                }
                            }
                        } else {
                            Toast.makeText(this@SearchActivity, "Maybe something wrong ! Please try again!", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Skips the stack trace, dialog dismissal and toast when the activity is
                        // already closing.
                        if (!isFinishing) {
                            e.printStackTrace()
                            dismissProgressDialog()
                            AdUtils.showErrorToast(e, this@SearchActivity)
                        }
                    }
                })
    }

    /**
     * Shared with PostAdapter; row positions index into it in onEssayIndexSelected.
     */
    private val posts = mutableListOf<Post>()

    private val specialCharacterRegex = "[^A-Za-z0-9 ]".toRegex()

    /**
     * Unlike the category list, only the content and title are passed to the detail screen.
     */
    override fun onEssayIndexSelected(selectedIndex: Int) {
        showInterstitialAd()
        startActivity(
                Intent(this, DetailContentActivity::class.java)
                        .putExtra(IntentKeys.dataKey, posts[selectedIndex].content.rendered)
                        .putExtra(IntentKeys.titleKey, posts[selectedIndex].title.rendered)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = "Search..."
        if (intent.hasExtra(IntentKeys.categoryKey)) {
            categoryId = intent.getIntExtra(IntentKeys.categoryKey, 0)
        }
        // Only the search action is consumed by returning true; other editor actions return false
        // so their default handling runs.
        findViewById<EditText>(R.id.searchInput).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Clearing before the request empties the screen at once, and it stays empty if
                // the search fails or finds nothing.
                posts.clear()
                if (findViewById<RecyclerView>(R.id.searchList).adapter != null) {
                    findViewById<RecyclerView>(R.id.searchList).adapter?.notifyDataSetChanged()
                }

                searchPosts(v.text.toString())

                return@setOnEditorActionListener true
            }
            false
        }
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.searchList).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.searchList).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.searchList).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.searchList).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    /**
     * Drops any search still pending when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

}
