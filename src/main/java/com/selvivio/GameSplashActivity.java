/*
 * Full-screen splash screen. When the channel supports SPLASH, display is handed to it through
 * Extend. Otherwise the app's own drawables splash_img_0, splash_img_1 and so on play in order.
 * Each image fades in for 500 ms, holds for 1000 ms and fades out for 500 ms, and the end of one
 * animation starts the next index. Running past the last image calls the subclass's onSplashStop,
 * and subclasses also supply the background color.
 */
package com.selvivio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.ArrayList;
import java.util.List;

public abstract class GameSplashActivity extends Activity {
	/**
	 * Resource ids in display order, filled by startSplash and indexed by playSplash.
	 */
	private List<Integer> splashIds = new ArrayList<Integer>();
	private RelativeLayout container;
	private ImageView splashImage;
	/**
	 * Makes playSplash ignore calls while an image is animating; onAnimationEnd clears it before
	 * advancing.
	 */
	private boolean animating = false;

	private void buildLayout() {
		container = new RelativeLayout(this);
		container.setBackgroundColor(getBackgroundColor());
		container.setVisibility(View.INVISIBLE);

		LayoutParams containerLp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		splashImage = new ImageView(this);
		splashImage.setScaleType(ScaleType.CENTER_CROP);
		LayoutParams imgLp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		container.addView(splashImage, imgLp);

		setContentView(container, containerLp);
	}

	private void playSplash(final int index) {
		// An index equal to the list size means every image has played; with three images, index 3
		// falls through to onSplashStop.
		if (splashIds.size() > index) {
			if (!animating) {
				animating = true;
				Log.d("BaseLib", "splash image " + index);
				splashImage.setImageResource(splashIds.get(index));
				Animation animation = createAnimation();
				animation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationEnd(Animation arg0) {
						// Hidden between images so the container is shown only while an animation
						// runs.
						container.setVisibility(View.INVISIBLE);
						animating = false;
						playSplash(index + 1);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationStart(Animation arg0) {
					}

				});
				container.startAnimation(animation);
				// The container stays INVISIBLE until the animation is attached, so it appears
				// from the fade-in's starting alpha of 0.
				container.setVisibility(View.VISIBLE);
			}
		} else {
			onSplashStop();
		}
	}

	public GameSplashActivity() {
	}

	private static Animation createAnimation() {
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1f);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(500);

		AlphaAnimation fadeOut = new AlphaAnimation(1f, 0.0f);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		// Fade-out begins at 1500 ms, after the 500 ms fade-in and a 1000 ms hold, so each image
		// lasts 2000 ms.
		fadeOut.setStartOffset(500 + 1000);
		fadeOut.setDuration(500);

		// false lets each child keep its own interpolator instead of sharing one from the set.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(fadeIn);
		animationSet.addAnimation(fadeOut);

		return animationSet;
	}

	private void showFirstSplash() {
		container = new RelativeLayout(this);
		container.setBackgroundColor(getBackgroundColor());
		container.setVisibility(View.INVISIBLE);

		LayoutParams containerLp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		splashImage = new ImageView(this);
		splashImage.setScaleType(ScaleType.CENTER_CROP);
		LayoutParams imgLp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		container.addView(splashImage, imgLp);

		setContentView(container, containerLp);
		playSplash(0);
	}

	public abstract int getBackgroundColor();

	public abstract void onSplashStop();

	public void startSplash() {
		int resId = 0;
		int start = 0;
		if (getResources().getIdentifier("splash_img_0", "drawable",
				getPackageName()) != 0) {
			// Counts up from 0 and stops at the first missing id; with splash_img_0, _1 and _3,
			// only the first two are shown.
			while ((resId = getResources().getIdentifier("splash_img_" + start,
					"drawable", getPackageName())) != 0) {
				splashIds.add(resId);
				++start;
			}
			showFirstSplash();
		} else {
			// Without a splash_img_0 drawable, the splash is skipped and onSplashStop runs at
			// once.
			onSplashStop();
		}
	}

	public void stopSplash() {
		onSplashStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result returned to this activity begins the resource-based sequence.
		startSplash();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which happens later in
		// showFirstSplash.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉Activity上面的标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示
		Log.d("BaseLib", "splashActivity onCreate");
		// 开屏闪代码check
		final boolean isSplashSupported = Extend.getInstance().isFunctionSupported(
				FuncType.SPLASH);
		// When SPLASH is supported, the resource images are not started here, and the string
		// returned by callFunction is ignored.
		if (isSplashSupported) {
			Extend.getInstance().callFunction(this, FuncType.SPLASH);
		} else {
			startSplash();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
