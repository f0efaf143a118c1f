/*
 * Gives typed access to the views of the activity_main layout, which mixes lists, empty-state
 * texts, switches, sliders, cards and buttons under one CoordinatorLayout. inflate creates the
 * view tree and passes it to bind. bind looks up each required child by id in a fixed order, and
 * the first absent one ends the search with a NullPointerException that names it. Only when every
 * lookup succeeds does bind call the private constructor, which stores each view in a final field.
 * That way a caller holding a binding can use every field without null checks.
 */
package com.fenletec.parent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.fenletec.parent.R;

/**
 * The constructor is private, so every instance comes from bind and refers to one fully resolved
 * view tree.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Top of the inflated tree and the value of getRoot. It is the same object as the public root
   * field.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton addContactButton;

  @NonNull
  public final TextView blockedEmpty;

  /**
   * One of three RecyclerView fields. Each is bound only to its view here; adapters and layout
   * managers must be set on them elsewhere before they show rows.
   */
  @NonNull
  public final RecyclerView blockedList;

  @NonNull
  public final TextView contactsEmpty;

  @NonNull
  public final RecyclerView contactsList;

  /**
   * A plain id like empty is found only under this binding's own top view, so another layout's use
   * of the same id does not interfere.
   */
  @NonNull
  public final TextView empty;

  /**
   * Typed as MaterialSwitch, so callers can read and set the checked state directly. The layout
   * must declare exactly this class, or a subclass, for the id.
   */
  @NonNull
  public final MaterialSwitch gatingSwitch;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final MaterialButton pairButton;

  /**
   * Comes from casting the bound view itself, not from a search among its children, so it always
   * equals rootView.
   */
  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final TextView screeningHealthLine;

  @NonNull
  public final MaterialCardView sensitivityCard;

  @NonNull
  public final MaterialButton sensitivityExplain;

  @NonNull
  public final TextView sensitivityLevelLabel;

  /**
   * One of three Slider fields. Each is typed as the Material Slider, so callers get its value and
   * listener methods without a cast.
   */
  @NonNull
  public final Slider sensitivitySlider;

  @NonNull
  public final TextView sensitivitySummary;

  /**
   * The id status also appears in activity_pairing. The lookup is scoped to this tree, so each
   * binding gets its own view.
   */
  @NonNull
  public final TextView status;

  @NonNull
  public final TextView statusDetail;

  /**
   * Exposed as SwipeRefreshLayout, so callers can register a refresh listener and clear the
   * refreshing state without casting.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Like every field here, it is public and final: callers may change the view's state but cannot
   * swap the reference.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialButton unblockAllButton;

  @NonNull
  public final MaterialSwitch webBlockUnknownSwitch;

  /**
   * One of three MaterialCardView fields. They are bound the same way as the plain views, as
   * required children under the top view.
   */
  @NonNull
  public final MaterialCardView webFilterCard;

  @NonNull
  public final MaterialButton webFilterExplain;

  @NonNull
  public final TextView webFilterStatusLine;

  @NonNull
  public final MaterialSwitch webFilterSwitch;

  @NonNull
  public final TextView webLevelLabel;

  @NonNull
  public final Slider webLevelSlider;

  @NonNull
  public final TextView webLevelSummary;

  @NonNull
  public final MaterialCardView wordFilterCard;

  @NonNull
  public final MaterialButton wordFilterExplain;

  @NonNull
  public final TextView wordFilterLevelLabel;

  @NonNull
  public final Slider wordFilterSlider;

  @NonNull
  public final TextView wordFilterSummary;

  /**
   * Called only at the end of bind, with every argument already checked as non-null. Arguments are
   * stored in declaration order, and root and rootView receive the same object.
   */
  private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton addContactButton, @NonNull TextView blockedEmpty,
      @NonNull RecyclerView blockedList, @NonNull TextView contactsEmpty,
      @NonNull RecyclerView contactsList, @NonNull TextView empty,
      @NonNull MaterialSwitch gatingSwitch, @NonNull RecyclerView list,
      @NonNull MaterialButton pairButton, @NonNull CoordinatorLayout root,
      @NonNull TextView screeningHealthLine, @NonNull MaterialCardView sensitivityCard,
      @NonNull MaterialButton sensitivityExplain, @NonNull TextView sensitivityLevelLabel,
      @NonNull Slider sensitivitySlider, @NonNull TextView sensitivitySummary,
      @NonNull TextView status, @NonNull TextView statusDetail,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull MaterialToolbar toolbar,
      @NonNull MaterialButton unblockAllButton, @NonNull MaterialSwitch webBlockUnknownSwitch,
      @NonNull MaterialCardView webFilterCard, @NonNull MaterialButton webFilterExplain,
      @NonNull TextView webFilterStatusLine, @NonNull MaterialSwitch webFilterSwitch,
      @NonNull TextView webLevelLabel, @NonNull Slider webLevelSlider,
      @NonNull TextView webLevelSummary, @NonNull MaterialCardView wordFilterCard,
      @NonNull MaterialButton wordFilterExplain, @NonNull TextView wordFilterLevelLabel,
      @NonNull Slider wordFilterSlider, @NonNull TextView wordFilterSummary) {
    // The assignments are one-to-one with the parameters. Adding a view means adding a field, a
    // parameter, this assignment, a lookup in bind and an argument in bind's constructor call, all
    // kept in step.
    this.rootView = rootView;
    this.addContactButton = addContactButton;
    this.blockedEmpty = blockedEmpty;
    this.blockedList = blockedList;
    this.contactsEmpty = contactsEmpty;
    this.contactsList = contactsList;
    this.empty = empty;
    this.gatingSwitch = gatingSwitch;
    this.list = list;
    this.pairButton = pairButton;
    this.root = root;
    this.screeningHealthLine = screeningHealthLine;
    this.sensitivityCard = sensitivityCard;
    this.sensitivityExplain = sensitivityExplain;
    this.sensitivityLevelLabel = sensitivityLevelLabel;
    this.sensitivitySlider = sensitivitySlider;
    this.sensitivitySummary = sensitivitySummary;
    this.status = status;
    this.statusDetail = statusDetail;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.unblockAllButton = unblockAllButton;
    this.webBlockUnknownSwitch = webBlockUnknownSwitch;
    this.webFilterCard = webFilterCard;
    this.webFilterExplain = webFilterExplain;
    this.webFilterStatusLine = webFilterStatusLine;
    this.webFilterSwitch = webFilterSwitch;
    this.webLevelLabel = webLevelLabel;
    this.webLevelSlider = webLevelSlider;
    this.webLevelSummary = webLevelSummary;
    this.wordFilterCard = wordFilterCard;
    this.wordFilterExplain = wordFilterExplain;
    this.wordFilterLevelLabel = wordFilterLevelLabel;
    this.wordFilterSlider = wordFilterSlider;
    this.wordFilterSummary = wordFilterSummary;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the top view has no container layout params until it is
    // attached somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching. The parent only supplies layout params, and attaching is
    // decided by the flag below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true, otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view is reported even though the tree may already
    // sit inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each step first stores the id, then looks it up. That way id always names the view being
      // checked when a break happens.
      id = R.id.addContactButton;
      // findChildViewById searches the tree under rootView. Its generic result is cast on
      // assignment, so a view of the wrong class under this id throws ClassCastException rather
      // than reaching the missing-view message.
      MaterialButton addContactButton = ViewBindings.findChildViewById(rootView, id);
      if (addContactButton == null) {
        break missingId;
      }

      id = R.id.blockedEmpty;
      TextView blockedEmpty = ViewBindings.findChildViewById(rootView, id);
      if (blockedEmpty == null) {
        break missingId;
      }

      id = R.id.blockedList;
      RecyclerView blockedList = ViewBindings.findChildViewById(rootView, id);
      if (blockedList == null) {
        break missingId;
      }

      id = R.id.contactsEmpty;
      TextView contactsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (contactsEmpty == null) {
        break missingId;
      }

      id = R.id.contactsList;
      RecyclerView contactsList = ViewBindings.findChildViewById(rootView, id);
      if (contactsList == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.gatingSwitch;
      MaterialSwitch gatingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (gatingSwitch == null) {
        break missingId;
      }

      id = R.id.list;
      // A short id like list relies entirely on this tree-scoped search. The first descendant
      // carrying the id is returned.
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.pairButton;
      MaterialButton pairButton = ViewBindings.findChildViewById(rootView, id);
      if (pairButton == null) {
        break missingId;
      }

      // Cast placed between the alphabetical lookups. It throws ClassCastException only if the
      // views checked before it were found and the top view is not a CoordinatorLayout.
      CoordinatorLayout root = (CoordinatorLayout) rootView;

      id = R.id.screeningHealthLine;
      TextView screeningHealthLine = ViewBindings.findChildViewById(rootView, id);
      if (screeningHealthLine == null) {
        break missingId;
      }

      id = R.id.sensitivityCard;
      MaterialCardView sensitivityCard = ViewBindings.findChildViewById(rootView, id);
      if (sensitivityCard == null) {
        break missingId;
      }

      id = R.id.sensitivityExplain;
      MaterialButton sensitivityExplain = ViewBindings.findChildViewById(rootView, id);
      if (sensitivityExplain == null) {
        break missingId;
      }

      id = R.id.sensitivityLevelLabel;
      TextView sensitivityLevelLabel = ViewBindings.findChildViewById(rootView, id);
      if (sensitivityLevelLabel == null) {
        break missingId;
      }

      id = R.id.sensitivitySlider;
      Slider sensitivitySlider = ViewBindings.findChildViewById(rootView, id);
      if (sensitivitySlider == null) {
        break missingId;
      }

      id = R.id.sensitivitySummary;
      TextView sensitivitySummary = ViewBindings.findChildViewById(rootView, id);
      if (sensitivitySummary == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.statusDetail;
      TextView statusDetail = ViewBindings.findChildViewById(rootView, id);
      if (statusDetail == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      // Found by the same descendant search as the other views, so views nested inside it are
      // reachable as well.
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.unblockAllButton;
      MaterialButton unblockAllButton = ViewBindings.findChildViewById(rootView, id);
      if (unblockAllButton == null) {
        break missingId;
      }

      id = R.id.webBlockUnknownSwitch;
      MaterialSwitch webBlockUnknownSwitch = ViewBindings.findChildViewById(rootView, id);
      if (webBlockUnknownSwitch == null) {
        break missingId;
      }

      id = R.id.webFilterCard;
      MaterialCardView webFilterCard = ViewBindings.findChildViewById(rootView, id);
      if (webFilterCard == null) {
        break missingId;
      }

      id = R.id.webFilterExplain;
      MaterialButton webFilterExplain = ViewBindings.findChildViewById(rootView, id);
      if (webFilterExplain == null) {
        break missingId;
      }

      id = R.id.webFilterStatusLine;
      TextView webFilterStatusLine = ViewBindings.findChildViewById(rootView, id);
      if (webFilterStatusLine == null) {
        break missingId;
      }

      id = R.id.webFilterSwitch;
      MaterialSwitch webFilterSwitch = ViewBindings.findChildViewById(rootView, id);
      if (webFilterSwitch == null) {
        break missingId;
      }

      id = R.id.webLevelLabel;
      TextView webLevelLabel = ViewBindings.findChildViewById(rootView, id);
      if (webLevelLabel == null) {
        break missingId;
      }

      id = R.id.webLevelSlider;
      Slider webLevelSlider = ViewBindings.findChildViewById(rootView, id);
      if (webLevelSlider == null) {
        break missingId;
      }

      id = R.id.webLevelSummary;
      TextView webLevelSummary = ViewBindings.findChildViewById(rootView, id);
      if (webLevelSummary == null) {
        break missingId;
      }

      id = R.id.wordFilterCard;
      MaterialCardView wordFilterCard = ViewBindings.findChildViewById(rootView, id);
      if (wordFilterCard == null) {
        break missingId;
      }

      id = R.id.wordFilterExplain;
      MaterialButton wordFilterExplain = ViewBindings.findChildViewById(rootView, id);
      if (wordFilterExplain == null) {
        break missingId;
      }

      id = R.id.wordFilterLevelLabel;
      TextView wordFilterLevelLabel = ViewBindings.findChildViewById(rootView, id);
      if (wordFilterLevelLabel == null) {
        break missingId;
      }

      id = R.id.wordFilterSlider;
      Slider wordFilterSlider = ViewBindings.findChildViewById(rootView, id);
      if (wordFilterSlider == null) {
        break missingId;
      }

      id = R.id.wordFilterSummary;
      TextView wordFilterSummary = ViewBindings.findChildViewById(rootView, id);
      if (wordFilterSummary == null) {
        break missingId;
      }

      // Reached only if no break fired, which guarantees every local passed here is non-null. The
      // argument order must match the constructor's parameter order exactly.
      return new ActivityMainBinding((CoordinatorLayout) rootView, addContactButton, blockedEmpty,
          blockedList, contactsEmpty, contactsList, empty, gatingSwitch, list, pairButton, root,
          screeningHealthLine, sensitivityCard, sensitivityExplain, sensitivityLevelLabel,
          sensitivitySlider, sensitivitySummary, status, statusDetail, swipeRefresh, toolbar,
          unblockAllButton, webBlockUnknownSwitch, webFilterCard, webFilterExplain,
          webFilterStatusLine, webFilterSwitch, webLevelLabel, webLevelSlider, webLevelSummary,
          wordFilterCard, wordFilterExplain, wordFilterLevelLabel, wordFilterSlider,
          wordFilterSummary);
    }
    // Reached only through a break. id holds the first missing view's id, and getResourceName
    // gives its full package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null keeps bind's @NonNull result honest. Callers get the
    // missing id's name instead of a later, unexplained null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
