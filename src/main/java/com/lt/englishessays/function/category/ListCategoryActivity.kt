/*
 * Lists the essays of one category, passed in through the launching intent, and lets the user
 * filter them by title. onCreate reads the Category extra, creates a CategoryPresenter with this
 * activity as its callbacks, and asks it to load essays for that category id. showEssays then
 * builds an EssayAdapter and shows the count as the subtitle. The search view in the options menu
 * feeds each query to the adapter's filter. A tapped essay opens DetailActivity with its id.
 */
package com.lt.englishessays.function.category

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.extras.IntentKeys
import app.util.AdUtils
import app.essays.core.presenter.CategoryPresenter
import app.essays.core.callback.EssayCallbacks
import com.lt.englishessays.R
import com.lt.englishessays.common.baseclass.BaseActivity
import com.lt.englishessays.common.baseclass.PagerListener
import com.lt.englishessays.function.category.adapter.EssayAdapter
import com.lt.englishessays.function.detail.DetailActivity
import com.lt.englishessays.model.Category
import com.lt.englishessays.model.EssayDetail
import kotlinx.android.synthetic.main.fragment_list_category.*

class ListCategoryActivity : BaseActivity(), EssayCallbacks, PagerListener<EssayDetail> {

    // Assigned only in showEssays, so code that touches it must check that it is initialized.
    private lateinit var adapter: EssayAdapter
    private var presenter: CategoryPresenter? = null

    override fun getLayoutId() = R.layout.fragment_list_category

    override fun showEssays(arrEssayDetail: ArrayList<EssayDetail>) {
        // The adapter is replaced on each call, so any filter applied to the old adapter is lost.
        adapter = EssayAdapter(arrEssayDetail, this)
        // For example, 12 essays give the subtitle "Number: 12".
        supportActionBar?.subtitle = "Number: ${arrEssayDetail.size}"

        rcv_category.layoutManager = LinearLayoutManager(this)
        rcv_category.setHasFixedSize(true)
        rcv_category.itemAnimator = DefaultItemAnimator()
        rcv_category.adapter = adapter

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The activity is both the presenter's callbacks and the context it is given.
        presenter = CategoryPresenter(this, this)

        // Throws if the theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        AdUtils.loadBannerAd(this, adsContainer)

        // The cast throws if the launching intent has no Category under categoryKey, so callers
        // must always supply one.
        val category = intent.getSerializableExtra(IntentKeys.categoryKey) as Category
        presenter!!.loadEssays(category.categoryId)

        title = category.category
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Reuses the shared main menu and hides the two actions that do not apply to this list.
        menuInflater.inflate(R.menu.main, menu)

        menu!!.findItem(R.id.action_open_translate).isVisible = false
        menu.findItem(R.id.action_share).isVisible = false

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager

        val searchMenuItem = menu.findItem(R.id.action_search)
        val searchView = searchMenuItem.actionView as SearchView

        // The SearchView gets this activity's searchable configuration from the SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.queryHint = "Enter keyword..."
        // Lets the search field expand to the full width of the toolbar.
        searchView.maxWidth = Integer.MAX_VALUE

        // listening to search query text change
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // filter recycler view when query submitted
                filterEssays(query)
                // Returning false leaves SearchView to run its default submit handling after
                // filtering.
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                // filter recycler view when text is changed
                filterEssays(query)
                // Filtering happens on every keystroke, so the list narrows as the user types.
                return false
            }
        })
        return true
    }

    private fun filterEssays(query: String) {
        // the adapter only exists once the essays have been loaded
        if (::adapter.isInitialized) {
            adapter.filter.filter(query)
        }
    }

    override fun onEssayClick(essayDetail: EssayDetail) {
        // The interstitial is requested before DetailActivity starts.
        showInterstitialAd()
        // The essay id travels under wordIdKey, which DetailActivity must read under the same key.
        startActivity(Intent(this, DetailActivity::class.java).putExtra(IntentKeys.wordIdKey, essayDetail.id))

    }
}
