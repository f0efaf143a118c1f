/*
 * Wraps the item_roster layout, a LinearLayout with a name, a number and one action button, in
 * typed final fields. The inflate overloads inflate the layout and pass the root to bind. bind
 * looks up each child in turn and constructs the binding only when all three exist, so callers can
 * use every field without null checks. If a child id is absent, bind throws a NullPointerException
 * that names the missing id's resource.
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

import com.google.android.material.button.MaterialButton;
import com.fenletec.parent.R;

/** A roster entry: name, number, and an action button. */
public final class ItemRosterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton rosterAction;

  @NonNull
  public final TextView rosterName;

  @NonNull
  public final TextView rosterNumber;

  /**
   * Private; bind is the single caller and passes only views it has found.
   */
  private ItemRosterBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton rosterAction,
      @NonNull TextView rosterName, @NonNull TextView rosterNumber) {
    this.rootView = rootView;
    this.rosterAction = rosterAction;
    this.rosterName = rosterName;
    this.rosterNumber = rosterNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRosterBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's layout_ attributes are dropped; use the longer form when a
    // container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRosterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent yields fitting layout params without attaching, and addView then attaches
    // only on request; a null parent with attachToParent true fails there.
    View root = inflater.inflate(R.layout.item_roster, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRosterBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // First miss wins: if rosterAction is absent, the name and number are never looked up, and the
    // message names id/rosterAction.
    missingId: {
      id = R.id.rosterAction;
      MaterialButton rosterAction = ViewBindings.findChildViewById(rootView, id);
      if (rosterAction == null) {
        break missingId;
      }

      id = R.id.rosterName;
      TextView rosterName = ViewBindings.findChildViewById(rootView, id);
      if (rosterName == null) {
        break missingId;
      }

      id = R.id.rosterNumber;
      TextView rosterNumber = ViewBindings.findChildViewById(rootView, id);
      if (rosterNumber == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a different root type in the layout fails here with
      // ClassCastException.
      return new ItemRosterBinding((LinearLayout) rootView, rosterAction, rosterName, rosterNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
