package com.pridalio.android.hangameid;

/**
 * getVersion() returns BUILD, so this string is the SDK version that callers see.
 */
public class IxrorioIDVersion
{
    /**
     * IxrorioID BUILD ID 입니다.
     */
    public static final String BUILD = "1.1.0";
}
