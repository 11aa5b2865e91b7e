/*
 * Process-wide holder for a single full-screen, transparent loading Dialog that callers show and
 * dismiss through this object. show does nothing while one is visible, otherwise builds a fresh
 * Dialog on the given context; dismiss closes whichever was built last.
 */
package com.lt.englishessays.function.language

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.view.WindowManager
import com.lt.englishessays.R

object LoadingDialog {

    private var dialog: Dialog? = null
    fun dismiss() {
        // Any exception from dismiss is printed and not rethrown.
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun show(context: Context) {

        if (dialog?.isShowing == true) {
            return
        }
        this@LoadingDialog.dialog = Dialog(context)
        this.dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // The back button can cancel the dialog, but a touch outside it cannot.
        this.dialog?.setCancelable(true)
        this.dialog?.setCanceledOnTouchOutside(false)
        this.dialog?.setContentView(R.layout.dialog_loading)
        // The dialog is shown only when it has a window to size and make transparent.
        if (this.dialog?.window != null) {
            val lWindowParams = WindowManager.LayoutParams()
            lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT
            lWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT
            this.dialog?.window?.attributes = lWindowParams
            this.dialog?.window?.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
            )
            this.dialog?.show()

        }


    }
}
