/*
 * An immutable pair of access token and user id. Either value may be null when AuthManager's
 * source lacks it.
 */
package com.pridalio.android.hangameid.auth;

/**
 * 로그인으로 발급된 인증 토큰.
 */
public class AuthToken
{
    private final String accessToken;
    private final String userId;

    public AuthToken(String accessToken, String userId)
    {
        this.accessToken = accessToken;
        this.userId = userId;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public String getUserId()
    {
        return userId;
    }
}
