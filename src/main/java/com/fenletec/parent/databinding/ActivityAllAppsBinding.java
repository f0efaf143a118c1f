/*
 * Gives typed, final references to the views of the all-apps layout: an empty-state TextView, a
 * RecyclerView, a SwipeRefreshLayout, a toolbar and the top CoordinatorLayout. Both inflate
 * overloads build the view tree and pass it to bind. bind looks up each required child once and
 * throws on the first one it cannot find. getRoot then hands the top view to whatever hosts the
 * screen, and no field changes after the private constructor runs.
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
 * View binding for {@link R.layout#activity_all_apps}.
 */
public final class ActivityAllAppsBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind passes the same cast object here and into root, so the two always
     * match.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final TextView allAppsEmpty;

    @NonNull
    public final RecyclerView allAppsList;

    @NonNull
    public final SwipeRefreshLayout allAppsSwipe;

    @NonNull
    public final CoordinatorLayout root;

    @NonNull
    public final MaterialToolbar toolbar;

    private ActivityAllAppsBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView allAppsEmpty,
            @NonNull RecyclerView allAppsList, @NonNull SwipeRefreshLayout allAppsSwipe,
            @NonNull CoordinatorLayout root, @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.allAppsEmpty = allAppsEmpty;
        this.allAppsList = allAppsList;
        this.allAppsSwipe = allAppsSwipe;
        this.root = root;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAllAppsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A true attachToParent needs a non-null parent, since addView is called on it directly.
     */
    @NonNull
    public static ActivityAllAppsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with the parent but attachToRoot false lets the parent shape the layout
        // params, while attaching stays under this method's control.
        View root = inflater.inflate(R.layout.activity_all_apps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAllAppsBinding bind(@NonNull View rootView) {
        // After a failed lookup this still holds that id, so the error names the first missing
        // view in lookup order.
        int id;
        missingId: {
            id = R.id.allAppsEmpty;
            TextView allAppsEmpty = ViewBindings.findChildViewById(rootView, id);
            if (allAppsEmpty == null) {
                break missingId;
            }

            id = R.id.allAppsList;
            RecyclerView allAppsList = ViewBindings.findChildViewById(rootView, id);
            if (allAppsList == null) {
                break missingId;
            }

            id = R.id.allAppsSwipe;
            SwipeRefreshLayout allAppsSwipe = ViewBindings.findChildViewById(rootView, id);
            if (allAppsSwipe == null) {
                break missingId;
            }

            // The top view itself is cast, not searched for. A rootView of another type throws
            // ClassCastException here.
            CoordinatorLayout root = (CoordinatorLayout) rootView;

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            return new ActivityAllAppsBinding((CoordinatorLayout) rootView, allAppsEmpty, allAppsList, allAppsSwipe,
                    root, toolbar);
        }
        // Example: with allAppsList absent, id is still R.id.allAppsList, and the message ends in
        // that id's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
