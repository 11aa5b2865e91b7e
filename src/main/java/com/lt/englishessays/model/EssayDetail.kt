/*
 * Holds an essay record; categoryId is a String, while favorite and reading are Ints.
 */
package com.lt.englishessays.model

import java.io.Serializable

data class EssayDetail(
    var id:Int,
    var categoryId:String,
    var title:String,
    var description:String,
    var favorite: Int,
    var reading: Int,
):Serializable {

}
