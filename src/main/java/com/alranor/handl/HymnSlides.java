package com.alranor.handl;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a song's verses one at a time, large, with its number as the title. A swipe left shows
 * the next verse, a swipe right the previous one.
 */
public class HymnSlides extends Activity {
	String[] slides;
	int current = 0;
	TextView slide;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hymn_slides);
		setTitle(getIntent().getStringExtra(ViewSongNumber.EXTRA_SONG));
		// Verses are separated by blank lines.
		slides = getIntent().getStringExtra(ViewSongNumber.EXTRA_ROW).trim().split("\n\\s*\n");
		slide = (TextView) findViewById(R.id.slide);
		slide.setText(slides[current]);

		findViewById(R.id.slides).setOnTouchListener(new OnSwipeTouchListener() {
			public void onSwipeLeft() {
				if (current < slides.length - 1) {
					slide.setText(slides[++current]);
				}
			}

			public void onSwipeRight() {
				if (current > 0) {
					slide.setText(slides[--current]);
				}
			}
		});
	}

	/**
	 * Recognises a horizontal swipe from where a touch goes down to where it comes up. It never
	 * consumes the touch, so the view it is set on still scrolls up and down.
	 */
	public class OnSwipeTouchListener implements View.OnTouchListener {
		private float downX;
		private float downY;

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
				downY = event.getY();
			}
			else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				float dx = event.getX() - downX;
				// A swipe is mostly horizontal and at least 100dp long.
				float minimum = 100 * v.getContext().getResources().getDisplayMetrics().density;
				if (Math.abs(dx) > Math.abs(event.getY() - downY) && Math.abs(dx) >= minimum) {
					if (dx < 0) {
						onSwipeLeft();
					}
					else {
						onSwipeRight();
					}
				}
			}
			return false;
		}

		public void onSwipeLeft() {
		}

		public void onSwipeRight() {
		}
	}
}
