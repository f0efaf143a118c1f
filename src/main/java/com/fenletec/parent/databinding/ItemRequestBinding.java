/*
 * Gives typed access to the item_request layout: two buttons and two text views under a
 * LinearLayout root. Both inflate overloads inflate that layout and hand the root to bind, which
 * checks each child and builds the binding. Because bind is the only path to the private
 * constructor, any binding a caller holds has all four views set. A mismatch between layout and
 * ids surfaces as a NullPointerException at bind time, naming the id that was not found.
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

/** A request entry with approve/block actions. */
public final class ItemRequestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton reqApprove;

  @NonNull
  public final MaterialButton reqBlock;

  @NonNull
  public final TextView reqMeta;

  @NonNull
  public final TextView reqNumber;

  /**
   * Reached only from bind, so each argument has already passed a null check.
   */
  private ItemRequestBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton reqApprove,
      @NonNull MaterialButton reqBlock, @NonNull TextView reqMeta, @NonNull TextView reqNumber) {
    this.rootView = rootView;
    this.reqApprove = reqApprove;
    this.reqBlock = reqBlock;
    this.reqMeta = reqMeta;
    this.reqNumber = reqNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params until some container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is given only for layout params; the view is attached below, and only when asked,
    // which means parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.item_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRequestBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // The four lookups run in field order and stop at the first miss. For example, with reqBlock
    // absent, reqMeta and reqNumber are never searched.
    missingId: {
      id = R.id.reqApprove;
      MaterialButton reqApprove = ViewBindings.findChildViewById(rootView, id);
      if (reqApprove == null) {
        break missingId;
      }

      id = R.id.reqBlock;
      MaterialButton reqBlock = ViewBindings.findChildViewById(rootView, id);
      if (reqBlock == null) {
        break missingId;
      }

      id = R.id.reqMeta;
      TextView reqMeta = ViewBindings.findChildViewById(rootView, id);
      if (reqMeta == null) {
        break missingId;
      }

      id = R.id.reqNumber;
      TextView reqNumber = ViewBindings.findChildViewById(rootView, id);
      if (reqNumber == null) {
        break missingId;
      }

      // Casting the root to LinearLayout assumes the layout keeps that root type; otherwise a
      // ClassCastException is thrown here.
      return new ItemRequestBinding((LinearLayout) rootView, reqApprove, reqBlock, reqMeta,
          reqNumber);
    }
    // Turns the numeric id left by the failed lookup into its resource name, so the message reads
    // like "...id/reqBlock" instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
