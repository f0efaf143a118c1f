/*
 * Holds the three text views of the item_call_log layout as typed final fields, so callers skip
 * repeated lookups. Callers either use an inflate overload, which always ends in bind, or pass an
 * already inflated root straight to bind. bind is the only place an instance is built. It fails
 * fast on the first required view it cannot find, so a layout edit that drops or renames an id
 * shows up at the first bind, not later as a null field.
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

import com.fenletec.parent.R;

/** A call-log entry: direction, number and meta. */
public final class ItemCallLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView callDirection;

  @NonNull
  public final TextView callMeta;

  @NonNull
  public final TextView callNumber;

  /**
   * Private, so every instance comes through bind, which has already checked that each view is
   * non-null.
   */
  private ItemCallLogBinding(@NonNull LinearLayout rootView, @NonNull TextView callDirection,
      @NonNull TextView callMeta, @NonNull TextView callNumber) {
    this.rootView = rootView;
    this.callDirection = callDirection;
    this.callMeta = callMeta;
    this.callNumber = callNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCallLogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater ignores the root's layout_ attributes, so inside a list or
    // other container prefer the three-argument form.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCallLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout params suited to parent
    // without adding the view. When attachToParent is true the view is added here, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_call_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCallLogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Lookups run in this order, and the first null breaks out with id still naming it. If
    // callMeta is missing, callNumber is never searched and the message ends in id/callMeta.
    missingId: {
      id = R.id.callDirection;
      TextView callDirection = ViewBindings.findChildViewById(rootView, id);
      if (callDirection == null) {
        break missingId;
      }

      id = R.id.callMeta;
      TextView callMeta = ViewBindings.findChildViewById(rootView, id);
      if (callMeta == null) {
        break missingId;
      }

      id = R.id.callNumber;
      TextView callNumber = ViewBindings.findChildViewById(rootView, id);
      if (callNumber == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type throws ClassCastException here, after
      // all three lookups have succeeded.
      return new ItemCallLogBinding((LinearLayout) rootView, callDirection, callMeta, callNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
