/*
 * Shows the category list on a host screen, with a banner ad and two buttons that open essay
 * search and favourites. It creates a CategoryPresenter in onCreate and passes this fragment as
 * its EssayCallbacks; showCategories, one of those callbacks, builds the RecyclerView. initViews
 * asks the presenter for categories and wires the buttons. Adapter row clicks come back through
 * onCategorySelected and go on to the host's listener.
 */
package com.lt.englishessays.function.category

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.util.AdUtils
import app.essays.core.presenter.CategoryPresenter
import app.essays.core.callback.EssayCallbacks
import com.lt.englishessays.R
import com.lt.englishessays.common.baseclass.BaseActivity
import com.lt.englishessays.common.baseclass.BaseFragment
import com.lt.englishessays.function.category.adapter.CategoryAdapter
import com.lt.englishessays.function.main.CategorySelectListener
import com.lt.englishessays.function.search.FavoriteEssayActivity
import com.lt.englishessays.function.search.SearchEssayActivity
import com.lt.englishessays.model.Category
import kotlinx.android.synthetic.main.fragment_category.*

class CategoryFragment : BaseFragment(), EssayCallbacks, CategoryAdapter.CategoryClickListener {

    private var presenter: CategoryPresenter? = null
    // Set by the host; while it is null, category selections are silently dropped.
    var listener: CategorySelectListener? = null

    companion object {
        fun newInstance() = CategoryFragment()
    }


    override fun getLayoutId() = R.layout.fragment_category

    // The cast throws if the host activity is not a BaseActivity; the interstitial is requested
    // before the search screen starts.
    private fun openSearch() {
        (activity as BaseActivity).showInterstitialAd ()
        startActivity(Intent(activity, SearchEssayActivity::class.java))


    }

    private fun openFavorites() {
        startActivity(Intent(activity, FavoriteEssayActivity::class.java))
    }

    override fun showCategories(arrCategory: ArrayList<Category>) {
        // A fresh adapter is built on every call, so each new list replaces the whole RecyclerView
        // contents.
        val adapter = CategoryAdapter(arrCategory, this, rcv_category)

        rcv_category.layoutManager = LinearLayoutManager(activity)
        rcv_category.setHasFixedSize(true)
        rcv_category.itemAnimator = DefaultItemAnimator()
        rcv_category.adapter = adapter


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter stays null until this runs, and activity!! throws if the fragment is not
        // yet attached.
        presenter = CategoryPresenter(this, activity!!)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // The safe call skips loading if the presenter was never created.
        presenter?.loadCategories()
        AdUtils.loadBannerAd(activity!!, adsContainer, withExtras = true)


        fabSearch.setOnClickListener {
            openSearch()

        }

        fabFavorite.setOnClickListener {
            openFavorites()
        }
    }

    // Forwards a row click from CategoryAdapter to the host listener.
    override fun onCategorySelected(category: Category) {
        listener?.onCategorySelected(category)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
