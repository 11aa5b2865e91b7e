/*
 * Wraps one private preferences file holding the chosen source and target Language as Gson JSON, a
 * click counter, a premium flag and a database-copied flag. Setters write with apply(), so later
 * reads through the same preferences see the new value at once while the disk write happens in the
 * background. Getters return null or a default when a key was never written.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.lt.englishessays.model.Language

class SharedPrefs(private var mContext: Context){
    /**
     * Cached per object, so each getInstance call on a new SharedPrefs builds one more wrapper;
     * all of them read the same file.
     */
    private var instance: SharedPrefs? = null
    private val sourceLanguageKey                            = "Language_Source"
    private val targetLanguageKey                            = "Language_Target"
    private val prefs_name                                   = "CHUC_TET_2018"
    private val numberClickKey: String                       = "NUMBER_CLICK"
    private val copyDbKey: String                            = "COPY_DB"
    private val preferences: SharedPreferences               = mContext.getSharedPreferences(prefs_name, Context.MODE_PRIVATE)
    fun clearTargetLanguage(){

        preferences.edit().remove(    targetLanguageKey).apply()
    }
    /**
     * Locks on this object, so concurrent calls on it create the cached wrapper only once.
     */
    @Synchronized
    fun getInstance(): SharedPrefs {
        if (instance == null)
        instance =SharedPrefs(mContext)
        return instance!!
    }
    fun getSourceLanguage(): Language? {
        val json = preferences.getString(sourceLanguageKey, "")
        // An empty string stands for "never set"; malformed stored JSON would make Gson throw.
        return if (json == "") {
            null
        } else Gson().fromJson(json, Language::class.java)
    }
    fun getTargetLanguage(): Language? {
        val json = preferences.getString(targetLanguageKey, "")
        return if (json == "") {
            null
        } else Gson().fromJson(json, Language::class.java)
    }

    fun getNumberClick(): Int {
        // Add log:
        DebugLog.log("GetNumber::" + preferences.getInt(numberClickKey, 0))
        return preferences.getInt(numberClickKey, 0)
    }
    fun isPremium(): Boolean {
        // The literal key must match the one written by setPremium.
        return preferences.getBoolean("PREMIUM", false)

    }
    fun resetNumberClick() {
        preferences.edit().putInt(numberClickKey, 0).apply()
    }
    fun isDbCopied(): Boolean {
        return preferences.getBoolean(copyDbKey, false)
    }
    fun markDbCopied(){
        preferences.edit().putBoolean(copyDbKey,true).apply()
    }
    fun setSourceLanguage(translation: Language) {
        val json = Gson().toJson(translation)
        preferences.edit().putString(sourceLanguageKey, json).apply()
    }
    fun setTargetLanguage(translation: Language) {
        val json = Gson().toJson(translation)
        preferences.edit().putString(targetLanguageKey, json).apply()
    }

    fun incrementNumberClick() {
        // Read, add one, write back: a stored 4 becomes 5.
        val currentNumber = getNumberClick()
        // Log current value:
        DebugLog.log("Current:"+currentNumber)
        val newNumber = currentNumber + 1
        // Log new value:
        DebugLog.log("Added:"+newNumber)
        preferences.edit().putInt(numberClickKey, newNumber).apply()
    }

    fun setPremium() {
        // No method in this class clears the flag once it is set.
        preferences.edit().putBoolean("PREMIUM", true).apply()

    }



}
