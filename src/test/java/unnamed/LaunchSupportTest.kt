package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The launcher session's reducer ends a launch the first-frame watchdog stops. */
class LaunchSupportTest {

    @Test
    fun theWatchdogsStopEndsTheLaunchThatNeverShowed() {
        val launching = ReduceState(activeId = 3L, phase = ContainerPhase.LAUNCHING)
        val result = LaunchSupport.reduce(launching, ForceStop(ExitReason.LAUNCH_TIMEOUT))
        assertEquals(ContainerPhase.IDLE, result.state.phase)
        val teardown = result.effects.single() as TeardownEffect
        assertEquals(3L, teardown.id)
        assertEquals(ExitReason.LAUNCH_TIMEOUT, teardown.reason)
        // With no live launch the stop changes nothing.
        assertTrue(LaunchSupport.reduce(result.state, ForceStop(ExitReason.LAUNCH_TIMEOUT)).effects.isEmpty())
    }
}
