/*
 * Holds the eight child views of the item_web_history layout: three text views and four image
 * marks under a LinearLayout root, as typed final fields. Every path to an instance runs inflate
 * into bind, and bind is the only caller of the private constructor. bind checks the children one
 * by one in a fixed order and builds the binding only when all eight are present. Otherwise it
 * throws a NullPointerException naming the first absent id. Each mark has its own id, so the
 * layout must keep both allow marks and both block marks, not just one of each.
 */
package com.fenletec.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenletec.parent.R;

/** A web-history entry: site, meta, a Blocked label and allow/block marks. */
public final class ItemWebHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView webAllChildren;

  @NonNull
  public final ImageView webAllowMark;

  @NonNull
  public final ImageView webAllowMark2;

  @NonNull
  public final ImageView webBlockMark;

  @NonNull
  public final ImageView webBlockMark2;

  @NonNull
  public final TextView webBlocked;

  @NonNull
  public final TextView webMeta;

  @NonNull
  public final TextView webSite;

  /**
   * Only bind calls this, with eight views it has already verified to be non-null.
   */
  private ItemWebHistoryBinding(@NonNull LinearLayout rootView, @NonNull TextView webAllChildren,
      @NonNull ImageView webAllowMark, @NonNull ImageView webAllowMark2,
      @NonNull ImageView webBlockMark, @NonNull ImageView webBlockMark2,
      @NonNull TextView webBlocked, @NonNull TextView webMeta, @NonNull TextView webSite) {
    this.rootView = rootView;
    this.webAllChildren = webAllChildren;
    this.webAllowMark = webAllowMark;
    this.webAllowMark2 = webAllowMark2;
    this.webBlockMark = webBlockMark;
    this.webBlockMark2 = webBlockMark2;
    this.webBlocked = webBlocked;
    this.webMeta = webMeta;
    this.webSite = webSite;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWebHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are ignored until it is added to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWebHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only to shape layout params, and attaching happens below when requested. That
    // step needs a non-null parent.
    View root = inflater.inflate(R.layout.item_web_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWebHistoryBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Eight sequential lookups each record their id before searching. If the fourth, webBlockMark,
    // is absent, the last four are skipped and the exception names id/webBlockMark.
    missingId: {
      id = R.id.webAllChildren;
      TextView webAllChildren = ViewBindings.findChildViewById(rootView, id);
      if (webAllChildren == null) {
        break missingId;
      }

      id = R.id.webAllowMark;
      ImageView webAllowMark = ViewBindings.findChildViewById(rootView, id);
      if (webAllowMark == null) {
        break missingId;
      }

      // This is a separate id from webAllowMark, and both are required; either one missing stops
      // bind.
      id = R.id.webAllowMark2;
      ImageView webAllowMark2 = ViewBindings.findChildViewById(rootView, id);
      if (webAllowMark2 == null) {
        break missingId;
      }

      id = R.id.webBlockMark;
      ImageView webBlockMark = ViewBindings.findChildViewById(rootView, id);
      if (webBlockMark == null) {
        break missingId;
      }

      id = R.id.webBlockMark2;
      ImageView webBlockMark2 = ViewBindings.findChildViewById(rootView, id);
      if (webBlockMark2 == null) {
        break missingId;
      }

      id = R.id.webBlocked;
      TextView webBlocked = ViewBindings.findChildViewById(rootView, id);
      if (webBlocked == null) {
        break missingId;
      }

      id = R.id.webMeta;
      TextView webMeta = ViewBindings.findChildViewById(rootView, id);
      if (webMeta == null) {
        break missingId;
      }

      id = R.id.webSite;
      TextView webSite = ViewBindings.findChildViewById(rootView, id);
      if (webSite == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so the layout's top view must stay that type, or
      // ClassCastException is thrown.
      return new ItemWebHistoryBinding((LinearLayout) rootView, webAllChildren, webAllowMark,
          webAllowMark2, webBlockMark, webBlockMark2, webBlocked, webMeta, webSite);
    }
    // Resolves the id of the failed lookup to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
