/*
 * Callbacks for a translation screen; by default, showLanguages does nothing.
 */
package com.lt.englishessays.function.language

import com.lt.englishessays.model.Language
import com.lt.englishessays.model.Translation

interface TranslateView {
    fun showTranslation(translation: Translation)
    fun showError(throwable: Throwable)
    fun showLanguages(arrLanguage: List<Language>) {

    }
}
