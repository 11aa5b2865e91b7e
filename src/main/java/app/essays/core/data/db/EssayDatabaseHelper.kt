/*
 * Opens the writable essay database, copying the bundled asset file into place only when the
 * copied flag is not yet set.
 */
package app.essays.core.data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.util.SharedPrefs

/**
 * The essay database ships in assets/databases. The first open copies it into the app's database
 * folder; later opens use that copy, which keeps the favourites.
 */
class EssayDatabaseHelper(private val context: Context) {

    companion object {
        const val DATABASE_NAME = "essays.db"
    }

    /**
     * Locking on the class object makes copy-and-open one step across all instances, so two
     * presenters cannot copy the file at the same time.
     */
    fun openDatabase(): SQLiteDatabase = synchronized(EssayDatabaseHelper::class.java) {
        val prefs = SharedPrefs(context).getInstance()
        val file = context.getDatabasePath(DATABASE_NAME)
        if (!prefs.isDbCopied()) {
            file.parentFile?.mkdirs()
            context.assets.open("databases/$DATABASE_NAME").use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            // The flag is set only after the copy finishes, so a copy that throws is tried again
            // on the next open.
            prefs.markDbCopied()
        }
        // The caller owns the returned database and must close it, as CategoryPresenter does with
        // use.
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE)
    }
}
