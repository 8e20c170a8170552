/*
 * Holds one view's accessibility settings and turns them into Android accessibility state. apply
 * installs the object as the view's delegate, sets importance, focusability, content description,
 * live region and heading, and posts a subtree content change when the settings differ from the
 * previous object. The platform then calls onInitializeAccessibilityNodeInfo, which maps the role
 * code, state bit flags, value and action names onto the node. It also calls
 * performAccessibilityAction, which sends the actions back through mounter as events for this id.
 */
package com.melritec.nsh;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Arrays;
import java.util.Objects;

/** Accessibility metadata applied to native Android views. */
final class A11y extends View.AccessibilityDelegate {
  // Custom actions use ids starting here, offset by their index in actionNames.
  private static final int CUSTOM_ACTION_BASE = 0x3f000000;
  // Indexed by role code.
  private static final String[] CLASS_NAMES = {
    null, "android.widget.Button", "android.widget.Button", "android.widget.EditText",
    "android.widget.ImageView", "android.widget.ImageButton", "android.inputmethodservice.Keyboard$Key",
    "android.widget.TextView", "android.widget.SeekBar", "android.view.View", "android.view.View",
    "android.view.View", "android.widget.CheckBox", "android.widget.Spinner", "android.view.View",
    "android.view.View", "android.view.View", "android.widget.ProgressBar", "android.widget.RadioButton",
    "android.widget.RadioGroup", "android.view.View", "android.widget.SpinButton", "android.widget.Switch",
    "android.view.View", "android.widget.TabWidget", "android.view.View", "android.widget.Toolbar",
    "android.widget.AbsListView", "android.widget.GridView", "android.widget.GridView", "android.view.View",
    "android.view.View", "android.view.View", "android.view.View", "android.widget.ListView",
    "android.view.View", "android.view.View", "android.view.View", "android.view.View",
    "android.view.View", "android.view.View", "android.view.View", "android.view.View", "android.view.View"
  };
  /**
   * Indexed by the same role code as CLASS_NAMES; a null entry adds no role description extra.
   */
  private static final String[] ROLE_DESCRIPTIONS = {
    null, null, "link", null, null, null, null, null, null, null, "summary", "alert", null, null,
    "menu", "menu bar", "menu item", null, null, null, "scroll bar", null, null, "tab", "tab list",
    "timer", null, null, null, null, "row", "cell", "column header", "row group", null, "option",
    null, "region", "navigation", "tree", "tree item", "menu item", "menu item", "dialog", "alert dialog"
  };
  /**
   * Role codes with special handling: 8 advertises both scroll actions, and 9 marks the view as a
   * heading.
   */
  private static final int ROLE_ADJUSTABLE = 8;
  private static final int ROLE_HEADER = 9;
  /**
   * Indexed by the 3-bit field in state bits 11 to 13; index 0 adds nothing, and 7 falls outside
   * the array and is skipped.
   */
  private static final String[] CURRENT_DESCRIPTIONS = {
    null, "current", "current page", "current step", "current location", "current date", "current time"
  };

  /**
   * accessible is -1 when unset, 0 to exclude the view and 1 to force it in; liveRegion 1 is
   * polite, 2 is assertive and anything else is none.
   */
  final Mounter mounter; final int id; int role; int accessible = -1, liveRegion; boolean hidden, hasValue;
  /**
   * state is a bit set decoded in onInitializeAccessibilityNodeInfo.
   */
  String label, hint, testId; int state;
  /**
   * NaN marks an unset bound; range info is reported only when all three are set and valueText is
   * null.
   */
  String valueText; float min = Float.NaN, max = Float.NaN, now = Float.NaN;
  /**
   * Parallel arrays indexed together, so actionLabels must be at least as long as actionNames; a
   * null label falls back to the name.
   */
  String[] actionNames = new String[0], actionLabels = new String[0];
  public A11y(Mounter m, int i) { mounter = m; id = i; }
  /**
   * Notifies only when the view has a parent and accessibility is enabled, passing the view as
   * both child and source with a subtree change type.
   */
  public static void contentChanged(View v) { ViewParent p = v.getParent(); if (p != null) {
    AccessibilityManager m = (AccessibilityManager) v.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    if (m != null && m.isEnabled()) p.notifySubtreeAccessibilityStateChanged(v, v, AccessibilityEvent.CONTENT_CHANGE_TYPE_SUBTREE); } }
  private boolean has(String n) { for (String a : actionNames) if (a.equals(n)) return true; return false; }
  /**
   * These names map onto built-in Android actions; every other name becomes a custom action.
   */
  private static boolean isStandard(String n) { switch (n) { case "activate": case "increment": case "decrement": case "escape": case "expand": case "collapse": case "magicTap": case "longpress": return true; default: return false; } }
  /**
   * Sends the action name as an ACCESSIBILITY_ACTION event with zero numeric arguments.
   */
  private void report(String action) { mounter.event(id, Native.ACCESSIBILITY_ACTION, action, 0, 0, 0); }
  /**
   * Float.compare treats NaN as equal to NaN, so two objects with unset bounds compare as the
   * same, which == would not.
   */
  private boolean sameNodeInfo(A11y other) {
    return accessible == other.accessible && role == other.role && state == other.state && hidden == other.hidden
        && liveRegion == other.liveRegion && hasValue == other.hasValue && Objects.equals(label, other.label)
        && Objects.equals(hint, other.hint) && Objects.equals(testId, other.testId)
        && Objects.equals(valueText, other.valueText) && Float.compare(min, other.min) == 0
        && Float.compare(max, other.max) == 0 && Float.compare(now, other.now) == 0
        && Arrays.equals(actionNames, other.actionNames) && Arrays.equals(actionLabels, other.actionLabels);
  }
  /**
   * A null previous counts as a change, so the first apply always posts a content change.
   */
  public void apply(View v, A11y previous) {
    boolean changed = previous == null || !sameNodeInfo(previous);
    v.setAccessibilityDelegate(this);
    // Precedence: hidden wins, then accessible 0, then accessible 1 or a label; for example,
    // accessible -1 with a label set gives YES.
    if (hidden) v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    else if (accessible == 0) v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    else if (accessible == 1 || label != null) v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    else v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    // Only an explicit accessible 1 makes the view screen-reader focusable; this needs API 28 or
    // later.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) v.setScreenReaderFocusable(accessible == 1);
    v.setContentDescription(label);
    v.setAccessibilityLiveRegion(liveRegion == 2 ? View.ACCESSIBILITY_LIVE_REGION_ASSERTIVE
            : liveRegion == 1 ? View.ACCESSIBILITY_LIVE_REGION_POLITE : View.ACCESSIBILITY_LIVE_REGION_NONE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) v.setAccessibilityHeading(role == ROLE_HEADER);
    // Posting only on a real change keeps repeated applies with equal settings from raising
    // events.
    if (changed) contentChanged(v);
  }
  @Override public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
    super.onInitializeAccessibilityNodeInfo(host, info);
    // A role past the table's end leaves the class name set by super unchanged.
    String cls = role < CLASS_NAMES.length ? CLASS_NAMES[role] : null;
    if (cls != null) info.setClassName(cls);
    String roleDescription = role < ROLE_DESCRIPTIONS.length ? ROLE_DESCRIPTIONS[role] : null;
    // The role description goes into the node's extras under this key, only on API 30 or later.
    if (roleDescription != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
      info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", roleDescription);
    if (hint != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) info.setHintText(hint);
    if (testId != null) info.setViewIdResourceName(testId);
    // Bit 1 disables the node, bit 2 selects it and bit 0x4000 marks its content invalid.
    if ((state & 1) != 0) info.setEnabled(false);
    if ((state & 2) != 0) info.setSelected(true);
    if ((state & 0x4000) != 0) info.setContentInvalid(true);
    StringBuilder stateDescription = new StringBuilder();
    // Bit 8 makes the node checkable, bit 16 checks it and bit 32 adds "mixed".
    if ((state & 8) != 0) { info.setCheckable(true); info.setChecked((state & 16) != 0);
        if ((state & 32) != 0) stateDescription.append("mixed"); }
    // Bit 256 overrides the class name with ToggleButton; bit 512 checks it and bit 1024 adds
    // "mixed".
    if ((state & 256) != 0) { info.setClassName("android.widget.ToggleButton"); info.setCheckable(true); info.setChecked((state & 512) != 0);
        if ((state & 1024) != 0) { if (stateDescription.length() > 0) stateDescription.append(", "); stateDescription.append("mixed"); } }
    // Bit 64 makes the node expandable, and bit 128 chooses between "expanded" and "collapsed";
    // the opposite action is offered.
    if ((state & 64) != 0) { if (stateDescription.length() > 0) stateDescription.append(", ");
        stateDescription.append((state & 128) != 0 ? "expanded" : "collapsed");
        info.addAction((state & 128) != 0 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_COLLAPSE : AccessibilityNodeInfo.AccessibilityAction.ACTION_EXPAND); }
    // Example: state 0x1000 gives (4096 >> 11) & 7 = 2, so "current page" is appended.
    int current = (state >> 11) & 7;
    if (current != 0 && current < CURRENT_DESCRIPTIONS.length) { if (stateDescription.length() > 0) stateDescription.append(", ");
        stateDescription.append(CURRENT_DESCRIPTIONS[current]); }
    // valueText takes priority over range info when both are present.
    if (hasValue) { if (valueText != null) { if (stateDescription.length() > 0) stateDescription.append(", ");
        stateDescription.append(valueText); } else if (!Float.isNaN(now) && !Float.isNaN(min) && !Float.isNaN(max))
        info.setRangeInfo(AccessibilityNodeInfo.RangeInfo.obtain(AccessibilityNodeInfo.RangeInfo.RANGE_TYPE_FLOAT, min, max, now)); }
    if ((state & 0x4000) != 0) { if (stateDescription.length() > 0) stateDescription.append(", "); stateDescription.append("invalid data"); }
    // Parts are joined with ", "; for example, state 8 | 64 yields "collapsed". It is set only on
    // API 30 or later.
    if (stateDescription.length() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) info.setStateDescription(stateDescription);
    // The adjustable role advertises both scroll actions even with no named action, though
    // performAccessibilityAction handles them only when named.
    if (role == ROLE_ADJUSTABLE || has("increment")) info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
    if (role == ROLE_ADJUSTABLE || has("decrement")) info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
    if (has("activate") || mounter.wants(id, Native.PRESS)) { info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK); info.setClickable(true); }
    if (has("longpress") || mounter.wants(id, Native.LONG_PRESS)) { info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK); info.setLongClickable(true); }
    // Custom ids are CUSTOM_ACTION_BASE plus the index; for example, actionNames {"activate",
    // "delete"} give "delete" the id 0x3f000001.
    for (int i = 0; i < actionNames.length; ++i) if (!isStandard(actionNames[i])) {
      String lbl = actionLabels[i] != null ? actionLabels[i] : actionNames[i];
      info.addAction(new AccessibilityNodeInfo.AccessibilityAction(CUSTOM_ACTION_BASE + i, lbl));
    }
  }
  @Override public boolean performAccessibilityAction(View host, int action, Bundle args) {
    // Decodes a custom id back to its name by subtracting the base; only indexes inside
    // actionNames match.
    if (action >= CUSTOM_ACTION_BASE && action < CUSTOM_ACTION_BASE + actionNames.length) {
      report(actionNames[action - CUSTOM_ACTION_BASE]); return true; }
    // A named "activate" takes priority over the press event when both apply.
    if (action == AccessibilityNodeInfo.ACTION_CLICK && has("activate")) { report("activate"); return true; }
    if (action == AccessibilityNodeInfo.ACTION_CLICK && mounter.wants(id, Native.PRESS)) { mounter.event(id, Native.PRESS); return true; }
    if (action == AccessibilityNodeInfo.ACTION_LONG_CLICK) { if (has("longpress")) { report("longpress"); return true; } if (mounter.wants(id, Native.LONG_PRESS)) { mounter.event(id, Native.LONG_PRESS); return true; } }
    if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD && has("increment")) { report("increment"); return true; }
    if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD && has("decrement")) { report("decrement"); return true; }
    // Expand and collapse are reported only when the matching name is in actionNames.
    if ((action == AccessibilityNodeInfo.ACTION_EXPAND || action == AccessibilityNodeInfo.ACTION_COLLAPSE)
        && has(action == AccessibilityNodeInfo.ACTION_EXPAND ? "expand" : "collapse")) {
      report(action == AccessibilityNodeInfo.ACTION_EXPAND ? "expand" : "collapse"); return true;
    }
    // Unhandled actions go to the default delegate behavior.
    return super.performAccessibilityAction(host, action, args);
  }
}
