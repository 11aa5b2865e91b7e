package com.lt.englishessays.function.language

/**
 * Holds one language entry: its stored value, display name and flag code.
 */
data class LanguageTranslate(
    val language: String,
    val name: String,
    val code: String
)
