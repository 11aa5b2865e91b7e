/*
 * Binds the list of categories to rows that each show the capitalised name and its first letter. A
 * click on a row passes the category to the CategoryClickListener supplied by the fragment.
 */
package com.lt.englishessays.function.category.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.AdUtils
import com.lt.englishessays.R
import com.lt.englishessays.function.category.viewholder.CategoryViewHolder
import com.lt.englishessays.model.Category

class CategoryAdapter(private val categories: ArrayList<Category>, private val listener: CategoryClickListener, private val recyclerView: RecyclerView) : RecyclerView.Adapter<CategoryViewHolder>() {

    override fun getItemCount() = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        // Each row is at least a seventh of the screen height; for example, a 1400-pixel screen
        // gives a 200-pixel minimum.
        view.minimumHeight = (AdUtils.getScreenHeight()/7)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[holder.adapterPosition]

        // Category names must be non-empty, since substring(0, 1) needs one character; for
        // example, "travel" shows as "Travel", with "T" as the letter.
        holder.categoryText.text =
                "${category.category.substring(0, 1).toUpperCase()}${category.category.substring(1)}"
        // The click captures this category, so a recycled holder takes the new category on each
        // bind.
        holder.itemView.setOnClickListener { listener.onCategorySelected(category) }
        holder.alphaText.text =
                category.category.substring(0, 1).toUpperCase()
    }

    interface CategoryClickListener
    {
        fun onCategorySelected(category: Category)
    }

}
