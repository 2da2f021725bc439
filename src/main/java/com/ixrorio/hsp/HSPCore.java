package com.ixrorio.hsp;

import android.app.Activity;

import com.ixrorio.hsp.serverpush.ServerPushService;
import com.ixrorio.hsp.util.Log;

/**
 * The SDK's root: created by the game with its activity and configuration, it loads the
 * launching info (every server address), registers the message handlers and holds the login
 * (member no, member id, ticket) and the state.
 */
public final class HSPCore {

	private static final String TAG = "HSPCore";

	private static volatile HSPCore sInstance = null;
	private static boolean sMessageHandlersRegistered = false;

	private final Activity mGameActivity;
	private final HSPConfiguration mConfiguration;
	private final HSPServiceProperties mServiceProperties;

	private volatile HSPState mState = HSPState.HSP_STATE_INIT;
	private volatile long mMemberNo = 0;
	private volatile String mMemberID = "";
	private volatile String mTicket = "";
	private volatile boolean mGuestLogin = false;

	private HSPCore(Activity gameActivity, HSPConfiguration configuration) {
		mGameActivity = gameActivity;
		mConfiguration = configuration;
		mServiceProperties = new HSPServiceProperties();
	}

	/**
	 * Starts the SDK for the game: loads the launching info from the launching server named by
	 * the configuration, then moves the state to HSP_STATE_OFFLINE (ready to log in).
	 */
	public static HSPCore createInstance(Activity gameActivity, HSPConfiguration configuration) {
		Log.i(TAG, "createInstance : gameNo=" + configuration.getGameNo());
		final HSPCore core = new HSPCore(gameActivity, configuration);
		sInstance = core;
		// A fresh start has no login: an earlier member's server push ends.
		ServerPushService.disconnect();

		synchronized (HSPCore.class) {
			if (!sMessageHandlersRegistered) {
				HSPMessage.registerMessageHandlers();
				sMessageHandlersRegistered = true;
			}
		}

		core.mServiceProperties.loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB() {
			@Override
			public void onServicePropertiesLoad(HSPResult result) {
				Log.i(TAG, "launching info loaded : " + result);
				if (result.isSuccess() && core.mState == HSPState.HSP_STATE_INIT) {
					core.mState = HSPState.HSP_STATE_OFFLINE;
				}
			}
		});
		return core;
	}

	public static HSPCore getInstance() {
		return sInstance;
	}

	/** True once the SDK has been created and its launching info loaded. */
	public static boolean isInitialized() {
		HSPCore core = sInstance;
		return core != null && core.mState != HSPState.HSP_STATE_INIT;
	}

	/** Called by the login service when the platform has logged the member in. */
	public void setLoginInfo(long memberNo, String memberID, String ticket, boolean guestLogin) {
		mMemberNo = memberNo;
		mMemberID = memberID;
		mTicket = ticket;
		mGuestLogin = guestLogin;
		mState = HSPState.HSP_STATE_ONLINE;
	}

	public Activity getGameActivity() {
		return mGameActivity;
	}

	public HSPConfiguration getConfiguration() {
		return mConfiguration;
	}

	public HSPServiceProperties getServiceProperties() {
		return mServiceProperties;
	}

	public int getGameNo() {
		return mConfiguration.getGameNo();
	}

	public long getMemberNo() {
		return mMemberNo;
	}

	public String getMemberID() {
		return mMemberID;
	}

	public String getTicket() {
		return mTicket;
	}

	public HSPState getState() {
		return mState;
	}

	public boolean isGuestLogin() {
		return mGuestLogin;
	}
}
