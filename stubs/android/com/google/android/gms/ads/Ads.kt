// Stand-in for the Google Mobile Ads SDK (not served here): no ad network; every load fails through its callback.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

object MobileAds {
    /**
     * This does nothing, unlike the SDK, which starts initializing its ad networks.
     */
    @JvmStatic
    fun initialize(context: Context) {}
}

class AdRequest private constructor(val keywords: List<String>, val extras: Map<Class<*>, Bundle>) {
    class Builder {
        private val keywords = ArrayList<String>()
        private val extras = LinkedHashMap<Class<*>, Bundle>()
        fun addKeyword(keyword: String): Builder = apply { keywords.add(keyword) }
        fun addNetworkExtrasBundle(adapter: Class<*>, bundle: Bundle): Builder = apply { extras[adapter] = bundle }
        fun build(): AdRequest = AdRequest(keywords.toList(), extras.toMap())
    }
}

class AdSize(val width: Int, val height: Int) {
    override fun toString(): String = "${width}x$height"

    companion object {
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize = AdSize(width, 50)
    }
}

/** An empty view: nothing is ever loaded into it. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    /**
     * The request is ignored, unlike the SDK's AdView, which fetches and shows a banner.
     */
    fun loadAd(request: AdRequest) {}
}

open class AdError(val code: Int, val message: String, val domain: String)

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

/** Reports "no fill" later on the main looper, as the SDK answers asynchronously. */
internal fun postNoFill(onFailed: (LoadAdError) -> Unit) {
    Handler(Looper.getMainLooper()).post {
        onFailed(LoadAdError(3, "No fill: no ad network in this build", "com.google.android.gms.ads"))
    }
}
