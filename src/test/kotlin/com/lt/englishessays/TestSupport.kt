/*
 * Helpers for the Robolectric tests: drain the main looper, poll for a condition, run half of an
 * adapter's filter, and force a layout so that list rows get bound.
 */
package com.lt.englishessays

import android.os.Looper
import android.view.View
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until done() holds, for about 5 s at most. */
fun waitFor(done: () -> Boolean) {
    // It runs up to 100 rounds of check, 50 ms sleep and looper drain. On timeout it just returns,
    // so callers assert afterwards.
    repeat(100) { if (done()) return; Thread.sleep(50); idle() }
}

/** Runs only the worker-thread half of an adapter's filter (Robolectric's Filter runs both halves at once). */
fun RecyclerView.Adapter<*>.performFiltering(query: String) {
    // The cast throws if the adapter is not Filterable. The results are dropped, so publishResults
    // never runs.
    ReflectionHelpers.callInstanceMethod<Any>((this as Filterable).filter, "performFiltering", ClassParameter.from(CharSequence::class.java, query))
}

/** Lays the view out at 480 x height px, so that a list's rows exist. */
fun <T : View> T.layOut(height: Int = 800): T {
    measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(0, 0, 480, height)
    return this
}
