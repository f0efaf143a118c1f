/*
 * Gives typed access to every view of the `activity_advanced` layout: buttons, switches, detail
 * texts, the maintenance row and the removed-children card with its list. The `inflate` methods
 * build the layout and pass it to `bind`. `bind` finds each required child by id in a fixed order
 * and builds the binding only if all of them are present. Otherwise it stops at the first absent
 * view and throws a `NullPointerException` carrying that view's resource name. The root
 * `CoordinatorLayout` is returned by `getRoot()` and also held in the `root` field as the same
 * object.
 */
package com.fenletec.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.fenletec.parent.R;

@SuppressWarnings("unchecked")
public final class ActivityAdvancedBinding implements ViewBinding {
  /**
   * Top view of the inflated layout; `getRoot` returns it and the `root` field refers to the same
   * object.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView appLockDetail;

  @NonNull
  public final MaterialSwitch appLockSwitch;

  @NonNull
  public final MaterialButton checkChildUpdateButton;

  @NonNull
  public final TextView childAppDetail;

  @NonNull
  public final TextView connectionDetail;

  @NonNull
  public final MaterialButton deviceNameButton;

  @NonNull
  public final MaterialButton installChildUpdateButton;

  @NonNull
  public final MaterialButton maintenanceButton;

  @NonNull
  public final MaterialButton maintenanceCancelButton;

  @NonNull
  public final LinearLayout maintenanceRow;

  @NonNull
  public final MaterialButton manageParentsButton;

  @NonNull
  public final TextView parentsDetail;

  @NonNull
  public final MaterialButton releaseChildButton;

  @NonNull
  public final TextView releaseDetail;

  @NonNull
  public final MaterialButton removeChildButton;

  @NonNull
  public final MaterialCardView removedChildrenCard;

  /**
   * Container for the removed-children entries; only the container itself is bound here, not what
   * it holds.
   */
  @NonNull
  public final LinearLayout removedChildrenList;

  @NonNull
  public final MaterialButton repairButton;

  @NonNull
  public final MaterialButton resetChildPinButton;

  /**
   * The same object as `rootView`, exposed as a public field because the layout's root carries the
   * id `root`.
   */
  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final MaterialButton setupButton;

  @NonNull
  public final MaterialButton themeButton;

  @NonNull
  public final TextView themeDetail;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialButton updateButton;

  @NonNull
  public final MaterialSwitch usbDebugSwitch;

  @NonNull
  public final TextView versionDetail;

  /**
   * Private so that instances come only from `bind`, after every view has been found.
   */
  private ActivityAdvancedBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView appLockDetail, @NonNull MaterialSwitch appLockSwitch,
      @NonNull MaterialButton checkChildUpdateButton, @NonNull TextView childAppDetail,
      @NonNull TextView connectionDetail, @NonNull MaterialButton deviceNameButton,
      @NonNull MaterialButton installChildUpdateButton, @NonNull MaterialButton maintenanceButton,
      @NonNull MaterialButton maintenanceCancelButton, @NonNull LinearLayout maintenanceRow,
      @NonNull MaterialButton manageParentsButton, @NonNull TextView parentsDetail,
      @NonNull MaterialButton releaseChildButton, @NonNull TextView releaseDetail,
      @NonNull MaterialButton removeChildButton, @NonNull MaterialCardView removedChildrenCard,
      @NonNull LinearLayout removedChildrenList, @NonNull MaterialButton repairButton,
      @NonNull MaterialButton resetChildPinButton, @NonNull CoordinatorLayout root,
      @NonNull MaterialButton setupButton, @NonNull MaterialButton themeButton,
      @NonNull TextView themeDetail, @NonNull MaterialToolbar toolbar,
      @NonNull MaterialButton updateButton, @NonNull MaterialSwitch usbDebugSwitch,
      @NonNull TextView versionDetail) {
    this.rootView = rootView;
    this.appLockDetail = appLockDetail;
    this.appLockSwitch = appLockSwitch;
    this.checkChildUpdateButton = checkChildUpdateButton;
    this.childAppDetail = childAppDetail;
    this.connectionDetail = connectionDetail;
    this.deviceNameButton = deviceNameButton;
    this.installChildUpdateButton = installChildUpdateButton;
    this.maintenanceButton = maintenanceButton;
    this.maintenanceCancelButton = maintenanceCancelButton;
    this.maintenanceRow = maintenanceRow;
    this.manageParentsButton = manageParentsButton;
    this.parentsDetail = parentsDetail;
    this.releaseChildButton = releaseChildButton;
    this.releaseDetail = releaseDetail;
    this.removeChildButton = removeChildButton;
    this.removedChildrenCard = removedChildrenCard;
    this.removedChildrenList = removedChildrenList;
    this.repairButton = repairButton;
    this.resetChildPinButton = resetChildPinButton;
    this.root = root;
    this.setupButton = setupButton;
    this.themeButton = themeButton;
    this.themeDetail = themeDetail;
    this.toolbar = toolbar;
    this.updateButton = updateButton;
    this.usbDebugSwitch = usbDebugSwitch;
    this.versionDetail = versionDetail;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdvancedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the layout gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdvancedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with `false` and attaches manually when `attachToParent` is set. That path needs a
    // non-null parent, since `addView` is called on it.
    View root = inflater.inflate(R.layout.activity_advanced, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Any lookup failure in `bind` surfaces here, after inflation has already happened.
    return bind(root);
  }

  @NonNull
  public static ActivityAdvancedBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it below.
    int id;
    missingId: {
      // The lookups run in this order, so when several views are absent, the error names the first
      // one checked.
      id = R.id.appLockDetail;
      TextView appLockDetail = ViewBindings.findChildViewById(rootView, id);
      if (appLockDetail == null) {
        break missingId;
      }

      // Each lookup stores its id in `id` first, so a failed check leaves the right id for the
      // error message.
      id = R.id.appLockSwitch;
      MaterialSwitch appLockSwitch = ViewBindings.findChildViewById(rootView, id);
      if (appLockSwitch == null) {
        break missingId;
      }

      id = R.id.checkChildUpdateButton;
      MaterialButton checkChildUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (checkChildUpdateButton == null) {
        break missingId;
      }

      id = R.id.childAppDetail;
      TextView childAppDetail = ViewBindings.findChildViewById(rootView, id);
      if (childAppDetail == null) {
        break missingId;
      }

      id = R.id.connectionDetail;
      TextView connectionDetail = ViewBindings.findChildViewById(rootView, id);
      if (connectionDetail == null) {
        break missingId;
      }

      id = R.id.deviceNameButton;
      MaterialButton deviceNameButton = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameButton == null) {
        break missingId;
      }

      id = R.id.installChildUpdateButton;
      MaterialButton installChildUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (installChildUpdateButton == null) {
        break missingId;
      }

      id = R.id.maintenanceButton;
      MaterialButton maintenanceButton = ViewBindings.findChildViewById(rootView, id);
      if (maintenanceButton == null) {
        break missingId;
      }

      id = R.id.maintenanceCancelButton;
      MaterialButton maintenanceCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (maintenanceCancelButton == null) {
        break missingId;
      }

      // This row is looked up as a `LinearLayout`; if the layout gives that id a different view
      // type, the lookup does not return null and the failure is not reported as a missing view.
      id = R.id.maintenanceRow;
      LinearLayout maintenanceRow = ViewBindings.findChildViewById(rootView, id);
      if (maintenanceRow == null) {
        break missingId;
      }

      id = R.id.manageParentsButton;
      MaterialButton manageParentsButton = ViewBindings.findChildViewById(rootView, id);
      if (manageParentsButton == null) {
        break missingId;
      }

      id = R.id.parentsDetail;
      TextView parentsDetail = ViewBindings.findChildViewById(rootView, id);
      if (parentsDetail == null) {
        break missingId;
      }

      id = R.id.releaseChildButton;
      MaterialButton releaseChildButton = ViewBindings.findChildViewById(rootView, id);
      if (releaseChildButton == null) {
        break missingId;
      }

      id = R.id.releaseDetail;
      TextView releaseDetail = ViewBindings.findChildViewById(rootView, id);
      if (releaseDetail == null) {
        break missingId;
      }

      id = R.id.removeChildButton;
      MaterialButton removeChildButton = ViewBindings.findChildViewById(rootView, id);
      if (removeChildButton == null) {
        break missingId;
      }

      // The card and the list inside it are looked up separately. Both must exist even when the
      // card shows no entries.
      id = R.id.removedChildrenCard;
      MaterialCardView removedChildrenCard = ViewBindings.findChildViewById(rootView, id);
      if (removedChildrenCard == null) {
        break missingId;
      }

      id = R.id.removedChildrenList;
      LinearLayout removedChildrenList = ViewBindings.findChildViewById(rootView, id);
      if (removedChildrenList == null) {
        break missingId;
      }

      id = R.id.repairButton;
      MaterialButton repairButton = ViewBindings.findChildViewById(rootView, id);
      if (repairButton == null) {
        break missingId;
      }

      id = R.id.resetChildPinButton;
      MaterialButton resetChildPinButton = ViewBindings.findChildViewById(rootView, id);
      if (resetChildPinButton == null) {
        break missingId;
      }

      // Needs no lookup, because the root is the view passed in; it must be a `CoordinatorLayout`,
      // or this cast throws.
      CoordinatorLayout root = (CoordinatorLayout) rootView;

      id = R.id.setupButton;
      MaterialButton setupButton = ViewBindings.findChildViewById(rootView, id);
      if (setupButton == null) {
        break missingId;
      }

      id = R.id.themeButton;
      MaterialButton themeButton = ViewBindings.findChildViewById(rootView, id);
      if (themeButton == null) {
        break missingId;
      }

      id = R.id.themeDetail;
      TextView themeDetail = ViewBindings.findChildViewById(rootView, id);
      if (themeDetail == null) {
        break missingId;
      }

      // Looked up like any other child; the toolbar is not special-cased even though every screen
      // binding here has one.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.updateButton;
      MaterialButton updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      id = R.id.usbDebugSwitch;
      MaterialSwitch usbDebugSwitch = ViewBindings.findChildViewById(rootView, id);
      if (usbDebugSwitch == null) {
        break missingId;
      }

      // Last required view; once it is found, every field of the binding has a non-null value.
      id = R.id.versionDetail;
      TextView versionDetail = ViewBindings.findChildViewById(rootView, id);
      if (versionDetail == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded, which is why each field can be declared
      // `@NonNull`.
      return new ActivityAdvancedBinding((CoordinatorLayout) rootView, appLockDetail, appLockSwitch,
          checkChildUpdateButton, childAppDetail, connectionDetail, deviceNameButton,
          installChildUpdateButton, maintenanceButton, maintenanceCancelButton, maintenanceRow,
          manageParentsButton, parentsDetail, releaseChildButton, releaseDetail, removeChildButton,
          removedChildrenCard, removedChildrenList, repairButton, resetChildPinButton, root,
          setupButton, themeButton, themeDetail, toolbar, updateButton, usbDebugSwitch,
          versionDetail);
    }
    // Turns the numeric id left by the failed check into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is thrown directly, not returned as null, so a layout missing any of these
    // views fails at bind time rather than on first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
