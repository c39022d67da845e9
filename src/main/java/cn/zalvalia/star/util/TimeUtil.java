package cn.zalvalia.star.util;

/**
 * 语音时长
 */
public class TimeUtil {

	/** The length of a voice clip of that many milliseconds, in seconds: 3" */
	public static String getVoiceTime(int duration) {
		// Rounds to the nearest second: 2500 ms gives 3" and 2499 ms gives 2".
		return Math.round(duration / 1000f) + "\"";
	}
}
