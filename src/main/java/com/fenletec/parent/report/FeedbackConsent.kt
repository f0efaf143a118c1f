package com.fenletec.parent.report

import android.content.Context
import android.content.SharedPreferences
import com.fenletec.shared.report.Feedback

/**
 * The parent's feedback-consent setting, kept in shared preferences.
 * Default is [Feedback.Consent.UNASKED].
 */
object FeedbackConsent {

    /**
     * This is separate from the consent_log.json record and holds only the latest choice.
     */
    private const val PREFS = "pp_feedback"
    private const val KEY = "consent"
    private const val KEY_AT = "consent_at"
    private const val KEY_TERMS = "consent_terms"

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The current consent choice (defaults to UNASKED). */
    fun current(context: Context): Feedback.Consent =
        Feedback.Consent.fromKey(prefs(context).getString(KEY, null))

    /** Record the consent choice, stamping when it was made and the terms version it was made under. */
    fun set(context: Context, consent: Feedback.Consent) {
        // apply() saves in the background, but later reads through the same preferences already
        // see the new values.
        prefs(context).edit()
            .putString(KEY, consent.name)
            .putLong(KEY_AT, System.currentTimeMillis())
            .putInt(KEY_TERMS, Feedback.TERMS_VERSION)
            .apply()
    }

    /** When the current consent was agreed; 0 if never recorded. */
    fun agreedAt(context: Context): Long = prefs(context).getLong(KEY_AT, 0L)

    /** Which terms version the current consent was agreed under; 0 if never recorded. */
    fun agreedTerms(context: Context): Int = prefs(context).getInt(KEY_TERMS, 0)

    /** Whether the parent contributes under a terms version older than the current one. */
    fun termsChangedSinceAgreement(context: Context): Boolean =
        current(context).contributes() && agreedTerms(context) < Feedback.TERMS_VERSION

    /** True when the parent has not yet been asked. */
    fun shouldAsk(context: Context): Boolean = current(context) == Feedback.Consent.UNASKED
}
