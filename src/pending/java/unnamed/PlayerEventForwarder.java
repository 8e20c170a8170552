/*
 * Passes player state to listeners. The two-argument invoke sends onEvents with the player and the
 * flags wrapped in a KeyWrapper. The one-argument invoke sends the current available commands. ref
 * must be a PlayerListener.
 */
package unnamed;

public final class PlayerEventForwarder implements Observer, Parser {
    public final PlayerState playerState;

    public PlayerEventForwarder(PlayerState viewModelStorePlayerState) {
        this.playerState = viewModelStorePlayerState;
    }

    @Override
    public void invoke(Object ref, SparseBoolArrayHolder ref2) {
        ((PlayerListener) ref).onEvents(playerState.player, new KeyWrapper(ref2));
    }

    @Override
    public void invoke(Object ref) {
        ((PlayerListener) ref).onAvailableCommandsChanged(playerState.availableCommands);
    }
}
