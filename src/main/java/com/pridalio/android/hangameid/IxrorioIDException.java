/*
 * Pairs an int result code with the message. The constants 1 to 3 are the failure codes
 * AuthManager reports for not initialized, canceled and network errors.
 */
package com.pridalio.android.hangameid;

/**
 * SDK 결과. getCode()가 -1 이면 성공입니다.
 * @see IxrorioID#isSuccess(IxrorioIDException)
 */
public class IxrorioIDException extends Exception
{
    public static final int CODE_NOT_INITIALIZED = 1;
    public static final int CODE_CANCELED = 2;
    public static final int CODE_NETWORK_ERROR = 3;

    private final int code;

    public IxrorioIDException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
