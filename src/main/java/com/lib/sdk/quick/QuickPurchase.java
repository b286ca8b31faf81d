/*
 * Starts selvivio payments for the purchase data held by PurchaseSDK and reports the outcome back
 * to the game. onCreate registers the pay callbacks. startPurchase builds the order and role
 * objects and calls pay, and mIsPaying blocks a second purchase until one of the three callbacks
 * clears it.
 */
package com.lib.sdk.quick;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.selvivio.Payment;
import com.selvivio.Platform;
import com.selvivio.entity.GameRoleInfo;
import com.selvivio.entity.OrderInfo;
import com.selvivio.notifier.PayNotifier;
import com.pelvotia.lib.PurchaseSDK;
import com.pelvotia.lib.SDKCenter;
import com.yunding.analysis.sdk.YundingKeyData;

public class QuickPurchase extends PurchaseSDK
{
    /** 是否有支付正在进行 */
    private boolean mIsPaying = false; 
    /**
     * Fetched from SDKCenter on the first purchase and cast to QuickAccount, so the registered
     * account SDK has to be a QuickAccount.
     */
    private QuickAccount mQuickAccount = null;

    /** 充值金额所有的回调都在此处理 */
    private PayNotifier mPayNotifier = new PayNotifier() {
        @Override
        public void onCancel(String cpOrderID) {
            // 取消支付时触发此回调
            Log.d("Sdk PayMent:", "支付取消，cpOrderID:" + cpOrderID);
            
            notifyPurchaseCancel();
            mIsPaying = false;//充值完毕
        }

        @Override
        public void onFailed(String cpOrderID, String msg, String trace) {
            // 支付失败时触发此回调
            Log.d("Sdk PayMent:", "支付失败:message:" + msg);
			String failType = "error: " + msg;
            notifyPurchaseFinish(failType);
            mIsPaying = false;//充值完毕
        }

        @Override
        public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
            // 支付订单成功时触发此回调
            // sdkOrderID为quickSDK生成的订单号，cpOrderID为填入的CP订单号
            Log.d("Sdk PayMent:", "支付成功，sdkOrderID:" + sdkOrderID + ",cpOrderID:" + cpOrderID);
            // Only a successful payment stores an order serial, and it stores the game's own order
            // id, not the SDK's.
            setOrderSerial(cpOrderID);//设置订单号
            notifyPurchaseFinish(null);//充值完毕
            mIsPaying = false;//充值完毕
        }
    };

    private void initPayNotifier() {
    	 //设置支付回调接口
        Platform.getInstance().setPayNotifier(mPayNotifier);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
    	initPayNotifier();
    }
    
	@Override
	public void startPurchase() {
		if ( mQuickAccount == null )
			mQuickAccount = (QuickAccount)SDKCenter.account();
		
		if (mIsPaying) {
			Log.d("Sdk PayMent:", "还有支付未完成，请等待当前支付完成");
			return;
		}
		// The order serial is built from the user id, the server, the account channel id and the
		// analytics channel.
		String orderSerial = getCpOrder(mGameUserId, mGameUserServer, 
					mQuickAccount.getChannelId(), YundingKeyData.getChannel());//生成订单号
		
		// 获取要传入的两个对象
		GameRoleInfo gameRoleInfo = new GameRoleInfo();
		gameRoleInfo.setServerID(mGameUserServer); // 设置服务器ID
		gameRoleInfo.setServerName(mGameUserServer); // 设置服务器名字
		gameRoleInfo.setGameRoleName(mGameUserName);// 设置角色名
		gameRoleInfo.setGameRoleID(mGameUserId); // 设置角色ID

		// Level, VIP, balance and guild are fixed values here, unlike in the role report sent by
		// QuickGameAnalysis.
		gameRoleInfo.setGameUserLevel("0"); // 设置角色等级
		gameRoleInfo.setVipLevel("0");// 设置角色VIP等级
		gameRoleInfo.setGameBalance("0");// 设置角色拥有货币
		gameRoleInfo.setPartyName("null");// 设置角色所在工会

		// 设置游戏订单信息
		OrderInfo orderInfo = new OrderInfo();

		orderInfo.setCpOrderID(orderSerial);// 设置订单号
		orderInfo.setGoodsName(mName);// 设置商品名称
		orderInfo.setCount(1); // 设置购买数量
		// mPrice is in hundredths, so 600 becomes 6.0. The float is turned into a string and then
		// parsed back into a double.
		orderInfo.setAmount(Double.parseDouble(String.valueOf(mPrice / 100.0f)));// 设置购买金额
		orderInfo.setGoodsID(mProductId);// 设置商品ID
		orderInfo.setExtrasParams(mProductId);// 设置透传参数
		orderInfo.setCallbackUrl(mPayUrl);// 设置支付回调地址
		// The flag is set only after the order is built, so an exception while building the order
		// leaves later purchases unblocked.
		mIsPaying = true;
		Payment.getInstance().pay(
				getGameActivity(), orderInfo, gameRoleInfo);
	}
}
