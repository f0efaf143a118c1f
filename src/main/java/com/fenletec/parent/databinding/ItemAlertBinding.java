/*
 * Binds an alert list item whose root is a MaterialCardView, exposing its category, meta, verdict
 * and hint texts, its transcript and feedback containers, and two verdict buttons as final fields.
 * inflate creates the card, and bind resolves all eight ids in alphabetical order, building the
 * binding only when every one is found. There is no public root field; callers reach the card only
 * through getRoot. Any missing id makes bind throw a NullPointerException naming it.
 */
package com.fenletec.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.fenletec.parent.R;

/**
 * ViewBinding for {@code item_alert.xml}.
 */
public final class ItemAlertBinding implements ViewBinding {

    /**
     * The card itself; bind casts the inflated root to this type, and getRoot returns it.
     */
    private final MaterialCardView rootView;

    public final TextView alertCategory;

    public final LinearLayout alertFeedback;

    public final TextView alertMeta;

    public final LinearLayout alertTranscript;

    public final TextView alertVerdict;

    public final MaterialButton verdictGoodCatch;

    public final TextView verdictHint;

    public final MaterialButton verdictLooksSafe;

    private ItemAlertBinding(
            MaterialCardView rootView,
            TextView alertCategory,
            LinearLayout alertFeedback,
            TextView alertMeta,
            LinearLayout alertTranscript,
            TextView alertVerdict,
            MaterialButton verdictGoodCatch,
            TextView verdictHint,
            MaterialButton verdictLooksSafe) {
        this.rootView = rootView;
        this.alertCategory = alertCategory;
        this.alertFeedback = alertFeedback;
        this.alertMeta = alertMeta;
        this.alertTranscript = alertTranscript;
        this.alertVerdict = alertVerdict;
        this.verdictGoodCatch = verdictGoodCatch;
        this.verdictHint = verdictHint;
        this.verdictLooksSafe = verdictLooksSafe;
    }

    @Override
    public MaterialCardView getRoot() {
        return rootView;
    }

    /** Inflates the layout and binds without attaching it to a parent. */
    public static ItemAlertBinding inflate(LayoutInflater inflater) {
        // With a null parent, no layout parameters are generated for the card's root.
        return inflate(inflater, null, false);
    }

    /** Inflates the layout, optionally attaches it to {@code parent}, and binds. */
    public static ItemAlertBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attach false lets the inflater build layout parameters for that
        // parent while keeping the returned view the card, which bind then casts.
        View root = inflater.inflate(R.layout.item_alert, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    /** Binds an already-inflated view tree to the item layout. */
    public static ItemAlertBinding bind(View rootView) {
        // Always holds the id of the most recent lookup, which is the missing one once the block
        // is left by break.
        int id;
        // Stops at the first null lookup; if both alertMeta and verdictHint are missing, only
        // alertMeta is reported, because it is looked up first.
        missingId: {
            id = R.id.alertCategory;
            TextView alertCategory = ViewBindings.findChildViewById(rootView, id);
            if (alertCategory == null) {
                break missingId;
            }

            id = R.id.alertFeedback;
            LinearLayout alertFeedback = ViewBindings.findChildViewById(rootView, id);
            if (alertFeedback == null) {
                break missingId;
            }

            id = R.id.alertMeta;
            TextView alertMeta = ViewBindings.findChildViewById(rootView, id);
            if (alertMeta == null) {
                break missingId;
            }

            id = R.id.alertTranscript;
            LinearLayout alertTranscript = ViewBindings.findChildViewById(rootView, id);
            if (alertTranscript == null) {
                break missingId;
            }

            id = R.id.alertVerdict;
            TextView alertVerdict = ViewBindings.findChildViewById(rootView, id);
            if (alertVerdict == null) {
                break missingId;
            }

            id = R.id.verdictGoodCatch;
            MaterialButton verdictGoodCatch = ViewBindings.findChildViewById(rootView, id);
            if (verdictGoodCatch == null) {
                break missingId;
            }

            id = R.id.verdictHint;
            TextView verdictHint = ViewBindings.findChildViewById(rootView, id);
            if (verdictHint == null) {
                break missingId;
            }

            id = R.id.verdictLooksSafe;
            MaterialButton verdictLooksSafe = ViewBindings.findChildViewById(rootView, id);
            if (verdictLooksSafe == null) {
                break missingId;
            }

            // The card cast happens only after all eight lookups succeed, so a missing view is
            // reported before a wrong root type would raise ClassCastException. alertCategory,
            // alertMeta, alertVerdict and verdictHint are all TextViews, so their positions must
            // match the constructor exactly.
            return new ItemAlertBinding(
                    (MaterialCardView) rootView,
                    alertCategory,
                    alertFeedback,
                    alertMeta,
                    alertTranscript,
                    alertVerdict,
                    verdictGoodCatch,
                    verdictHint,
                    verdictLooksSafe);
        }
        // Turns the numeric id into its resource name for the exception message.
        String missingIdName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingIdName);
    }
}
