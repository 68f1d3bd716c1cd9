package com.alranor.handl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, with Robolectric as its host: `mvn -B test -Dtest=AppStart` (not a test;
 * surefire's default run leaves it out). It starts the launcher activity, lets the splash's two
 * seconds pass, then does the system's part, building each activity that the app starts in
 * turn, and prints what the song list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** Builds and shows the activity that the intent resolves to, as the system would. */
	static Activity start(Intent intent) throws Exception {
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	/** Starts each activity that the app starts, in turn, and returns the last one. */
	static Activity follow(Activity screen) throws Exception {
		Intent started;
		while ((started = shadowOf(screen).getNextStartedActivity()) != null) {
			screen = start(started);
		}
		return screen;
	}

	/** The launcher's splash, once its two seconds have passed. */
	static Activity splash() throws Exception {
		Activity splash = start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.alranor.handl"));
		for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
			Thread.sleep(50);
		}
		return splash;
	}

	@Test
	public void start() throws Exception {
		Activity list = follow(splash());
		System.out.println(((TextView) list.findViewById(R.id.text1)).getText());
		ListView songs = (ListView) list.findViewById(R.id.list_view);
		for (int i = 0; i < 5; i++) {
			System.out.println(songs.getItemAtPosition(i));
		}
		System.out.println("… " + songs.getItemAtPosition(songs.getCount() - 1));
	}
}
