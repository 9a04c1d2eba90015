/*
 * Integer status codes from 101 to 109, one per music or TTS playback event, each a distinct value
 * so callers can switch on them.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

public class PALConstant {

	public static final int TYPE_PAL_STATUS_MUSIC_PREPARE = 101;
	public static final int TYPE_PAL_STATUS_MUSIC_COMPLETE = 102;
	public static final int TYPE_PAL_STATUS_MUSIC_ERROR = 103;
	public static final int TYPE_PAL_STATUS_MUSIC_DURATION = 104;
	public static final int TYPE_PAL_STATUS_MUSIC_POSITION = 105;
	public static final int TYPE_PAL_STATUS_MUSIC_SEEK_COMPLETE = 106;
	public static final int TYPE_PAL_STATUS_TTS_COMPLETE = 107;
	public static final int TYPE_PAL_STATUS_TTS_PREPARED = 108;
	public static final int TYPE_PAL_STATUS_TTS_ERROR = 109;

}
