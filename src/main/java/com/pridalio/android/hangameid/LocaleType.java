package com.pridalio.android.hangameid;

/**
 * 로그인 화면의 언어. init()은 toString() 값을 저장하고 initFromAccountManager()는 valueOf()로 읽습니다.
 */
public enum LocaleType
{
    KR,
    JP,
    EN
}
