/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not to be had here).
 * It holds the game's activity and records each message the plug-ins send to the game.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	public static Activity currentActivity;

	/** Every message sent to the game, as "object.method(message)", oldest first. */
	public static final List<String> sentMessages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		synchronized (sentMessages) {
			sentMessages.add(line);
		}
		android.util.Log.i("Unity", "UnitySendMessage " + line);
	}
}
