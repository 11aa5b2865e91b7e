/*
 * Shows the user's favorite essays and lets each one be opened or removed from favorites. onCreate
 * sets up the list and asks a CategoryPresenter, built with this activity for both its arguments,
 * to load the favorites. The list arrives through showEssays, which stores it and passes the same
 * list to an EssayAdapter. Removing an item goes through onItemDismissed, which edits that shared
 * list and updates the presenter.
 */
package com.lt.englishessays.function.search

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.essays.core.callback.EssayCallbacks
import app.extras.IntentKeys
import app.essays.core.presenter.CategoryPresenter
import com.lt.englishessays.R
import com.lt.englishessays.common.baseclass.BaseActivity
import com.lt.englishessays.common.baseclass.PagerListener
import com.lt.englishessays.function.detail.DetailActivity
import com.lt.englishessays.model.Category
import com.lt.englishessays.model.EssayDetail
import kotlinx.android.synthetic.main.activity_favorite.*

class FavoriteEssayActivity : BaseActivity(), PagerListener<EssayDetail>, EssayCallbacks {

    override fun openEssayDetail(data: EssayDetail) {
        showInterstitialAd()

        startActivity(
            Intent(
                this,
                DetailActivity::class.java
            ).putExtra(IntentKeys.wordIdKey, data.id)
        )
    }

    override fun onItemLongClick(position: Int) {
        super.onItemLongClick(position)
    }

    override fun showEssays(arrEssayDetail: ArrayList<EssayDetail>) {
        // Storing the same list the adapter holds lets onItemDismissed remove rows without handing
        // the adapter a new list.
        essays = arrEssayDetail
        essayAdapter = EssayAdapter(arrEssayDetail, this)
        rvEssays.layoutManager = LinearLayoutManager(this)
        rvEssays.setHasFixedSize(true)
        rvEssays.itemAnimator = DefaultItemAnimator()
        rvEssays.adapter = essayAdapter
    }

    private var essayPresenter: CategoryPresenter? = null // Presenter
    private lateinit var essayAdapter: EssayAdapter // Essay Adapter
    private var essays: ArrayList<EssayDetail>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_favorite
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Action bar
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        // Tittle
        setTitle("Favorite Essays")

        // Presenters
        essayPresenter = CategoryPresenter(
            this,
            this
        )

        rvEssays.layoutManager = LinearLayoutManager(this)
        rvEssays.setHasFixedSize(true)
        rvEssays.itemAnimator = DefaultItemAnimator()
        // The divider is added only here, so repeated showEssays calls do not stack decorations.
        rvEssays.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        essayPresenter!!.loadFavorites()
    }

    override fun onEssayStateChanged(detail: EssayDetail?) {
        super.onEssayStateChanged(detail)
    }

    override fun onItemDismissed(position: Int) {
        essays?.let {
            // The id is read before removeAt, because afterwards that index points to the next
            // essay. For example, dismissing position 1 of three clears the flag on the second
            // essay and leaves two rows, and the full redraw renumbers them 1 and 2.
            essayPresenter?.setFavorite(it[position].id, 0)
            it.removeAt(position)
            rvEssays.adapter?.notifyDataSetChanged()
        }
    }

    override fun showCategories(list: ArrayList<Category>) {
        super.showCategories(list)
    }
}
