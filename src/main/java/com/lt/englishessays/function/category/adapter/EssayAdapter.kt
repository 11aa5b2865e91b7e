/*
 * Backs the essay list with a RecyclerView adapter that can be narrowed by a title search. The
 * rows come from filteredEssays, which starts as the full list and is replaced by each filter
 * result. The Filter computes matches against the unchanged essays list, so every query searches
 * all essays rather than the previous result. Each row shows the title and a number that counts
 * its place in the current filtered list.
 */
package com.lt.englishessays.function.category.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.lt.englishessays.R
import com.lt.englishessays.common.baseclass.PagerListener
import com.lt.englishessays.function.category.viewholder.WordViewHolder
import com.lt.englishessays.model.EssayDetail

class EssayAdapter(private val essays: ArrayList<EssayDetail>, private val listener: PagerListener<EssayDetail>) : RecyclerView.Adapter<WordViewHolder>(), Filterable {

    /**
     * Starts as the same list object as essays; filtering reassigns this field and never modifies
     * essays.
     */
    private var filteredEssays: ArrayList<EssayDetail> = essays
    private lateinit var context: Context

    override fun getItemCount() = filteredEssays.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordViewHolder {
        // The context is captured from the parent on first inflation and is not available before
        // then.
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_details, parent, false)
        return WordViewHolder(view)
    }

    override fun onBindViewHolder(holder: WordViewHolder, position: Int) {
        val essayDetail = filteredEssays[holder.adapterPosition]
        holder.wordText.text = essayDetail.title
        // Numbers are 1-based positions in the filtered list, so they restart at 1 after
        // filtering; for example, the second match shows "2".
        holder.alphaText.text = (holder.adapterPosition + 1).toString()
        holder.itemView.setOnClickListener { listener.onEssayClick(essayDetail) }
    }


    /**
     * A new Filter object is created on each call.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val keyword = charSequence.toString()
                // An empty keyword returns the full essays list, which restores every row.
                val filtered = if (keyword.isEmpty()) essays else {
                    val filteredList = ArrayList<EssayDetail>()
                    for (row in essays) {
                        // case-insensitive match on the title
                        if (row.title.toLowerCase().contains(keyword.toLowerCase())
                        ) {
                            filteredList.add(row)
                        }
                    }
                    filteredList
                }
                val filterResults = FilterResults()
                // The filter framework computes this off the main thread and then hands the result
                // to publishResults on the main thread, which alone swaps the list in.
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // The cast relies on performFiltering always storing an ArrayList in values.
                filteredEssays = filterResults.values as ArrayList<EssayDetail>
                // The whole list is redrawn, since the filter gives no per-item change
                // information.
                notifyDataSetChanged()
            }
        }

    }
}
