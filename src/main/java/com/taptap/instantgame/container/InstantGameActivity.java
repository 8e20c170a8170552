package com.taptap.instantgame.container;

import android.os.Bundle;

import java.util.UUID;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The instant-game container activity. InstantGameProcessManager hands out this class for the
 * ":instant_game" process slot and InstantGameActivity1 for ":instant_game1"; the launch metrics
 * skip an activity that was restored from saved state or is restarting.
 */
public class InstantGameActivity extends AppCompatActivity {
    public boolean restored;
    public boolean restarting;
    // Names this activity instance: the first instance to report a session's launch claims it.
    public final String instanceKey = UUID.randomUUID().toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the system recreated the activity, not a fresh launch.
        restored = savedInstanceState != null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarting = true;
    }

    /**
     * The second process slot: same container, its own manifest entry and process.
     */
    public static final class InstantGameActivity1 extends InstantGameActivity {
    }
}
