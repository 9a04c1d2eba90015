/*
 * Namespace string constants for tagging items; the alert items pass DIALOGREQUESTID_ALERTS to
 * setNamespace, and its value matches Channels.ALERTS and the Alerts capability entry.
 */
package com.demo.sisyphus.hellorobot.data;

public class Namespace {

    public static final String DIALOGREQUESTID_TEMPLATERUNTIME = "TemplateRuntime";
    public static final String DIALOGREQUESTID_AUDIOPLAYER = "AudioPlayer";
    public static final String DIALOGREQUESTID_SPEECHSYNTHESIZER = "SpeechSynthesizer";
    public static final String DIALOGREQUESTID_SPEAKER = "Speaker";
    public static final String DIALOGREQUESTID_SPEECHRECOGNIZER = "SpeechRecognizer";
    public static final String DIALOGREQUESTID_ALERTS = "Alerts";
}
