// Stand-in for Unity's player, which is not rebuilt: it holds the game's activity and hands each
// message meant for a game object on to the log, under the tag "UnityPlayer".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObjectName, String methodName, String message) {
		Log.i("UnityPlayer", gameObjectName + "." + methodName + "(" + message + ")");
	}
}
