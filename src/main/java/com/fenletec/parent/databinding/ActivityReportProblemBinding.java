/*
 * Wraps the report-problem screen's inflated layout in an object whose final fields hold each
 * named view, so callers reach them without repeated id lookups. Either inflate overload inflates
 * the layout and hands the tree to bind, which looks up every required id and builds the instance
 * only when all are found. The top-level CoordinatorLayout is kept twice: as the private rootView
 * returned by getRoot, and as the public root field. A missing view stops binding with a
 * NullPointerException naming that id, so no instance is ever built with a view missing.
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
import com.google.android.material.textfield.TextInputEditText;
import com.fenletec.parent.R;

/**
 * ViewBinding for {@code activity_report_problem.xml}.
 */
public final class ActivityReportProblemBinding implements ViewBinding {

    /**
     * Backs getRoot; bind passes the same CoordinatorLayout here and to root.
     */
    private final CoordinatorLayout rootView;

    public final CoordinatorLayout root;

    public final MaterialToolbar toolbar;

    public final TextView status;

    public final TextView childStatus;

    public final TextInputEditText description;

    public final TextView preview;

    public final LinearLayout form;

    public final MaterialButton togglePreview;

    public final MaterialButton send;

    public final MaterialButton done;

    public final LinearLayout sentPanel;

    public final TextView sentMark;

    private ActivityReportProblemBinding(
            CoordinatorLayout rootView,
            CoordinatorLayout root,
            MaterialToolbar toolbar,
            TextView status,
            TextView childStatus,
            TextInputEditText description,
            TextView preview,
            LinearLayout form,
            MaterialButton togglePreview,
            MaterialButton send,
            MaterialButton done,
            LinearLayout sentPanel,
            TextView sentMark) {
        this.rootView = rootView;
        this.root = root;
        this.toolbar = toolbar;
        this.status = status;
        this.childStatus = childStatus;
        this.description = description;
        this.preview = preview;
        this.form = form;
        this.togglePreview = togglePreview;
        this.send = send;
        this.done = done;
        this.sentPanel = sentPanel;
        this.sentMark = sentMark;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /** Inflates the layout without attaching it to a parent. */
    public static ActivityReportProblemBinding inflate(LayoutInflater inflater) {
        // Passes a null parent with attach false, so the inflater has no parent to resolve the
        // root's layout parameters against and the view is left detached.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout, optionally attaching it to a parent, and binds the
     * resulting view hierarchy.
     */
    public static ActivityReportProblemBinding inflate(
            LayoutInflater inflater,
            android.view.ViewGroup parent,
            boolean attachToParent) {
        // Always passes false, so the inflater never attaches and returns the inflated root, which
        // is what bind needs. The parent is still given so the root's layout parameters are
        // generated for it, and attaching is done below by hand.
        View root = inflater.inflate(R.layout.activity_report_problem, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true; a null parent here throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /** Binds an already-inflated view hierarchy to this binding. */
    public static ActivityReportProblemBinding bind(View rootView) {
        // Holds the id of the lookup in progress, so after a break it names exactly the view that
        // was not found.
        int id;
        // Each lookup breaks out of this labeled block on null, skipping the constructor and
        // falling through to the throw below. Lookups run in alphabetical id order, so if several
        // views are missing, the first in that order is the one reported; for example, childStatus
        // is named before toolbar.
        missingId: {
            id = R.id.childStatus;
            TextView childStatus = ViewBindings.findChildViewById(rootView, id);
            if (childStatus == null) {
                break missingId;
            }

            id = R.id.description;
            TextInputEditText description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.done;
            MaterialButton done = ViewBindings.findChildViewById(rootView, id);
            if (done == null) {
                break missingId;
            }

            id = R.id.form;
            LinearLayout form = ViewBindings.findChildViewById(rootView, id);
            if (form == null) {
                break missingId;
            }

            id = R.id.preview;
            TextView preview = ViewBindings.findChildViewById(rootView, id);
            if (preview == null) {
                break missingId;
            }

            // The root is the tree itself, not looked up by id. A root of another type fails this
            // cast with ClassCastException, but only after the five lookups above succeed.
            CoordinatorLayout root = (CoordinatorLayout) rootView;

            id = R.id.send;
            MaterialButton send = ViewBindings.findChildViewById(rootView, id);
            if (send == null) {
                break missingId;
            }

            id = R.id.sentMark;
            TextView sentMark = ViewBindings.findChildViewById(rootView, id);
            if (sentMark == null) {
                break missingId;
            }

            id = R.id.sentPanel;
            LinearLayout sentPanel = ViewBindings.findChildViewById(rootView, id);
            if (sentPanel == null) {
                break missingId;
            }

            id = R.id.status;
            TextView status = ViewBindings.findChildViewById(rootView, id);
            if (status == null) {
                break missingId;
            }

            id = R.id.togglePreview;
            MaterialButton togglePreview = ViewBindings.findChildViewById(rootView, id);
            if (togglePreview == null) {
                break missingId;
            }

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Arguments are positional and several share a type (status, childStatus, preview and
            // sentMark are all TextViews), so swapped arguments would still compile and bind the
            // wrong views.
            return new ActivityReportProblemBinding(
                    root,
                    root,
                    toolbar,
                    status,
                    childStatus,
                    description,
                    preview,
                    form,
                    togglePreview,
                    send,
                    done,
                    sentPanel,
                    sentMark);
        }
        // Turns the failing numeric id into its resource name for the exception message.
        String missingIdName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingIdName);
    }
}
