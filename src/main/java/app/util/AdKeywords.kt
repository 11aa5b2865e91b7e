/*
 * Supplies one fixed keyword list and builds AdMob and Ad Manager requests from it, so both
 * request types target the same terms.
 */
package app.util

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.admanager.AdManagerAdRequest

class AdKeywords {

    companion object {
        val keywords: List<String> = listOf("pets", "crypto", "finance", "airdrop", "love", "money")

        fun buildAdRequest(): AdRequest {
            val b = AdRequest.Builder()
            // Keywords are added in list order, so editing the list changes both request builders
            // at once.
            for (k in keywords) {
                b.addKeyword(k)
            }
            return b.build()
        }

        fun buildAdManagerRequest(): AdManagerAdRequest {
            val b = AdManagerAdRequest.Builder()
            for (k in keywords) {
                b.addKeyword(k)
            }
            return b.build()
        }
    }
}
