package com.selvivio.notifier;

/**
 * TwoWayCallback</br> 两项回调 
 */
public interface TwoWayCallback {
	/**
	 * 第一项
	 */
	void onFirst();
	/**
	 * 第二项
	 */
	void onSecond();
}
