/*
 * Wraps a single mutable html string, with value equality from the data class.
 */
package com.lt.englishessays.model

data class Detail(
    var html:String
) {
}
