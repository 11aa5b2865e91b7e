/*
 * Binds Post objects to item_post_daily rows, with the title and excerpt set as HTML text and the
 * featured image loaded by Glide. It holds the caller's list rather than a copy, so the owning
 * activity changes that list and then calls notifyDataSetChanged, and the item count always
 * follows its current size. Clicks are reported as indexes into that list through
 * OnEssayClickListener.
 */
package com.lt.englishessays.function.ielts

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.AdUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lt.englishessays.R
import com.lt.englishessays.function.OnEssayClickListener
import com.lt.englishessays.model.Post

class PostAdapter(private var arrListPost: List<Post>, private var listener: OnEssayClickListener) :
        RecyclerView.Adapter<PostViewHolder>() {
    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {

        val post = arrListPost[holder.adapterPosition]

        AdUtils.setHtmlText(holder.titleView, post.title.rendered)
        AdUtils.setHtmlText(holder.excerptView, post.excerpt.rendered)
        // thumbnail(0.1F) shows a tenth-size image while the full one loads, and RoundedCorners(8)
        // rounds the image corners with a radius of 8 pixels.
        Glide.with(holder.imageView.context).load(post.media).apply(RequestOptions.bitmapTransform(RoundedCorners(8))).thumbnail(0.1F).into(holder.imageView)

        with(holder.itemView) {
            // The position is read at click time, so the index reflects the list as it is when
            // tapped; a row whose position is pending after a refresh opens nothing.
            setOnClickListener { if (holder.adapterPosition != RecyclerView.NO_POSITION) listener.onEssayIndexSelected(holder.adapterPosition) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        return PostViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_post_daily, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return arrListPost.size
    }

}
