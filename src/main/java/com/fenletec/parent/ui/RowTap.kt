package com.fenletec.parent.ui

import android.view.View

/** Taps on list rows and on the views inside them. */
object RowTap {
    /** A tap on [view] runs [action]; it replaces whatever the view did on a tap before. */
    fun set(view: View, action: () -> Unit) {
        view.setOnClickListener { action() }
    }

    /**
     * [view] swallows taps: it does nothing on a tap, and the tap doesn't fall through to the row
     * under it. Clears an action left by [set] on a recycled view.
     */
    fun consume(view: View) {
        view.setOnClickListener(null)
        view.isClickable = true
    }
}
