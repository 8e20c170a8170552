package unnamed

import com.taptap.instantgame.capability.openapis.internal.request.AuthRequest
import com.taptap.instantgame.net.json.TapJson
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDbInfo
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDbInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The launcher's permission sync (HostBridge.syncFromRemote): the game's scope and privacy answers
 * kept on the server go into the permission databases that the game's calls check. A failed
 * request throws to the caller (AfterGameLaunchedUtil logs it).
 */
suspend fun syncPermissionsFromRemote(miniAppId: String) {
    val setting = AuthRequest.getSetting(miniAppId, false, null).getOrThrow()
    // The databases open on a thread of their own (HostBridge.init)
    withContext(Dispatchers.IO) { DatabaseHolder.initLatch?.await() }
    if (!DatabaseHolder.initialized) {
        return
    }
    DatabaseHolder.scopeDb!!.invoke().insertAll(setting.scopes.map { ScopeDbInfo(it.scope, it.status, it.reason) })
    val privacy = setting.privacy ?: return
    val dao = DatabaseHolder.privacyDb!!.invoke()
    // The player's own answer stays as it was.
    val userStatus = dao.privacyInfo(miniAppId)?.userStatus ?: PrivacyDbInfo.USER_STATUS_NONE
    dao.insert(PrivacyDbInfo(miniAppId, privacy.id, privacy.status, userStatus, TapJson.json.toJson(privacy)))
}
