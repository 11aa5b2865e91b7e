/*
 * Shows an HTML page passed in the intent inside a WebView, with a translate dialog and link
 * sharing in the options menu. onCreate reads the title, HTML and link extras. Only when the HTML
 * is present does it configure the WebView, load a banner ad and render the page with a stylesheet
 * header prepended. The link and title are kept in fields for the share action.
 */
package com.lt.englishessays.function.ielts

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient
import com.lt.englishessays.R
import com.lt.englishessays.common.baseclass.BaseActivity
import com.lt.englishessays.function.language.TranslateFragment
import app.extras.IntentKeys
import app.util.AdUtils
import kotlinx.android.synthetic.main.activity_ielts_detail.*

/**
 * Display ielts content
 */

class DetailContentActivity : BaseActivity() {
    var link: String? = null
    var pageTitle: String? = null

    override fun getLayoutId(): Int = R.layout.activity_ielts_detail

    // Enables JavaScript, DOM storage and pinch zoom without on-screen zoom buttons; the plain
    // WebViewClient keeps link navigation inside this WebView.
    @SuppressLint("SetJavaScriptEnabled") private fun setupWebView() {

        ds_webview.webChromeClient = WebChromeClient()
        ds_webview.webViewClient = WebViewClient()

        with(ds_webview) {
            settings.domStorageEnabled = true
            settings.loadsImagesAutomatically = true
            settings.javaScriptEnabled = true
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        pageTitle = intent.getStringExtra(IntentKeys.titleKey)
        setTitle(pageTitle)
        val data = intent.getStringExtra(IntentKeys.dataKey)
        link = intent.getStringExtra(IntentKeys.linkKey)


        data?.let {
            setupWebView()

            //Load banner ad
            AdUtils.loadBannerAd(this, adsContainer, true)

            val cssPath = "file:///android_asset/"
            val mimeType = "text/html"
            val encoding = "UTF-8"
            val customCss = "<head>\n" +
                    "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\" />\n" +
                    "<link href=\"css/normal_style_v2.css\" type=\"text/css\" rel=\"stylesheet\">\n" +
                    "</head>"

            //modify size for webview
            val html = customCss + it

            // Fixed 600px and 960px widths in the content become 100%, so the page fits the screen
            // width; for example, width:600px turns into width:100%.
            ds_webview.loadDataWithBaseURL(cssPath,
                html.replace("600px", "100%", false).replace("960px", "100%", false),
                mimeType,
                encoding,
                null)

        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        // hide search option
        val item = menu.findItem(R.id.action_search)
        item.isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_open_translate -> {
                val translateFragment = TranslateFragment()
                translateFragment.show(supportFragmentManager, "translateDialogFragment")
            }

            R.id.action_share -> {
                // Sharing does nothing when the intent carried no link; otherwise the title and
                // link are sent on separate lines.
                link?.let {
                    AdUtils.shareText(this, "$pageTitle\n$link")
                }
            }
            else -> {
                // Other items, such as the home-as-up arrow enabled in onCreate, are passed to the
                // base class.
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }
}
