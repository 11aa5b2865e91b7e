/*
 * Loads font files from the assets fonts folder according to the requested style. Each one is kept
 * in a process-wide map, so all callers share one Typeface per file.
 */
package com.lt.englishessays.common.customview

import android.content.Context
import android.graphics.Typeface

object TypefaceCache {

    private val typefaceCache: HashMap<String, Typeface> = HashMap()

    private fun loadTypeface(ctx: Context, fileName: String): Typeface? {
        // A failed load returns null without storing anything, so the next request tries the asset
        // again.
        return typefaceCache[fileName] ?: try {
            val typeface = Typeface.createFromAsset(ctx.assets, "fonts/$fileName")
            typefaceCache[fileName] = typeface
            typeface
        } catch (e: Exception) {
            null
        }
    }

    fun getTypeface(ctx: Context, style: Int): Typeface? {
        val name = getFontFileName(style)
        return loadTypeface(ctx, name)
    }

    private fun getFontFileName(style: Int): String {
        // Any other value, including BOLD_ITALIC, gets the regular file.
        return when (style) {
            Typeface.BOLD -> "Lato-Bold.ttf"
            Typeface.ITALIC -> "Lato-Italic.ttf"
            else -> "Lato.ttf"
        }
    }
}
