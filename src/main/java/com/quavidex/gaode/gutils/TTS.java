/*
 * Contract for a speech engine: initialise, speak, stop, query, release.
 */
package com.quavidex.gaode.gutils;

public interface TTS {

    void init();

    void setCallback(ICallBack callback);

    void playText(String text);

    void stopSpeak();

    boolean isPlaying();

    void destroy();

}
