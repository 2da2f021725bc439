/*
 * Reports a completed reward install to a remote service: send builds a form body whose data field
 * carries the reward id and install time encrypted with the AES256Cipher key, then posts it,
 * retrying only on I/O failure. The server's response_code is parsed and logged but does not
 * change the outcome, and any exception is logged and rethrown to the caller.
 */
package com.jalbevel.atom;

import com.jalbevel.httpclient.HttpPost;
import com.jalbevel.httpclient.HttpUtils;
import com.jalbevel.security.AES256Cipher;

import java.io.IOException;
import java.util.Map;

class AJCSender {
	
	private final String TAG = this.getClass().getName();
	AJCSender(){
		Log.v(TAG, "AJCSender instance is created.");
	}
	
	public void send(RewardAppInfo rai) throws Exception {
		Log.v(TAG, "call() method is called.");
		try {
			String httpParam = makeAJCParam(rai);
			sendAJC(httpParam);
		} catch (Exception e) {
			Log.e(TAG, "Exceptin occured while send ajc to server.", e);
			throw e;
		}
	}
	
	/**
	 * Example: rid "r1" and installed time 1000 give the plaintext rid=r1&installed_time=1000,
	 * which is encrypted whole and sent as aid=<aid>&data=<ciphertext>.
	 */
	private String makeAJCParam(RewardAppInfo rai) throws Exception {
		String rid = rai.getRewardId();
		long installedTime = rai.getInstalledTime();
		
		StringBuffer dataValue = new StringBuffer();
		dataValue.append("rid").append("=").append(rid).append("&");
		dataValue.append("installed_time").append("=").append(installedTime);
		
		StringBuffer param = new StringBuffer();
		param.append("aid").append("=").append(Consts.ATOM_AID);
		param.append("&");
		param.append("data").append("=").append(AES256Cipher.encode(dataValue.toString(), Consts.ATOM_RAP_KEY));
		
		return param.toString();
	}
	
	private void sendAJC(String httpParam) throws Exception {
		Log.v(TAG, "sendAJC() method is called.");
		int i = 0;
		while(true) {
			try {
				String hostUrl = "http://reward-service.example:6703/imapp/cmplRewardInfo.rap";
				// CR and LF are stripped so the reply parses as one form-encoded line.
				String data = new HttpPost().execute(hostUrl, httpParam).replaceAll("\r", "").replaceAll("\n", "");
				Map<String, String> map = HttpUtils.deserializeFormParam(data);
				String responseCode = map.get("response_code");
				String responseMsg = map.get("response_msg");
				Log.d(TAG, "Server response code : "+responseCode);
				Consts.ResponseCode code = Consts.ResponseCode.as(responseCode);
				if(code==Consts.ResponseCode.SUCCESS) {
					Log.d(TAG, "AJC completed successfully.");
				} else {
					Log.d(TAG, "AJC failed.");
				}
				// Any parsed reply, success or not, ends the loop; only IOException reaches the
				// retry path.
				break;
			} catch(IOException ei) {
				Log.w(TAG, "IOException occured while send ajc to server.");
				
				// Counts failures: the fifth IOException throws, so at most five attempts are
				// made, with waits of 1, 3, 5 and 120 seconds between them.
				i++;
				if(i>4) {
					Log.w(TAG, "Atom is three retries. but failed to send ajc to server.");
					throw new Exception(ei);
				}
				
				// back off longer after each failed attempt
				if(i==1)
					Thread.sleep(1000);
				else if(i==2)
					Thread.sleep(3000);
				else if(i==3)
					Thread.sleep(5000);
				else if(i==4)
					Thread.sleep(120000);
				continue;
			}
		}
		
	}
}
