/*
 * Looks up the title, excerpt and image views of one inflated post row once, so PostAdapter can
 * bind to them directly.
 */
package com.lt.englishessays.function.ielts

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lt.englishessays.R

class PostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.tv_title_post)
    val excerptView: TextView = itemView.findViewById(R.id.tv_des_post)
    val imageView: ImageView = itemView.findViewById(R.id.imgMedia)
}
