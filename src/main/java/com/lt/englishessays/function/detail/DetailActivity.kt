/*
 * Shows one essay's text with a floating menu of actions for it. onCreate applies the colour
 * scheme from the shared night-mode flag, asks a CategoryPresenter to load the essay whose id came
 * in the intent, and wires the menu buttons. The presenter is given the activity as its
 * EssayCallbacks, and showEssayDetail stores the loaded essay and renders it. The favorite button
 * acts only after an essay has been stored, and flips its favorite value between 0 and 1, both
 * through the presenter and on the stored object.
 */
package com.lt.englishessays.function.detail

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import androidx.core.content.ContextCompat
import com.lt.englishessays.R
import com.lt.englishessays.common.baseclass.BaseActivity
import com.lt.englishessays.function.language.TranslateFragment
import com.lt.englishessays.model.EssayDetail
import app.essays.core.callback.EssayCallbacks
import app.extras.IntentKeys
import app.essays.core.presenter.CategoryPresenter
import app.util.AdUtils
import android.widget.Toast
import kotlinx.android.synthetic.main.activity_view_detail.*

/**
 * Display details
 */
class DetailActivity : BaseActivity(), EssayCallbacks {

    // Null until showEssayDetail runs; the favorite button reads and updates this object in place.
    var essayDetail: EssayDetail? = null

    override fun getLayoutId(): Int = R.layout.activity_view_detail

    /**
     * View detail is loaded
     *
     */
    override fun showEssayDetail(essayDetail: EssayDetail?) {
        this.essayDetail = essayDetail
        val content = tv_detail_essay
        // The movement method lets long essay text scroll inside the text view, and selection
        // allows copying parts of it.
        content.movementMethod = ScrollingMovementMethod()
        content.setTextIsSelectable(true)

        // The description is wrapped in break tags, adding blank space above and below it before
        // the HTML is rendered.
        AdUtils.setHtmlText(
            content,
            "<br/>${this.essayDetail!!.description}</br>" +
                    "</br>" +
                    "</br>" +
                    "<br/>" +
                    "</br>" +
                    "<br/>" +
                    "</br>"
        )
        // Posted so the reset to the top runs after the new text is laid out, rather than keeping
        // an earlier scroll offset.
        content.post {
            content.scrollTo(0, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if(IntentKeys.isNightMode){
            tv_detail_essay.setTextColor(ContextCompat.getColor(this, R.color.white))
            essay_dialog_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_dialog))
        }else{
            tv_detail_essay.setTextColor(ContextCompat.getColor(this, R.color.dark_grey))
            essay_dialog_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        }

        val categoryPresenter = CategoryPresenter(this, this)

        //get dara id
        val datId = intent.getIntExtra(IntentKeys.wordIdKey, 0)
        // A missing extra gives id 0.
        categoryPresenter.loadEssay(datId)

        //Load banner ad
        AdUtils.loadBannerAd(this, adsContainer, true)


        // Each menu button first closes the floating menu.
        fab_translate.setOnClickListener {
            fab_essay_menu.close(true)
            val translateFragment = TranslateFragment()
            translateFragment.show(supportFragmentManager, "translateDialogFragment")


        }

        fab_share.setOnClickListener {
            fab_essay_menu.close(true)
            AdUtils.shareText(this, tv_detail_essay.text.toString())
        }

        fab_favorite.setOnClickListener {
            fab_essay_menu.close(true)
            val e = essayDetail
            e?.let {
                if (e.favorite == 0) {
                    categoryPresenter.setFavorite(e.id, 1)
                    e.favorite = 1
                    Toast.makeText(this, "Added to favorites", Toast.LENGTH_SHORT).show()
                } else {
                    categoryPresenter.setFavorite(e.id, 0)
                    e.favorite = 0
                    Toast.makeText(this, "Removed from favorites", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // The flag lives on IntentKeys, so the new mode also holds for screens that read it later.
        fab_theme.setOnClickListener {

            fab_essay_menu.close(true)

            if(IntentKeys.isNightMode){
                IntentKeys.isNightMode = false
                tv_detail_essay.setTextColor(ContextCompat.getColor(this, R.color.dark_grey))
                essay_dialog_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.white))

            }else{
                IntentKeys.isNightMode = true

                tv_detail_essay.setTextColor(ContextCompat.getColor(this, R.color.white))
                essay_dialog_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_dialog))

            }
        }

    }

}
