package unnamed

import java.lang.ref.WeakReference
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

/*
 * The home app's signed-in account as GameHostBridge answers game containers with it: the user
 * card ("hostUserInfo") and the cloud-save identity ("gameCloudIdentity", checked again by
 * "gameCloudIdentityCurrent"). The live NativeBridge publishes itself in currentInstance; with
 * none running, no one is signed in.
 */

/** The signed-in user as a container sees it. */
class HostUserInfo(val isLoggedIn: Boolean, val userId: String, val nickName: String, val avatar: String)

val SessionManager.hostUser: HostUserInfo
    get() {
        val session = NativeBridge.currentInstance?.get()?.buildSession()
            ?: return HostUserInfo(false, "", "", "")
        return HostUserInfo(session.loggedIn, session.accountId ?: "", session.nickname ?: "", session.avatarUrl ?: "")
    }

/** The host login that cloud saves act as. */
val cloudLoginRef: WeakReference<NativeBridge>?
    get() = NativeBridge.currentInstance

class CloudLoginState(val loggedIn: Boolean, val verified: Boolean, val user: String, val session: String)

fun NativeBridge.state(): CloudLoginState {
    val session = buildSession()
    return CloudLoginState(session.loggedIn, session.authenticated, session.accountId ?: "", session.sessionId ?: "")
}

/** Reads the account state again, so the checks after it see the session as it is now. */
fun NativeBridge.refresh() {
    refreshIdentity()
}

/** Still signed in with a credential after the refresh. */
fun NativeBridge.isValid(): Boolean {
    val session = buildSession()
    return session.loggedIn && session.authenticated && !session.keyId.isNullOrEmpty()
}

fun isLoginUsable(login: NativeBridge): Boolean = !login.isDisposed

/**
 * The login session for which the host last handed out a cloud identity. An identity is current
 * only for that same session.
 */
class CloudLease(val user: String, val session: String, val issuedAt: Long) {
    fun covers(state: CloudLoginState, requireVerified: Boolean): Boolean =
        state.loggedIn && (!requireVerified || state.verified) && state.user == user && state.session == session
}

@Volatile
var cloudLease: CloudLease? = null

fun acquireLease(now: Long): CloudLease? = cloudLease?.takeIf { it.issuedAt <= now }

/** The cloud-save identity: the signed-in account and its stored MAC credential. */
class CloudIdentityGrant(val user: String, val session: String, val kid: String, val key: String, val xua: String) {
    /** The key is compared by its SHA-256 fingerprint, as the container sends it. */
    fun isCurrent(gameId: String, user: String, session: String, kid: String, keyFp: String, deployment: String): Boolean =
        gameId.isNotEmpty() && this.user == user && this.session == session && this.kid == kid && sha256Hex(key) == keyFp
}

/**
 * Null unless signed in with a stored credential (the same reads NativeBridge.buildAuthorization
 * makes). Handing one out records the lease for this login session.
 */
fun loadCloudIdentity(gameId: String): CloudIdentityGrant? {
    val bridge = NativeBridge.currentInstance?.get() ?: return null
    val host = bridge.transport
    val session = host.currentSession()
    if (!session.authenticated || session.sessionId.isEmpty() || session.accountId.isNullOrEmpty()) {
        return null
    }
    val credential = synchronized(host.lock) { runCatching { host.storedCredential() }.getOrNull() } ?: return null
    if (credential.kid.isNullOrEmpty() || credential.macKey.isNullOrEmpty() || credential.kid != session.keyId) {
        return null
    }
    val xua = if (session.xua.isEmpty()) host.defaultXua() else session.xua
    cloudLease = CloudLease(session.accountId, session.sessionId, android.os.SystemClock.elapsedRealtime())
    return CloudIdentityGrant(session.accountId, session.sessionId, credential.kid, credential.macKey, xua ?: "")
}

private fun sha256Hex(text: String): String =
    MessageDigest.getInstance("SHA-256").digest(text.toByteArray(StandardCharsets.UTF_8))
        .joinToString("") { "%02x".format(it) }
