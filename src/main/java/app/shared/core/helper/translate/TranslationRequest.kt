/*
 * Wraps a Google Translate v2 request URL inside the url parameter of the server's proxy route,
 * sends it with one shared OkHttpClient and posts the outcome to the main looper. The result is
 * the first translation's translatedText. Any failure ends in onFailure, carrying either the
 * exception text or the raw response body.
 */
package app.shared.core.helper.translate

import android.os.Handler
import android.os.Looper
import app.network.ApiClient
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Translates text through the translate service's proxy route and calls back on the main thread.
 */
class TranslationRequest(private val source: String, private val target: String, private val text: String) {

    interface Callback {
        fun onSuccess(translatedText: String)

        fun onFailure(errorText: String)
    }

    companion object {
        /**
         * One client serves every request, so connections and threads are shared.
         */
        private val client = OkHttpClient()
    }

    fun enqueue(callback: Callback) {
        // format=html tells the service to treat q as HTML. OkHttp percent-encodes the text here,
        // and the whole translate URL is encoded again as the proxy's url value.
        val translateUrl = HttpUrl.get("https://translation.googleapis.com/language/translate/v2").newBuilder()
            .addQueryParameter("source", source)
            .addQueryParameter("target", target)
            .addQueryParameter("format", "html")
            .addQueryParameter("q", text)
            .build()
        // baseUrl is read at call time, so a changed server address applies to the next request.
        val url = HttpUrl.get(ApiClient.baseUrl).newBuilder()
            .addPathSegment("proxy")
            .addQueryParameter("url", translateUrl.toString())
            .build()
        val mainHandler = Handler(Looper.getMainLooper())
        client.newCall(Request.Builder().url(url).build()).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                // OkHttp calls back on its own thread, so the result is posted to keep the
                // callback on the main thread.
                mainHandler.post { callback.onFailure(e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                // string() reads the whole body, and a missing body becomes empty text.
                val body = response.body()?.string() ?: ""
                // A non-2xx status gives null. So does a reply without
                // data.translations[0].translatedText, because its JSONException is caught. null
                // then routes to onFailure with the body.
                val translatedText = try {
                    if (response.isSuccessful) JSONObject(body).getJSONObject("data").getJSONArray("translations")
                        .getJSONObject(0).getString("translatedText") else null
                } catch (e: JSONException) {
                    null
                }
                mainHandler.post {
                    if (translatedText != null) callback.onSuccess(translatedText) else callback.onFailure(body)
                }
            }
        })
    }
}
