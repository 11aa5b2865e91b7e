/*
 * Binds a list of EssayDetail entries to rows showing a 1-based number and the title, and forwards
 * row taps and favorite-button taps to a PagerListener. The adapter keeps the caller's list
 * reference, so the caller can remove entries and then notify the adapter.
 */
package com.lt.englishessays.function.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lt.englishessays.R
import com.lt.englishessays.common.baseclass.PagerListener
import com.lt.englishessays.common.customview.CustomTextView
import com.lt.englishessays.model.EssayDetail

class EssayAdapter(
    private val arrEssays: ArrayList<EssayDetail>,
    private val cateListener: PagerListener<EssayDetail>
) : RecyclerView.Adapter<EssayAdapter.EssayViewHolder>() {
    /**
     * Set on each onCreateViewHolder from the parent, so it can only be used after the first row
     * has been created.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): EssayViewHolder {
        context = parent.context
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_essay_favorite, parent, false)
        return EssayViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: EssayViewHolder,
        position: Int
    ) {
        val essay = arrEssays[holder.adapterPosition]
        holder.titleView.text = essay.title
        // The number is the 1-based row position, so the first row shows "1".
        holder.alphaView.text = (holder.adapterPosition + 1).toString()
        holder.itemView.setOnClickListener { cateListener.openEssayDetail(essay) }
        // Reports the bind-time position to the listener, which decides what dismissing an item
        // means.
        holder.favoriteButton.setOnClickListener { cateListener.onItemDismissed(position) }
    }

    override fun getItemCount(): Int {
        return arrEssays.size
    }

    class EssayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleView: CustomTextView
        val alphaView: CustomTextView
        val favoriteButton: ImageView

        init {
            titleView = itemView.findViewById(R.id.tv_word)
            alphaView = itemView.findViewById(R.id.tv_alpha)
            favoriteButton = itemView.findViewById(R.id.btnFavorite)
        }
    }
}
