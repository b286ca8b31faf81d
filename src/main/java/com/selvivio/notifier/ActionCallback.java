package com.selvivio.notifier;

/**
 * ActionCallback</br> 两项回调
 */
public interface ActionCallback {
	/**
	 * 第一项
	 */
	void onFirst();
	/**
	 * 第二项
	 */
	void onSecond();
}
