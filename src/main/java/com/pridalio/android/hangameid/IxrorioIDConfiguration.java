/*
 * Holds the immutable settings handed to IxrorioID.init(): server type, locale type and the
 * debug-log flag. Values are gathered on the mutable Builder, whose setters return the builder for
 * chaining. build() copies the current values into a new configuration, so later builder changes
 * don't affect configurations already built.
 */
package com.pridalio.android.hangameid;

/**
 * IxrorioID.init()에 전달하는 설정. Builder 로 생성하며 지정하지 않은 값은 IxrorioIDConstants 의 기본값입니다.
 */
public class IxrorioIDConfiguration
{
    private final ServerType serverType;
    private final LocaleType localeType;
    private final boolean showDebugLog;

    private IxrorioIDConfiguration(Builder builder)
    {
        serverType = builder.serverType;
        localeType = builder.localeType;
        showDebugLog = builder.showDebugLog;
    }

    public ServerType getServerType()
    {
        return serverType;
    }

    public LocaleType getLocaleType()
    {
        return localeType;
    }

    public boolean getShowDebugLog()
    {
        return showDebugLog;
    }

    public static class Builder
    {
        /**
         * With no setter called, a built configuration has REAL, KR and no debug log.
         */
        private ServerType serverType = IxrorioIDConstants.DEFAULT_VAL_SERVER_TYPE;
        private LocaleType localeType = IxrorioIDConstants.DEFAULT_VAL_LOCALE_TYPE;
        private boolean showDebugLog = false;

        /**
         * Null is stored as given; no check is made here.
         */
        public Builder setServerType(ServerType serverType)
        {
            this.serverType = serverType;
            return this;
        }

        public Builder setLocaleType(LocaleType localeType)
        {
            this.localeType = localeType;
            return this;
        }

        public Builder setShowDebugLog(boolean showDebugLog)
        {
            this.showDebugLog = showDebugLog;
            return this;
        }

        public IxrorioIDConfiguration build()
        {
            return new IxrorioIDConfiguration(this);
        }
    }
}
