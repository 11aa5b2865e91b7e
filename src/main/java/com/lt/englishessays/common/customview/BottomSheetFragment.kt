/*
 * Base for bottom sheets that share BottomSheetDialogTheme: getTheme supplies the style, and
 * onCreateDialog passes it to the BottomSheetDialog it builds, so subclasses inherit the look.
 */
package com.lt.englishessays.common.customview

import android.app.Dialog
import android.os.Bundle

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lt.englishessays.R

open class BottomSheetFragment : BottomSheetDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
