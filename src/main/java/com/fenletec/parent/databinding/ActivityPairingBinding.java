/*
 * Gives typed access to the views of the activity_pairing layout, whose top view is a ScrollView.
 * inflate creates the tree and passes it to bind. bind looks up each required child by id and
 * throws a NullPointerException naming the first one it cannot find. Otherwise bind passes all of
 * them to the private constructor, so every field of a returned binding is non-null.
 */
package com.fenletec.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fenletec.parent.R;

public final class ActivityPairingBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton createButton;

  /**
   * Typed as ImageView, so callers can set a bitmap or drawable directly. Nothing here fills it
   * in.
   */
  @NonNull
  public final ImageView qr;

  /**
   * The bound view itself after a cast, always the same object as rootView.
   */
  @NonNull
  public final ScrollView root;

  /**
   * The editable field lives inside serverUrlBox, yet both are looked up separately from the top
   * view. Callers read text from this one and set error or hint state on the box.
   */
  @NonNull
  public final TextInputEditText serverUrl;

  @NonNull
  public final TextInputLayout serverUrlBox;

  @NonNull
  public final TextView status;

  private ActivityPairingBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton createButton, @NonNull ImageView qr, @NonNull ScrollView root,
      @NonNull TextInputEditText serverUrl, @NonNull TextInputLayout serverUrlBox,
      @NonNull TextView status) {
    this.rootView = rootView;
    this.createButton = createButton;
    this.qr = qr;
    this.root = root;
    this.serverUrl = serverUrl;
    this.serverUrlBox = serverUrlBox;
    this.status = status;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPairingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params here. Attaching is controlled solely by attachToParent,
    // which needs parent to be non-null when true.
    View root = inflater.inflate(R.layout.activity_pairing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPairingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.createButton;
      MaterialButton createButton = ViewBindings.findChildViewById(rootView, id);
      if (createButton == null) {
        break missingId;
      }

      id = R.id.qr;
      ImageView qr = ViewBindings.findChildViewById(rootView, id);
      if (qr == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound view is not a ScrollView. This is checked only
      // after createButton and qr are found.
      ScrollView root = (ScrollView) rootView;

      id = R.id.serverUrl;
      TextInputEditText serverUrl = ViewBindings.findChildViewById(rootView, id);
      if (serverUrl == null) {
        break missingId;
      }

      id = R.id.serverUrlBox;
      TextInputLayout serverUrlBox = ViewBindings.findChildViewById(rootView, id);
      if (serverUrlBox == null) {
        break missingId;
      }

      id = R.id.status;
      // The same id name is used in activity_main, but this search covers only this tree, so it
      // finds this layout's view.
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      return new ActivityPairingBinding((ScrollView) rootView, createButton, qr, root, serverUrl,
          serverUrlBox, status);
    }
    // id still names the first view that was not found. getResourceName expands it to
    // package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
