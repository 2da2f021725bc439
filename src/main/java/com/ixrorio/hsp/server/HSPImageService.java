package com.ixrorio.hsp.server;

import android.graphics.Bitmap;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.core.HSPHttpResHandler;

import java.io.ByteArrayOutputStream;

/**
 * Client of the photo service: uploads a message image (the answer is JSON with its "downUrl")
 * and downloads images, whole or resized by the service.
 */
public final class HSPImageService {

	/** Launching-info key of the photo service's upload address. */
	public static final String LNC_KEY_PHOTO = "HSP_PHOTO";

	private HSPImageService() {
	}

	/** Uploads image as PNG for a message to memberNo; handler gets the answer's text. */
	public static void sendImageMessage(long memberNo, Bitmap image, HSPHttpResHandler handler) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		String url = HSPHttpClient.serviceUrl(LNC_KEY_PHOTO, "?gameNo=" + HSPCore.getInstance().getGameNo()
				+ "&senderMemberNo=" + HSPCore.getInstance().getMemberNo() + "&receiverMemberNo=" + memberNo);
		HSPHttpClient.request("POST", url, "image/png", png.toByteArray(), "PHOTOSERVICE", false, handler);
	}

	/** Downloads the image at url; handler gets a Bitmap on success. */
	public static void downloadImage(String url, HSPHttpResHandler handler) {
		HSPHttpClient.request("GET", url, null, null, "ICONSERVICE", true, handler);
	}

	/** Downloads the image at url resized by the service to width x height. */
	public static void downloadResizeImageMessage(String url, int width, int height, HSPHttpResHandler handler) {
		String resizeUrl = url + (url.indexOf('?') < 0 ? "?" : "&") + "w=" + width + "&h=" + height;
		HSPHttpClient.request("GET", resizeUrl, null, null, "PHOTOSERVICE", true, handler);
	}
}
