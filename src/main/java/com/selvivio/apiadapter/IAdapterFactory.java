/*
 * Splits a channel SDK into five adapters: activity lifecycle, SDK init and exit, user, pay, and
 * extra functions. Calls whose outcome arrives later return nothing and report through the
 * Platform notifiers, as their comments say.
 */
package com.selvivio.apiadapter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.selvivio.entity.GameRoleInfo;
import com.selvivio.entity.OrderInfo;

/**
 * What a channel SDK provides. AdapterProvider creates the channel's implementation; results come
 * back through the notifiers that Platform holds.
 */
public interface IAdapterFactory {
	IActivityAdapter adtActivity();

	ISdkAdapter adtSdk();

	IUserAdapter adtUser();

	IPayAdapter adtPay();

	IExtendAdapter adtExtend();

	interface IActivityAdapter {
		void onApplicationInit(Application application);

		void onCreate(Activity activity);

		void onStart(Activity activity);

		void onRestart(Activity activity);

		void onResume(Activity activity);

		void onPause(Activity activity);

		void onStop(Activity activity);

		void onDestroy(Activity activity);

		void onNewIntent(Intent intent);

		/**
		 * Unlike Android's own callback, the activity comes first here.
		 */
		void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	}

	interface ISdkAdapter {
		String getSdkSubVersion();

		String getChannelSdkVersion();

		/** Reports to Platform's InitNotifier. */
		void init(Activity activity);

		boolean isShowExitDialog();

		/** Reports to Platform's ExitNotifier. */
		void exit(Activity activity);
	}

	interface IUserAdapter {
		/** Reports to Platform's LoginNotifier. */
		void login(Activity activity);

		/** Reports to Platform's LogoutNotifier. */
		void logout(Activity activity);

		/**
		 * User.setGameRoleInfo calls this before it checks that a user is signed in.
		 */
		void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate);
	}

	interface IPayAdapter {
		String getPayParams();

		/** Reports to Platform's PayNotifier. */
		void pay(Activity activity, String cpOrderID, String orderID, OrderInfo orderInfo, GameRoleInfo roleInfo);
	}

	interface IExtendAdapter {
		/**
		 * Takes the same functionType codes as callFunction.
		 */
		boolean isFunctionSupported(int functionType);

		/**
		 * Returns the function's result as a string.
		 */
		String callFunction(Activity activity, int functionType);
	}
}
