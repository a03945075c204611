/*
 * Shows a single how-to-play picture with a return button that goes back to MainActivity. The
 * images are attached in onStart and cleared in onStop, so they are held only while the screen is
 * visible. onDestroy also drops the view references and the click listener.
 */
package com.valtenix.EiCamera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;

public class HowToPlayActivity extends Activity {
	ImageView how_to_play_screen;
	ImageButton touch_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_to_play);

		how_to_play_screen = (ImageView) findViewById(R.id.how_to_play_screen);

		// Return starts a new MainActivity and then finishes this one, so this screen is not left
		// on the back stack.
		OnClickListener touchReturnListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HowToPlayActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();

			}
		};

		touch_return = (ImageButton) findViewById(R.id.touch_return);
		touch_return.setOnClickListener(touchReturnListener);
	}

	@Override
	protected void onStart() {
		super.onStart();

		Resources res = getResources();
		// The images are set again on every start because onStop clears them.
		how_to_play_screen.setImageDrawable(res
				.getDrawable(R.drawable.how_to_play_screen));
		touch_return.setImageDrawable(res.getDrawable(R.drawable.touch_return));
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("EiCamera", "called how to play onStop");
		how_to_play_screen.setImageDrawable(null);
		touch_return.setImageDrawable(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("EiCamera", "called how to play onDestory");

		how_to_play_screen.setImageDrawable(null);
		how_to_play_screen = null;

		touch_return.setImageDrawable(null);
		touch_return.setOnClickListener(null);
		touch_return = null;
	}

}
