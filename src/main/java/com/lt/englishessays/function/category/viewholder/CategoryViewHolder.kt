/*
 * Caches a category row's two text views, found by id once when the holder is built, so binding a
 * recycled row needs no further lookups.
 */
package com.lt.englishessays.function.category.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lt.englishessays.R
import com.lt.englishessays.common.customview.CustomTextView

class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var categoryText: CustomTextView = itemView.findViewById(R.id.tv_category)
    val alphaText: CustomTextView = itemView.findViewById(R.id.tv_alpha)
}
