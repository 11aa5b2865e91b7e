/*
 * Full-screen dialog listing languages from the languages string array; picking one saves it as
 * the target language, tells the optional LanguageSelectionListener, and closes. Each array entry
 * is split into a LanguageTranslate, and the list goes to LanguageAdapter with this dialog as
 * click listener, so taps return to onLanguageClick.
 */
package com.lt.englishessays.function.language

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.AppResources.ViewIds
import app.util.SharedPrefs
import com.lt.englishessays.R
import com.lt.englishessays.model.Language

class LanguageSelectDialog : DialogFragment(), LanguageClickListener {
    override fun onLanguageClick(languageTranslate: LanguageTranslate) {
        // The choice is written to shared preferences before the listener is notified, and only
        // language and name are stored; the code is dropped.
        val sharedPrefs = SharedPrefs(activity!!).getInstance()
        sharedPrefs.setTargetLanguage(
            Language(
                languageTranslate.language, languageTranslate.name
            )
        )
        listener?.onLanguageSelected(languageTranslate)
        dismiss()
    }

    var listener: LanguageSelectionListener? = null
    private val languages = arrayListOf<LanguageTranslate>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Window features must be requested before content is set, which is why this runs in
        // onCreateView.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.select_lang_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Applied after super.onStart has shown the dialog, so the window fills the screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val entries = resources.getStringArray(R.array.languages)
        entries.forEach { item ->
            val parts = item.split("|")
            languages.add(
                LanguageTranslate(
                    language = parts[0], name = parts[1], code = parts[2]
                )
            )
        }
        view.findViewById<RecyclerView>(ViewIds.rvLanguages).let { rv ->
            rv.addItemDecoration(
                ListDividerDecoration(
                    activity
                )
            )
            rv.setHasFixedSize(true)
            rv.adapter = LanguageAdapter(activity!!, languages, this)
        }

    }
}
