/*
 * Holds an essay's title and content strings, and is Serializable.
 */
package com.lt.englishessays.model

import java.io.Serializable

data class Essay(
    var title:String,
    var content:String
) : Serializable {
}
