/*
 * Gson-mapped post model whose title, content and excerpt each arrive as a nested object holding a
 * "rendered" string.
 */
package com.lt.englishessays.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * SerializedName maps JSON keys onto differently named properties, such as jetpack_shortlink to
 * link; link and media are nullable, while the other properties are non-null.
 */
data class Post(

    @SerializedName("id")
    val id: Int,

    @SerializedName("title")
    val title: Title,

    @SerializedName("content")
    val content: Content,

    @SerializedName("excerpt")
    val excerpt: Excerpt,

    @SerializedName("jetpack_shortlink")
    val link: String?,

    @SerializedName("jetpack_featured_media_url")
    val media: String?,

) : Serializable {

    /**
     * Each nested wrapper is Serializable too, which Java serialization of a whole Post requires.
     */
    data class Title(
        @SerializedName("rendered")
        val rendered: String
    ) : Serializable

    data class Content(
        @SerializedName("rendered")
        val rendered: String
    ) : Serializable

    data class Excerpt(
        @SerializedName("rendered")
        val rendered: String
    ) : Serializable

}
