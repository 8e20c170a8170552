package unnamed

/**
 * The SDK bridge's configuration. Until the host calls TapOpenSDKEnvironment.init both are null,
 * and the bridge skips what needs the host's platform services.
 */
object FeatureFlags {
    @JvmField
    var sdkConfig: SdkConfig? = null

    val platformDependency: SdkConfig.PlatformDependency?
        get() = sdkConfig?.platformDependency
}
