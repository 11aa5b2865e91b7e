/*
 * Lets the user search all essays by keyword and open a match in DetailActivity. onCreate builds a
 * CategoryPresenter with this activity for both arguments, starts loadEssays behind a progress
 * dialog and wires up the search field. The results arrive through showEssays, which creates the
 * category EssayAdapter. Every text change and the keyboard's search action pass the typed string
 * to that adapter's filter.
 */
package com.lt.englishessays.function.search

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.essays.core.callback.EssayCallbacks
import app.extras.IntentKeys
import app.essays.core.presenter.CategoryPresenter
import com.lt.englishessays.R
import com.lt.englishessays.common.baseclass.BaseActivity
import com.lt.englishessays.common.baseclass.PagerListener
import com.lt.englishessays.function.category.adapter.EssayAdapter
import com.lt.englishessays.function.detail.DetailActivity
import com.lt.englishessays.model.Category
import com.lt.englishessays.model.EssayDetail
import kotlinx.android.synthetic.main.activity_search.searchInput as etwKeyword
import kotlinx.android.synthetic.main.activity_search.searchList as rvEssays

class SearchEssayActivity : BaseActivity(), PagerListener<EssayDetail>, EssayCallbacks {

    /**
     * Each call replaces the adapter, and this method does not reapply any search text already in
     * the field.
     */
    override fun showEssays(arrEssayDetail: java.util.ArrayList<EssayDetail>) {
        essayAdapter = EssayAdapter(arrEssayDetail, this)
        rvEssays.layoutManager = LinearLayoutManager(this)
        rvEssays.setHasFixedSize(true)
        rvEssays.itemAnimator = DefaultItemAnimator()
        rvEssays.adapter = essayAdapter
    }

    override fun openEssayDetail(data: EssayDetail) {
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

    override fun onItemDismissed(position: Int) {
        super.onItemDismissed(position)
    }

    private var essayPresenter: CategoryPresenter? = null // Presenter
    private lateinit var essayAdapter: EssayAdapter // Essay Adapter

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Presenters
        essayPresenter = CategoryPresenter(
            this,
            this
        )

        // Handles only the keyboard's search key; other actions return false so their default
        // handling still runs.
        etwKeyword.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                filterEssays(v.text.toString())
                return@OnEditorActionListener true
            }
            false
        })

        etwKeyword.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Filters on every keystroke, so results follow the text as it is typed without
                // waiting for the search key.
                filterEssays(s.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        rvEssays.layoutManager = LinearLayoutManager(this)
        rvEssays.setHasFixedSize(true)
        rvEssays.itemAnimator = DefaultItemAnimator()
        // The divider is added once here; showEssays only resets the layout manager and animator.
        rvEssays.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        showProgressDialog()
        // The dialog is dismissed 2000 ms after onCreate whether or not loadEssays has delivered
        // results by then.
        essayPresenter!!.loadEssays()
        // Hide the progress dialog after a fixed delay
        Handler(Looper.getMainLooper()).postDelayed({ dismissProgressDialog() }, 2000)
    }

    private fun filterEssays(key: String) {
        // The adapter exists only after showEssays, so text typed before the essays load is
        // ignored rather than touching the uninitialized lateinit property.
        if (::essayAdapter.isInitialized) {
            essayAdapter.filter.filter(key)
        }
    }

    override fun onEssayStateChanged(detail: EssayDetail?) {
        super.onEssayStateChanged  (detail)
    }

    override fun showCategories(list: ArrayList<Category>) {
        super.showCategories(list)
    }
}
