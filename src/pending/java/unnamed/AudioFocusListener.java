package unnamed;

import android.media.AudioManager;

import com.tapsdk.tapad.internal.runtime.Q0;

/**
 * Kind 0 treats target as an AudioFocusController. Any other kind forwards the raw change to the
 * target.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final int kind;
    public final Object target;

    public AudioFocusListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        switch (kind) {
            case 0:
                AudioFocusController manager = (AudioFocusController) target;
                // Throws NullPointerException right away when target is null.
                manager.getClass();
                switch (focusChange) {
                    case -3:
                    case -2:
                        // A duck request only pauses when the current state asks for it
                        if (focusChange != -2) {
                            TransitionState transitionState = manager.transitionState;
                            // With AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK and no type-1 transition,
                            // only focus state 4 is set and no command is dispatched.
                            if (transitionState == null || transitionState.type != 1) {
                                manager.setFocusState(4);
                                return;
                            }
                        }
                        manager.dispatchCommand(0);
                        manager.setFocusState(3);
                        return;
                    // On permanent loss the command goes out before focus is abandoned, and the
                    // state becomes 1.
                    case -1:
                        manager.dispatchCommand(-1);
                        manager.abandonFocus();
                        manager.setFocusState(1);
                        return;
                    case 1:
                        // On gain the state is updated before the command is dispatched.
                        manager.setFocusState(2);
                        manager.dispatchCommand(1);
                        return;
                    default:
                        MiscUtils.reportIntMessage(focusChange, "Unknown focus change type: ", "AudioFocusManager");
                        return;
                }
            default:
                ((Q0) target).d(focusChange);
                return;
        }
    }
}
