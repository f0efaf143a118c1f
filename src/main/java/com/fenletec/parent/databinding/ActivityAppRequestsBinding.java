/*
 * Gives typed, final references to the views of the app-requests layout: an empty-state TextView,
 * a RecyclerView, a SwipeRefreshLayout, a toolbar and the top CoordinatorLayout. Either inflate
 * overload creates the view tree and passes it to bind. bind resolves each required child once and
 * throws on the first one it cannot find. A returned binding is complete, and its fields never
 * change after the private constructor.
 */
package com.fenletec.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.fenletec.parent.R;

/**
 * View binding for {@link R.layout#activity_app_requests}.
 */
public final class ActivityAppRequestsBinding implements ViewBinding {
    /**
     * Backs getRoot. It is the same object stored in root, since bind casts one rootView for both.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final TextView appRequestsEmpty;

    @NonNull
    public final RecyclerView appRequestsList;

    @NonNull
    public final SwipeRefreshLayout appRequestsSwipe;

    @NonNull
    public final CoordinatorLayout root;

    @NonNull
    public final MaterialToolbar toolbar;

    private ActivityAppRequestsBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView appRequestsEmpty,
            @NonNull RecyclerView appRequestsList, @NonNull SwipeRefreshLayout appRequestsSwipe,
            @NonNull CoordinatorLayout root, @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.appRequestsEmpty = appRequestsEmpty;
        this.appRequestsList = appRequestsList;
        this.appRequestsSwipe = appRequestsSwipe;
        this.root = root;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAppRequestsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent set to true only works with a non-null parent, since addView is called on it
     * with no check.
     */
    @NonNull
    public static ActivityAppRequestsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout params, but attachToRoot is false, so the view is added below
        // only when the caller asks.
        View root = inflater.inflate(R.layout.activity_app_requests, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the optional addView. A failed lookup therefore throws with the view
        // already attached to parent.
        return bind(root);
    }

    @NonNull
    public static ActivityAppRequestsBinding bind(@NonNull View rootView) {
        // Keeps the id of the current lookup, so a break leaves the first missing id here for the
        // message.
        int id;
        missingId: {
            id = R.id.appRequestsEmpty;
            TextView appRequestsEmpty = ViewBindings.findChildViewById(rootView, id);
            if (appRequestsEmpty == null) {
                break missingId;
            }

            id = R.id.appRequestsList;
            RecyclerView appRequestsList = ViewBindings.findChildViewById(rootView, id);
            if (appRequestsList == null) {
                break missingId;
            }

            id = R.id.appRequestsSwipe;
            SwipeRefreshLayout appRequestsSwipe = ViewBindings.findChildViewById(rootView, id);
            if (appRequestsSwipe == null) {
                break missingId;
            }

            // The top view is cast, not looked up. It throws ClassCastException if rootView is not
            // a CoordinatorLayout, but only after the three lookups above succeed.
            CoordinatorLayout root = (CoordinatorLayout) rootView;

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The first argument and root are the same object, passed twice.
            return new ActivityAppRequestsBinding((CoordinatorLayout) rootView, appRequestsEmpty, appRequestsList,
                    appRequestsSwipe, root, toolbar);
        }
        // Example: if appRequestsSwipe is absent, id still equals R.id.appRequestsSwipe, and its
        // resource name completes the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
