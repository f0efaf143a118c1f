/*
 * Binds the web history screen's layout to a toolbar, a status text, a SwipeRefreshLayout, a
 * RecyclerView and an empty-state text, each kept as a final field. inflate produces the view tree
 * and passes it to bind, which casts the root to CoordinatorLayout and then looks up the five
 * child ids in alphabetical order. It constructs the binding only when all are present. Any
 * missing id makes bind throw a NullPointerException with that id's resource name instead of
 * returning a partial binding.
 */
package com.fenletec.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.fenletec.parent.R;

/**
 * ViewBinding for {@code activity_web_history.xml}.
 *
 * <p>The root to bind against is the top-level {@link CoordinatorLayout}.</p>
 */
public final class ActivityWebHistoryBinding implements ViewBinding {

    /**
     * Same object as root; returned by getRoot.
     */
    private final CoordinatorLayout rootView;

    public final CoordinatorLayout root;

    public final MaterialToolbar toolbar;

    public final TextView webHistoryStatus;

    public final SwipeRefreshLayout webHistorySwipe;

    public final RecyclerView webHistoryList;

    public final TextView webHistoryEmpty;

    private ActivityWebHistoryBinding(
            CoordinatorLayout rootView,
            CoordinatorLayout root,
            MaterialToolbar toolbar,
            TextView webHistoryStatus,
            SwipeRefreshLayout webHistorySwipe,
            RecyclerView webHistoryList,
            TextView webHistoryEmpty) {
        this.rootView = rootView;
        this.root = root;
        this.toolbar = toolbar;
        this.webHistoryStatus = webHistoryStatus;
        this.webHistorySwipe = webHistorySwipe;
        this.webHistoryList = webHistoryList;
        this.webHistoryEmpty = webHistoryEmpty;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivityWebHistoryBinding inflate(LayoutInflater inflater) {
        // Gives a detached tree with no parent to generate the root's layout parameters.
        return inflate(inflater, null, false);
    }

    public static ActivityWebHistoryBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Attachment is left to the code below, so the view passed to bind is always the inflated
        // root.
        View root = inflater.inflate(R.layout.activity_web_history, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityWebHistoryBinding bind(View rootView) {
        // Set before each lookup, so it still names the failing view when the block is left by
        // break.
        int id;
        missingId: {
            // This cast runs before any lookup, so a root of another type fails with
            // ClassCastException before any missing-view check.
            CoordinatorLayout root = (CoordinatorLayout) rootView;

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.webHistoryEmpty;
            TextView webHistoryEmpty = ViewBindings.findChildViewById(rootView, id);
            if (webHistoryEmpty == null) {
                break missingId;
            }

            id = R.id.webHistoryList;
            RecyclerView webHistoryList = ViewBindings.findChildViewById(rootView, id);
            if (webHistoryList == null) {
                break missingId;
            }

            id = R.id.webHistoryStatus;
            TextView webHistoryStatus = ViewBindings.findChildViewById(rootView, id);
            if (webHistoryStatus == null) {
                break missingId;
            }

            id = R.id.webHistorySwipe;
            SwipeRefreshLayout webHistorySwipe = ViewBindings.findChildViewById(rootView, id);
            if (webHistorySwipe == null) {
                break missingId;
            }

            // root fills both the rootView and root parameters; the remaining arguments follow the
            // constructor's order, not the lookup order above.
            return new ActivityWebHistoryBinding(
                    root,
                    root,
                    toolbar,
                    webHistoryStatus,
                    webHistorySwipe,
                    webHistoryList,
                    webHistoryEmpty);
        }
        // Only reached through a break, since the block's last statement returns.
        String missingIdName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingIdName);
    }
}
