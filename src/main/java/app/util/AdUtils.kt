/*
 * Gathers stateless helpers: HTML conversion, clipboard, share and store intents, drawable lookup
 * by name, asset reading, a network check, error toasts and banner ad loading. Both ad paths read
 * the premium flag from SharedPrefs first and skip ads for premium users. showAdIfAllowed and
 * showErrorToast rely on isNetworkAvailable to choose their outcome. loadBannerAd sizes an
 * adaptive banner from getWindowWidth, attaches a new AdView and posts the load to that view's
 * queue.
 */
package app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Insets
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowInsets
import android.view.WindowMetrics
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.lt.englishessays.R
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.UUID

class AdUtils {

    companion object {
        fun fromHtmlToText(html: String): String {
            var text = ""
            // The two-argument fromHtml exists from API 24; older devices use the single-argument
            // form. toString drops all styling spans and leaves only the plain text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString()
            } else {
                text = Html.fromHtml(html).toString()
            }
            return text
        }

        fun copyToClipboard(context: Context, value: String) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // "Question" is only the clip's descriptive label; the copied content is value.
            val clip = ClipData.newPlainText("Question", value)
            clipboard.setPrimaryClip(clip)
        }

        fun openDeveloperPage(mContext: Context) {
            val devURL = "https://play.google.com/store/apps/dev?id=1234567890123456789"
            val uri = Uri.parse(devURL)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // If no installed app can open the URL, the exception message is shown as a short
            // toast instead of crashing.
            try {
                mContext.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(mContext, e.message, Toast.LENGTH_SHORT).show()
            }
        }

        fun loadDrawable(context: Context, name: String): Drawable? {
            return try {
                // An unknown name yields id 0, whose lookup throws; the catch turns that, and any
                // other failure, into null.
                val resourceId = context.resources.getIdentifier(
                    name,
                    "drawable", context.packageName
                )
                ContextCompat.getDrawable(context, resourceId)
            } catch (e: Exception) {
                null
            }
        }

        fun getScreenHeight(): Int {
            // System resources need no Context and report the whole display in pixels, not the app
            // window.
            return Resources.getSystem().displayMetrics.heightPixels
        }

        fun getScreenWidth(): Int {
            return Resources.getSystem().displayMetrics.widthPixels
        }

        fun showAdIfAllowed(adView: AdView, context: Context) {
            val isPremium = SharedPrefs(context).getInstance().isPremium()
            // Premium is checked before connectivity, so premium users never trigger a load even
            // when online.
            if (isPremium) {
                adView.visibility = View.GONE
            } else if (isNetworkAvailable(context)) {
                adView.visibility = View.VISIBLE
                val adRequest: AdRequest = AdRequest.Builder().build()
                adView.loadAd(adRequest)
            } else {
                adView.visibility = View.GONE
            }

        }

        fun isPackageInstalled(context: Context, packageName: String): Boolean {
            val pm = context.packageManager
            try {
                // Flags 0 asks for no extra data; the call serves only as an existence test.
                pm.getApplicationInfo(packageName, 0)
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                return false
            }
        }

        fun isNetworkAvailable(context: Context): Boolean {
            try {
                val cm = context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // The check is strictly greater than M, so API 23 itself takes the NetworkInfo
                // branch.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    val network: Network = cm.getActiveNetwork() ?: return false
                    val nwc: NetworkCapabilities = cm.getNetworkCapabilities(network) ?: return false
                    // Only Wi-Fi, cellular or Ethernet count; a network whose transports include
                    // none of these yields false.
                    return (nwc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || nwc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || nwc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                } else {
                    val networkInfo: NetworkInfo = cm.getActiveNetworkInfo() ?: return false
                    return networkInfo.isConnected
                }
            } catch (e: Exception) {
                // Any failure, such as a missing network-state permission, reports the device as
                // online, so callers go ahead.
                return true
            }
        }

        fun openPlayStoreForApp(mContext: Context) {
            val appPackageName: String = mContext.getPackageName()
            try {
                // The market scheme opens the store listing for this app's own package.
                mContext.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$appPackageName")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(mContext, e.message, Toast.LENGTH_SHORT).show()
            }
        }

        private fun getAdUnitId(): String {
            // Every banner created by loadBannerAd uses this one unit id.
            return "ca-app-pub-0000000000000000/0000000000"
        }

        /**
         * Loads an anchored adaptive banner into [adContainer] unless the user is premium.
         */
        fun loadBannerAd(activity: Activity, adContainer: FrameLayout, withExtras: Boolean = false) {
            val isPremium = SharedPrefs(activity).getInstance().isPremium()
            // Returning here happens before any view is added, so the container is left unchanged
            // for premium users.
            if (isPremium) return
            val extras = Bundle()
            extras.putString("collapsible", "bottom")
            // A fresh random id on each call makes every load a separate collapsible request; the
            // bundle is only attached when withExtras is true.
            extras.putString(
                "collapsible_request_id",
                UUID.randomUUID().toString()
            )
            val density = activity.getResources().getDisplayMetrics().density
            val adWidthPixels: Int = getWindowWidth(activity)
            // The SDK wants the width in dp: a 1080 px window at density 2.75 gives 392.7,
            // truncated to 392.
            val adWidth = (adWidthPixels / density).toInt()
            val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                adContainer.getContext(),
                adWidth
            )
            val adView = AdView(activity)
            // Each call adds a new AdView beside any children the container already has.
            adContainer.addView(adView)
            adView.adUnitId = getAdUnitId()
            // Unit id and size are set before the posted loadAd runs, since the request needs
            // both.
            adView.adSize = adSize

            // Posting defers the request until the view has been attached and the current layout
            // pass is done.
            adView.post(
                Runnable {
                    val adRequestBuilder = AdRequest.Builder()
                    if (withExtras) {
                        // Request the collapsible banner format.
                        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    }
                    val adRequest = adRequestBuilder.build()
                    adView.loadAd(adRequest)
                })
        }

        private fun getWindowWidth(activity: Activity): Int {
            var windowWidth = 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics: WindowMetrics = activity.getWindowManager().getCurrentWindowMetrics()
                // Insets are taken ignoring visibility, so system bars are subtracted even while
                // hidden; a 2340 px wide landscape window with a 126 px right bar gives 2214.
                val windowInsets: Insets = windowMetrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(
                        WindowInsets.Type.systemBars()
                    )
                windowWidth = windowMetrics.getBounds().width() - windowInsets.left - windowInsets.right
            } else {
                val displayMetrics = DisplayMetrics()
                // Older devices report the default display's width without subtracting insets.
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
                windowWidth = displayMetrics.widthPixels
            }
            return windowWidth
        }

        fun readAssetFile(mContext: Context, fileName: String): String {
            var json = ""
            try {
                val inputStream = mContext.getAssets().open(fileName)
                // The buffer is sized from available() and filled by a single read, then decoded
                // as UTF-8; an IOException returns an empty string.
                val size = inputStream.available()
                val buffer = ByteArray(size)
                inputStream.read(buffer)
                inputStream.close()
                json = String(buffer, charset("UTF-8"))
            } catch (ex: IOException) {
                ex.printStackTrace()
                return ""
            }
            return json
        }

        fun shareApp(mContext: Context) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.setType("text/plain")
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share App")
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                mContext.getString(R.string.link_app) + mContext.getPackageName()
            )
            // Wrapping in a chooser makes the app picker appear every time rather than using a
            // default.
            mContext.startActivity(Intent.createChooser(shareIntent, "Share"))
        }

        fun shareText(mContext: Context, content: String) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.setType("text/plain")
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share")
            shareIntent.putExtra(Intent.EXTRA_TEXT, content)
            // The chooser is given an empty title.
            mContext.startActivity(Intent.createChooser(shareIntent, ""))
        }

        fun showErrorToast(e: Throwable, context: Context) {
            // SocketTimeoutException is itself an IOException, so it must be tested first or
            // timeouts would get the connectivity messages.
            if (e is SocketTimeoutException) {
                Toast.makeText(
                    context,
                    context.getString(R.string.msg_time_out),
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else if (e is IOException) {
                // An IO failure while offline is blamed on the connection; while online it is
                // reported as a server error.
                if (!isNetworkAvailable(context)) {
                    Toast.makeText(
                        context,
                        context.getString(R.string.msg_no_internet),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                } else {
                    Toast.makeText(
                        context, "A server error occurred!\n" +
                                "Please contact Example Support.", Toast.LENGTH_SHORT
                    )
                        .show()
                }
            } else {
                // Any non-IO throwable gets the generic retry message.
                Toast.makeText(
                    context, "A server error occurred!\n" +
                            "Please try again or contact Example Support.", Toast.LENGTH_SHORT
                )
                    .show()
            }
        }

        /**
         * Unlike fromHtmlToText, the Spanned result is set directly, so bold, links and other
         * styling stay visible.
         */
        fun setHtmlText(tvView: TextView, html: String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvView.text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            } else {
                tvView.text = Html.fromHtml(html)
            }
        }
    }
}
