package com.pridalio.android.hangameid.log;

import android.util.Log;

import com.pridalio.android.hangameid.IxrorioID;

/**
 * SDK 로그. v/w 는 초기화 후 showDebugLog 가 켜진 경우에만 출력하고, e 는 항상 출력합니다.
 * isShowEnabledLog() is asked only after isInitialized(), since before init it logs through e().
 */
public class Logger
{
    private static boolean enabled()
    {
        return IxrorioID.isInitialized() && IxrorioID.isShowEnabledLog();
    }

    public static void v(String tag, String msg)
    {
        if (enabled()) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg)
    {
        if (enabled()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg)
    {
        Log.e(tag, String.valueOf(msg));
    }
}
