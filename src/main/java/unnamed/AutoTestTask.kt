package unnamed

import com.taptap.instantgame.capability.dependency.page.IGamePageHost
import com.u3d.webglhost.runtime.TJGameHandle

/**
 * An automated test run of a game (autoTestEndCoroutine ends it): the page host, the test case and
 * session, how long the test runs, and the game page whose runtime's game handle exports the
 * console log.
 */
class AutoTestTask(
    val host: IGamePageHost,
    val caseId: String,
    val sessionId: String,
    val durationSeconds: Int,
    val gamePage: GamePage,
) {
    /** The game page under test and its runtime. */
    class GamePage(val runtime: Runtime)

    /** The page's runtime; its game handle is null until the game has one. */
    class Runtime(val gameHandle: TJGameHandle?)
}
