/*
 * Fetches the supported languages and runs translations for a TranslateView, and reports each
 * outcome back through that view's callbacks. Language lookup goes through ApiClient using the
 * caller's CompositeDisposable. Translation goes through TranslationRequest.
 */
package com.lt.englishessays.function.language

import app.shared.core.helper.translate.TranslationRequest
import app.network.ApiCallback
import app.network.ApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lt.englishessays.model.Language
import com.lt.englishessays.model.Translation
import io.reactivex.disposables.CompositeDisposable
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

class TranslatePresenter(var translateView: TranslateView) {

    fun requestLanguages(compositeDisposable: CompositeDisposable, target: String) {
        val call = "proxy?url=https://translation.googleapis.com/language/translate/v2/languages/?target=$target"
        ApiClient.enqueue(ApiClient.service.fetchLanguages(call), compositeDisposable,
            object : ApiCallback<Response<ResponseBody>> {
                override fun onSuccess(response: Response<ResponseBody>) {
                    // Only HTTP 200 is parsed, and any other status reports an empty Throwable.
                    if (response.code() == 200) {
                        // Expects a body shaped as data.languages; a null body or a missing key
                        // throws inside onSuccess.
                        val languagesStr = JSONObject(response.body()!!.string())
                            .getJSONObject("data")
                            .getJSONArray("languages")
                        // The TypeToken keeps the generic List<Language> type, so Gson builds
                        // Language elements.
                        val type = object : TypeToken<List<Language>>() {}.type
                        val languages: List<Language> = Gson().fromJson(languagesStr.toString(), type)
                        translateView.showLanguages(languages)
                    } else {
                        translateView.showError(Throwable())
                    }
                }

                override fun onError(e: Throwable) {
                    translateView.showError(e)
                }
            })
    }
    fun translate(q: String, source: String, target: String) {
        // Newlines become <br> tags so that line breaks survive the request.
        TranslationRequest(source, target, q.replace("\n", "<br>"))
            .enqueue( object : TranslationRequest.Callback {
                override fun onSuccess(translatedText: String) {
                    translateView.showTranslation(Translation(translatedText))
                }

                override fun onFailure(errorText: String) {
                    // The error text is dropped, and the view gets only an empty Throwable.
                    translateView.showError(Throwable())
                }
            })
    }
}
