package com.lt.englishessays.function.language

/**
 * Callback notified with the LanguageTranslate chosen in LanguageSelectDialog.
 */
interface LanguageSelectionListener {
    fun onLanguageSelected(languageTranslate: LanguageTranslate)

}
