package com.lt.englishessays.function.ielts

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.AdUtils
import com.bumptech.glide.load.q.c.y
import com.lt.englishessays.R
import com.lt.englishessays.function.OnEssayClickListener
import com.lt.englishessays.model.Post
import d.b.a.d_2
import d.b.a.v.h_2

/**
 * The adapter keeps the caller's list by reference. The caller changes that list and then notifies
 * the adapter.
 */
class PostAdapter(private var arrListPost: List<Post>, private var listener: OnEssayClickListener) :
        RecyclerView.Adapter<PostViewHolder>() {
    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {

        // The holder's adapter position is used here instead of the position argument.
        val post = arrListPost[holder.adapterPosition]

        AdUtils.setHtmlText(holder.titleView, post.title.rendered)
        AdUtils.setHtmlText(holder.excerptView, post.excerpt.rendered)
        d_2.D(holder.imageView.context).q(post.media).a(h_2.T0(y(8))).B1(0.1F).j1(holder.imageView)

        with(holder.itemView) {
            // The position is read at click time, so the index reflects the list as it is when
            // tapped.
            setOnClickListener { listener.onEssayIndexSelected(holder.adapterPosition) }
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
