/*
 * Supplies the behaviour shared by every subclassed screen. onCreate plays the opening transition,
 * inflates the layout from getLayoutId and only then assigns mySharePreference. The progress
 * dialog is built on first show and reused after that. showInterstitialAd counts clicks through
 * the preference object and loads a fresh ad when the count reaches a multiple of twelve, showing
 * it on this activity as soon as it arrives. Back presses, including the toolbar home button, play
 * the closing transition.
 */
package com.lt.englishessays.common.baseclass

import android.app.Dialog
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.lt.englishessays.R

import app.util.AdKeywords
import app.util.DebugLog
import app.util.SharedPrefs

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Holds the concrete subclass's simple name, so lifecycle log lines show which screen wrote
     * them.
     */
    protected var logTag = javaClass.simpleName

    lateinit var mySharePreference: SharedPrefs
    lateinit var progressDialog: Dialog

    /**
     * Layout resource that onCreate inflates; it is called before mySharePreference is assigned.
     */
    abstract fun getLayoutId(): Int

    fun viewById(id: Int): View = findViewById(id)

    fun getResString(res: Int): String {
        return getString(res)
    }

    /**
     * Dismiss progress dialog if show
     */
    fun dismissProgressDialog() {
        // The isInitialized check lets this run even if showProgressDialog never built the dialog,
        // instead of throwing on the lateinit field.
        if (::progressDialog.isInitialized && progressDialog.isShowing) progressDialog.dismiss()
    }

    fun showInterstitialAd() {
        // Premium users return before the counter is touched, so their clicks are never counted.
        if (mySharePreference.isPremium()) {
            return
        }

        // Show an interstitial ad on every 12th click
        mySharePreference.incrementNumberClick()
        // Example: counts 12, 24 and 36 load an ad, while 13 through 23 do nothing. A new ad is
        // requested on each hit rather than kept from an earlier load.
        if (mySharePreference.getNumberClick() % 12 == 0) {
            InterstitialAd.load(
                this,
                getResString(R.string.ads_full),
                AdKeywords.buildAdRequest(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        // Shown at once when loading finishes, with this activity as its host.
                        interstitialAd.show(this@BaseActivity)
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                    }
                })
        }
    }

    fun showProgressDialog() {
        // The first call builds and configures the dialog. Later calls take the else branch and
        // only show it again, keeping the earlier setup.
        if (!::progressDialog.isInitialized) {
            progressDialog = Dialog(this)
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Back can cancel the dialog, but touches outside it do not.
            progressDialog.setCancelable(true)
            progressDialog.setCanceledOnTouchOutside(false)

            progressDialog.setContentView(R.layout.dialog_loading)

            if (progressDialog.window != null) {

                // The full-screen size and background are applied only on this first build, and
                // only when the dialog has a window.
                val layoutParams = WindowManager.LayoutParams()
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT

                if (!progressDialog.isShowing) {
                    progressDialog.show()
                }

                progressDialog.window?.setAttributes(layoutParams)
                progressDialog.window?.setBackgroundDrawableResource(R.color.bg_dialog)
            }
        }
        else{
            if(!progressDialog.isShowing){
                progressDialog.show()
            }
        }
    }

    /**
     * Animation activity finish
     */
    override fun onBackPressed() {
        super.onBackPressed()

        // Closing animation for the screen being left. onOptionsItemSelected sends the home button
        // through here, so it animates too.
        overridePendingTransition(R.anim.stay, R.anim.animation_close)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Entering transition: animation_left for this screen, and stay for the one beneath it.
        overridePendingTransition(R.anim.animation_left, R.anim.stay)
        DebugLog.logTagged("onCreate ", logTag)
        setContentView(getLayoutId())
        // Assigned last, after setContentView. Because the field is lateinit, a subclass that
        // reads it or calls showInterstitialAd before super.onCreate returns will throw.
        mySharePreference = SharedPrefs(this).getInstance()
    }

    override fun onDestroy() {
        DebugLog.logTagged("onDestroy ", logTag)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        DebugLog.logTagged("onResume", logTag)
        super.onResume()
    }

    override fun onStop() {
        DebugLog.logTagged("onStop ", logTag)
        super.onStop()
    }
}
