/*
 * Builds an order string from the fields set by setPayInfo and hands it to the Alipay PayTask on a
 * new thread. The raw result is parsed for resultStatus, and the outcome is posted to a
 * main-looper Handler that calls the listener. setPayInfo must come before pay, because pay reads
 * the fields when it is called.
 */
package com.quasanix.screenlock.util.pay.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：setPayInfo 设置订单，pay() 在后台线程调起支付宝，
 * 结果在主线程通过 AliPayListener 回调（resultStatus 为 9000 才算支付成功）。
 */
public class AliPayUtils {

	/** 支付成功的结果码 */
	private static final String RESULT_SUCCESS = "9000";

	private Activity mActivity;
	private AliPayListener mAliPayListener;
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whichever thread
	 * created this object.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private String mSubject;
	private String mBody;
	private String mPrice;
	private String mOrderNum;

	public AliPayUtils(Activity activity) {
		mActivity = activity;
	}

	public void setAliPayListener(AliPayListener listener) {
		mAliPayListener = listener;
	}

	/**
	 * @param subject  商品名称
	 * @param body     商品详情
	 * @param price    金额（元）
	 * @param orderNum 商户订单号
	 */
	public void setPayInfo(String subject, String body, String price, String orderNum) {
		mSubject = subject;
		mBody = body;
		mPrice = price;
		mOrderNum = orderNum;
	}

	public void pay() {
		// Built on the calling thread before the worker starts, so a setPayInfo call made later
		// does not change this payment.
		final String orderInfo = getOrderInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 调用支付接口，获取支付结果（会阻塞到支付结束）
				String result = new PayTask(mActivity).pay(orderInfo, true);
				// A null result, or one with no resultStatus item, counts as failure.
				final boolean success = RESULT_SUCCESS.equals(getResultStatus(result));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The listener is read when the posted task runs, so whichever listener is
						// set at that moment is the one called.
						if (mAliPayListener == null) {
							return;
						}
						if (success) {
							mAliPayListener.onPaySuccess();
						} else {
							mAliPayListener.onPayFailure();
						}
					}
				});
			}
		}).start();
	}

	/** 订单信息 */
	private String getOrderInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(mOrderNum).append("\"");
		sb.append("&subject=\"").append(mSubject).append("\"");
		sb.append("&body=\"").append(mBody).append("\"");
		sb.append("&total_fee=\"").append(mPrice).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		return sb.toString();
	}

	/** 从 resultStatus={9000};memo={..};result={..} 中取出 resultStatus */
	private static String getResultStatus(String result) {
		if (result == null) {
			return null;
		}
		// Example: "resultStatus={6001};memo={..};result={..}" gives "6001", which is not 9000, so
		// it counts as failure.
		for (String item : result.split(";")) {
			if (item.startsWith("resultStatus=")) {
				String value = item.substring("resultStatus=".length());
				// Only the braces are removed; the value is not trimmed.
				return value.replace("{", "").replace("}", "");
			}
		}
		return null;
	}

	public interface AliPayListener {
		void onPaySuccess();

		void onPayFailure();
	}
}
