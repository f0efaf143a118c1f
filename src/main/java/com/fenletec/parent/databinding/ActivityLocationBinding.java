/*
 * Gives typed access to the views of the activity_location layout, so callers reach each one
 * without their own id lookups. Both inflate overloads inflate the layout and pass its top view to
 * bind. bind finds every required child by id, stops at the first one that is absent, and hands
 * all of them to the private constructor. Every field is final and set once there, so a binding
 * describes exactly one inflated view tree, and inflating again produces a separate binding with
 * new views.
 */
package com.fenletec.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.fenletec.parent.R;

/**
 * Only bind can create an instance, because the constructor is private.
 */
public final class ActivityLocationBinding implements ViewBinding {
  /**
   * Top view of the inflated tree, returned by getRoot. The public root field holds this same
   * object.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton addFenceButton;

  @NonNull
  public final TextView fencesEmpty;

  @NonNull
  public final RecyclerView fencesList;

  @NonNull
  public final MaterialButton locateButton;

  @NonNull
  public final TextView locationStatus;

  /**
   * Typed as FrameLayout, the exact class the layout must declare for this id, so callers can add
   * children to it without a cast.
   */
  @NonNull
  public final FrameLayout mapSlot;

  @NonNull
  public final MaterialButton mapStyleButton;

  @NonNull
  public final LinearLayout moveBar;

  @NonNull
  public final MaterialButton moveCancel;

  @NonNull
  public final MaterialButton moveConfirm;

  @NonNull
  public final TextView moveLabel;

  /**
   * Set from a cast of the bound view itself rather than from a child lookup, so it is always
   * identical to rootView.
   */
  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Reached only after every lookup in bind has succeeded, so none of these fields is ever null.
   */
  private ActivityLocationBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton addFenceButton, @NonNull TextView fencesEmpty,
      @NonNull RecyclerView fencesList, @NonNull MaterialButton locateButton,
      @NonNull TextView locationStatus, @NonNull FrameLayout mapSlot,
      @NonNull MaterialButton mapStyleButton, @NonNull LinearLayout moveBar,
      @NonNull MaterialButton moveCancel, @NonNull MaterialButton moveConfirm,
      @NonNull TextView moveLabel, @NonNull CoordinatorLayout root, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.addFenceButton = addFenceButton;
    this.fencesEmpty = fencesEmpty;
    this.fencesList = fencesList;
    this.locateButton = locateButton;
    this.locationStatus = locationStatus;
    this.mapSlot = mapSlot;
    this.mapStyleButton = mapStyleButton;
    this.moveBar = moveBar;
    this.moveCancel = moveCancel;
    this.moveConfirm = moveConfirm;
    this.moveLabel = moveLabel;
    this.root = root;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the top view gets no layout params from a container and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build layout params for the top view. Attaching is
    // always done separately below, so bind receives the same top view whichever way it is called.
    View root = inflater.inflate(R.layout.activity_location, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLocationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in field-name order, so when several views are missing, the one reported is
      // the first in this order.
      id = R.id.addFenceButton;
      // findChildViewById is generic. If a view carries this id but is not a MaterialButton, the
      // assignment throws ClassCastException instead of taking the missing-view path.
      MaterialButton addFenceButton = ViewBindings.findChildViewById(rootView, id);
      if (addFenceButton == null) {
        break missingId;
      }

      id = R.id.fencesEmpty;
      TextView fencesEmpty = ViewBindings.findChildViewById(rootView, id);
      if (fencesEmpty == null) {
        break missingId;
      }

      id = R.id.fencesList;
      RecyclerView fencesList = ViewBindings.findChildViewById(rootView, id);
      if (fencesList == null) {
        break missingId;
      }

      id = R.id.locateButton;
      MaterialButton locateButton = ViewBindings.findChildViewById(rootView, id);
      if (locateButton == null) {
        break missingId;
      }

      id = R.id.locationStatus;
      TextView locationStatus = ViewBindings.findChildViewById(rootView, id);
      if (locationStatus == null) {
        break missingId;
      }

      id = R.id.mapSlot;
      FrameLayout mapSlot = ViewBindings.findChildViewById(rootView, id);
      if (mapSlot == null) {
        break missingId;
      }

      id = R.id.mapStyleButton;
      MaterialButton mapStyleButton = ViewBindings.findChildViewById(rootView, id);
      if (mapStyleButton == null) {
        break missingId;
      }

      id = R.id.moveBar;
      LinearLayout moveBar = ViewBindings.findChildViewById(rootView, id);
      if (moveBar == null) {
        break missingId;
      }

      id = R.id.moveCancel;
      MaterialButton moveCancel = ViewBindings.findChildViewById(rootView, id);
      if (moveCancel == null) {
        break missingId;
      }

      id = R.id.moveConfirm;
      MaterialButton moveConfirm = ViewBindings.findChildViewById(rootView, id);
      if (moveConfirm == null) {
        break missingId;
      }

      id = R.id.moveLabel;
      TextView moveLabel = ViewBindings.findChildViewById(rootView, id);
      if (moveLabel == null) {
        break missingId;
      }

      // Throws ClassCastException if bind gets a top view that is not a CoordinatorLayout. This
      // only happens once every lookup above has passed.
      CoordinatorLayout root = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityLocationBinding((CoordinatorLayout) rootView, addFenceButton, fencesEmpty,
          fencesList, locateButton, locationStatus, mapSlot, mapStyleButton, moveBar, moveCancel,
          moveConfirm, moveLabel, root, toolbar);
    }
    // id still holds the last id assigned before the break. getResourceName turns it into a full
    // name of the form package:id/entry, so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning null, keeps the @NonNull promise on bind's result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
