/*
 * Holds the views of the setup screen layout as final fields after one lookup pass. The inflate
 * overloads inflate the layout and delegate to bind, which fetches back, next, stepBody,
 * stepCounter, stepHeading and toolbar by id. It constructs the binding only if all six exist.
 * getRoot returns the same top-level view as the root field, and a missing view makes bind throw a
 * NullPointerException carrying that view's resource name.
 */
package com.fenletec.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.fenletec.parent.R;

/**
 * ViewBinding for {@code activity_setup.xml}.
 *
 * <p>{@code root} is the top-level {@link CoordinatorLayout}, not a named
 * child, so no missing-view check guards it.</p>
 */
public final class ActivitySetupBinding implements ViewBinding {

    /**
     * Returned by getRoot; set to the same object as root.
     */
    private final CoordinatorLayout rootView;

    public final CoordinatorLayout root;
    public final TextView stepCounter;
    public final TextView stepHeading;
    public final LinearLayout stepBody;
    public final MaterialButton back;
    public final MaterialButton next;
    public final MaterialToolbar toolbar;

    private ActivitySetupBinding(
            CoordinatorLayout rootView,
            CoordinatorLayout root,
            TextView stepCounter,
            TextView stepHeading,
            LinearLayout stepBody,
            MaterialButton back,
            MaterialButton next,
            MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.root = root;
        this.stepCounter = stepCounter;
        this.stepHeading = stepHeading;
        this.stepBody = stepBody;
        this.back = back;
        this.next = next;
        this.toolbar = toolbar;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivitySetupBinding inflate(LayoutInflater inflater) {
        // No parent and no attachment, so the result is a detached tree whose root XML layout
        // parameters are not resolved against any parent.
        return inflate(inflater, null, false);
    }

    public static ActivitySetupBinding inflate(
            LayoutInflater inflater,
            android.view.ViewGroup parent,
            boolean attachToParent) {
        // The inflater is told not to attach even when attachToParent is true. Attaching then
        // happens once, below, and bind always receives the inflated root itself rather than the
        // parent that LayoutInflater would otherwise return.
        View root = inflater.inflate(R.layout.activity_setup, parent, false);
        if (attachToParent) {
            // Needs a non-null parent; with a null parent and true, this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySetupBinding bind(View rootView) {
        // Records the id being looked up, so that the message after a break names the missing
        // view.
        int id;
        // Breaking out of this block on the first null lookup skips the constructor. For example,
        // with back missing, next is never looked up and back is the view reported.
        missingId: {
            id = R.id.back;
            MaterialButton back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = R.id.next;
            MaterialButton next = ViewBindings.findChildViewById(rootView, id);
            if (next == null) {
                break missingId;
            }

            // Root view (the CoordinatorLayout itself).
            CoordinatorLayout root = (CoordinatorLayout) rootView;

            id = R.id.stepBody;
            LinearLayout stepBody = ViewBindings.findChildViewById(rootView, id);
            if (stepBody == null) {
                break missingId;
            }

            id = R.id.stepCounter;
            TextView stepCounter = ViewBindings.findChildViewById(rootView, id);
            if (stepCounter == null) {
                break missingId;
            }

            id = R.id.stepHeading;
            TextView stepHeading = ViewBindings.findChildViewById(rootView, id);
            if (stepHeading == null) {
                break missingId;
            }

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The root cast above is passed twice: once as rootView behind getRoot and once as the
            // public root field.
            return new ActivitySetupBinding(
                    root,
                    root,
                    stepCounter,
                    stepHeading,
                    stepBody,
                    back,
                    next,
                    toolbar);
        }
        // The local reuses the label's name; Java keeps labels and variables in separate
        // namespaces, so this compiles.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
