// Stand-in for the Google Mobile Ads SDK's Ad Manager request (not served here): only holds keywords.
package com.google.android.gms.ads.admanager

/**
 * Not a subclass of AdRequest here, unlike the SDK's class.
 */
class AdManagerAdRequest private constructor(val keywords: List<String>) {
    class Builder {
        private val keywords = ArrayList<String>()
        fun addKeyword(keyword: String): Builder = apply { keywords.add(keyword) }
        fun build(): AdManagerAdRequest = AdManagerAdRequest(keywords.toList())
    }
}
