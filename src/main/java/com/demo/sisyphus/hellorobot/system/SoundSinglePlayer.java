package com.demo.sisyphus.hellorobot.system;

import android.content.Context;

/**
 * Player of its own for the short touch cues (SOUND_WAKESOUND, SOUND_ENDPOINTING), so they do not
 * stop the reply player.
 */
public class SoundSinglePlayer extends SoundPlayerEx {

    public SoundSinglePlayer(Context context) {
        super(context);
    }

    /**
     * Shorthand that always passes false as the second argument.
     */
    public void playSound(int id) {
        playSound(id, false);
    }
}
