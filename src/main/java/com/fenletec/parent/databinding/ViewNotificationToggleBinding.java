/*
 * Wraps the view_notification_toggle layout, a LinearLayout with a title, a description, a blocked
 * label and a switch, as typed final fields. Both inflate overloads inflate that layout and pass
 * its root to bind. bind is the only code that reaches the private constructor. It verifies each
 * of the four children in a fixed order and throws a NullPointerException naming the first absent
 * id. A caller therefore never holds a binding with a null field.
 */
package com.fenletec.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.fenletec.parent.R;

/** A per-category notification switch with title, description and blocked label. */
public final class ViewNotificationToggleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView categoryBlocked;

  @NonNull
  public final TextView categoryDescription;

  @NonNull
  public final MaterialSwitch categorySwitch;

  @NonNull
  public final TextView categoryTitle;

  /**
   * Called only by bind, once all four children have been found.
   */
  private ViewNotificationToggleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView categoryBlocked, @NonNull TextView categoryDescription,
      @NonNull MaterialSwitch categorySwitch, @NonNull TextView categoryTitle) {
    this.rootView = rootView;
    this.categoryBlocked = categoryBlocked;
    this.categoryDescription = categoryDescription;
    this.categorySwitch = categorySwitch;
    this.categoryTitle = categoryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNotificationToggleBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNotificationToggleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent while not attaching yields layout params suited to that container. The
    // explicit addView then attaches only when asked, and needs parent non-null.
    View root = inflater.inflate(R.layout.view_notification_toggle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNotificationToggleBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each step sets id before searching, so whichever lookup fails first leaves its own id behind
    // for the message.
    missingId: {
      id = R.id.categoryBlocked;
      TextView categoryBlocked = ViewBindings.findChildViewById(rootView, id);
      if (categoryBlocked == null) {
        break missingId;
      }

      id = R.id.categoryDescription;
      TextView categoryDescription = ViewBindings.findChildViewById(rootView, id);
      if (categoryDescription == null) {
        break missingId;
      }

      // The generic lookup returns the found view as a MaterialSwitch, so a view of another type
      // at this id raises ClassCastException.
      id = R.id.categorySwitch;
      MaterialSwitch categorySwitch = ViewBindings.findChildViewById(rootView, id);
      if (categorySwitch == null) {
        break missingId;
      }

      id = R.id.categoryTitle;
      TextView categoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitle == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout, or the cast throws.
      return new ViewNotificationToggleBinding((LinearLayout) rootView, categoryBlocked,
          categoryDescription, categorySwitch, categoryTitle);
    }
    // A missing categoryTitle, for example, gives a message ending in id/categoryTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
