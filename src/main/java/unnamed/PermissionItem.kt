package unnamed

import com.taptap.instantgame.capability.dependency.ui.settings.ISettingsItemView

/**
 * One switch row of the permission settings page (ScopePermissionViewModel.buildPermissionItem):
 * its title, whether it is on, and what a flip of the switch does.
 */
class PermissionItem(builder: Builder) {
    val type: Int = builder.type
    val title: String? = builder.title
    val isOn: Boolean = builder.isOn
    val onSwitchStateChange: ((ISettingsItemView, Boolean) -> Unit)? = builder.onSwitchStateChange

    /** type and flags are 0 for a plain switch row, the only kind the page builds. */
    class Builder(val type: Int, val flags: Int) {
        var title: String? = null
        var isOn: Boolean = false
        var onSwitchStateChange: ((ISettingsItemView, Boolean) -> Unit)? = null
    }
}
