/*
 * Watches playback and sends event 1003 once the same state code has held for interval
 * milliseconds while playing. update must run on the player's thread; a new or changed state
 * restarts timing and schedules message 4 after interval. Non-playing conditions clear the pending
 * flag and drop message 4.
 */
package unnamed;

import android.os.SystemClock;

/**
 * 播放中且状态持续 interval 毫秒未变化时上报事件 1003,
 * 否则取消 msg4。
 */
public final class ThrottledSender {
    public final PlaybackMonitor owner;
    public final int interval;
    public boolean pending;
    public long lastTime;
    public int lastState;

    public ThrottledSender(final PlaybackMonitor owner, final int interval) {
        this.owner = owner;
        this.interval = interval;
    }

    public final void update() {
        final PlaybackMonitor owner = this.owner;
        final MessageHandler msgHandler = owner.messageHandler;
        final PlayerState player = owner.player;
        player.verifyThread();
        final int state = player.playbackInfo.stateCode;
        // Any of these ends tracking: not set to play, playback state 1 or 4, or state code 0 or
        // 1.
        if (!player.shouldPlay() || player.getPlaybackState() == 1 || player.getPlaybackState() == 4 || state == 0 || state == 1) {
            if (this.pending) {
                // Message 4 is removed only if one was scheduled; the flag then resets so the next
                // qualifying update starts fresh.
                msgHandler.removeMessages(4);
            }
            this.pending = false;
            return;
        }
        // getClass on the clock acts as a null check; elapsed time then comes straight from
        // SystemClock.
        owner.clock.getClass();
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        final boolean pending = this.pending;
        final int interval = this.interval;
        // Example: interval 500 and state first seen at 1000 ms; an update at 1600 ms with the
        // same state sends the event, one at 1300 ms does nothing. lastTime is not reset, so every
        // later update sends again while the state holds.
        if (pending && this.lastState == state) {
            if (elapsedRealtime - this.lastTime >= interval) {
                owner.eventRelay.target.send(new PlayerEvent(2, new TimeoutInfo(4, interval), 1003));
            }
        }
        else {
            // A first or changed state restarts timing and replaces any queued message 4 so only
            // one is pending.
            this.pending = true;
            this.lastTime = elapsedRealtime;
            this.lastState = state;
            msgHandler.removeMessages(4);
            msgHandler.handler.sendEmptyMessageDelayed(4, (long)interval);
        }
    }
}
