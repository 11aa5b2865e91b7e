package com.lt.englishessays.function.language

/**
 * Callback that receives the LanguageTranslate of a tapped language row.
 */
interface LanguageClickListener {
    fun onLanguageClick(languageTranslate: LanguageTranslate)

}
