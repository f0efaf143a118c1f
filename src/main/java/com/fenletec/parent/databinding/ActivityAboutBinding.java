/*
 * Gives typed access to the views of the `activity_about` layout. The `inflate` methods build the
 * layout and hand it to `bind`. `bind` looks up each required child by id and throws a
 * `NullPointerException` naming the first id it cannot find. The root `CoordinatorLayout` is
 * exposed both through `getRoot()` and through the `root` field, which hold the same object.
 */
package com.fenletec.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.fenletec.parent.R;

@SuppressWarnings("unchecked")
public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView appDetails;

  @NonNull
  public final TextView noticeText;

  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityAboutBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView appDetails,
      @NonNull TextView noticeText, @NonNull CoordinatorLayout root,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appDetails = appDetails;
    this.noticeText = noticeText;
    this.root = root;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the new view has no parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with `false` and attaches by hand only when asked. A caller that passes `true` must
    // also pass a non-null parent, or `addView` fails.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it below.
    int id;
    missingId: {
      id = R.id.appDetails;
      TextView appDetails = ViewBindings.findChildViewById(rootView, id);
      if (appDetails == null) {
        break missingId;
      }

      id = R.id.noticeText;
      TextView noticeText = ViewBindings.findChildViewById(rootView, id);
      if (noticeText == null) {
        break missingId;
      }

      // The root view must itself be a `CoordinatorLayout`; any other type makes this cast throw.
      CoordinatorLayout root = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityAboutBinding((CoordinatorLayout) rootView, appDetails, noticeText, root,
          toolbar);
    }
    // Resolves the failed id to its resource name, so the message shows which view was absent
    // instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
