/*
 * Feeds essay titles to a RecyclerView and filters them by a search keyword. Both lists start as
 * the same list the caller passes in. A search builds a new matching list and puts it in
 * filteredEssays, and every count, bind and click then reads that list. Clicking a row passes that
 * row's essay to the listener.
 */
package com.lt.englishessays.function

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.lt.englishessays.R
import com.lt.englishessays.model.Essay

class EssayAdapter(
    arrEssay: ArrayList<Essay>,
    private val itemClickListener: OnEssayClickListener
) : RecyclerView.Adapter<EssayViewHolder>(), Filterable {

    private val essays = arrEssay
    /**
     * An empty keyword sets this back to the very same list object as essays.
     */
    private var filteredEssays = arrEssay
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val keyword = charSequence.toString()
                // Only a local list is built here, off the main thread; publishResults swaps it in.
                val filtered = if (keyword.length == 0) {
                    essays
                } else {
                    val filteredList = ArrayList<Essay>()
                    for (row in essays) {
                        // The title is matched ignoring case, but the content is matched as typed.
                        // "dog" finds the title "My Dog", but only content with "dog" in lower
                        // case.
                        if (row.title.toLowerCase().contains(keyword.toLowerCase()) ||
                            row.content.contains(charSequence)
                        ) {
                            filteredList.add(row)
                        }
                    }
                    filteredList
                }

                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // The cast holds because performFiltering only stores essays or a new ArrayList.
                filteredEssays = filterResults.values as ArrayList<Essay>
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        // The count follows the filtered list, so only matching rows are shown.
        return filteredEssays.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EssayViewHolder {
        return EssayViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_essays, parent, false)
        )
    }

    override fun onBindViewHolder(holder: EssayViewHolder, position: Int) {
        val essay = filteredEssays[holder.adapterPosition]
        holder.titleView.text = essay.title
        // The listener gets the essay captured at bind time, which is the item shown in this row.
        holder.itemView.setOnClickListener { itemClickListener.onEssayClick(essay) }
    }

}
