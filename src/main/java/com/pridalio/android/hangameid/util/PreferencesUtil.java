/*
 * Wraps one SharedPreferences file as a process-wide singleton: init() opens the named file in
 * private mode, and getInstance() hands that instance to every caller. Each write commits
 * synchronously, so a value that is put or removed is written before the call returns.
 */
package com.pridalio.android.hangameid.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 설정 저장소. init()에 전달한 이름의 SharedPreferences 를 사용합니다.
 */
public class PreferencesUtil
{
    private static PreferencesUtil INSTANCE;

    private final SharedPreferences prefs;

    private PreferencesUtil(SharedPreferences prefs)
    {
        this.prefs = prefs;
    }

    public static synchronized void init(Context context, String prefsName)
    {
        // Calling init() again replaces the instance, so every later getInstance() caller switches
        // to the newly named file.
        INSTANCE = new PreferencesUtil(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE));
    }

    /**
     * Returns null until init() has run.
     */
    public static PreferencesUtil getInstance()
    {
        return INSTANCE;
    }

    public void put(String key, String value)
    {
        prefs.edit().putString(key, value).commit();
    }

    public void put(String key, boolean value)
    {
        prefs.edit().putBoolean(key, value).commit();
    }

    public void remove(String key)
    {
        prefs.edit().remove(key).commit();
    }

    /**
     * key 가 저장되어 있는지 확인합니다.
     */
    public boolean containsValue(String key)
    {
        return prefs.contains(key);
    }

    public String getString(String key, String defValue)
    {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key)
    {
        // A key that was never stored reads as false, the same as a stored false; use
        // containsValue() to tell the two apart.
        return prefs.getBoolean(key, false);
    }
}
