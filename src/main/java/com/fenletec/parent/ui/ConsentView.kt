package com.fenletec.parent.ui

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fenletec.parent.R
import com.fenletec.parent.databinding.ViewConsentBinding
import com.fenletec.parent.report.ConsentLog
import com.fenletec.parent.report.FeedbackConsent
import com.fenletec.shared.report.Feedback

/**
 * The parent-facing picker for the feedback consent level, with a
 * confirmation box and the legal text. Can also be shown as a dialog.
 */
class ConsentView(private val binding: ViewConsentBinding) {

    val root: View get() = binding.root

    init {
        val ctx = binding.root.context
        // Unasked starts with the text choice selected.
        when (FeedbackConsent.current(ctx)) {
            Feedback.Consent.NUMBERS -> binding.choiceNumbers.isChecked = true
            Feedback.Consent.TEXT -> binding.choiceText.isChecked = true
            Feedback.Consent.DECLINED -> binding.choiceDecline.isChecked = true
            // Unasked preselects text, but the confirmation box starts unchecked, so nothing is
            // saved until it is ticked.
            Feedback.Consent.UNASKED -> binding.choiceText.isChecked = true
        }
        // The confirmation box starts checked when a choice was already
        // saved, unchecked when starting from Unasked.
        binding.consentConfirm.isChecked =
            FeedbackConsent.current(ctx) != Feedback.Consent.UNASKED
        // The listener is attached after the initial check state is set, so that setup does not
        // report a change.
        binding.consentConfirm.setOnCheckedChangeListener { _, confirmed ->
            onConfirmChanged?.invoke(confirmed)
        }
        // The legal details are shown or hidden by a toggle.
        binding.consentDetailsToggle.setOnClickListener { toggleDetails() }
        // Shows when consent was given, if it was.
        val agreedAt = FeedbackConsent.agreedAt(ctx)
        // A value of 0 or less means no agreement time was recorded, and the line is hidden.
        binding.consentAgreedAt.visibility = if (agreedAt > 0) View.VISIBLE else View.GONE
        if (agreedAt > 0) {
            binding.consentAgreedAt.text = binding.root.context.getString(
                R.string.consent_agreed_on,
                DateUtils.getRelativeTimeSpanString(agreedAt))
        }
    }

    /** Called when the confirmation box flips, so hosts can react to it. */
    var onConfirmChanged: ((Boolean) -> Unit)? = null

    /** Has the parent confirmed they read and agreed to the disclosure? */
    fun isConfirmed(): Boolean = binding.consentConfirm.isChecked

    private fun toggleDetails() {
        val showing = binding.consentDetails.visibility == View.VISIBLE
        // The toggle's label names the next action: hide while shown, show while hidden.
        binding.consentDetails.visibility = if (showing) View.GONE else View.VISIBLE
        binding.consentDetailsToggle.setText(
            if (showing) R.string.consent_details_show else R.string.consent_details_hide)
    }

    /** The chosen level, or null only when nothing is selected. */
    fun selection(): Feedback.Consent? = when (binding.consentChoices.checkedRadioButtonId) {
        R.id.choiceDecline -> Feedback.Consent.DECLINED
        R.id.choiceNumbers -> Feedback.Consent.NUMBERS
        R.id.choiceText -> Feedback.Consent.TEXT
        else -> null
    }

    /**
     * Persists the chosen level and writes a line to the consent log.
     * Returns the saved selection, or null when nothing was chosen
     * yet or the parent has not confirmed that they read the disclosure.
     */
    fun save(context: Context): Feedback.Consent? {
        // Confirmation is checked before anything is written, so an unconfirmed choice is never
        // stored or logged.
        if (!isConfirmed()) return null
        val selected = selection() ?: return null
        FeedbackConsent.set(context, selected)
        // The legal text as currently shown is logged with the choice, after the level is stored.
        ConsentLog.record(context, selected, binding.consentLegal.text.toString())
        return selected
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToRoot: Boolean = false) =
            ConsentView(ViewConsentBinding.inflate(inflater, parent, attachToRoot))

        /**
         * A standalone picker in a dialog. Save shows a message instead of
         * closing while the confirmation box is unticked.
         */
        fun showDialog(context: Context, onSaved: (Feedback.Consent) -> Unit = {}) {
            val view = inflate(LayoutInflater.from(context), null)
            // The buttons exist only after show(), so the override below must come after it.
            val dialog = MaterialAlertDialogBuilder(context)
                .setTitle(R.string.consent_title)
                .setView(view.root)
                .setPositiveButton(R.string.consent_save, null)
                .setNegativeButton(R.string.consent_cancel, null)
                .show()
            // Override so the dialog stays open when the parent has not yet
            // confirmed that they read the disclosure.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val saved = view.save(context)
                // On null the dialog stays open with a message and onSaved is not called.
                if (saved == null) {
                    Toast.makeText(context, R.string.consent_must_confirm, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                onSaved(saved)
                // Replacing the listener removes the automatic dismiss, so the dialog closes only
                // here.
                dialog.dismiss()
            }
        }
    }
}
