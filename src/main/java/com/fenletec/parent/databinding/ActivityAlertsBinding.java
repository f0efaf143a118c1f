/*
 * Gives typed access to the `activity_alerts` layout: an empty-state text, a list and the
 * swipe-refresh container, under a toolbar. The `inflate` methods build the layout and pass it to
 * `bind`. `bind` finds each child by id, in the order empty text, list, swipe container, toolbar.
 * It throws a `NullPointerException` naming the first id it cannot find, and the root
 * `CoordinatorLayout` is shared by `getRoot()` and the `root` field.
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

@SuppressWarnings("unchecked")
public final class ActivityAlertsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Empty-state text; it is bound alongside the list, but nothing here decides which one is
   * visible.
   */
  @NonNull
  public final TextView alertsEmpty;

  @NonNull
  public final RecyclerView alertsList;

  /**
   * Swipe-refresh container, bound as its own field so callers can reach its refresh state
   * directly.
   */
  @NonNull
  public final SwipeRefreshLayout alertsSwipe;

  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityAlertsBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView alertsEmpty,
      @NonNull RecyclerView alertsList, @NonNull SwipeRefreshLayout alertsSwipe,
      @NonNull CoordinatorLayout root, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.alertsEmpty = alertsEmpty;
    this.alertsList = alertsList;
    this.alertsSwipe = alertsSwipe;
    this.root = root;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlertsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the view is detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlertsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaches by hand only when `attachToParent` is set, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_alerts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlertsBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it below.
    int id;
    missingId: {
      // The lookup order decides which absent view gets reported when several are missing.
      id = R.id.alertsEmpty;
      TextView alertsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (alertsEmpty == null) {
        break missingId;
      }

      id = R.id.alertsList;
      RecyclerView alertsList = ViewBindings.findChildViewById(rootView, id);
      if (alertsList == null) {
        break missingId;
      }

      id = R.id.alertsSwipe;
      SwipeRefreshLayout alertsSwipe = ViewBindings.findChildViewById(rootView, id);
      if (alertsSwipe == null) {
        break missingId;
      }

      // No lookup is needed for the root, but it must be a `CoordinatorLayout` or this cast
      // throws.
      CoordinatorLayout root = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all four lookups found their views.
      return new ActivityAlertsBinding((CoordinatorLayout) rootView, alertsEmpty, alertsList,
          alertsSwipe, root, toolbar);
    }
    // Maps the failed id to its resource name for a readable error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
