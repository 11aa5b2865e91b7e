/*
 * Immutable holder for one translated text, with data class equality.
 */
package com.lt.englishessays.model

data class Translation(
    val translatedText: String
    )
