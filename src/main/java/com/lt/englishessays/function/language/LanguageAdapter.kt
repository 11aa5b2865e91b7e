/*
 * Binds a list of LanguageTranslate entries to rows showing a flag image and a name, and forwards
 * a row tap to the LanguageClickListener with that row's entry. Rows are inflated from item_lang,
 * and the ViewHolder looks up its two views once so binding only sets content.
 */
package com.lt.englishessays.function.language

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.util.AdUtils
import com.lt.englishessays.R
import com.lt.englishessays.common.customview.CustomTextView

class LanguageAdapter(
    private val mContext: Context,
    private val arrLang: ArrayList<LanguageTranslate>,
    private val listener: LanguageClickListener,
) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.apply {
            val item = arrLang[position]
            nameView.text = item.name
            // The resource name is built from the code, so code "fr" looks up flag_fr; a null
            // result shows a short toast instead of setting the image.
            val drawable = AdUtils.loadDrawable(mContext, "flag_" + item.code)
            if (drawable != null) {
                flagView.setImageDrawable(drawable)
            } else {
                Toast.makeText(mContext, "Can't get flag language!", Toast.LENGTH_SHORT).show()
            }
            // The handler captures this item, so rebinding a recycled holder replaces it with the
            // new entry.
            itemView.setOnClickListener {
                listener.onLanguageClick(item)

            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_lang, parent, false)
        return LanguageViewHolder(view)

    }

    override fun getItemCount(): Int {
        return arrLang.size
    }

    class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var flagView: ImageView = itemView.findViewById(R.id.img_flag)
        var nameView: CustomTextView= itemView.findViewById(R.id.tv_lang_name)

    }
}
