/*
 * Binds an app entry card layout, exposing an icon, a label, a state text and a manage button as
 * final fields. inflate builds the card and passes it to bind, which finds all four ids and
 * constructs the binding only when none is missing; otherwise it throws a NullPointerException
 * naming the absent id. getRoot returns the card, cast from the inflated root.
 */
package com.fenletec.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.fenletec.parent.R;

/**
 * ViewBinding for {@code item_app_entry.xml}.
 */
public final class ItemAppEntryBinding implements ViewBinding {

    private final MaterialCardView rootView;

    public final ImageView entryIcon;

    public final TextView entryLabel;

    public final TextView entryState;

    public final MaterialButton entryManageButton;

    /**
     * The parameter order puts entryManageButton before entryState, unlike the field declarations;
     * bind's call follows this parameter order.
     */
    private ItemAppEntryBinding(
            MaterialCardView rootView,
            ImageView entryIcon,
            TextView entryLabel,
            MaterialButton entryManageButton,
            TextView entryState) {
        this.rootView = rootView;
        this.entryIcon = entryIcon;
        this.entryLabel = entryLabel;
        this.entryManageButton = entryManageButton;
        this.entryState = entryState;
    }

    @Override
    public MaterialCardView getRoot() {
        return rootView;
    }

    /** Inflates the layout and binds without attaching it to a parent. */
    public static ItemAppEntryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /** Inflates {@code item_app_entry.xml}, optionally attaching it, and binds it. */
    public static ItemAppEntryBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Not attached by the inflater even when requested, so the view handed to bind is the card
        // and not the parent.
        View root = inflater.inflate(R.layout.item_app_entry, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if parent is null while attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    /** Binds an already-inflated view hierarchy to this binding. */
    public static ItemAppEntryBinding bind(View rootView) {
        // The id of the current lookup, kept so the failure message can name it.
        int id;
        // Any null lookup leaves this block early, skipping the constructor; the first missing id
        // in the order below is the one reported.
        missingId: {
            id = R.id.entryIcon;
            ImageView entryIcon = ViewBindings.findChildViewById(rootView, id);
            if (entryIcon == null) {
                break missingId;
            }

            id = R.id.entryLabel;
            TextView entryLabel = ViewBindings.findChildViewById(rootView, id);
            if (entryLabel == null) {
                break missingId;
            }

            id = R.id.entryManageButton;
            MaterialButton entryManageButton = ViewBindings.findChildViewById(rootView, id);
            if (entryManageButton == null) {
                break missingId;
            }

            id = R.id.entryState;
            TextView entryState = ViewBindings.findChildViewById(rootView, id);
            if (entryState == null) {
                break missingId;
            }

            // entryLabel and entryState are both TextViews, so swapping them here would compile
            // and bind the wrong views.
            return new ItemAppEntryBinding(
                    (MaterialCardView) rootView,
                    entryIcon,
                    entryLabel,
                    entryManageButton,
                    entryState);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
