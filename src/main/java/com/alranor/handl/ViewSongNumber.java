/*
 * Shows one song from the bundled SQLite table, picked by the zero-based cursor position in the
 * EXTRA_SONG extra. When that extra is the sentinel 1234, it instead builds the full title list
 * for MainActivity. onCreate opens the database through DbHelper, copies the row into the text
 * views and closes it, then wires the swipe, quick-number search, MIDI playback and sharing
 * handlers. Moving to another song starts a fresh instance of this activity with the new position
 * rather than reloading the views. Every handler shares the one MediaPlayer field, and each stop
 * path releases it and stores a new unprepared player.
 */
package com.alranor.handl;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Settings;
import bolts.AppLinks;

import java.io.IOException;
import java.io.InputStream;

/* PLEASE NOTE: song positions are zero-based; the song numbered n is at cursor
 * position n - 1, hence the additions and subtractions of one.
 * */

public class ViewSongNumber extends Activity {
	/**
	 * These are column indexes into dbCursor and follow the projection order of the query (_id,
	 * number, title, category, verses), so _id is index 0.
	 */
	int number = 1;
	int title = 2;
	int category = 3;
	int verses = 4;
	
	String theVerses;
	String theCategory;
	String numAndTitle;
	String verseNumString;
	
	int searchNumber;
	/**
	 * This is the row count the table is expected to hold, so valid positions run from 0 to 653;
	 * the title array and the progress bar are sized from it.
	 */
	int numberOfSong = 654;
	int verseNum;
	InputStream audioIn;

	EditText quickSearch;
	View viewPage;
	TextView titleAndNum;
	TextView songCategory;
	TextView song;
	ProgressBar loading;
	Button nxtBtn;
	Button prevBtn;
	
	ImageButton social;
	ImageButton sound;
	ImageButton stopSong;
	
	public final static String EXTRA_ROW = "com.alranor.EXTRA_ROW";
	/**
	 * Holds the same string as MainActivity.EXTRA_SONG; its value is a zero-based position, except
	 * for the sentinel 1234.
	 */
	public final static String EXTRA_SONG = "com.alranor.SONG";
	
	String message = 
		"Veuillez entrez un numéro qui se trouve dans l'Hymnes et Louanges.";


	String[] songs = new String[numberOfSong];

	SQLiteDatabase database;
	public static final String TABLE = "contents";
	public static final String S_ID = "_id";
	public static final String S_NUMBER = "number";
	public static final String S_TITLE = "title";
	public static final String S_CATEGORY = "category";
	public static final String S_VERSES = "verses";
	
	public Cursor dbCursor;
	MediaPlayer mp;
	AudioManager audio;
	AssetManager asset;
	AssetFileDescriptor descriptor;
	

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewing_song_number);
		
		ActionBar ab = this.getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Retour");
		
		loading = (ProgressBar) findViewById(R.id.progressBar1);
		quickSearch = (EditText) findViewById(R.id.quickSearch);	
		viewPage = findViewById(R.id.scrollView1);
		titleAndNum = (TextView) findViewById(R.id.titleInXml);
		songCategory = (TextView) findViewById(R.id.categoryInXml);
		song = (TextView) findViewById(R.id.songInXml);
		nxtBtn = (Button) findViewById(R.id.nextSong);
		prevBtn = (Button) findViewById(R.id.previousSong);
		
		sound = (ImageButton) findViewById(R.id.playStop); 
		stopSong = (ImageButton) findViewById(R.id.stop);
		social = (ImageButton) findViewById(R.id.share);
		
		loading.setMax(numberOfSong);
		loading.setVisibility(View.GONE);
		
		Intent intent = getIntent();
		String songNumber = intent.getStringExtra(EXTRA_SONG);
		
		// The extra must be present and numeric, because parseInt throws NumberFormatException
		// otherwise.
		int numberEntered = Integer.parseInt(songNumber);
		
		String nextSongNumber = intent.getStringExtra(EXTRA_SONG);
		int numberForNext = Integer.parseInt(nextSongNumber);
		
		if (numberForNext == numberEntered + 1 || numberForNext == numberEntered - 1) {
			numberEntered = numberForNext;
		}
		
		Context myContext = getApplicationContext();
		// Only a position up to 653, or the sentinel, reads the database; for any other value the
		// text views keep their layout content and only the handlers below are set.
		if (numberEntered <= numberOfSong - 1 || numberEntered == 1234) {
			// quick search: touching the field switches to number entry mode
			quickSearch.setOnTouchListener(new View.OnTouchListener() {
			
				public boolean onTouch (View v, MotionEvent event) {
					quickSearch.requestFocus();
					// Number mode switches the keyboard to digits and hides the song views, so
					// only the field and the next button remain.
					quickSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
					titleAndNum.setVisibility(View.GONE);
					songCategory.setVisibility(View.GONE);
					song.setVisibility(View.GONE);
					prevBtn.setVisibility(View.GONE);
					sound.setVisibility(View.GONE);
					social.setVisibility(View.GONE);
					
					nxtBtn.setEnabled(true);
					nxtBtn.setBottom(quickSearch.getBottom());
					
					// This replaces the button's next-song action with submitting the typed
					// number; onBackPressed restores nextClick.
					nxtBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						
							String first = quickSearch.getText().toString();
							if (first.isEmpty() || first.equals("") ){
								Toast.makeText(ViewSongNumber.this.getBaseContext(), "tapez un numéro", Toast.LENGTH_LONG).show();
								return;
							}
							int firstInt = Integer.parseInt(first);
							// The typed number is 1-based, so 0 and numbers above 654 are rejected. Typing
							// 12 opens position "11".
							if(firstInt > numberOfSong || firstInt < 1) {
								Toast.makeText(ViewSongNumber.this.getBaseContext(), "tapez un numéro de l'Hymnes et Louanges", Toast.LENGTH_LONG).show();
							}
							else {
								firstInt = firstInt - 1;
								String quickNumber = String.valueOf(firstInt);
	
								nxtBtn.setBackgroundColor(Color.rgb(112, 184, 255));
								// Starts a new instance of this activity for the chosen position,
								// leaving this one beneath it in the task.
								Intent toView = new Intent(ViewSongNumber.this.getBaseContext(), ViewSongNumber.class);
								
								toView.putExtra(EXTRA_SONG, quickNumber);
								startActivity(toView);
							}
						}
					});
					// Returning false leaves the touch unconsumed, so the field still gets its own
					// handling, such as focus and the keyboard.
					return false;
				}
			});
			
			// At the last position (653) and the first (0) the matching button is disabled, and
			// the swipe handlers check isEnabled, so swiping stops there too.
			if (numberEntered == numberOfSong - 1){
				nxtBtn.setEnabled(false);
			}
			if (numberEntered == 0){
				prevBtn.setEnabled(false);
			}

			//initializing Database Helper***********
			DbHelper myDbHelper = new DbHelper(myContext);
			try {
				// createDataBase and openDataBase must both succeed before getWritableDatabase; if
				// the first throws IOException, the activity ends with an Error.
				myDbHelper.createDataBase();
			} catch (IOException ioe) {
				throw new Error("Unable to create database");
			}
			try {
				myDbHelper.openDataBase();
			}catch(SQLException sqle){
				throw sqle;
			}
	
			database = myDbHelper.getWritableDatabase();
		    // Reads every row of "contents" in stored order, with no filter or sort, so cursor
		    // position n is the n-th stored row.
		    dbCursor = database.query(TABLE, new String[] {S_ID, S_NUMBER, S_TITLE, S_CATEGORY, S_VERSES}, null, null, null, null, null);
		    
	
		    // 1234 means: build the song list for the search screen
		    
		    if (numberEntered == 1234){
		    	// Facebook SDK setup and the inbound App Links lookup run only on this
		    	// list-building pass.
		    	Settings.sdkInitialize(this);
		    	AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
		    	
				loading.setVisibility(View.VISIBLE);	
				nxtBtn.setVisibility(View.GONE);
				prevBtn.setVisibility(View.GONE);
				quickSearch.setVisibility(View.GONE);
				
				// The loop reads positions 0 to 653, so the table must hold at least 654 rows;
				// getString at a position past the end throws.
				dbCursor.moveToFirst();
		    	for (int i = 0; i < songs.length; i++) {
        			dbCursor.moveToPosition(i);
        			// Position 0 with the title "X" becomes "1. X"; MainActivity later parses the
        			// number back out and subtracts one.
        			songs[i] = (i + 1) + ". " + dbCursor.getString(title);
        			loading.setProgress(i);
        		}
		    	
		    	int good = 1;
	 			Intent songsIntent = new Intent(this, MainActivity.class);
	 			songsIntent.putExtra("songs", songs);
	 			songsIntent.putExtra("good2Go", good);
		    	// MainActivity sees good2Go set to 1 and shows these strings instead of starting
		    	// another search.
		    	startActivity(songsIntent);	 					    	
		    } 
		    else {    
			    dbCursor.moveToPosition(numberEntered);	    
				numAndTitle = dbCursor.getString(number) + ". " + dbCursor.getString(title);
				theCategory = dbCursor.getString(category);
				
				// The verses get a line break above and below; playRepeat and viewSlides read this
				// same string.
				theVerses = "\n" + dbCursor.getString(verses) + "\n";
	
				titleAndNum.setText(numAndTitle);
				songCategory.setText(theCategory);
				song.setText(theVerses);
			}
	
			// All the text the handlers need has already been copied into fields and views, so the
			// cursor and the helper can be closed here.
			dbCursor.close();
			myDbHelper.close();
		}
		
		Intent toNext = new Intent(this, ViewSongNumber.class);
		toNext.putExtra(EXTRA_SONG, songNumber);
		
		//****************slider on touch starts**************
		HymnSlides fromSlides = new HymnSlides();
		// The listener comes from HymnSlides' inner class; right and left swipes reuse prevClick
		// and nextClick, but only while the matching button is enabled.
		viewPage.setOnTouchListener(fromSlides.new OnSwipeTouchListener(){
			public void onSwipeRight() {	//prev btn
				if (prevBtn.isEnabled()){
					prevClick(prevBtn);
				}
			}
			
			public void onSwipeLeft() {		//next btn
				if (nxtBtn.isEnabled()){
					nextClick(nxtBtn);
				}
			}
		});
		//******************slider on touch ends***************************
	
		asset = getAssets();
		
		// The MIDI asset name uses the 1-based number padded to three digits: position 4 gives
		// "H005.mid", position 41 gives "H042.mid" and position 122 gives "H123.mid".
		String numberString = Integer.toString(numberEntered + 1);
		final int blue = Color.rgb(112, 184, 255);
		final int grey = Color.rgb(222, 222, 222);
		final int numberInt = Integer.valueOf(numberString);
		
		mp = new MediaPlayer();		
			
		// The touch listener stops and replaces a playing player, or on touch down loads and prepares the file.
		// Playback is started by the click listener below, which runs because false is returned.
		sound.setOnTouchListener(new View.OnTouchListener() {			
			@SuppressWarnings("static-access")
			public boolean onTouch (View v, MotionEvent event) {
				sound.setBackgroundColor(blue);
				
				try {
					if (mp.isPlaying()) {
						mp.stop();
						mp.release();
						mp = new MediaPlayer();
					}
					else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						
						if (numberInt < 10) {
							descriptor = getAssets().openFd("H00" + numberString + ".mid");
						}
						else if (numberInt < 100){
							descriptor = getAssets().openFd("H0" + numberString + ".mid");
						}
						else {
							descriptor = getAssets().openFd("H" + numberString + ".mid");
						}
						// MediaPlayer leaves closing the descriptor to the caller, and the
						// descriptor may be closed once setDataSource returns.
						mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
								descriptor.getLength());
						descriptor.close();
						// prepare is synchronous, so the player is ready when the click listener
						// below calls start; a missing asset throws here and is only printed.
						mp.prepare();
						mp.setVolume(1f, 1f);
					}
				} 
				catch (Exception e) {e.printStackTrace();}
				return false;
			}		
		});
				
		sound.setOnClickListener(new View.OnClickListener() {			
			public void onClick (View v) {
				// Swaps the play button for the stop button, and stopSong's handler swaps them
				// back.
				sound.setVisibility(View.INVISIBLE);
				stopSong.setVisibility(View.VISIBLE);
				sound.setBackgroundColor(grey);
				try {
					if (mp.isPlaying()) {
						mp.pause();
					}
					else {
						playRepeat();
					}	
				}
				catch (Exception e){e.printStackTrace();}			
			}
		});
		
		//**********************sound ends************************
		
		stopSong.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a playing player is released, so a paused one is kept; the buttons are
				// swapped back either way.
				if (mp.isPlaying()) {
					mp.stop();
					mp.release();
					mp = new MediaPlayer();
				}
				sound.setVisibility(View.VISIBLE);
				stopSong.setVisibility(View.INVISIBLE);
			}
		});
		
		//social sharing starts----------------------------------------------------
		social.setOnClickListener(new View.OnClickListener() {
			public void onClick (View v) {

				social.setBackgroundColor(grey);

				// Only the highlighted text is shared and copied to the clipboard. An empty
				// selection shows a hint.
				// A selection made backwards ends before it starts; no selection gives -1.
				int start = Math.max(0, Math.min(song.getSelectionStart(), song.getSelectionEnd()));
				int finish = Math.max(0, Math.max(song.getSelectionStart(), song.getSelectionEnd()));
				String selectedLines = song.getText().toString();
				// A selection from 5 to 20 shares characters 5 through 19; with no selection the
				// range is 0 to 0, which leads to the hint branch.
				String linesToShare =  selectedLines.substring(start, finish);
				if (!linesToShare.isEmpty()){
					Intent songSharing = new Intent(getApplicationContext(), Sharing.class);
					// The sharing screen gets the "number. title" line under "titleNum" and the
					// selected text under "verses".
					songSharing.putExtra("titleNum", numAndTitle);
					songSharing.putExtra("verses", linesToShare);
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboard.setText(linesToShare);
					startActivity(songSharing);
				} else {
					Toast.makeText(ViewSongNumber.this.getBaseContext(), R.string.selectAll, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// Highlights the button on touch; returning false lets the click listener above still run,
		// and that listener sets the colour back to grey.
		social.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				social.setBackgroundColor(blue);				
				return false;
			}			
		});
		// social end -----------------------------------------------------------
	}
	
	/**
	 * Plays the tune once per verse. After each completion it looks for the next verse number's
	 * digits anywhere in theVerses. For example, with "1", "2" and "3" present but no "4", the
	 * tune plays three times before the player is stopped and released, and a fresh one takes its place.
	 */
	public void playRepeat() {

		verseNum = 1;//a verse will be checked in the song, if not present, it stops
		searchNumber = theVerses.indexOf(verseNum);
		
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				verseNum++;
				verseNumString = String.valueOf(verseNum);
				searchNumber = theVerses.indexOf(verseNumString);
				if (searchNumber == -1){//-1 represents that it didn't find the verse
					// Here mp is the parameter, the player that just finished; the field is
					// replaced through ViewSongNumber.this because the parameter hides it.
					mp.stop();
					mp.release();
					ViewSongNumber.this.mp = new MediaPlayer();
				}
				else {
					// seekTo(0) rewinds the finished tune, so start plays it again for the next
					// verse.
					mp.seekTo(0);
					mp.start();
				}
			}
		});
		mp.start();
	}
	
	/**
	 * Any configuration change delivered here opens the slides screen on top, with this song.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		viewSlides();
	}
	
	@Override
	public void onBackPressed() {
		
		if (mp.isPlaying()) {
			mp.stop();
			mp.release();
			mp = new MediaPlayer();
		}
		// Hidden song views mean quick-number mode is active, so Back leaves that mode instead of
		// the screen. The next button gets nextClick back because the quick search had rebound it.
		if (song.getVisibility() == View.GONE){
			nxtBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					nextClick(nxtBtn);						
				}
			});
			titleAndNum.setVisibility(View.VISIBLE);
			songCategory.setVisibility(View.VISIBLE);
			song.setVisibility(View.VISIBLE);
			prevBtn.setVisibility(View.VISIBLE);
		}
		else {
			// Otherwise Back opens MainActivity without the good2Go extra; if MainActivity is
			// created from this intent, its onCreate reads 0 and rebuilds the list through
			// startSearch.
			Intent i = new Intent (this, MainActivity.class);
			startActivity(i);
		}
	}
	
	public void viewSlides() {
		Intent slides = new Intent(getBaseContext(), HymnSlides.class);
		Intent intent = getIntent();
		String forSlide = intent.getStringExtra(EXTRA_SONG);
		int forSlideInt = Integer.parseInt(forSlide);
		// The slides screen gets the 1-based number, so position "11" is sent as "12", with the
		// verses under EXTRA_ROW.
		String forSlideStr = String.valueOf(forSlideInt + 1);
		slides.putExtra(EXTRA_SONG, forSlideStr);
		slides.putExtra(EXTRA_ROW, theVerses);
		startActivity(slides);
	}
	
	public void setThings() {
		Intent set = new Intent(this, OptionsActivity.class);
		startActivity(set);
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onNavigateUp() {
		if (mp.isPlaying()) {
			mp.stop();
			mp.release();
			mp = new MediaPlayer();
		}
		Intent i = new Intent (this, MainActivity.class);
		// Playback stops before navigateUpTo leaves for MainActivity with this intent, which
		// carries no extras.
		return super.navigateUpTo(i);
	}
	
	public void nextClick(View next) {
		if (mp.isPlaying()) {
			mp.stop();
			mp.release();
			mp = new MediaPlayer();
		}
		int blue = Color.rgb(112, 184, 255);
    	Button nextButton = (Button) findViewById(R.id.nextSong);
    	nextButton.setBackgroundColor(blue);

    	Intent intent = getIntent();
		String thisSong = intent.getStringExtra(EXTRA_SONG);
		// Uses this instance's own extra, so position "11" opens "12"; the buttons disabled at 0
		// and 653 keep the result in range.
		int nextOne = Integer.parseInt(thisSong);
		String nextOneString = Integer.toString(nextOne+1);

		Intent toView = new Intent(this, ViewSongNumber.class);
		toView.putExtra(EXTRA_SONG, nextOneString);
		startActivity(toView);
	}
	 
	public void prevClick(View previous) {
		if (mp.isPlaying()) {
			mp.stop();
			mp.release();
			mp = new MediaPlayer();
		}
		
		int blue = Color.rgb(112, 184, 255);
    	Button previousButton = (Button) findViewById(R.id.previousSong);
    	previousButton.setBackgroundColor(blue);

    	Intent intent = getIntent();
		String thisSong = intent.getStringExtra(EXTRA_SONG);
		int previousOne = Integer.parseInt(thisSong);
		// Position "11" opens "10".
		String previousOneString = Integer.toString(previousOne-1);
		
		Intent toView = new Intent(this, ViewSongNumber.class);
		toView.putExtra(EXTRA_SONG, previousOneString);
		startActivity(toView);
	}
	
	@Override
	protected void onPause() {
		super.onPause();	
		// A released player is replaced at once, because isPlaying on it throws IllegalStateException.
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}
		}
		catch (Exception e) {}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}
		}
		catch (Exception e) {}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unlike onPause and onStop, this releases the player even when it is not playing, and
			// no replacement is made because the activity is ending.
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
		}
		catch (Exception e) {}
	}

}
