package com.pridalio.android.hangameid.account;

import android.content.Context;

import com.pridalio.android.hangameid.log.Logger;

/**
 * 간편 로그인 계정 도우미. IxrorioID.init()이 호출합니다. Nothing in this SDK reads device
 * accounts yet, so there is nothing to set up beyond noting the call.
 */
public class AccountHelper
{
    private static final String TAG = AccountHelper.class.getSimpleName();

    public static void init(Context context)
    {
        Logger.v(TAG, "init() " + context.getPackageName());
    }
}
