/*
 * Binds a section header row whose root is a LinearLayout holding a title, a count and a chevron,
 * all TextViews. inflate builds the row and passes it to bind, which finds the three ids and
 * constructs the binding only when all exist; otherwise it throws a NullPointerException naming
 * the missing id.
 */
package com.fenletec.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenletec.parent.R;

/**
 * ViewBinding for {@code item_app_section.xml}, with the three views
 * {@code sectionTitle}, {@code sectionCount}, and {@code sectionChevron}.
 */
public final class ItemAppSectionBinding implements ViewBinding {

    /**
     * The row itself; returned by getRoot and cast from the inflated root in bind.
     */
    private final LinearLayout rootView;

    public final TextView sectionTitle;

    public final TextView sectionCount;

    public final TextView sectionChevron;

    private ItemAppSectionBinding(
            LinearLayout rootView,
            TextView sectionTitle,
            TextView sectionCount,
            TextView sectionChevron) {
        this.rootView = rootView;
        this.sectionTitle = sectionTitle;
        this.sectionCount = sectionCount;
        this.sectionChevron = sectionChevron;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemAppSectionBinding inflate(LayoutInflater inflater) {
        // Detached inflation with no parent to generate the row's layout parameters.
        return inflate(inflater, null, false);
    }

    public static ItemAppSectionBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Attach false keeps the returned view the row, which bind casts to LinearLayout.
        View root = inflater.inflate(R.layout.item_app_section, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemAppSectionBinding bind(View rootView) {
        int id;
        // Lookups go chevron, count, title; the first one missing is the one named in the
        // exception.
        missingId: {
            id = R.id.sectionChevron;
            TextView sectionChevron = ViewBindings.findChildViewById(rootView, id);
            if (sectionChevron == null) {
                break missingId;
            }

            id = R.id.sectionCount;
            TextView sectionCount = ViewBindings.findChildViewById(rootView, id);
            if (sectionCount == null) {
                break missingId;
            }

            id = R.id.sectionTitle;
            TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
            if (sectionTitle == null) {
                break missingId;
            }

            // All three views are TextViews, so the argument order must match the constructor's
            // title, count, chevron order. bind finds them in a different order, and a swap would
            // compile but bind the wrong views.
            return new ItemAppSectionBinding(
                    (LinearLayout) rootView,
                    sectionTitle,
                    sectionCount,
                    sectionChevron);
        }
        // id still holds the failing lookup's id here, because each lookup sets it before running.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
