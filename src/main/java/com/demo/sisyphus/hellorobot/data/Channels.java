/*
 * Channel names as strings; DIALOG joins two interface names with a comma.
 */
package com.demo.sisyphus.hellorobot.data;

public interface Channels {
    String DIALOG = "SpeechRecognizer,SpeechSynthesizer";
    String ALERTS = "Alerts";
    String AUDIOPLAYER = "AudioPlayer";
}
