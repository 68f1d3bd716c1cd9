/*
 * Splash screen: shows welcoming_activity while a background thread waits two seconds, then starts
 * the activity for the action "com.alranor.handl.MAIN". The finally block closes the splash even
 * if the wait is interrupted.
 */
package com.alranor.handl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WelcomingActivity extends Activity {
	
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcoming_activity);
		
		Thread welcomeTimer = new Thread() {
			@Override
			public void run() {
				try {
					sleep(2 * 1000);
					Intent songNumberIntent = new Intent("com.alranor.handl.MAIN");
					startActivity (songNumberIntent);
				}
				catch (InterruptedException e){
					e.printStackTrace();

				}
				finally {
					finish();
				}
			}
		};
		welcomeTimer.start();
	} 
}
