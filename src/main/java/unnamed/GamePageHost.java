/*
 * Interface that joins the game host contract with the instant-game page host interface and adds
 * no members of its own.
 */
package unnamed;

import com.taptap.instantgame.capability.dependency.page.IGamePageHost;

public interface GamePageHost extends GameHost, IGamePageHost {
}
