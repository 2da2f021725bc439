package com.pridalio.android.hangameid;

/**
 * IxrorioID SDK 기본값.
 */
public class IxrorioIDConstants
{
    public static final ServerType DEFAULT_VAL_SERVER_TYPE = ServerType.REAL;
    public static final LocaleType DEFAULT_VAL_LOCALE_TYPE = LocaleType.KR;

    /**
     * System property holding the sign-in service's base address (e.g. http://127.0.0.1:8080).
     */
    public static final String PROPERTY_SERVER_URL = "ixrorioid.server.url";
}
