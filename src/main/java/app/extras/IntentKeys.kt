/*
 * String key constants in a companion object, plus one mutable flag shared across the app.
 */
package app.extras

class IntentKeys {
    companion object{
        val linkKey = "LINK"
        val titleKey = "TITLE"
        val dataKey = "DATA"
        val categoryKey = "CATEGORY"
        /**
         * Unlike the other members, this is a reassignable global value rather than a key.
         */
        var isNightMode = false
        val wordIdKey = "WORD_ID"
    }

}
