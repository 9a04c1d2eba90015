// Stand-in for speechutils (ee.ioc.phon.android.speechutils, not served): the recorder interface.
package ee.ioc.phon.android.speechutils;

public interface AudioRecorder {

    enum State {
        READY, RECORDING, ERROR, STOPPED
    }

    void start();

    void release();

    State getState();

    boolean isPausing();

    float getRmsdb();

    byte[] consumeRecording();
}
