/*
 * Concrete splash screen: it draws on opaque white and, when splashing ends, starts
 * UnityPlayerNativeActivity and finishes itself, so Back does not return here.
 */
package com.mivevo.npc;

import android.content.Intent;
import android.os.Bundle;

import com.selvivio.GameSplashActivity;

import ru.lenovo.Banner;

public class SplashActivity extends GameSplashActivity {

	@Override
	public void onSplashStop() {
		startActivity(new Intent(this, UnityPlayerNativeActivity.class));
		finish();
	}

	@Override
	public int getBackgroundColor() {
		return 0xffffffff;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Banner.lenovo(this);
		//启动闪屏Activity
		super.onCreate(savedInstanceState);
	}

}
