/*
 * Callbacks for essay list events; both default to doing nothing.
 */
package com.lt.englishessays.function

import com.lt.englishessays.model.Essay

interface OnEssayClickListener {
    fun onEssayClick(essay: Essay) {}

    fun onEssayIndexSelected(index: Int) {}
}
