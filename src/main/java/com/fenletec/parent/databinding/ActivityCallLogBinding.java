/*
 * Gives typed, final references to the views of the call-log layout: an empty-state TextView, a
 * RecyclerView, a SwipeRefreshLayout, a toolbar and the top CoordinatorLayout. Both inflate
 * overloads produce the view tree and pass it to bind. bind resolves every required child once and
 * throws when the first one is absent. getRoot hands the top view to its host, and nothing is
 * reassigned after the private constructor.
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
 * View binding for {@link R.layout#activity_call_log}.
 */
public final class ActivityCallLogBinding implements ViewBinding {
    /**
     * Backs getRoot. bind stores the same cast object here and in root.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final TextView callLogEmpty;

    @NonNull
    public final RecyclerView callLogList;

    @NonNull
    public final SwipeRefreshLayout callLogSwipe;

    @NonNull
    public final CoordinatorLayout root;

    @NonNull
    public final MaterialToolbar toolbar;

    private ActivityCallLogBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView callLogEmpty,
            @NonNull RecyclerView callLogList, @NonNull SwipeRefreshLayout callLogSwipe,
            @NonNull CoordinatorLayout root, @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.callLogEmpty = callLogEmpty;
        this.callLogList = callLogList;
        this.callLogSwipe = callLogSwipe;
        this.root = root;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCallLogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A true attachToParent needs a non-null parent, as addView is called on it directly.
     */
    @NonNull
    public static ActivityCallLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so that it can shape layout params. attachToRoot stays false,
        // so attaching happens in the step below.
        View root = inflater.inflate(R.layout.activity_call_log, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCallLogBinding bind(@NonNull View rootView) {
        // Holds the id being tried, so after a break it names the first missing view in lookup
        // order.
        int id;
        // A failed lookup breaks out here, skips the constructor and reaches the throw.
        missingId: {
            id = R.id.callLogEmpty;
            TextView callLogEmpty = ViewBindings.findChildViewById(rootView, id);
            if (callLogEmpty == null) {
                break missingId;
            }

            id = R.id.callLogList;
            RecyclerView callLogList = ViewBindings.findChildViewById(rootView, id);
            if (callLogList == null) {
                break missingId;
            }

            id = R.id.callLogSwipe;
            SwipeRefreshLayout callLogSwipe = ViewBindings.findChildViewById(rootView, id);
            if (callLogSwipe == null) {
                break missingId;
            }

            // The top view is cast rather than searched for. A rootView of another type throws
            // ClassCastException here.
            CoordinatorLayout root = (CoordinatorLayout) rootView;

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            return new ActivityCallLogBinding((CoordinatorLayout) rootView, callLogEmpty, callLogList, callLogSwipe,
                    root, toolbar);
        }
        // Example: with callLogList absent, id is still R.id.callLogList, and the message ends
        // with that id's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
