import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

/**
 * The game's part: under Robolectric (the Android host), it creates the Unity activity stand-in,
 * starts the stand-in servers and calls the plug-ins and SDK entry points as the game would,
 * printing what each call gives back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Example.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	static void show(String call, Object value) {
		System.out.println(call + " -> " + value);
	}

	@Test
	public void play() throws Exception {
		UnityPlayerNativeActivity activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		show("UnityPlayer.currentActivity", UnityPlayer.currentActivity == activity);
	}
}
