/*
 * Binds the view_consent layout to typed fields. The layout holds a radio group with three choice
 * buttons, a confirmation checkbox, a details toggle button and three text views, all under a
 * LinearLayout. The inflate overloads inflate the layout and pass the root to bind. bind locates
 * all nine children in a fixed order before calling the private constructor, so every public field
 * is set. If any id is absent, bind stops at the first one and throws a NullPointerException
 * naming it. The group and its buttons are exposed separately, so callers can read the selection
 * from the group or work on a single choice directly.
 */
package com.fenletec.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.fenletec.parent.R;

/** The consent card: choices plus a confirmation checkbox. */
public final class ViewConsentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton choiceDecline;

  @NonNull
  public final RadioButton choiceNumbers;

  @NonNull
  public final RadioButton choiceText;

  @NonNull
  public final TextView consentAgreedAt;

  /**
   * The group is held apart from its buttons. Callers read or clear the selection here, while
   * choiceDecline, choiceNumbers and choiceText address single options.
   */
  @NonNull
  public final RadioGroup consentChoices;

  @NonNull
  public final MaterialCheckBox consentConfirm;

  @NonNull
  public final TextView consentDetails;

  @NonNull
  public final MaterialButton consentDetailsToggle;

  @NonNull
  public final TextView consentLegal;

  /**
   * Private, so only bind, after its nine null checks, creates instances.
   */
  private ViewConsentBinding(@NonNull LinearLayout rootView, @NonNull RadioButton choiceDecline,
      @NonNull RadioButton choiceNumbers, @NonNull RadioButton choiceText,
      @NonNull TextView consentAgreedAt, @NonNull RadioGroup consentChoices,
      @NonNull MaterialCheckBox consentConfirm, @NonNull TextView consentDetails,
      @NonNull MaterialButton consentDetailsToggle, @NonNull TextView consentLegal) {
    this.rootView = rootView;
    this.choiceDecline = choiceDecline;
    this.choiceNumbers = choiceNumbers;
    this.choiceText = choiceText;
    this.consentAgreedAt = consentAgreedAt;
    this.consentChoices = consentChoices;
    this.consentConfirm = consentConfirm;
    this.consentDetails = consentDetails;
    this.consentDetailsToggle = consentDetailsToggle;
    this.consentLegal = consentLegal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewConsentBinding inflate(@NonNull LayoutInflater inflater) {
    // Skips the parent, so the card's own layout_ attributes are not applied to its root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only shapes layout params here; the view is added below when attachToParent is true,
    // which requires parent to be non-null.
    View root = inflater.inflate(R.layout.view_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewConsentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Lookups follow field order, not nesting, so the buttons are searched before the group that
    // contains them. Any one missing ends the block with id naming it.
    missingId: {
      id = R.id.choiceDecline;
      RadioButton choiceDecline = ViewBindings.findChildViewById(rootView, id);
      if (choiceDecline == null) {
        break missingId;
      }

      id = R.id.choiceNumbers;
      RadioButton choiceNumbers = ViewBindings.findChildViewById(rootView, id);
      if (choiceNumbers == null) {
        break missingId;
      }

      id = R.id.choiceText;
      RadioButton choiceText = ViewBindings.findChildViewById(rootView, id);
      if (choiceText == null) {
        break missingId;
      }

      id = R.id.consentAgreedAt;
      TextView consentAgreedAt = ViewBindings.findChildViewById(rootView, id);
      if (consentAgreedAt == null) {
        break missingId;
      }

      // Found by id anywhere below the root, like the other children, so the group being searched
      // after its buttons changes nothing.
      id = R.id.consentChoices;
      RadioGroup consentChoices = ViewBindings.findChildViewById(rootView, id);
      if (consentChoices == null) {
        break missingId;
      }

      id = R.id.consentConfirm;
      MaterialCheckBox consentConfirm = ViewBindings.findChildViewById(rootView, id);
      if (consentConfirm == null) {
        break missingId;
      }

      id = R.id.consentDetails;
      TextView consentDetails = ViewBindings.findChildViewById(rootView, id);
      if (consentDetails == null) {
        break missingId;
      }

      id = R.id.consentDetailsToggle;
      MaterialButton consentDetailsToggle = ViewBindings.findChildViewById(rootView, id);
      if (consentDetailsToggle == null) {
        break missingId;
      }

      id = R.id.consentLegal;
      TextView consentLegal = ViewBindings.findChildViewById(rootView, id);
      if (consentLegal == null) {
        break missingId;
      }

      // The cast fixes the root as a LinearLayout; a different top-level view in the layout throws
      // ClassCastException here.
      return new ViewConsentBinding((LinearLayout) rootView, choiceDecline, choiceNumbers,
          choiceText, consentAgreedAt, consentChoices, consentConfirm, consentDetails,
          consentDetailsToggle, consentLegal);
    }
    // Builds the error text from the last id tried, which is always the one that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
