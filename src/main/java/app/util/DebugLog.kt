/*
 * Offers synchronized logging entry points whose bodies are empty, so every call, including those
 * from SharedPrefs, has no effect, plus a getter for a fixed placeholder string.
 */
package app.util

class DebugLog {

    companion object {
        private val nullPlaceholder = "NVL"

        fun getNullPlaceholder(): String {
            return nullPlaceholder
        }

        // Intentionally empty.
        @Synchronized
        fun log(content: String) {
        }

        @Synchronized
        fun logTagged(tag: String, content: String) {
        }

        @Synchronized
        fun logData(tag: String, data: String) {
        }

        @Synchronized
        fun logUrl(url: String) {
        }

        @Synchronized
        fun logMessage(content: String) {
        }
    }
}
