// Stand-in for the game engine's player activity (the engine is not part of this project).
package com.mivevo.npc;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A plain Activity where the engine would render: it shows the app's name on a dark screen.
 */
public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText(getApplicationInfo().loadLabel(getPackageManager()));
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(33, 33, 33));
		view.setGravity(Gravity.CENTER);
		setContentView(view);
	}
}
