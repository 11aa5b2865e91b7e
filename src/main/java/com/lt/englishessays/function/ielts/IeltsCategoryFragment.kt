/*
 * Shows four category labels and, on a tap, opens ListPostActivity for that label's fixed category
 * id, using the label's current text as the screen title. The layout comes from getLayoutId, and
 * click handlers are attached in initViews, which relies on the fragment's view already existing.
 */
package com.lt.englishessays.function.ielts

import android.content.Intent
import android.os.Bundle
import app.AppResources.ViewIds
import app.extras.IntentKeys
import com.lt.englishessays.R
import com.lt.englishessays.common.baseclass.BaseFragment
import com.lt.englishessays.common.customview.CustomTextView

class IeltsCategoryFragment : BaseFragment() {

    override fun initViews(savedInstanceState: Bundle?) {
        // requireView throws IllegalStateException if called before the view is created or after
        // it is destroyed.
        requireView().findViewById<CustomTextView>(ViewIds.tvCategory24).setOnClickListener {
            openListPost(24, requireView().findViewById<CustomTextView>(ViewIds.tvCategory24).text.toString())

        }
        requireView().findViewById<CustomTextView>(ViewIds.tvCategory92).setOnClickListener {
            openListPost(92, requireView().findViewById<CustomTextView>(ViewIds.tvCategory92).text.toString())

        }
        requireView().findViewById<CustomTextView>(ViewIds.tvCategory11).setOnClickListener {
            openListPost(11, requireView().findViewById<CustomTextView>(ViewIds.tvCategory11).text.toString())

        }
        requireView().findViewById<CustomTextView>(ViewIds.tvCategory13).setOnClickListener {
            openListPost(13, requireView().findViewById<CustomTextView>(ViewIds.tvCategory13).text.toString())

        }
    }

    private fun openListPost(categoryId: Int, title: String) {
        // activity!! throws NullPointerException when the fragment is not attached; the id and
        // title travel as intent extras under the IntentKeys names.
        Intent(activity!!, ListPostActivity::class.java).apply {
            putExtra(IntentKeys.categoryKey, categoryId)
            putExtra(IntentKeys.titleKey, title)
        }.also {
            startActivity(it)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_ielts_category
    }
}
