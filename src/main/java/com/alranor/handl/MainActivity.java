/*
 * Shows the searchable song list, which ViewSongNumber fills in two passes. Without a nonzero
 * "good2Go" extra, onCreate only launches ViewSongNumber with the sentinel "1234". ViewSongNumber
 * then reads every title and starts this activity again with good2Go set to 1 and a "songs" array
 * of "n. title" strings. On that pass the list stays hidden until the search field is tapped, and
 * typed text filters it. A tapped entry is turned back into a zero-based position for
 * ViewSongNumber.
 */
package com.alranor.handl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends Activity {
	/**
	 * Holds the same string as ViewSongNumber.EXTRA_SONG, so the activity that receives the extra
	 * finds it.
	 */
	public final static String EXTRA_SONG = "com.alranor.SONG";
	
	TextView welText;
	EditText inputSearch;
	private ListView lv;
	ViewSongNumber data = new ViewSongNumber();
	ArrayAdapter<String> adapter;
	
	ArrayList<HashMap<String, String>> songList;
	
	@Override
 	public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.activity_main);
 		this.getActionBar().setDisplayShowTitleEnabled(true);
 		this.getActionBar().setDisplayUseLogoEnabled(true);
 		this.getActionBar().hide();
 		
 		Intent intent = getIntent();
 		// A missing extra reads as 0, so a plain launch of this activity goes through the
 		// list-building pass first.
 		int good = intent.getIntExtra("good2Go", 0);
 		
 		if (good == 0) {
 			startSearch();
 		}
 		else {
 			lv = (ListView) findViewById(R.id.list_view);
 			inputSearch = (EditText) findViewById(R.id.inputSearch);
 			welText = (TextView) findViewById(R.id.text1);
 			
 			String[] songs = intent.getStringArrayExtra("songs");

 			// Each row inflates song_list and writes its string into the song_title view; rows
 			// keep the array's order, which is the database order.
 			adapter = new ArrayAdapter<String>(this, R.layout.song_list, R.id.song_title, songs);	
 			lv.setAdapter(adapter);
 		 
 			inputSearch.addTextChangedListener(new TextWatcher() {
 		 			
 		 		@Override
 		 		public void onTextChanged(CharSequence s, int start, int before, int count) {
 		 			// The adapter's filter narrows the rows to those matching the typed text and
 		 			// refreshes the list when it finishes.
 		 			adapter.getFilter().filter(s);
 		 		}
 		 			
 		 		@Override
 		 		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
 		 		}
 		 			
 		 		@Override
 		 		public void afterTextChanged(Editable s) {
 		 			adapter.getFilter().filter(s);
 		 		}
 		 	});
 			lv.setVisibility(View.GONE);
 			inputSearch.setOnClickListener(new View.OnClickListener(){
 				@Override
 					public void onClick(View v) {
 					lv.setVisibility(View.VISIBLE);
 					welText.setVisibility(View.GONE);
 				}
 			});
 		 				
 			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 				@Override
 				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
 					String item = (String) lv.getItemAtPosition(index);
 					// Recovers the 1-based number before ". ": "12. Title" gives endPoint 2, then
 					// "12", then position "11".
 					int endPoint = item.indexOf(". ", 0);
 					String numberString = item.substring(0, endPoint);
 					int numberInt = Integer.parseInt(numberString);
 					String number = String.valueOf(numberInt - 1);
 					viewSong(number);
 				}						
 			});
 		}
	}
	
	public void viewSong(String songNumber) {
		Intent i = new Intent(this, ViewSongNumber.class);
		i.putExtra(EXTRA_SONG, songNumber);
		startActivity(i);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// finishAffinity also finishes the activities beneath this one in the task that share its
		// affinity, so Back closes those earlier screens together with this one.
		super.finishAffinity();
	}
	
	public void startSearch() {
		Intent i = new Intent(this, ViewSongNumber.class);
		// 1234 is not a song position; ViewSongNumber treats it as the request to build the title
		// list.
		String number = "1234";
		i.putExtra(EXTRA_SONG, number);
		startActivity(i);
	}
	
 	@Override  
 	public boolean onCreateOptionsMenu(Menu menu) {
 		// Inflate the menu; this adds items to the action bar if it is present.
 		getMenuInflater().inflate(R.menu.activity_main, menu);  		
 		return true;
 	}
	
}
