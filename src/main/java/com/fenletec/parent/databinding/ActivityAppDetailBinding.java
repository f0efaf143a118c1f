/*
 * Holds typed, final references to the views of the app-detail layout: an ImageView and texts, a
 * MaterialButtonToggleGroup with three buttons, Chips and ChipGroups, MaterialSwitches beside time
 * texts and LinearLayout containers, two more buttons and a toolbar. The inflate overloads build
 * the tree and pass it to bind. bind walks a fixed list of ids in the order written, stops at the
 * first one absent and reports it by resource name. Only a fully resolved tree reaches the private
 * constructor, so every field of a returned binding is non-null and is never reassigned.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.fenletec.parent.R;

/**
 * View binding for {@link R.layout#activity_app_detail}.
 */
public final class ActivityAppDetailBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind passes the same cast object here and into root, so the two never
     * differ.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final ImageView appIcon;

    @NonNull
    public final TextView appName;

    @NonNull
    public final TextView appPackage;

    @NonNull
    public final TextView appState;

    @NonNull
    public final MaterialButton availAllowed;

    @NonNull
    public final MaterialButton availBlocked;

    @NonNull
    public final MaterialButton availPaused;

    /**
     * Resolved by its own id, apart from availAllowed, availBlocked and availPaused. bind does not
     * check that those buttons sit inside this group.
     */
    @NonNull
    public final MaterialButtonToggleGroup availabilityGroup;

    @NonNull
    public final TextView availabilityHelp;

    @NonNull
    public final Chip extra15;

    @NonNull
    public final Chip extra30;

    @NonNull
    public final Chip extra60;

    /**
     * Like pauseChips, this is found separately from the Chip fields named with it. bind confirms
     * that each view is present and of the right type, not how they are nested.
     */
    @NonNull
    public final ChipGroup extraChips;

    @NonNull
    public final LinearLayout extraTimeBlock;

    @NonNull
    public final TextView extraTimeReason;

    @NonNull
    public final TextView extraTimeUntil;

    @NonNull
    public final TextView limitNote;

    /**
     * One of three MaterialSwitch fields. The binding attaches no listeners to these or to any
     * other view; it only holds the references.
     */
    @NonNull
    public final MaterialSwitch limitSwitch;

    @NonNull
    public final TextView limitValue;

    @NonNull
    public final Chip pause15;

    @NonNull
    public final Chip pause1h;

    @NonNull
    public final Chip pause3h;

    @NonNull
    public final ChipGroup pauseChips;

    @NonNull
    public final Chip pauseCustom;

    @NonNull
    public final TextView pauseForLabel;

    @NonNull
    public final Chip pauseTomorrow;

    @NonNull
    public final TextView pauseUntilLine;

    @NonNull
    public final CoordinatorLayout root;

    @NonNull
    public final MaterialButton storeButton;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final MaterialButton uninstallButton;

    @NonNull
    public final TextView weekdayEnd;

    @NonNull
    public final TextView weekdayStart;

    @NonNull
    public final MaterialSwitch weekdaySwitch;

    /**
     * Typed as LinearLayout, as are weekendTimes and extraTimeBlock. If the layout gives one of
     * these ids to a different ViewGroup class, bind fails with ClassCastException instead of the
     * missing-id message.
     */
    @NonNull
    public final LinearLayout weekdayTimes;

    @NonNull
    public final TextView weekendEnd;

    @NonNull
    public final TextView weekendStart;

    @NonNull
    public final MaterialSwitch weekendSwitch;

    @NonNull
    public final LinearLayout weekendTimes;

    /**
     * Parameters follow the field declaration order. Many share a type, so swapping two TextView
     * or Chip arguments still compiles but binds the wrong view to a field.
     */
    private ActivityAppDetailBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView appIcon,
            @NonNull TextView appName, @NonNull TextView appPackage, @NonNull TextView appState,
            @NonNull MaterialButton availAllowed, @NonNull MaterialButton availBlocked,
            @NonNull MaterialButton availPaused, @NonNull MaterialButtonToggleGroup availabilityGroup,
            @NonNull TextView availabilityHelp, @NonNull Chip extra15, @NonNull Chip extra30, @NonNull Chip extra60,
            @NonNull ChipGroup extraChips, @NonNull LinearLayout extraTimeBlock, @NonNull TextView extraTimeReason,
            @NonNull TextView extraTimeUntil, @NonNull TextView limitNote, @NonNull MaterialSwitch limitSwitch,
            @NonNull TextView limitValue, @NonNull Chip pause15, @NonNull Chip pause1h, @NonNull Chip pause3h,
            @NonNull ChipGroup pauseChips, @NonNull Chip pauseCustom, @NonNull TextView pauseForLabel,
            @NonNull Chip pauseTomorrow, @NonNull TextView pauseUntilLine, @NonNull CoordinatorLayout root,
            @NonNull MaterialButton storeButton, @NonNull MaterialToolbar toolbar, @NonNull MaterialButton uninstallButton,
            @NonNull TextView weekdayEnd, @NonNull TextView weekdayStart, @NonNull MaterialSwitch weekdaySwitch,
            @NonNull LinearLayout weekdayTimes, @NonNull TextView weekendEnd, @NonNull TextView weekendStart,
            @NonNull MaterialSwitch weekendSwitch, @NonNull LinearLayout weekendTimes) {
        this.rootView = rootView;
        this.appIcon = appIcon;
        this.appName = appName;
        this.appPackage = appPackage;
        this.appState = appState;
        this.availAllowed = availAllowed;
        this.availBlocked = availBlocked;
        this.availPaused = availPaused;
        this.availabilityGroup = availabilityGroup;
        this.availabilityHelp = availabilityHelp;
        this.extra15 = extra15;
        this.extra30 = extra30;
        this.extra60 = extra60;
        this.extraChips = extraChips;
        this.extraTimeBlock = extraTimeBlock;
        this.extraTimeReason = extraTimeReason;
        this.extraTimeUntil = extraTimeUntil;
        this.limitNote = limitNote;
        this.limitSwitch = limitSwitch;
        this.limitValue = limitValue;
        this.pause15 = pause15;
        this.pause1h = pause1h;
        this.pause3h = pause3h;
        this.pauseChips = pauseChips;
        this.pauseCustom = pauseCustom;
        this.pauseForLabel = pauseForLabel;
        this.pauseTomorrow = pauseTomorrow;
        this.pauseUntilLine = pauseUntilLine;
        this.root = root;
        this.storeButton = storeButton;
        this.toolbar = toolbar;
        this.uninstallButton = uninstallButton;
        this.weekdayEnd = weekdayEnd;
        this.weekdayStart = weekdayStart;
        this.weekdaySwitch = weekdaySwitch;
        this.weekdayTimes = weekdayTimes;
        this.weekendEnd = weekendEnd;
        this.weekendStart = weekendStart;
        this.weekendSwitch = weekendSwitch;
        this.weekendTimes = weekendTimes;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, nothing is attached here, and the caller must place getRoot() itself.
     */
    @NonNull
    public static ActivityAppDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing true for attachToParent requires a non-null parent, because addView is called on it
     * without a check.
     */
    @NonNull
    public static ActivityAppDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is given only so that it can shape the root's layout params. attachToRoot
        // stays false, so adding the view happens in one place, below.
        View root = inflater.inflate(R.layout.activity_app_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView. A missing view therefore throws after the root has already
        // been added to parent.
        return bind(root);
    }

    /**
     * rootView must be the CoordinatorLayout at the top of this layout, with every listed id
     * somewhere beneath it.
     */
    @NonNull
    public static ActivityAppDetailBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so when a lookup fails it still holds that lookup's id for
        // the message below.
        int id;
        // Any break leaves this block early, skips the constructor call and falls through to the
        // throw.
        missingId: {
            id = R.id.appIcon;
            // findChildViewById is generic, so this assignment checks the type. A view with this
            // id but another class throws ClassCastException here.
            ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
            if (appIcon == null) {
                break missingId;
            }

            id = R.id.appName;
            TextView appName = ViewBindings.findChildViewById(rootView, id);
            if (appName == null) {
                break missingId;
            }

            id = R.id.appPackage;
            TextView appPackage = ViewBindings.findChildViewById(rootView, id);
            if (appPackage == null) {
                break missingId;
            }

            id = R.id.appState;
            TextView appState = ViewBindings.findChildViewById(rootView, id);
            if (appState == null) {
                break missingId;
            }

            id = R.id.availAllowed;
            MaterialButton availAllowed = ViewBindings.findChildViewById(rootView, id);
            if (availAllowed == null) {
                break missingId;
            }

            id = R.id.availBlocked;
            MaterialButton availBlocked = ViewBindings.findChildViewById(rootView, id);
            if (availBlocked == null) {
                break missingId;
            }

            id = R.id.availPaused;
            MaterialButton availPaused = ViewBindings.findChildViewById(rootView, id);
            if (availPaused == null) {
                break missingId;
            }

            id = R.id.availabilityGroup;
            MaterialButtonToggleGroup availabilityGroup = ViewBindings.findChildViewById(rootView, id);
            if (availabilityGroup == null) {
                break missingId;
            }

            id = R.id.availabilityHelp;
            TextView availabilityHelp = ViewBindings.findChildViewById(rootView, id);
            if (availabilityHelp == null) {
                break missingId;
            }

            // extra15, extra30 and extra60 are each required on their own. Losing any one fails
            // the whole bind, even when extraChips is found.
            id = R.id.extra15;
            Chip extra15 = ViewBindings.findChildViewById(rootView, id);
            if (extra15 == null) {
                break missingId;
            }

            id = R.id.extra30;
            Chip extra30 = ViewBindings.findChildViewById(rootView, id);
            if (extra30 == null) {
                break missingId;
            }

            id = R.id.extra60;
            Chip extra60 = ViewBindings.findChildViewById(rootView, id);
            if (extra60 == null) {
                break missingId;
            }

            id = R.id.extraChips;
            ChipGroup extraChips = ViewBindings.findChildViewById(rootView, id);
            if (extraChips == null) {
                break missingId;
            }

            id = R.id.extraTimeBlock;
            LinearLayout extraTimeBlock = ViewBindings.findChildViewById(rootView, id);
            if (extraTimeBlock == null) {
                break missingId;
            }

            id = R.id.extraTimeReason;
            TextView extraTimeReason = ViewBindings.findChildViewById(rootView, id);
            if (extraTimeReason == null) {
                break missingId;
            }

            id = R.id.extraTimeUntil;
            TextView extraTimeUntil = ViewBindings.findChildViewById(rootView, id);
            if (extraTimeUntil == null) {
                break missingId;
            }

            id = R.id.limitNote;
            TextView limitNote = ViewBindings.findChildViewById(rootView, id);
            if (limitNote == null) {
                break missingId;
            }

            id = R.id.limitSwitch;
            MaterialSwitch limitSwitch = ViewBindings.findChildViewById(rootView, id);
            if (limitSwitch == null) {
                break missingId;
            }

            id = R.id.limitValue;
            TextView limitValue = ViewBindings.findChildViewById(rootView, id);
            if (limitValue == null) {
                break missingId;
            }

            // The four pause Chips are checked before pauseChips. If a Chip and the group are both
            // absent, the error names the Chip.
            id = R.id.pause15;
            Chip pause15 = ViewBindings.findChildViewById(rootView, id);
            if (pause15 == null) {
                break missingId;
            }

            id = R.id.pause1h;
            Chip pause1h = ViewBindings.findChildViewById(rootView, id);
            if (pause1h == null) {
                break missingId;
            }

            id = R.id.pause3h;
            Chip pause3h = ViewBindings.findChildViewById(rootView, id);
            if (pause3h == null) {
                break missingId;
            }

            id = R.id.pauseChips;
            ChipGroup pauseChips = ViewBindings.findChildViewById(rootView, id);
            if (pauseChips == null) {
                break missingId;
            }

            id = R.id.pauseCustom;
            Chip pauseCustom = ViewBindings.findChildViewById(rootView, id);
            if (pauseCustom == null) {
                break missingId;
            }

            id = R.id.pauseForLabel;
            TextView pauseForLabel = ViewBindings.findChildViewById(rootView, id);
            if (pauseForLabel == null) {
                break missingId;
            }

            id = R.id.pauseTomorrow;
            Chip pauseTomorrow = ViewBindings.findChildViewById(rootView, id);
            if (pauseTomorrow == null) {
                break missingId;
            }

            id = R.id.pauseUntilLine;
            TextView pauseUntilLine = ViewBindings.findChildViewById(rootView, id);
            if (pauseUntilLine == null) {
                break missingId;
            }

            // The top view is cast rather than searched for. The cast sits among the lookups, so
            // it only runs, and can only throw ClassCastException, once every earlier id has been
            // found.
            CoordinatorLayout root = (CoordinatorLayout) rootView;

            // The remaining lookups still search under rootView; the cast above does not change
            // where they look.
            id = R.id.storeButton;
            MaterialButton storeButton = ViewBindings.findChildViewById(rootView, id);
            if (storeButton == null) {
                break missingId;
            }

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.uninstallButton;
            MaterialButton uninstallButton = ViewBindings.findChildViewById(rootView, id);
            if (uninstallButton == null) {
                break missingId;
            }

            id = R.id.weekdayEnd;
            TextView weekdayEnd = ViewBindings.findChildViewById(rootView, id);
            if (weekdayEnd == null) {
                break missingId;
            }

            id = R.id.weekdayStart;
            TextView weekdayStart = ViewBindings.findChildViewById(rootView, id);
            if (weekdayStart == null) {
                break missingId;
            }

            id = R.id.weekdaySwitch;
            MaterialSwitch weekdaySwitch = ViewBindings.findChildViewById(rootView, id);
            if (weekdaySwitch == null) {
                break missingId;
            }

            id = R.id.weekdayTimes;
            LinearLayout weekdayTimes = ViewBindings.findChildViewById(rootView, id);
            if (weekdayTimes == null) {
                break missingId;
            }

            id = R.id.weekendEnd;
            TextView weekendEnd = ViewBindings.findChildViewById(rootView, id);
            if (weekendEnd == null) {
                break missingId;
            }

            id = R.id.weekendStart;
            TextView weekendStart = ViewBindings.findChildViewById(rootView, id);
            if (weekendStart == null) {
                break missingId;
            }

            id = R.id.weekendSwitch;
            MaterialSwitch weekendSwitch = ViewBindings.findChildViewById(rootView, id);
            if (weekendSwitch == null) {
                break missingId;
            }

            id = R.id.weekendTimes;
            LinearLayout weekendTimes = ViewBindings.findChildViewById(rootView, id);
            if (weekendTimes == null) {
                break missingId;
            }

            // Arguments must stay in the constructor's order. The cast rootView and root are the
            // same object, passed twice.
            return new ActivityAppDetailBinding((CoordinatorLayout) rootView, appIcon, appName, appPackage, appState,
                    availAllowed, availBlocked, availPaused, availabilityGroup, availabilityHelp, extra15, extra30,
                    extra60, extraChips, extraTimeBlock, extraTimeReason, extraTimeUntil, limitNote, limitSwitch,
                    limitValue, pause15, pause1h, pause3h, pauseChips, pauseCustom, pauseForLabel, pauseTomorrow,
                    pauseUntilLine, root, storeButton, toolbar, uninstallButton, weekdayEnd, weekdayStart,
                    weekdaySwitch, weekdayTimes, weekendEnd, weekendStart, weekendSwitch, weekendTimes);
        }
        // Example: if only weekendTimes, the last lookup, is absent, id equals R.id.weekendTimes
        // and its resource name is reported. If appName is absent too, only appName is named,
        // because the search stops at the first failure.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces as NullPointerException, not as a layout or resource error, so
        // callers that want to catch it must catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
