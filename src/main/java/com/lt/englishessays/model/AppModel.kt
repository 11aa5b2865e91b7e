/*
 * Holds app_name, packages, avatar and des as mutable strings, compared by value.
 */
package com.lt.englishessays.model

data class AppModel (
    var app_name:String,
    var packages:String,
    var avatar:String,
    var des:String){
}
