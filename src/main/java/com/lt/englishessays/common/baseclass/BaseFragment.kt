/*
 * Gives each fragment a fixed setup order: onCreateView inflates getLayoutId into the container
 * without attaching it, and then onViewCreated hands off to initViews. viewById looks views up
 * through requireView, so it works from initViews onward until the view is destroyed and throws
 * outside that window. Lifecycle steps are logged under the subclass's name.
 */
package com.lt.englishessays.common.baseclass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import app.util.DebugLog

abstract class BaseFragment : Fragment() {

    var logTag = javaClass.simpleName

    abstract fun getLayoutId(): Int

    abstract fun initViews(savedInstanceState: Bundle?)

    fun viewById(id: Int): View = requireView().findViewById(id)

    private fun inflateLayout(inflater: LayoutInflater?, resLayoutId: Int, container: ViewGroup?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater!!.inflate(resLayoutId, container, false)
    }

    fun getResString(res: Int) : String {
        return getString(res)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflateLayout(inflater, getLayoutId(), container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews(savedInstanceState)
    }

    override fun onDestroy() {
        DebugLog.logTagged("onDestroy ", logTag)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        DebugLog.logTagged("onResume", logTag)
        super.onResume()
    }

    override fun onStop() {
        DebugLog.logTagged("onStop ", logTag)
        super.onStop()
    }
}
