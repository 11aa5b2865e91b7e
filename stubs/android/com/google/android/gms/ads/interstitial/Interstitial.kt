// Stand-in for the Google Mobile Ads SDK's interstitials (not served here): every load fails through its callback.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.postNoFill

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class InterstitialAd {
    abstract fun show(activity: Activity)

    companion object {
        /** How many interstitials were requested; lets tests observe a request. */
        var requests = 0

        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            // This always fails with no fill, unlike the SDK, which fetches an ad and may call
            // onAdLoaded.
            requests++
            postNoFill(callback::onAdFailedToLoad)
        }
    }
}
