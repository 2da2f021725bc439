package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.ixrorio.hsp.HSPCore;

/**
 * The game's resources looked up by name (names may hold dots, as aapt keeps them).
 */
public final class ResourceUtil {

	private ResourceUtil() {
	}

	/** The game activity, or null before HSPCore.createInstance. */
	public static Activity getActivity() {
		HSPCore core = HSPCore.getInstance();
		return (core == null) ? null : core.getGameActivity();
	}

	public static Context getContext() {
		return getActivity();
	}

	private static int getIdentifier(String name, String type) {
		Context context = getContext();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** The string named so, formatted with the arguments; the name itself if there is none. */
	public static String getString(String name, Object... formatArgs) {
		int id = getIdentifier(name, "string");
		if (id == 0) {
			return name;
		}
		return (formatArgs.length == 0) ? getContext().getString(id) : getContext().getString(id, formatArgs);
	}

	public static int getColor(String name) {
		return getContext().getResources().getColor(getIdentifier(name, "color"));
	}

	public static Drawable getDrawable(String name) {
		return getContext().getResources().getDrawable(getIdentifier(name, "drawable"));
	}

	public static View getLayout(String layoutName) {
		return LayoutInflater.from(getContext()).inflate(getIdentifier(layoutName, "layout"), null);
	}
}
