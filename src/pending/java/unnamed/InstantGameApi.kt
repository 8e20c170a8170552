package unnamed

import com.taptap.instantgame.capability.dependency.controller.SCEGameControllerProxy

/**
 * The engine side GameHandleLauncher touches before it talks to the SCE container (a start or a
 * resume): creating it installs the SCE controller the DradaBex launch goes through, as the
 * storage manager's delete does.
 */
class InstantGameApi {
    init {
        SCEGameControllerProxy.INSTANCE.init(SceGameLauncher.INSTANCE)
    }
}
