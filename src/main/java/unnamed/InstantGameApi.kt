package unnamed

import com.taptap.instantgame.capability.dependency.controller.H5GameControllerProxy
import com.taptap.instantgame.capability.dependency.controller.InstantGameControllerProxy
import com.taptap.instantgame.capability.dependency.controller.SCEGameControllerProxy

/**
 * The engine side GameHandleLauncher touches before it talks to the SCE container (a start or a
 * resume): creating it installs the three controller proxies (the SCE one the DradaBex launch
 * goes through), as the storage manager's delete does, so a launch before any delete finds them.
 */
class InstantGameApi {
    init {
        H5GameControllerProxy.INSTANCE.init(ControllerDelegates.h5)
        InstantGameControllerProxy.INSTANCE.init(ControllerDelegates.instantGame)
        SCEGameControllerProxy.INSTANCE.init(SceGameLauncher.INSTANCE)
    }
}
