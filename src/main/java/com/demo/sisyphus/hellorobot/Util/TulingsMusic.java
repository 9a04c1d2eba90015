package com.demo.sisyphus.hellorobot.Util;

/**
 * Which player the music commands go to (0 the app's own player, 1 the Tuling reply player, 2 the
 * Tuling online music player) and whether the Tuling screen is open.
 */
public class TulingsMusic {

    /**
     * Created on first use under the class lock. The fields themselves are read and written
     * without locking.
     */
    private static TulingsMusic sInstance;

    /**
     * Starts at 0, the app's own player, until set.
     */
    private int mIsTuringMusicIndex;
    private boolean mTuringMusicAlive;

    private TulingsMusic() {
    }

    public static synchronized TulingsMusic getInstatnce() {
        if (sInstance == null) {
            sInstance = new TulingsMusic();
        }
        return sInstance;
    }

    public int getIsTuringMusicIndex() {
        return mIsTuringMusicIndex;
    }

    public void setIsTuringMusicIndex(int isTuringMusicIndex) {
        mIsTuringMusicIndex = isTuringMusicIndex;
    }

    public boolean isTuringMusicAlive() {
        return mTuringMusicAlive;
    }

    public void setTuringMusic(boolean alive) {
        mTuringMusicAlive = alive;
    }
}
