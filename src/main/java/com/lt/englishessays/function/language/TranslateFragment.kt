/*
 * Lets the user translate typed or pasted text from English into a saved or picked target
 * language, shown in a bottom sheet. When the view is created, it fills the input from the
 * clipboard and the target from shared preferences. Tapping translate checks the input and the
 * network, shows a full-screen loading dialog and passes the text to the presenter. The presenter
 * answers later through the TranslateView callbacks, which dismiss the dialog and show the result
 * or an error toast. The picker, the saved preference and the translate request all share
 * targetLanguage.
 */
package com.lt.englishessays.function.language

import android.app.Dialog
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import app.util.AdUtils
import app.util.SharedPrefs
import app.AppResources.ViewIds
import com.lt.englishessays.R
import com.lt.englishessays.common.customview.BottomSheetFragment
import com.lt.englishessays.common.customview.CustomTextView
import com.lt.englishessays.model.Language
import com.lt.englishessays.model.Translation

class TranslateFragment : BottomSheetFragment(), TranslateView {

    /**
     * Set in onCreate. The click handlers that use it are attached only in onViewCreated, which
     * runs later.
     */
    private lateinit var translatePresenter: TranslatePresenter
    /**
     * Stays null until onCreate runs, and onViewCreated reads the saved target language from it.
     */
    private var languageStore: SharedPrefs? = null
    /**
     * Built on the first showProgressDialog call and reused after that; both dialog helpers check
     * isInitialized before touching it.
     */
    private lateinit var progressDialog: Dialog
    /**
     * Nothing in this class changes the source code, which matches the fixed "English" label set
     * in onViewCreated.
     */
    private var sourceLanguage = "en"
    /**
     * Stays empty until a saved preference or the picker supplies a code, and onTranslateClick
     * refuses to translate while it is empty.
     */
    private var targetLanguage = ""

    private fun dismissProgressDialog() {
        // Does nothing if the dialog was never built or is already hidden, so the result callbacks
        // can call it without checking.
        if (this::progressDialog.isInitialized) {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * The selection updates the label, the code used by the next translation and the saved
     * preference, which onViewCreated restores the next time the sheet opens.
     */
    private fun showLanguagePicker(view: View) {
        val languageSelectDialog = LanguageSelectDialog()
        languageSelectDialog.listener = object : LanguageSelectionListener {
            override fun onLanguageSelected(languageTranslate: LanguageTranslate) {
                requireView().findViewById<CustomTextView>(ViewIds.tv_target_language).text = languageTranslate.name
                targetLanguage = languageTranslate.language
                SharedPrefs(activity!!).getInstance().setTargetLanguage(Language(targetLanguage, languageTranslate.name))
            }
        }
        languageSelectDialog.show(childFragmentManager, "")
    }

    private fun onTranslateClick(view: View) {
        val textToTranslate = requireView().findViewById<EditText>(ViewIds.edt_input)
        // If the input text, the source code or the target code is empty, the "no input" toast is
        // shown instead.
        if (!(textToTranslate.text.toString().isEmpty() || sourceLanguage == "" || targetLanguage == "")) {
            //Check internet connection
            if (AdUtils.isNetworkAvailable(activity!!)) {
                // The dialog is shown before the request so that it covers the screen until
                // showTranslation or showError dismisses it.
                showProgressDialog()
                translatePresenter.translate(textToTranslate.text.toString().trim(), sourceLanguage, targetLanguage)
            } else {
                Toast.makeText(activity!!, getString(R.string.msg_no_internet),
                    Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(activity!!, getString(R.string.msg_not_input_data),
                Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns an empty string when the clipboard has no clip, no description or no plain-text or
     * HTML content, and returns null if any step throws.
     */
    private val clipboardText: String?
        get() {
            try {
                val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                if (!clipboard.hasPrimaryClip()) {
                    return ""
                }
                val clipDescription = clipboard.primaryClipDescription
                val clip = clipboard.primaryClip
                return if (clip == null || clipDescription == null) {
                    ""
                } else if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    // Only the first item of the clip is read.
                    clip.getItemAt(0).text.toString()
                } else if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                    // API 24 added the overload that takes flags, so older versions use the
                    // single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(clip.getItemAt(0).text.toString(),
                            Html.FROM_HTML_MODE_LEGACY).toString()
                    } else {
                        Html.fromHtml(clip.getItemAt(0).text.toString()).toString()
                    }
                } else ""
            } catch (e: Exception) {
                return null
            }

        }

    /**
     * The first call builds a cancelable dialog with no title from the loading layout and
     * stretches it to fill the window; later calls only show it again.
     */
    private fun showProgressDialog() {
        if (!this::progressDialog.isInitialized) {
            progressDialog = Dialog(activity!!)
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog.setCancelable(true)
            progressDialog.setContentView(R.layout.dialog_loading)
            if (progressDialog.window != null) {
                val wmlp = WindowManager.LayoutParams()
                wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
                wmlp.height = WindowManager.LayoutParams.MATCH_PARENT
                // The dialog is shown first, and then the full-width, full-height params and the
                // background are applied to its window.
                if (!progressDialog.isShowing) {
                    progressDialog.show()
                }
                progressDialog.window?.attributes = wmlp
                progressDialog.window?.setBackgroundDrawableResource(R.color.bg_dialog)
            }
        } else {
            if (!progressDialog.isShowing) {
                progressDialog.show()
            }
        }
    }

    override fun showError(throwable: Throwable) {
        // Skips all UI work when the response arrives after the fragment was detached, where
        // activity!! would throw.
        if (isAdded) {
            dismissProgressDialog()
            AdUtils.showErrorToast(throwable, activity!!)
        }

    }

    override fun showTranslation(translation: Translation) {
        // The same attached check guards requireView, which would throw once the view is gone.
        if (isAdded) {
            dismissProgressDialog()
            // The text is set through AdUtils.setHtmlText, and the presenter sent newlines as <br>
            // tags.
            AdUtils.setHtmlText(requireView().findViewById(ViewIds.tv_response_data),
                translation.translatedText)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        translatePresenter = TranslatePresenter(this)
        // activity!! assumes the fragment is already attached when onCreate runs.
        languageStore = SharedPrefs(activity!!).getInstance()
        Toast.makeText(activity!!, "Please do not use special characters such as :#*&^...",
            Toast.LENGTH_LONG).show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_translate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All setup is skipped while no activity is attached.
        if (activity != null) {
            //Default
            requireView().findViewById<CustomTextView>(ViewIds.tv_source_language).text = "English"
            // A saved target language, if there is one, sets both the label and the code used for
            // translation.
            languageStore?.getTargetLanguage()?.also {
                requireView().findViewById<CustomTextView>(ViewIds.tv_target_language).text = it.name
                targetLanguage = it.language
            }
            //Paste text
            if (clipboardText != null) {
                // Text is pasted only when reading the clipboard did not throw; if the clipboard
                // has nothing usable, the input is set to an empty string.
                requireView().findViewById<EditText>(ViewIds.edt_input).setText(clipboardText)

            }
            requireView().findViewById<LinearLayout>(ViewIds.layout_target_language).setOnClickListener { v ->
                showLanguagePicker(
                    v)
            }
            requireView().findViewById<CustomTextView>(ViewIds.tv_translate)
                .setOnClickListener { v -> onTranslateClick(v) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
