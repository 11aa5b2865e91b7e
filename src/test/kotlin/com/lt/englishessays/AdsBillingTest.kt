/*
 * Robolectric tests of the ad and purchase rules. The essay list shows a banner and requests an
 * interstitial on the twelfth essay tap. A premium user gets neither, and their taps are not
 * counted. Only a purchase reported with response code 0 and then acknowledged turns premium on.
 * prefs is the SharedPrefs instance the screens read and write.
 */
package com.lt.englishessays

import android.content.Intent
import android.util.Log
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.extras.IntentKeys
import app.util.SharedPrefs
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.navigation.NavigationView
import com.lt.englishessays.function.category.ListCategoryActivity
import com.lt.englishessays.function.main.MainActivity
import com.lt.englishessays.model.Category
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdsBillingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = SharedPrefs(app).getInstance()

    private fun openList(): ListCategoryActivity {
        // The request count lives at class level, so it is reset here to keep it from carrying
        // over between tests.
        InterstitialAd.requests = 0
        val intent = Intent(app, ListCategoryActivity::class.java).putExtra(IntentKeys.categoryKey, Category(1, "education"))
        val screen = Robolectric.buildActivity(ListCategoryActivity::class.java, intent).setup().get()
        // Lets queued main-looper work finish before anything is checked.
        idle()
        return screen
    }

    private fun tapFirstEssay(screen: ListCategoryActivity, times: Int) {
        // The list is laid out so view holders exist. Position 0 is always tapped, since only the
        // number of taps matters.
        val list = screen.findViewById<RecyclerView>(R.id.rcv_category).layOut()
        repeat(times) { list.findViewHolderForAdapterPosition(0)!!.itemView.performClick(); idle() }
    }

    @Test
    fun readingScreenShowsBannerAndRequestsInterstitialEveryTwelfthTap() {
        val screen = openList()
        val ads = screen.findViewById<FrameLayout>(R.id.adsContainer)
        assertEquals(1, ads.childCount)
        assertTrue(ads.getChildAt(0) is AdView)
        // Eleven taps stay below the threshold, and the twelfth makes the first request.
        tapFirstEssay(screen, 11)
        assertEquals(0, InterstitialAd.requests)
        tapFirstEssay(screen, 1)
        assertEquals(1, InterstitialAd.requests)
    }

    @Test
    fun premiumUserSeesNoBannerAndNoInterstitial() {
        // Premium is set before the screen opens, so the screen starts as premium.
        prefs.setPremium()
        val screen = openList()
        assertEquals(0, screen.findViewById<FrameLayout>(R.id.adsContainer).childCount)
        tapFirstEssay(screen, 12)
        assertEquals(0, InterstitialAd.requests)
        // Premium also keeps the click counter from moving.
        assertEquals(0, prefs.getNumberClick())
    }

    @Test
    fun donationListsNothingAndOnlyAnAcceptedPurchaseMakesPremium() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Choosing donation must not show a toast or grant premium by itself.
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_donation))
        idle()
        assertNull(ShadowToast.getTextOfLatestToast())
        assertFalse(prefs.isPremium())

        // Response code 1 is the user cancelling in Play Billing, which must leave premium off.
        main.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(1).build(), null)
        idle()
        assertFalse(prefs.isPremium())

        // Code 0 (OK) with an unacknowledged purchase: the screen acknowledges it, logs success at
        // INFO and marks the user premium.
        main.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
            listOf(Purchase("{\"purchaseToken\":\"t1\",\"acknowledged\":false}", "sig")))
        idle()
        assertTrue(ShadowLog.getLogs().any { it.type == Log.INFO && it.msg.contains("isAcknowledged success") })
        assertTrue(prefs.isPremium())
    }
}
