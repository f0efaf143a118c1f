/*
 * Binds an app request card that shows an icon, label, package and detail text with approve, deny
 * and store buttons. inflate builds the card layout and passes it to bind, which looks up all
 * seven ids and returns a binding only when every one is found. A missing id ends binding with a
 * NullPointerException carrying that id's resource name, so callers never receive a binding with
 * null fields. getRoot returns the card, cast from the inflated root.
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
 * ViewBinding for {@code item_app_request.xml}.
 *
 * <ul>
 *   <li>{@link #appApproveButton} &mdash; {@code MaterialButton} / {@code R.id.appApproveButton}</li>
 *   <li>{@link #appDetail} &mdash; {@code TextView} / {@code R.id.appDetail}</li>
 *   <li>{@link #appDenyButton} &mdash; {@code MaterialButton} / {@code R.id.appDenyButton}</li>
 *   <li>{@link #appIcon} &mdash; {@code ImageView} / {@code R.id.appIcon}</li>
 *   <li>{@link #appLabel} &mdash; {@code TextView} / {@code R.id.appLabel}</li>
 *   <li>{@link #appPackage} &mdash; {@code TextView} / {@code R.id.appPackage}</li>
 *   <li>{@link #appStoreButton} &mdash; {@code MaterialButton} / {@code R.id.appStoreButton}</li>
 * </ul>
 */
public final class ItemAppRequestBinding implements ViewBinding {

    /**
     * The card itself, reachable only through getRoot.
     */
    private final MaterialCardView rootView;

    public final MaterialButton appApproveButton;

    public final TextView appDetail;

    public final MaterialButton appDenyButton;

    public final ImageView appIcon;

    public final TextView appLabel;

    public final TextView appPackage;

    public final MaterialButton appStoreButton;

    private ItemAppRequestBinding(
            MaterialCardView rootView,
            MaterialButton appApproveButton,
            TextView appDetail,
            MaterialButton appDenyButton,
            ImageView appIcon,
            TextView appLabel,
            TextView appPackage,
            MaterialButton appStoreButton) {
        this.rootView = rootView;
        this.appApproveButton = appApproveButton;
        this.appDetail = appDetail;
        this.appDenyButton = appDenyButton;
        this.appIcon = appIcon;
        this.appLabel = appLabel;
        this.appPackage = appPackage;
        this.appStoreButton = appStoreButton;
    }

    @Override
    public MaterialCardView getRoot() {
        return rootView;
    }

    public static ItemAppRequestBinding inflate(LayoutInflater inflater) {
        // With no parent, the inflated card keeps no parent-specific layout parameters and stays
        // detached.
        return inflate(inflater, null, false);
    }

    public static ItemAppRequestBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so the inflater returns the card; attaching is done once, below.
        View root = inflater.inflate(R.layout.item_app_request, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemAppRequestBinding bind(View rootView) {
        // Assigned before each lookup, so that after a break it names the view that was not found.
        int id;
        // Lookups run alphabetically, so appDenyButton is checked before appDetail; if both are
        // missing, the exception names appDenyButton.
        missingId: {
            id = R.id.appApproveButton;
            MaterialButton appApproveButton = ViewBindings.findChildViewById(rootView, id);
            if (appApproveButton == null) {
                break missingId;
            }

            id = R.id.appDenyButton;
            MaterialButton appDenyButton = ViewBindings.findChildViewById(rootView, id);
            if (appDenyButton == null) {
                break missingId;
            }

            id = R.id.appDetail;
            TextView appDetail = ViewBindings.findChildViewById(rootView, id);
            if (appDetail == null) {
                break missingId;
            }

            id = R.id.appIcon;
            ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
            if (appIcon == null) {
                break missingId;
            }

            id = R.id.appLabel;
            TextView appLabel = ViewBindings.findChildViewById(rootView, id);
            if (appLabel == null) {
                break missingId;
            }

            id = R.id.appPackage;
            TextView appPackage = ViewBindings.findChildViewById(rootView, id);
            if (appPackage == null) {
                break missingId;
            }

            id = R.id.appStoreButton;
            MaterialButton appStoreButton = ViewBindings.findChildViewById(rootView, id);
            if (appStoreButton == null) {
                break missingId;
            }

            // Arguments follow the constructor order (appDetail before appDenyButton), not the
            // lookup order. appDetail, appLabel and appPackage share the TextView type and the
            // three buttons share MaterialButton, so a swapped pair would compile and bind the
            // wrong view. The card cast runs only once all lookups succeed.
            return new ItemAppRequestBinding(
                    (MaterialCardView) rootView,
                    appApproveButton,
                    appDetail,
                    appDenyButton,
                    appIcon,
                    appLabel,
                    appPackage,
                    appStoreButton);
        }
        // Resolves the failing id to its resource name for the message. Reusing the label's name
        // for this local compiles because labels and variables are separate namespaces.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
