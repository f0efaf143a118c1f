/*
 * Binds the item_fence layout, a card holding three text views and a switch, to typed final
 * fields. Inflation through either inflate overload funnels into bind, and bind alone calls the
 * private constructor. The card is kept private and reached through getRoot, while the children
 * are public for callers to fill in and listen on. A missing child id makes bind throw a
 * NullPointerException carrying that id's resource name, so the layout and this class must keep
 * the same four ids.
 */
package com.fenletec.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.fenletec.parent.R;

/** A fence entry: name, detail, offline tag, and its switch. */
public final class ItemFenceBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView fenceDetail;

  @NonNull
  public final TextView fenceName;

  @NonNull
  public final TextView fenceOffline;

  @NonNull
  public final MaterialSwitch fenceSwitch;

  /**
   * Only bind calls this, after confirming all four children exist, so no field is ever null.
   */
  private ItemFenceBinding(@NonNull MaterialCardView rootView, @NonNull TextView fenceDetail,
      @NonNull TextView fenceName, @NonNull TextView fenceOffline,
      @NonNull MaterialSwitch fenceSwitch) {
    this.rootView = rootView;
    this.fenceDetail = fenceDetail;
    this.fenceName = fenceName;
    this.fenceOffline = fenceOffline;
    this.fenceSwitch = fenceSwitch;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFenceBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the card's own layout_
    // attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attach stays false, and the explicit addView below
    // does the attaching. Passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_fence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFenceBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each id is searched below rootView in turn. The first absent one exits the block, leaving id
    // set so the throw below can name it, e.g. id/fenceOffline when only that view is gone.
    missingId: {
      id = R.id.fenceDetail;
      TextView fenceDetail = ViewBindings.findChildViewById(rootView, id);
      if (fenceDetail == null) {
        break missingId;
      }

      id = R.id.fenceName;
      TextView fenceName = ViewBindings.findChildViewById(rootView, id);
      if (fenceName == null) {
        break missingId;
      }

      id = R.id.fenceOffline;
      TextView fenceOffline = ViewBindings.findChildViewById(rootView, id);
      if (fenceOffline == null) {
        break missingId;
      }

      id = R.id.fenceSwitch;
      // The lookup is generic, so a view at this id that is not a MaterialSwitch fails with
      // ClassCastException on assignment rather than returning null.
      MaterialSwitch fenceSwitch = ViewBindings.findChildViewById(rootView, id);
      if (fenceSwitch == null) {
        break missingId;
      }

      // The cast needs the layout root to be a MaterialCardView, matching what getRoot declares.
      return new ItemFenceBinding((MaterialCardView) rootView, fenceDetail, fenceName, fenceOffline,
          fenceSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
