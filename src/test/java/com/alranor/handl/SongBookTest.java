/*
 * Drives the app through Robolectric from the screens a user passes through. The helpers build the
 * song list with AppStart.follow, click a song to get its intent, and then build ViewSongNumber
 * from that intent with AppStart.start. Tests check the extras of each started intent, view
 * visibility, toasts, the clipboard and the media player's shadow state. Swipes go straight to a
 * view's touch listener. Timed work runs by advancing the main looper with idle. ShadowUp keeps
 * the intent passed to navigateUpTo in a static field, and a test reads it after clicking home.
 */
package com.alranor.handl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

/** The app's jobs, each driven from the screen that leads to it, as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class SongBookTest {

	/** The song list, reached through the action that the splash starts. */
	static MainActivity list() throws Exception {
		// follow keeps building each activity started in turn, so the cast holds only when that
		// chain ends on MainActivity.
		return (MainActivity) AppStart.follow(AppStart.start(new Intent("com.alranor.handl.MAIN")));
	}

	/** The intent that clicking the song numbered n in the list starts. */
	static Intent songIntent(int n) throws Exception {
		MainActivity list = list();
		// performItemClick takes a zero-based position, so song n is at n - 1; song 12 is clicked
		// at position 11.
		shadowOf((ListView) list.findViewById(R.id.list_view)).performItemClick(n - 1);
		// getNextStartedActivity removes the intent it returns, so each later call sees only
		// activities started after this one.
		return shadowOf(list).getNextStartedActivity();
	}

	static ViewSongNumber song(int n) throws Exception {
		return (ViewSongNumber) AppStart.start(songIntent(n));
	}

	static String started(Activity from) {
		// Reads the song extra of the next started activity. The extra is the zero-based index, so
		// from song 12 "12" means song 13 and "10" means song 11. If nothing was started, the null
		// intent throws here.
		return shadowOf(from).getNextStartedActivity().getStringExtra(ViewSongNumber.EXTRA_SONG);
	}

	static MotionEvent touch(int action, float x) {
		// The y coordinate is fixed at 100, so the vertical distance is always zero and only the
		// horizontal distance decides whether a move counts as a swipe.
		return MotionEvent.obtain(0, 0, action, x, 100, 0);
	}

	static void swipe(View view, float fromX, float toX) {
		// The listener is called directly rather than through view dispatch: down records the
		// start, a move halfway along follows, and up decides.
		View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
		listener.onTouch(view, touch(MotionEvent.ACTION_DOWN, fromX));
		listener.onTouch(view, touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2));
		listener.onTouch(view, touch(MotionEvent.ACTION_UP, toX));
	}

	static void idle(long millis) {
		// idleFor moves the main looper's clock forward and runs every task due within that span;
		// idle(0) runs only the tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void splashOpensTheListThroughTheMainActionAndFinishes() throws Exception {
		Activity splash = AppStart.splash();
		// AppStart.splash polls up to 100 times at 50 ms, which covers the splash's two seconds.
		assertTrue(splash.isFinishing());
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals("com.alranor.handl.MAIN", started.getAction());
		assertTrue(AppStart.start(started) instanceof MainActivity);
	}

	@Test
	public void plainStartBuildsTheNumberedListFromTheDatabase() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent pass = shadowOf(main).getNextStartedActivity();
		// A bare start with no extras makes MainActivity start another activity first, carrying
		// "1234" as the song extra.
		assertEquals("1234", pass.getStringExtra(ViewSongNumber.EXTRA_SONG));
		Intent songs = shadowOf(AppStart.start(pass)).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), songs.getComponent().getClassName());
		// That activity answers by starting MainActivity again with good2Go set to 1 and all 654
		// titles.
		assertEquals(1, songs.getIntExtra("good2Go", 0));
		String[] titles = songs.getStringArrayExtra("songs");
		assertEquals(654, titles.length);
		assertEquals("1. Gloire du Seigneur", titles[0]);
		assertEquals("654. Lumière de l'éternité", titles[653]);
	}

	@Test
	public void searchShowsTheListAndTypingFiltersIt() throws Exception {
		MainActivity list = list();
		ListView songs = (ListView) list.findViewById(R.id.list_view);
		TextView welcome = (TextView) list.findViewById(R.id.text1);
		assertEquals(View.VISIBLE, welcome.getVisibility());
		assertEquals(View.GONE, songs.getVisibility());

		EditText search = (EditText) list.findViewById(R.id.inputSearch);
		search.performClick();
		assertEquals(View.VISIBLE, songs.getVisibility());
		assertEquals(View.GONE, welcome.getVisibility());

		search.setText("65");
		// The filter's result arrives later, so this loop sleeps 10 ms and runs due looper tasks,
		// up to 200 times, until the count reaches 6.
		for (int i = 0; i < 200 && songs.getCount() != 6; i++) {
			Thread.sleep(10);
			idle(0);
		}
		assertEquals(6, songs.getCount());
		// Six titles begin with "65": song 65 and songs 650 to 654. The last of them, at position
		// 5, is therefore 654.
		assertEquals("654. Lumière de l'éternité", songs.getItemAtPosition(5));
	}

	@Test
	public void clickingASongOpensItFromTheDatabase() throws Exception {
		Intent open = songIntent(12);
		// The extra holds the zero-based index, here 11 for song 12.
		assertEquals("11", open.getStringExtra(ViewSongNumber.EXTRA_SONG));
		ViewSongNumber song = (ViewSongNumber) AppStart.start(open);
		assertEquals("12. Fidélité du Seigneur", ((TextView) song.findViewById(R.id.titleInXml)).getText().toString());
		assertEquals("Louange", ((TextView) song.findViewById(R.id.categoryInXml)).getText().toString());
		// The verses begin with a newline and then the verse number on its own line.
		assertTrue(((TextView) song.findViewById(R.id.songInXml)).getText().toString().startsWith("\n1\nSa main"));
	}

	@Test
	public void nextAndPreviousByButtonAndSwipe() throws Exception {
		ViewSongNumber song = song(12);
		song.findViewById(R.id.nextSong).performClick();
		assertEquals("12", started(song));
		song.findViewById(R.id.previousSong).performClick();
		assertEquals("10", started(song));
		View page = song.findViewById(R.id.scrollView1);
		swipe(page, 300, 20);
		assertEquals("12", started(song));
		swipe(page, 20, 300);
		assertEquals("10", started(song));
		// A 30-pixel move is expected to start nothing.
		swipe(page, 100, 130);
		assertNull(shadowOf(song).getNextStartedActivity());
	}

	@Test
	public void theEndsOfTheBookGoNoFurther() throws Exception {
		ViewSongNumber first = song(1);
		// At song 1 the previous button is disabled, and a right swipe starts nothing either; song
		// 654 mirrors this with next and a left swipe.
		assertFalse(first.findViewById(R.id.previousSong).isEnabled());
		swipe(first.findViewById(R.id.scrollView1), 20, 300);
		assertNull(shadowOf(first).getNextStartedActivity());

		ViewSongNumber last = song(654);
		assertFalse(last.findViewById(R.id.nextSong).isEnabled());
		swipe(last.findViewById(R.id.scrollView1), 300, 20);
		assertNull(shadowOf(last).getNextStartedActivity());
	}

	@Test
	public void quickSearchOpensANumberAndRefusesEmptyZeroOrTooLarge() throws Exception {
		ViewSongNumber song = song(12);
		EditText number = (EditText) song.findViewById(R.id.quickSearch);
		View next = song.findViewById(R.id.nextSong);
		View verses = song.findViewById(R.id.songInXml);
		// A touch down on the number field hides the verses while a number is typed.
		number.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
		assertEquals(View.GONE, verses.getVisibility());

		next.performClick();
		assertEquals("tapez un numéro", ShadowToast.getTextOfLatestToast());
		number.setText("655");
		next.performClick();
		assertEquals("tapez un numéro de l'Hymnes et Louanges", ShadowToast.getTextOfLatestToast());
		number.setText("0");
		next.performClick();
		// Empty, 655 and 0 each produced a toast, three in all, and none of them opened a song.
		assertEquals(3, ShadowToast.shownToastCount());
		assertNull(shadowOf(song).getNextStartedActivity());
		number.setText("654");
		next.performClick();
		// Typing 654 opens index 653.
		assertEquals("653", started(song));

		song.onBackPressed();
		// Back first restores the verses without leaving, and next then moves on from song 12 as
		// usual.
		assertEquals(View.VISIBLE, verses.getVisibility());
		assertNull(shadowOf(song).getNextStartedActivity());
		next.performClick();
		assertEquals("12", started(song));
	}

	/** Robolectric keeps no task for navigateUpTo to act on: this records where up leads. */
	@Implements(Activity.class)
	public static class ShadowUp extends ShadowActivity {
		/**
		 * Static so the test can read it after the click; it holds only the last intent passed in.
		 */
		static Intent target;

		@Implementation
		protected boolean navigateUpTo(Intent upIntent) {
			target = upIntent;
			return true;
		}
	}

	@Test
	@Config(shadows = ShadowUp.class)
	public void backAndUpReturnToTheRebuiltList() throws Exception {
		ViewSongNumber song = song(12);
		song.onBackPressed();
		// Back on a song starts the list rebuild, and follow walks that chain to the full list of
		// 654.
		ListView songs = (ListView) AppStart.follow(song).findViewById(R.id.list_view);
		assertEquals(654, songs.getCount());

		song = song(12);
		// The home item leads to navigateUpTo, which the shadow records instead of acting on.
		shadowOf(song).clickMenuItem(android.R.id.home);
		assertEquals(MainActivity.class.getName(), ShadowUp.target.getComponent().getClassName());
		songs = (ListView) AppStart.follow(AppStart.start(ShadowUp.target)).findViewById(R.id.list_view);
		assertEquals(654, songs.getCount());

		MainActivity list = list();
		list.onBackPressed();
		// Back on the list itself finishes it.
		assertTrue(list.isFinishing());
	}

	@Test
	public void playRepeatsTheTuneOncePerVerseNumber() throws Exception {
		// Every source reports a 1000 ms tune with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		ViewSongNumber song = song(1);
		View play = song.findViewById(R.id.playStop);
		play.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
		play.performClick();
		MediaPlayer player = song.mp;
		assertTrue(player.isPlaying());
		assertEquals(View.INVISIBLE, play.getVisibility());
		assertEquals(View.VISIBLE, song.findViewById(R.id.stop).getVisibility());
		idle(2500);
		assertTrue(player.isPlaying());
		idle(1000);
		// Still playing at 2.5 s and released, in state END, by 3.5 s: the repeats of the 1000 ms
		// tune end between those two times.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void stopWorksWhilePlayingAfterTheTuneHasEndedAndAfterNext() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		ViewSongNumber song = song(12);
		View play = song.findViewById(R.id.playStop);
		View stop = song.findViewById(R.id.stop);
		play.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
		play.performClick();
		MediaPlayer player = song.mp;
		stop.performClick();
		// Stop releases the player, shown as END, and swaps the play and stop buttons back.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(View.INVISIBLE, stop.getVisibility());

		play.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
		play.performClick();
		// As on a device, a released player throws.
		shadowOf(song.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Three seconds lets the tune finish before stop is pressed, so stop must cope with a
		// player that has already ended.
		idle(3000);
		stop.performClick();
		song.onBackPressed();
		assertEquals(View.VISIBLE, play.getVisibility());

		play.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
		play.performClick();
		shadowOf(song.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Next while playing, then stop, must still leave the play button visible.
		song.findViewById(R.id.nextSong).performClick();
		stop.performClick();
		assertEquals(View.VISIBLE, play.getVisibility());
	}

	@Test
	public void shareHandsTheSelectedLinesToTheShareSheet() throws Exception {
		ViewSongNumber song = song(12);
		View share = song.findViewById(R.id.share);
		share.performClick();
		// With nothing selected, share only shows a toast asking for a selection.
		assertEquals(song.getString(R.string.selectAll), ShadowToast.getTextOfLatestToast());

		TextView verses = (TextView) song.findViewById(R.id.songInXml);
		String lines = "Sa main nous garde nuit et jour,\nÉlevons nos cœurs vers sa clarté,";
		int start = verses.getText().toString().indexOf(lines);
		// Selected from the end back, as shift and left arrow do.
		Selection.setSelection((Spannable) verses.getText(), start + lines.length());
		// The anchor is after the cursor, so the selection runs backwards, yet the clipboard and
		// the shared text must still hold the lines in reading order.
		Selection.extendSelection((Spannable) verses.getText(), start);
		share.performClick();
		ClipboardManager clipboard = (ClipboardManager) song.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(lines, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// The Sharing activity builds a chooser around the send intent and finishes straight away.
		Activity sharing = AppStart.start(shadowOf(song).getNextStartedActivity());
		Intent chooser = shadowOf(sharing).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the title, a newline, then the selected lines.
		assertEquals("12. Fidélité du Seigneur\n" + lines, send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(sharing.isFinishing());
	}

	@Test
	public void rotationOpensTheSlidesAndSwipesMoveBetweenVerses() throws Exception {
		ActivityController<ViewSongNumber> controller =
				Robolectric.buildActivity(ViewSongNumber.class, songIntent(12)).setup();
		// Copies the current configuration so that only the orientation changes.
		Configuration landscape = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		Intent slides = shadowOf(controller.get()).getNextStartedActivity();
		// Here the extra is "12", which HymnSlides shows as its title.
		assertEquals("12", slides.getStringExtra(ViewSongNumber.EXTRA_SONG));

		HymnSlides screen = (HymnSlides) AppStart.start(slides);
		assertEquals("12", screen.getTitle().toString());
		TextView slide = (TextView) screen.findViewById(R.id.slide);
		assertTrue(slide.getText().toString().startsWith("1\n"));
		swipe(screen.findViewById(R.id.slides), 300, 20);
		assertTrue(slide.getText().toString().startsWith("2\n"));
		swipe(screen.findViewById(R.id.slides), 300, 20);
		// A second left swipe stays on verse 2. HymnSlides stops at the last slide, so song 12
		// splits into exactly two verses.
		assertTrue(slide.getText().toString().startsWith("2\n"));
	}

	@Test
	public void setThingsOpensTheOptions() throws Exception {
		ViewSongNumber song = song(12);
		// setThings opens the options screen.
		song.setThings();
		assertTrue(AppStart.start(shadowOf(song).getNextStartedActivity()) instanceof OptionsActivity);
	}
}
