package unnamed;

/**
 * PermissionAct's companion; the callback map it guards is PermissionAct.pendingCallbacks.
 */
public final class PermissionActCompanion {
}
