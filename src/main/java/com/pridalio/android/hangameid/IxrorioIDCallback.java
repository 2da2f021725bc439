package com.pridalio.android.hangameid;

/**
 * 결과만 전달하는 콜백. 성공이면 exception 은 null 이거나 code -1 입니다.
 */
public interface IxrorioIDCallback
{
    void onResult(IxrorioIDException exception);
}
