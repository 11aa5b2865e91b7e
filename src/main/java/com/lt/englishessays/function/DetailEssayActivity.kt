/*
 * Shows one essay full screen, with its title and scrollable, selectable content, a banner ad and
 * a floating menu. The essay arrives as a Serializable extra under "ESSAY", the same key
 * EssaysFragment uses when it starts this screen. Reading colors follow IntentKeys.isNightMode in
 * onCreate, and the night-mode button flips that flag and recolors the open screen. The other menu
 * buttons close the menu, then open the translate dialog or share the text.
 */
package com.lt.englishessays.function

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.AppResources.ViewIds
import app.extras.IntentKeys
import app.util.AdUtils
import com.github.clans.fab.FloatingActionMenu
import com.lt.englishessays.R
import com.lt.englishessays.common.baseclass.BaseActivity
import com.lt.englishessays.common.customview.CustomTextView
import com.lt.englishessays.function.language.TranslateFragment
import com.lt.englishessays.model.Essay

class DetailEssayActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_detail_essays

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The colors follow the shared IntentKeys.isNightMode flag: white on bg_dialog when set,
        // dark_grey on white otherwise.
        if (IntentKeys.isNightMode) {
            (viewById(ViewIds.titleText) as CustomTextView).setTextColor(ContextCompat.getColor(this, R.color.white))
            (viewById(ViewIds.contentText) as CustomTextView).setTextColor(ContextCompat.getColor(this, R.color.white))
            viewById(ViewIds.rootLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.bg_dialog))
        } else {
            (viewById(ViewIds.titleText) as CustomTextView).setTextColor(ContextCompat.getColor(this, R.color.dark_grey))
            (viewById(ViewIds.contentText) as CustomTextView).setTextColor(ContextCompat.getColor(this, R.color.dark_grey))
            viewById(ViewIds.rootLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        }
        // The cast needs an Essay under this key, or onCreate throws before any view gets its
        // text.
        val essay = intent.getSerializableExtra("ESSAY") as Essay
        (viewById(ViewIds.contentText) as CustomTextView).apply {
            // The content view can scroll by itself and its text can be selected and copied.
            movementMethod = ScrollingMovementMethod()
            setTextIsSelectable(true)
        }
        (viewById(ViewIds.titleText) as CustomTextView).text = essay.title
        (viewById(ViewIds.contentText) as CustomTextView).text = "${essay.content}\n\n\n\n"
        // This is posted so the scroll runs after the new text has been laid out, and the screen
        // opens at the top of the essay.
        viewById(ViewIds.scrollView).post { viewById(ViewIds.scrollView).scrollTo(0, 0) }

        AdUtils.loadBannerAd(this, viewById(ViewIds.adsContainer) as FrameLayout, true)
        // Each menu button first closes the menu with its animation, then does its own action.
        viewById(ViewIds.fabTranslate).setOnClickListener {
            (viewById(ViewIds.fabMenu) as FloatingActionMenu).close(true)
            TranslateFragment().show(supportFragmentManager, "translateDialogFragment")
        }
        viewById(ViewIds.fabShare).setOnClickListener {
            (viewById(ViewIds.fabMenu) as FloatingActionMenu).close(true)
            AdUtils.shareText(
                this,
                (viewById(ViewIds.titleText) as CustomTextView).text.toString() + "\n" + (viewById(ViewIds.contentText) as CustomTextView).text
            )
        }
        // Toggles between the dark and the light reading colors
        viewById(ViewIds.fabNightMode).setOnClickListener {
            (viewById(ViewIds.fabMenu) as FloatingActionMenu).close(true)
            // The flag is written back, and every later onCreate of this screen reads it, so the
            // chosen mode carries over to the next essay.
            if (IntentKeys.isNightMode) {
                IntentKeys.isNightMode = false
                (viewById(ViewIds.titleText) as CustomTextView).setTextColor(ContextCompat.getColor(this, R.color.dark_grey))
                (viewById(ViewIds.contentText) as CustomTextView).setTextColor(ContextCompat.getColor(this, R.color.dark_grey))
                viewById(ViewIds.rootLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                // Returning here keeps the switch-to-night branch below from running right after
                // switching to day.
                return@setOnClickListener
            }
            IntentKeys.isNightMode = true
            (viewById(ViewIds.titleText) as CustomTextView).setTextColor(ContextCompat.getColor(this, R.color.white))
            (viewById(ViewIds.contentText) as CustomTextView).setTextColor(ContextCompat.getColor(this, R.color.white))
            viewById(ViewIds.rootLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.bg_dialog))
        }
    }
}
