/*
 * Turns the stored feedback consent level into a readable line: the numbers and text levels each
 * get their own string, and every other level reads as none.
 */
package com.fenletec.parent.ui

import android.content.Context
import com.fenletec.parent.R
import com.fenletec.parent.report.FeedbackConsent
import com.fenletec.shared.report.Feedback

/**
 * A short description of the saved feedback consent choice.
 */
object ConsentSummary {
    fun of(context: Context): String = context.getString(
        when (FeedbackConsent.current(context)) {
            Feedback.Consent.NUMBERS -> R.string.consent_saved_numbers
            Feedback.Consent.TEXT -> R.string.consent_saved_text
            else -> R.string.consent_saved_none
        }
    )
}
