/*
 * Listener contract of five callbacks: two completion forms, user pause, pausing other music, and
 * playing a voice event.
 */
package com.demo.sisyphus.hellorobot.callback;

import com.demo.sisyphus.hellorobot.model.TulingEven;

public interface AllOnCompletionListener {
	public void complete(String what);
	public void pauseByUser();
	public void puaseOtherMusic();
	public void OnCompletion();
	public void playVoice(TulingEven te);
}
