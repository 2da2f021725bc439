package com.pridalio.android.hangameid;

/**
 * 연동할 인증 서버의 종류. init()은 toString() 값을 저장하고 initFromAccountManager()는 valueOf()로 읽습니다.
 */
public enum ServerType
{
    ALPHA,
    BETA,
    REAL
}
