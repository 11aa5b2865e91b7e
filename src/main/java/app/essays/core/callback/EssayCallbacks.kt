/*
 * Is the view side of CategoryPresenter, which calls one of these synchronously on the calling
 * thread with each query result.
 */
package app.essays.core.callback

import com.lt.englishessays.model.Category
import com.lt.englishessays.model.EssayDetail

/**
 * Results of CategoryPresenter. Every method has an empty default body, so a screen overrides
 * only what it shows.
 */
interface EssayCallbacks {
    fun showCategories(arrCategory: ArrayList<Category>) {}

    fun showEssays(arrEssayDetail: ArrayList<EssayDetail>) {}

    /**
     * Receives null when no essay has the requested id.
     */
    fun showEssayDetail(essayDetail: EssayDetail?) {}

    fun onEssayStateChanged(detail: EssayDetail?) {}
}
