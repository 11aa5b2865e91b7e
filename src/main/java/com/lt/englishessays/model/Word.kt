/*
 * Word entry whose text and integer _id can both be reassigned after creation.
 */
package com.lt.englishessays.model

data class Word(
    var word : String,
    var _id : Int
)
