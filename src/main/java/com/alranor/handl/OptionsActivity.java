package com.alranor.handl;

import android.app.Activity;

/** The options screen. The app reads no option yet, so it shows only its label. */
public class OptionsActivity extends Activity {
}
