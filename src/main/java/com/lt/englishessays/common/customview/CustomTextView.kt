/*
 * Text view that swaps in a font from TypefaceCache matching the style requested in layout XML.
 */
package com.lt.englishessays.common.customview

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

class CustomTextView : TextView {
    /**
     * Namespace used to read the standard textStyle attribute straight from the raw XML
     * attributes.
     */
    val ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android"

    constructor(context: Context) : super(context) {
        // Built in code with no attributes, so the regular style is requested.
        setTypeface(TypefaceCache.getTypeface(context, Typeface.NORMAL))
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyTextStyle(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyTextStyle(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        applyTextStyle(context, attrs)
    }

    private fun applyTextStyle(context: Context, attrs: AttributeSet) {
        // Example: textStyle="bold" reads as Typeface.BOLD and picks the bold file. An absent
        // attribute falls back to NORMAL.
        val textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL)
        // A null from the cache returns early and leaves the default typeface in place.
        val typeface: Typeface = TypefaceCache.getTypeface(context, textStyle) ?: return
        setTypeface(typeface)
    }
}
