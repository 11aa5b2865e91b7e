/*
 * Keeps a row's view and looks up its title text view once, for EssayAdapter to fill.
 */
package com.lt.englishessays.function

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lt.englishessays.R
import com.lt.englishessays.common.customview.CustomTextView

class EssayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var titleView: CustomTextView = itemView.findViewById(R.id.tv_title)
}
