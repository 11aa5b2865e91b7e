/*
 * Robolectric tests for the translate sheet opened from the drawer and for TranslatePresenter,
 * with MockWebServer as the backend. Before each test, ApiClient.baseUrl points at the server, so
 * calls arrive as /proxy with the Google Translate address in a url parameter. openSheet selects
 * the drawer item and finds the sheet by its tag, and click presses translate and drains the
 * looper. The tests cover clipboard paste, picking a target language and keeping it in
 * SharedPrefs, how text is encoded and decoded, refusals for missing input and for no network, and
 * error replies.
 */
package com.lt.englishessays

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClient
import app.util.SharedPrefs
import com.google.android.material.navigation.NavigationView
import com.lt.englishessays.function.language.LanguageSelectDialog
import com.lt.englishessays.function.language.TranslateFragment
import com.lt.englishessays.function.language.TranslatePresenter
import com.lt.englishessays.function.language.TranslateView
import com.lt.englishessays.function.main.MainActivity
import com.lt.englishessays.model.Language
import com.lt.englishessays.model.Translation
import io.reactivex.disposables.CompositeDisposable
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class TranslateTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and request
     * count.
     */
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()

    @Before fun start() { server.start(); ApiClient.baseUrl = server.url("/").toString() }
    @After fun stop() = server.shutdown()


    private fun openSheet(main: MainActivity): TranslateFragment {
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_translate))
        idle()
        // The sheet is looked up by its tag, and the cast throws if no such fragment is shown.
        return main.supportFragmentManager.findFragmentByTag("translateDialogFragment") as TranslateFragment
    }

    /**
     * idle runs the UI work the click posts. Replies may arrive later, so callers still poll with
     * waitFor.
     */
    private fun click(sheet: View) { sheet.findViewById<View>(R.id.tv_translate).performClick(); idle() }

    @Test
    fun drawerTranslateSheetPastesPicksLanguageAndShowsTranslation() {
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("q", "Hello\nworld"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val sheet = openSheet(main)
        val view = sheet.requireView()
        assertEquals("Hello\nworld", view.findViewById<EditText>(R.id.edt_input).text.toString())
        assertEquals("English", view.findViewById<TextView>(R.id.tv_source_language).text.toString())

        view.findViewById<View>(R.id.layout_target_language).performClick()
        idle()
        // single() throws unless the picker is the sheet's only child fragment.
        val list = (sheet.childFragmentManager.fragments.single() as LanguageSelectDialog).requireView()
            .findViewById<RecyclerView>(R.id.rv_languages)
        // The default height of 800 px is enough for row 1 to be bound.
        list.layOut()
        assertEquals(app.resources.getStringArray(R.array.languages).size, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertNotNull(row.findViewById<ImageView>(R.id.img_flag).drawable)
        row.performClick()
        idle()
        assertEquals("French", view.findViewById<TextView>(R.id.tv_target_language).text.toString())
        // The pick is saved in SharedPrefs, which is what the reopened sheet must show at the end.
        assertEquals(Language("fr", "French"), SharedPrefs(app).getTargetLanguage())

        server.enqueue(MockResponse().setBody("""{"data":{"translations":[{"translatedText":"Bonjour<br>monde"}]}}"""))
        click(view)
        // This waits up to 5 s. A timeout gives null, and the !! then throws.
        val request = server.takeRequest(5, SECONDS)!!
        // The app calls /proxy on the server and passes the real translation address in the url
        // parameter.
        assertEquals("/proxy", request.requestUrl.encodedPath())
        val google = HttpUrl.get(request.requestUrl.queryParameter("url")!!)
        assertEquals("translation.googleapis.com", google.host())
        // Newlines go out as <br> and come back as newlines. Hello, newline, world is sent as
        // Hello<br>world, and Bonjour<br>monde is shown as Bonjour, newline, monde.
        assertEquals("Hello<br>world", google.queryParameter("q"))
        assertEquals("fr", google.queryParameter("target"))
        val response = view.findViewById<TextView>(R.id.tv_response_data)
        waitFor { response.text.isNotEmpty() }
        assertEquals("Bonjour\nmonde", response.text.toString())

        sheet.dismiss()
        idle()
        assertEquals("French", openSheet(main).requireView().findViewById<TextView>(R.id.tv_target_language).text.toString())
    }

    @Test
    fun translateRefusesMissingInputOfflineAndReportsServerError() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        var sheet = openSheet(main)
        // Text alone is not enough. With no target language saved yet, the same missing-data toast
        // is expected.
        sheet.requireView().findViewById<EditText>(R.id.edt_input).setText("Hi")
        click(sheet.requireView())
        assertEquals(app.getString(R.string.msg_not_input_data), ShadowToast.getTextOfLatestToast())

        // The target is saved straight to SharedPrefs, then the sheet is reopened so that it reads
        // it.
        SharedPrefs(app).setTargetLanguage(Language("fr", "French"))
        sheet.dismiss()
        idle()
        sheet = openSheet(main)
        val view = sheet.requireView()
        view.findViewById<EditText>(R.id.edt_input).setText("")
        click(view)
        assertEquals(app.getString(R.string.msg_not_input_data), ShadowToast.getTextOfLatestToast())

        view.findViewById<EditText>(R.id.edt_input).setText("Hi")
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // With no active network, the app must show the toast and send nothing, as the request
        // count of 0 checks.
        connectivity.setDefaultNetworkActive(false)
        click(view)
        assertEquals(app.getString(R.string.msg_no_internet), ShadowToast.getTextOfLatestToast())
        assertEquals(0, server.requestCount)

        connectivity.setDefaultNetworkActive(true)
        // A 500 reply must end in this fixed error toast. The toast arrives later, hence waitFor.
        server.enqueue(MockResponse().setResponseCode(500))
        click(view)
        val error = "A server error occurred!\nPlease try again or contact Example Support."
        waitFor { ShadowToast.getTextOfLatestToast() == error }
        assertEquals(error, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun requestLanguagesDeliversListAndReportsNon200() {
        var languages: List<Language>? = null
        var error: Throwable? = null
        // A view that only records what the presenter reports.
        val presenter = TranslatePresenter(object : TranslateView {
            override fun showTranslation(translation: Translation) {}
            override fun showError(throwable: Throwable) { error = throwable }
            override fun showLanguages(arrLanguage: List<Language>) { languages = arrLanguage }
        })
        server.enqueue(MockResponse().setBody("""{"data":{"languages":[{"language":"vi","name":"Vietnamese"}]}}"""))
        // The presenter is called directly with a fresh CompositeDisposable, without any screen.
        presenter.requestLanguages(CompositeDisposable(), "en")
        val request = server.takeRequest(5, SECONDS)!!
        assertEquals("/proxy", request.requestUrl.encodedPath())
        assertEquals("https://translation.googleapis.com/language/translate/v2/languages/?target=en",
            request.requestUrl.queryParameter("url"))
        waitFor { languages != null }
        assertEquals(listOf(Language("vi", "Vietnamese")), languages)

        // A 404 must reach showError instead of showLanguages.
        server.enqueue(MockResponse().setResponseCode(404))
        presenter.requestLanguages(CompositeDisposable(), "en")
        waitFor { error != null }
        assertNotNull(error)
    }
}
