/*
 * Pairs an Int categoryId with its category text, and is Serializable.
 */
package com.lt.englishessays.model

import java.io.Serializable

data class Category(
    var categoryId:Int,
    var category:String) : Serializable{
}
