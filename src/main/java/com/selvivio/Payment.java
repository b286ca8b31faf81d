/*
 * Starts a payment. pay checks for a logged-in user, runs the BEFORE_PAY plugin hook and calls
 * doPay. doPay normalizes the order's goods id, description and unit price, checks the role info,
 * and sends everything to Connect.pay with the channel pay parameters. Success routes the payment
 * onward, while cancel, failure and any exception are relayed to the platform pay notifier when
 * one is set.
 */
package com.selvivio;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.selvivio.apiadapter.IAdapterFactory;
import com.selvivio.entity.GameRoleInfo;
import com.selvivio.entity.OrderInfo;
import com.selvivio.entity.UserInfo;
import com.selvivio.ex.ExCollector;
import com.selvivio.ex.ExNode;
import com.selvivio.ex.ExUtils;
import com.selvivio.net.Connect;
import com.selvivio.notifier.PayNotifier;
import com.selvivio.plugin.PluginConstants;
import com.selvivio.plugin.PluginManager;
import com.selvivio.plugin.PluginNode;
import com.selvivio.utility.AdapterProvider;
import com.selvivio.utility.AppConfig;
import com.selvivio.utility.RoleInfoChecker;

import java.math.BigDecimal;

public class Payment {
	private final static String TAG = "BaseLib.Payment";
	private static Payment instance = null;
	private IAdapterFactory adapterFactory = null;

	private Payment() {
		adapterFactory = AdapterProvider.getInstance();
	}

	public static Payment getInstance() {
		if (instance == null) {
			instance = new Payment();
		}
		return instance;
	}

	public void doPay(final Activity mainContext, final OrderInfo orderInfo, final GameRoleInfo extendInfo, final UserInfo userInfo) {
		try {
			PayNotifier payNotifier = new PayNotifier() {
				@Override
				public void onCancel(String message) {
					Log.d(TAG, "qk pay cancel");
					// The platform notifier is read at callback time and may be unset, so every
					// relay checks it for null.
					if (Platform.getInstance().getPayNotifier() != null) {
						Platform.getInstance().getPayNotifier().onCancel(message);
					}
				}

				@Override
				public void onFailed(String cpOrderID, String status, String errorMsg) {
					Log.d(TAG, "qk pay failed");
					if (Platform.getInstance().getPayNotifier() != null) {
						Platform.getInstance().getPayNotifier().onFailed(cpOrderID, status, errorMsg);
					}
				}

				@Override
				public void onSuccess(String cpOrderID, String orderAmount, String orderID) {
					Log.d(TAG, "qk pay success, call channel pay");

					//选择不同的支付方式
					PluginManager.getInstance().callPlugin(PluginNode.BEFOER_CHANNEL_PAY, mainContext, userInfo, orderInfo, extendInfo, cpOrderID, orderAmount, orderID);
					// Route order: a global switch to the quick-game channel wins; otherwise a
					// user without the QG pay flag pays through the channel adapter; only the rest
					// switch to quick-game pay.
					if (Sdk.getInstance().getSwitchToQuickGame()) {
						//切换到QkGame渠道
						PluginManager.getInstance().callPlugin(PluginNode.BEFOER_CHANNEL_PAY, mainContext, PluginConstants.switchChannelMethod, orderInfo, extendInfo, userInfo, cpOrderID, orderAmount, orderID);
					} else if (!userInfo.getIsQGPay()){
						//用渠道支付
						adapterFactory.adtPay().pay(mainContext, cpOrderID, orderID, orderInfo, extendInfo);
					} else {
						//切换到QkGame支付
						PluginManager.getInstance().callPlugin(PluginNode.BEFOER_CHANNEL_PAY, mainContext, PluginConstants.switchPayMethod, orderInfo, extendInfo, userInfo, cpOrderID, orderAmount, orderID);
					}
				}
			};
			String channelPayParams = adapterFactory.adtPay().getPayParams();
			// Both a real null and the literal text "null" become an empty string.
			if (channelPayParams == null || channelPayParams.equalsIgnoreCase("null")) {
				channelPayParams = "";
			}

			if (orderInfo != null) {
				String originGoodsId = orderInfo.getGoodsID();
				originGoodsId = originGoodsId.trim();
				String encodedGoodsId = Base64.encodeToString(originGoodsId.getBytes(), Base64.NO_WRAP);
				String encodedRewGoodsId = AppConfig.getInstance().getConfigValue(encodedGoodsId);
				// The trimmed id, Base64-encoded without wraps, is the AppConfig key; a decoded
				// value other than empty or "0" replaces the id.
				String newGoodsId = new String(Base64.decode(encodedRewGoodsId, Base64.NO_WRAP));

				String goodsId = originGoodsId;
				if (!TextUtils.isEmpty(newGoodsId) && !"0".equalsIgnoreCase(newGoodsId)) {
					goodsId = newGoodsId;
				}
				orderInfo.setGoodsID(goodsId);

				// 设置商品描述 款数+商品名称
				String orderInfoDesc = orderInfo.getGoodsDesc();
				// A count of 1 gives just the name, while count 3 with name Gems gives "3Gems".
				// This is used only when the existing description is null, empty or "null".
				String newOrderInfoDesc = (orderInfo.getCount() == 1 ? "" : orderInfo.getCount()) + orderInfo.getGoodsName();
				if (orderInfoDesc == null || orderInfoDesc.equalsIgnoreCase("null") || TextUtils.isEmpty(orderInfoDesc)) {
					orderInfoDesc = newOrderInfoDesc;
				}
				orderInfo.setGoodsDesc(orderInfoDesc);

				//设置商品单价
				double totalMount = orderInfo.getAmount();
				double count = orderInfo.getCount();
				if (totalMount <= 0 || count <= 0) {
					orderInfo.setPrice(1.00f);
				} else {
					//保留2位小数，四舍五入
					BigDecimal price = new BigDecimal(totalMount/count).setScale(2, BigDecimal.ROUND_HALF_UP);
					if (price.doubleValue() < 1) {
						price = new BigDecimal(1).setScale(2, BigDecimal.ROUND_HALF_UP);
					}
					orderInfo.setPrice(price.doubleValue());
				}

			} else {
				Log.e("BaseLib.PUs", "=>checkOrderInfo, roleInfo null error");
			}

			// Exceptions from here or the order steps above go to the catch, which reports them
			// and relays onFailed.
			RoleInfoChecker.checkRoleInfo(extendInfo);

			Connect.getInstance().pay(mainContext, userInfo.getUID(), userInfo.getUserName(), userInfo.getToken(), orderInfo, extendInfo, channelPayParams, payNotifier);
		} catch (Exception e) {
			Log.e(TAG, "=>doPay Exception = " + e.getMessage());
			ExUtils.printThrowableInfo(e);
			ExCollector.reportError(e, ExNode.PAY);
			if (Platform.getInstance().getPayNotifier() != null) {
				// String.valueOf turns a null message into "null", and a null orderInfo gives an
				// empty cp order id.
				Platform.getInstance().getPayNotifier().onFailed(orderInfo == null ? "" : orderInfo.getCpOrderID(), String.valueOf(e.getMessage()), "");
			}
		}
	}

	public void pay(final Activity mainContext, final OrderInfo orderInfo, final GameRoleInfo extendInfo) {
		final UserInfo userInfo = User.getInstance().getUserInfo();
		// With no user, neither plugin hook nor request runs, and the caller hears only through
		// onFailed, if a notifier is set.
		if (userInfo == null) {
			if (Platform.getInstance().getPayNotifier() != null) {
				Platform.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(),"用户未登录", "");
			}
			return;
		}
		PluginManager.getInstance().callPlugin(PluginNode.BEFORE_PAY, mainContext, orderInfo, extendInfo, userInfo);
		doPay(mainContext, orderInfo, extendInfo, userInfo);
	}
}
