package unnamed;

import com.melritec.nsh.NshHostReply;

/**
 * The page's side of a home page launch that admission hands on to the runtime steps: the game
 * host and the launch reply they settle.
 */
public final class Listener2 {
    public final GameLaunchController controller;
    public final NshHostReply reply;

    public Listener2(GameLaunchController controller, NshHostReply reply) {
        this.controller = controller;
        this.reply = reply;
    }
}
