/*
 * Wraps a platform accessibility action together with an id, an optional command and an optional
 * argument class. A table of standard actions is built once when the class loads, and a few of
 * those instances are kept in static fields for callers. Newer platform actions are wrapped
 * directly when the running SDK provides them; otherwise an action is created from the matching
 * resource id. Equality and hashing follow the wrapped platform action alone, while the printed
 * name comes from the stored id.
 */
package unnamed;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityActionCompat {

    /**
     * Action to scroll the node content forward.
     */
    public static final AccessibilityActionCompat ACTION_SCROLL_FORWARD;

    /**
     * Action to scroll the node content backward.
     */
    public static final AccessibilityActionCompat ACTION_SCROLL_BACKWARD;

    /**
     * Action to expand an expandable node.
     */
    public static final AccessibilityActionCompat ACTION_EXPAND;

    /**
     * Action to collapse an expandable node.
     */
    public static final AccessibilityActionCompat ACTION_COLLAPSE;

    /**
     * Action to dismiss a dismissable node.
     */
    public static final AccessibilityActionCompat ACTION_DISMISS;

    /**
     * Action to scroll the node content up.
     */
    public static final AccessibilityActionCompat ACTION_SCROLL_UP;

    /**
     * Action to scroll the node content down.
     */
    public static final AccessibilityActionCompat ACTION_SCROLL_DOWN;

    /**
     * Id supplied at construction. toString looks up names by this value, while getId reads the
     * wrapped action.
     */
    public final int id;
    /**
     * Optional handler attached to the action; every instance created in this class leaves it
     * null.
     */
    public final ActionCommand command;
    /**
     * Platform action, typed as Object. The constructor always fills it, either with the action
     * passed in or with a new one built from id and label.
     */
    public final Object action;
    /**
     * Class describing the arguments the action expects, or null when it takes none.
     */
    public final Class argumentClass;

    static {
        // Every standard action is created; only some are kept in fields.
        new AccessibilityActionCompat(1);
        // These ids are powers of two from 1 up to 2097152. Each is created without a platform
        // action, so the constructor builds one with a null label.
        new AccessibilityActionCompat(2);
        new AccessibilityActionCompat(4);
        new AccessibilityActionCompat(8);
        new AccessibilityActionCompat(16);
        new AccessibilityActionCompat(32);
        new AccessibilityActionCompat(64);
        new AccessibilityActionCompat(128);
        // Actions that take arguments carry the class describing those arguments.
        new AccessibilityActionCompat(256, MoveAtGranularityFilter.class);
        new AccessibilityActionCompat(512, MoveAtGranularityFilter.class);
        new AccessibilityActionCompat(1024, MoveHtmlElementFilter.class);
        new AccessibilityActionCompat(2048, MoveHtmlElementFilter.class);
        ACTION_SCROLL_FORWARD = new AccessibilityActionCompat(4096);
        ACTION_SCROLL_BACKWARD = new AccessibilityActionCompat(8192);
        new AccessibilityActionCompat(16384);
        new AccessibilityActionCompat(32768);
        new AccessibilityActionCompat(65536);
        new AccessibilityActionCompat(131072, SetSelectionFilter.class);
        ACTION_EXPAND = new AccessibilityActionCompat(262144);
        ACTION_COLLAPSE = new AccessibilityActionCompat(524288);
        ACTION_DISMISS = new AccessibilityActionCompat(1048576);
        new AccessibilityActionCompat(2097152, SetTextFilter.class);
        // Read once so all the version guards below share one value.
        int sdk = Build.VERSION.SDK_INT;
        // From here on the platform's own constant is wrapped, paired with the matching
        // android.R.id value.
        new AccessibilityActionCompat(
                AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN,
                android.R.id.accessibilityActionShowOnScreen,
                null,
                null,
                null);
        new AccessibilityActionCompat(
                AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION,
                android.R.id.accessibilityActionScrollToPosition,
                null,
                null,
                ScrollToPositionFilter.class);
        ACTION_SCROLL_UP = new AccessibilityActionCompat(
                AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP,
                android.R.id.accessibilityActionScrollUp,
                null,
                null,
                null);
        new AccessibilityActionCompat(
                AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT,
                android.R.id.accessibilityActionScrollLeft,
                null,
                null,
                null);
        ACTION_SCROLL_DOWN = new AccessibilityActionCompat(
                AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN,
                android.R.id.accessibilityActionScrollDown,
                null,
                null,
                null);
        new AccessibilityActionCompat(
                AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT,
                android.R.id.accessibilityActionScrollRight,
                null,
                null,
                null);
        // Fallback for the newest action when the SDK is too old to provide it.
        AccessibilityNodeInfo.AccessibilityAction unavailable = null;
        // Below the guard level the null makes the constructor create the action from the resource
        // id. For example, on SDK 28 this yields a new unlabeled action with
        // android.R.id.accessibilityActionPageUp.
        new AccessibilityActionCompat(
                sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP : null,
                android.R.id.accessibilityActionPageUp,
                null,
                null,
                null);
        new AccessibilityActionCompat(
                sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN : null,
                android.R.id.accessibilityActionPageDown,
                null,
                null,
                null);
        new AccessibilityActionCompat(
                sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT : null,
                android.R.id.accessibilityActionPageLeft,
                null,
                null,
                null);
        new AccessibilityActionCompat(
                sdk >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT : null,
                android.R.id.accessibilityActionPageRight,
                null,
                null,
                null);
        new AccessibilityActionCompat(
                AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK,
                android.R.id.accessibilityActionContextClick,
                null,
                null,
                null);
        new AccessibilityActionCompat(
                AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS,
                android.R.id.accessibilityActionSetProgress,
                null,
                null,
                SetProgressFilter.class);
        // Guarded at SDK 26, and given an argument class.
        new AccessibilityActionCompat(
                sdk >= 26 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW : null,
                android.R.id.accessibilityActionMoveWindow,
                null,
                null,
                ScopedTask.class);
        new AccessibilityActionCompat(
                sdk >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP : null,
                android.R.id.accessibilityActionShowTooltip,
                null,
                null,
                null);
        new AccessibilityActionCompat(
                sdk >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP : null,
                android.R.id.accessibilityActionHideTooltip,
                null,
                null,
                null);
        new AccessibilityActionCompat(
                sdk >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD : null,
                android.R.id.accessibilityActionPressAndHold,
                null,
                null,
                null);
        new AccessibilityActionCompat(
                sdk >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER : null,
                android.R.id.accessibilityActionImeEnter,
                null,
                null,
                null);
        new AccessibilityActionCompat(
                sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START : null,
                android.R.id.accessibilityActionDragStart,
                null,
                null,
                null);
        new AccessibilityActionCompat(
                sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP : null,
                android.R.id.accessibilityActionDragDrop,
                null,
                null,
                null);
        new AccessibilityActionCompat(
                sdk >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL : null,
                android.R.id.accessibilityActionDragCancel,
                null,
                null,
                null);
        new AccessibilityActionCompat(
                sdk >= 33 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null,
                android.R.id.accessibilityActionShowTextSuggestions,
                null,
                null,
                null);
        // On SDK 34 or later the action comes from a helper; otherwise the null fallback applies.
        new AccessibilityActionCompat(
                sdk >= 34 ? AccessibilityNodeActionHelper.actionScrollInDirection() : unavailable,
                android.R.id.accessibilityActionScrollInDirection,
                null,
                null,
                null);
    }

    /**
     * Shorthand for an action with no platform instance, label, command or argument class.
     */
    public AccessibilityActionCompat(int id) {
        this(null, id, null, null, null);
    }

    /**
     * Same shorthand, but with an argument class.
     */
    public AccessibilityActionCompat(int id, Class argumentClass) {
        this(null, id, null, null, argumentClass);
    }

    /**
     * Wraps the given platform action, or creates one from {@code id} and {@code label} when it is
     * null.
     */
    public AccessibilityActionCompat(Object action, int id, String label, ActionCommand command, Class argumentClass) {
        this.id = id;
        this.command = command;
        // A passed-in action is kept as is, so getId reports that action's own id rather than the
        // id parameter.
        if (action == null) {
            this.action = new AccessibilityNodeInfo.AccessibilityAction(id, label);
        } else {
            this.action = action;
        }
        this.argumentClass = argumentClass;
    }

    /**
     * Reads the id from the wrapped action, not from the id field.
     */
    public final int getId() {
        return ((AccessibilityNodeInfo.AccessibilityAction) action).getId();
    }

    /**
     * Two instances are equal exactly when their wrapped actions are equal; id, command and
     * argument class are ignored.
     */
    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof AccessibilityActionCompat)) {
            return false;
        }
        Object otherAction = ((AccessibilityActionCompat) o).action;
        Object ownAction = this.action;
        if (ownAction == null) {
            if (otherAction != null) {
                return false;
            }
        } else if (!ownAction.equals(otherAction)) {
            return false;
        }
        return true;
    }

    /**
     * Hashes only the wrapped action, matching equals so equal instances land in the same hash
     * bucket.
     */
    @Override
    public final int hashCode() {
        Object ownAction = this.action;
        if (ownAction != null) {
            return ownAction.hashCode();
        }
        return 0;
    }

    /**
     * Example: an id with a known symbolic name prints that name. An id the lookup reports as
     * ACTION_UNKNOWN prints the action's label instead, or ACTION_UNKNOWN when there is no label.
     */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("AccessibilityActionCompat: ");
        String name = ActionNames.symbolicName(id);
        if (name.equals("ACTION_UNKNOWN")) {
            AccessibilityNodeInfo.AccessibilityAction platformAction =
                    (AccessibilityNodeInfo.AccessibilityAction) this.action;
            if (platformAction.getLabel() != null) {
                name = platformAction.getLabel().toString();
            }
        }
        return builder.append(name).toString();
    }
}
