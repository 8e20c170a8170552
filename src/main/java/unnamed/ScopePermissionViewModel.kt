/*
 * Lists the scopes a game has asked for as switch rows and reports their final grant states when
 * the screen's view model is cleared. queryScopePermissions fills scopeInfos and posts one row per
 * scope. Each row's switch edits the matching entry in scopeInfos and republishes that list
 * through pendingScopes. onCleared reads the same list, so every switch change before clearing is
 * in the report.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.taptap.instantgame.capability.openapis.internal.bean.WxScopeItemKt
import com.taptap.instantgame.capability.openapis.setting.SettingResultData
import com.taptap.instantgame.capability.openapis.setting.WxSettingInternal
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDbInfo
import com.taptap.instantgame.sdk.runtime.permission.settings.PermissionSettingsActivity

/**
 * 权限设置页VM
 */
class ScopePermissionViewModel : ViewModel() {

    /**
     * 需要更新状态的权限列表
     */
    val pendingScopes = MutableLiveData<List<ScopeDbInfo>?>()

    /**
     * The same MutableLiveData instance as pendingScopes, not a copy, so observers of either see
     * every switch update.
     */
    val pendingScopesState = pendingScopes

    val scopeInfos: ArrayList<ScopeDbInfo> = arrayListOf()

    var gameId: String = ""

    var launchPath: String = ""

    var appId: String = ""

    /** The switch rows, posted once the scopes are read. */
    val scopesLiveData = MutableLiveData<List<PermissionItem>>()

    /**
     * Reads the scopes this game has asked for from its scope database and posts their rows. The
     * switches and onCleared work on the same entries in scopeInfos.
     */
    suspend fun queryScopePermissions(dialog: PermissionSettingsActivity) {
        // With no database or a null result, scopes is empty, so scopeInfos is cleared and an
        // empty row list is posted.
        val scopes = DatabaseHolder.scopeDb?.invoke()?.allScopes().orEmpty()
        scopeInfos.clear()
        scopeInfos.addAll(scopes)
        // postValue lets this run off the main thread. Each row's switch closure holds this view
        // model.
        scopesLiveData.postValue(scopes.map { buildPermissionItem(this, it, dialog) })
    }

    override fun onCleared() {
        WxSettingInternal.notifyOpenSettingResult(
            appId,
            true,
            null,
            SettingResultData().also { resultData ->
                resultData.authSetting = scopeInfos.associate {
                    // Only status 1 counts as granted. If two entries share a scopeName, associate
                    // keeps the last, so statuses 1 then 0 report false.
                    Pair(it.scopeName, it.status == 1)
                }
            }
        )
        super.onCleared()
    }

    companion object {
        @JvmStatic
        fun buildPermissionItem(
            vm: ScopePermissionViewModel,
            scope: ScopeDbInfo,
            dialog: PermissionSettingsActivity
        ): PermissionItem {
            return PermissionItem(
                PermissionItem.Builder(0, 0).apply {
                    // Title is null when toWxScopeItem does not map the scope name.
                    title = WxScopeItemKt.toWxScopeItem(scope.scopeName)?.let { WxScopeItemKt.getRequestTitle(it, dialog) }
                    isOn = scope.status == 1
                    // Changes only the first entry with the same name. pendingScopes is still set
                    // when none matches. It uses setValue, so the switch callback must run on the
                    // main thread.
                    onSwitchStateChange = { _, isChecked ->
                        vm.scopeInfos.find { it.scopeName == scope.scopeName }?.status =
                            if (isChecked) 1 else 0
                        vm.pendingScopes.value = vm.scopeInfos
                    }
                }
            )
        }
    }
}
