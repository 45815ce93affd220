/*
 * Each construction overwrites one static Context that getContext hands out, so the latest player
 * wins.
 */
package org.egret.runtime.core;

import android.content.Context;

public class AndroidNativePlayer {
	// 应用的 Context，由创建播放器者传入
	private static Context context;

	public AndroidNativePlayer(Context context) {
		AndroidNativePlayer.context = context;
	}

	public static Context getContext() {
		return context;
	}
}
