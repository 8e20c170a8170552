package unnamed

import android.content.Context

/**
 * What a launch reads from the bridge before it starts: the account's credential state, and the
 * SDK bridge config its games get.
 */
object LaunchSupport {
    /** The account as the credential check sees it: signed in, holding a launch credential, its id. */
    class CredentialStatus(private val signedIn: Boolean, private val bound: Boolean, private val id: String?) {
        fun hasAccount(): Boolean = signedIn
        fun isBound(): Boolean = bound
        fun accountId(): String? = id
    }

    @JvmStatic
    fun credentialStatus(bridge: NativeBridge): CredentialStatus? {
        val identity = runCatching { bridge.identity() }.getOrNull() ?: return null
        return CredentialStatus(identity.signedIn, identity.hasCredential, identity.userId)
    }

    /** A disposed bridge has no host services left to hand the SDK bridge. */
    @JvmStatic
    fun resolveSdkConfig(context: Context, bridge: NativeBridge): Any {
        if (bridge.disposed) {
            return MissingSdkConfig.INSTANCE
        }
        return ResolvedSdkConfig(SdkConfig(null))
    }
}
