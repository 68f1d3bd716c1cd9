package com.alranor.handl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Hands the song's title and the selected verses on to the system's share sheet, then closes. */
public class Sharing extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, intent.getStringExtra("titleNum"));
		send.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("titleNum") + "\n" + intent.getStringExtra("verses"));
		startActivity(Intent.createChooser(send, getString(R.string.share)));
		finish();
	}
}
