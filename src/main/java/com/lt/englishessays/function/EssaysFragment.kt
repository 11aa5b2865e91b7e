/*
 * Lists the essays stored in an asset file and lets the user search and open them. onCreate makes
 * the list, and initViews fills it from the asset before it wraps it in EssayAdapter and attaches
 * the RecyclerView. The search box sends every text change to the adapter's filter. A click shows
 * an interstitial ad, then opens DetailEssayActivity with the essay.
 */
package com.lt.englishessays.function

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.AppResources.ViewIds
import app.util.AdUtils
import app.util.DebugLog
import com.lt.englishessays.R
import com.lt.englishessays.common.baseclass.BaseActivity
import com.lt.englishessays.common.baseclass.BaseFragment
import com.lt.englishessays.model.Essay

class EssaysFragment : BaseFragment(), OnEssayClickListener {
    override fun getLayoutId() = R.layout.fragment_essays

    lateinit var arrEssay: ArrayList<Essay>
    lateinit var adapter: EssayAdapter

    private fun loadEssays() {
        (viewById(ViewIds.searchInput) as EditText).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Each change filters with the whole current text, not just the typed characters.
                adapter.filter.filter(charSequence.toString())
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })
        (viewById(ViewIds.searchInput) as EditText).clearFocus()
        // The list lives as long as the fragment, so clearing it stops a second initViews from
        // adding every essay twice.
        arrEssay.clear()
        // This needs the fragment to be attached to an activity, or the !! throws.
        val inputString = AdUtils.readAssetFile(activity!!, "essays.txt")

        // Essays are separated by "##", title and content by "@@"
        val array = inputString
            .split("##")
        for (e in array) {
            val arrayKV = e.split("@@")
            // "Title@@Body" splits into two parts and becomes an essay. A part with no "@@", such
            // as empty text after a final "##", or with two "@@", is logged and skipped.
            if (arrayKV.size == 2) {
                val essay = Essay(arrayKV[0], arrayKV[1])
                arrEssay.add(essay)
            } else {
                DebugLog.logTagged("ESSAYS WRONG", arrayKV.toString())
            }

        }
    }

    override fun onEssayClick(essay: Essay) {
        activity?.let {
            (activity as BaseActivity).showInterstitialAd()
            it.startActivity(
                Intent(activity, DetailEssayActivity::class.java)
                    .putExtra("ESSAY", essay)
            )
            it.overridePendingTransition(R.anim.animation_left, R.anim.animation_right)
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        loadEssays()
        // loadEssays has already filled arrEssay, and the search listener it adds uses this
        // adapter on the first change.
        adapter = EssayAdapter(arrEssay, this)
        val layoutManager = LinearLayoutManager(activity)
        (viewById(ViewIds.essaysRecycler) as RecyclerView).layoutManager = layoutManager
        (viewById(ViewIds.essaysRecycler) as RecyclerView).setHasFixedSize(true)
        (viewById(ViewIds.essaysRecycler) as RecyclerView).itemAnimator = DefaultItemAnimator()
        (viewById(ViewIds.essaysRecycler) as RecyclerView).adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list is made here, before initViews, which needs it to exist.
        arrEssay = ArrayList<Essay>()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
