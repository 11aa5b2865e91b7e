/*
 * Callback through which a category list reports the Category the user picked.
 */
package com.lt.englishessays.function.main

import com.lt.englishessays.model.Category

interface CategorySelectListener {
    fun onCategorySelected(category : Category)
}
