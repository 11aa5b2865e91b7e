/*
 * Pairs a language string with a name; unlike the other models, both fields are read-only.
 */
package com.lt.englishessays.model

data class Language(
    val language: String,
    val name: String
) {
}
