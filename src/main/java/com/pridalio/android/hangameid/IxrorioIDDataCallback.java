package com.pridalio.android.hangameid;

/**
 * 결과 데이터와 함께 전달하는 콜백. 실패하면 data 는 null 입니다.
 */
public interface IxrorioIDDataCallback<T>
{
    void onResult(T data, IxrorioIDException exception);
}
