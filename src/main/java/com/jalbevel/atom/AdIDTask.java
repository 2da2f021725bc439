/*
 * Fetches the Google advertising ID off the main thread and publishes it for the rest of the SDK.
 * doInBackground calls getIdThread, which returns null when the Play Services lookup fails;
 * onPostExecute then stores a non-null ID in Consts.ATOM_ADVERTISING_ID and notifies the listener,
 * which must be set before execute to be called.
 */
package com.jalbevel.atom;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdIDTask extends AsyncTask<Void, Integer, String> {
	
	interface OnIDReceiveListener {
		public void onReceive();
	}
	private OnIDReceiveListener mListener;
	/**
	 * The callback fires after every run, including when no ID was obtained, so receivers should
	 * read the stored value rather than assume it changed.
	 */
	void setOnIDReceiveListener(OnIDReceiveListener l) {
		mListener = l;
	}
	
    private Context mContext;
    private ProgressDialog dialog;
    private final String TAG = "com.jalbevel.atom.AdIDTask";
    
    /**
     * Static, so each new instance built with a non-null context overwrites the language seen by
     * all instances.
     */
    private static String sLanguage = "";
    
    AdIDTask(Context context) {
        mContext = context;
        
        if(mContext != null) {
        	sLanguage = mContext.getResources().getConfiguration().locale.getLanguage();
        }
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
    	return getIdThread(mContext);
    }

    @Override
    protected void onPostExecute(String id) {
        if (dialog != null){
            dialog.dismiss();
        }
        if(id != null) {
        	Consts.ATOM_ADVERTISING_ID = id;
        	Log.d(TAG, "google ad-id : "+id);
        }
        if(mListener != null) {
        	mListener.onReceive();
        }
        super.onPostExecute(id);
    }    
    
    public String getIdThread(Context context) {
        AdvertisingIdClient.Info adInfo = null;
        try {
             // Blocking call; IOException and both Play Services exceptions are swallowed, leaving
             // adInfo null.
             adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
        } catch (GooglePlayServicesRepairableException e) {
        } catch (GooglePlayServicesNotAvailableException e) {
        }

        String id;
        if (adInfo == null) {
            id = null;
            Log.w(TAG, "google play service update");
        } else {
            id = adInfo.getId();
            Log.d(TAG, "isLimitAdTrackingEnabled : "+adInfo.isLimitAdTrackingEnabled());
        }

        return id;
    }
}
