/*
 * Gives typed access to the view_setup_text layout: a status line, step text and an action button
 * inside a LinearLayout. Inflation through either overload ends in bind, which checks the three
 * children in order and builds the binding only when all exist. The private constructor is
 * reachable only from bind. A missing id raises a NullPointerException carrying that id's resource
 * name.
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

/** A setup step: status line, step text and an action button. */
public final class ViewSetupTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView statusLine;

  @NonNull
  public final MaterialButton stepAction;

  @NonNull
  public final TextView stepText;

  /**
   * Private; instances come only from bind, with every argument already checked non-null.
   */
  private ViewSetupTextBinding(@NonNull LinearLayout rootView, @NonNull TextView statusLine,
      @NonNull MaterialButton stepAction, @NonNull TextView stepText) {
    this.rootView = rootView;
    this.statusLine = statusLine;
    this.stepAction = stepAction;
    this.stepText = stepText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSetupTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent, which drops the root's layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSetupTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params, and addView attaches only on request; attachToParent true
    // with a null parent fails at that call.
    View root = inflater.inflate(R.layout.view_setup_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSetupTextBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Stops at the first missing child. If stepAction is absent, stepText is never searched and
    // the message names id/stepAction.
    missingId: {
      id = R.id.statusLine;
      TextView statusLine = ViewBindings.findChildViewById(rootView, id);
      if (statusLine == null) {
        break missingId;
      }

      id = R.id.stepAction;
      MaterialButton stepAction = ViewBindings.findChildViewById(rootView, id);
      if (stepAction == null) {
        break missingId;
      }

      id = R.id.stepText;
      TextView stepText = ViewBindings.findChildViewById(rootView, id);
      if (stepText == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout to satisfy this cast and the return type of
      // getRoot.
      return new ViewSetupTextBinding((LinearLayout) rootView, statusLine, stepAction, stepText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
