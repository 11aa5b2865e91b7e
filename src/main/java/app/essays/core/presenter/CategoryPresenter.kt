/*
 * Each public method opens the database, runs one query or update, closes it and passes the result
 * straight to the view, so the disk work blocks the calling thread. Every essay read goes through
 * queryEssays, which takes a WHERE clause and its bound arguments.
 */
package app.essays.core.presenter

import android.content.ContentValues
import android.content.Context
import app.essays.core.callback.EssayCallbacks
import app.essays.core.data.db.EssayDatabaseHelper
import com.lt.englishessays.model.Category
import com.lt.englishessays.model.EssayDetail

/**
 * Reads categories and essays from the essay database and hands them to the view.
 */
class CategoryPresenter(private val view: EssayCallbacks, context: Context) {

    private val databaseHelper = EssayDatabaseHelper(context)

    fun loadCategories() {
        val categories = ArrayList<Category>()
        databaseHelper.openDatabase().use { db ->
            db.rawQuery("SELECT categoryId, category FROM category ORDER BY categoryId", null).use {
                while (it.moveToNext()) categories.add(Category(it.getInt(0), it.getString(1)))
            }
        }
        view.showCategories(categories)
    }

    fun loadEssays(categoryId: Int) {
        view.showEssays(queryEssays("WHERE categoryId = ?", arrayOf(categoryId.toString())))
    }

    fun loadEssays() {
        view.showEssays(queryEssays("", null))
    }

    fun loadFavorites() {
        // favorite is stored as an int, and any non-zero value counts as a favourite.
        view.showEssays(queryEssays("WHERE favorite <> 0", null))
    }

    /**
     * An unknown id gives null.
     */
    fun loadEssay(id: Int) {
        view.showEssayDetail(queryEssays("WHERE id = ?", arrayOf(id.toString())).firstOrNull())
    }

    fun setFavorite(id: Int, favorite: Int) {
        val values = ContentValues()
        values.put("favorite", favorite)
        databaseHelper.openDatabase().use { it.update("essay", values, "id = ?", arrayOf(id.toString())) }
        // The row is read back after the update so the view sees the stored state. An unknown id
        // updates nothing, and the view then receives null.
        view.onEssayStateChanged(queryEssays("WHERE id = ?", arrayOf(id.toString())).firstOrNull())
    }

    /**
     * where is pasted into the SQL text and must be empty or start with WHERE, with values passed
     * in args for the ? placeholders. Rows come sorted by id, and their columns are read in the
     * order the EssayDetail constructor takes them.
     */
    private fun queryEssays(where: String, args: Array<String>?): ArrayList<EssayDetail> {
        val essays = ArrayList<EssayDetail>()
        databaseHelper.openDatabase().use { db ->
            db.rawQuery("SELECT id, categoryId, title, description, favorite, reading FROM essay $where ORDER BY id", args).use {
                while (it.moveToNext()) {
                    essays.add(EssayDetail(it.getInt(0), it.getString(1), it.getString(2), it.getString(3), it.getInt(4), it.getInt(5)))
                }
            }
        }
        return essays
    }
}
