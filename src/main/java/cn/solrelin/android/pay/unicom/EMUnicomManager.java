/*
 * Wraps the Utils payment SDK singleton. init registers it with a result listener that does
 * nothing. onPause, onResume and moreGame pass calls straight through. pay starts a purchase for
 * one pay code, reduces each callback to 1 or 0, reports that through a ConnecThread tagged with
 * company code 1004, and then hands it to the caller's listener.
 */
package cn.solrelin.android.pay.unicom;

import android.content.Context;

import cn.solrelin.android.pay.common.OnPayFinishListener;
import cn.solrelin.android.pay.connec.ConnecThread;
import cn.solrelin.android.pay.util.PayLog;

import com.unicom.dcLoader.Utils;

public class EMUnicomManager {

	public static void init(Context context) {
		Utils.getInstances().initSDK(context, new Utils.UnipayPayResultListener() {
			
			public void PayResult(String code, int flag, int type, String error) {
				
			}
		});
	}
	
	public static void onPause(Context context) {
		Utils.getInstances().onPause(context);
	}
	
	public static void onResume(Context context) {
		Utils.getInstances().onResume(context);
	}
	
	public static void moreGame(Context context) {
		Utils.getInstances().MoreGame(context);
	}
	
	public static void pay(final Context context,final int proid,final int univalent,final String payCode,final String tongjimsg, final OnPayFinishListener listener) {
		
		Utils.getInstances().pay(context, payCode, new Utils.UnipayPayResultListener() {
			
			public void PayResult(String code, int flag, int type, String error) {
				PayLog.e("flag = "+flag+"code = "+code+"回调类型 = "+type+"error = "+error);
				// 仅短信或第三方支付成功时按成功上报，其余（失败、取消）按失败上报
		        int result;
		        if (flag == Utils.SUCCESS_SMS || flag == Utils.SUCCESS_3RDPAY) {
		        	result = 1;
		        	PayLog.e("success");
		        } else {
		        	result = 0;
		        }
		        PayLog.e("result code = "+result);
				
				// The report is started before the listener runs, so it is already on its way even
				// if onPayFinish throws.
				new ConnecThread(context, 1004, proid,  univalent, 1, result,tongjimsg).start();
				listener.onPayFinish(result);
				
			}
		});
		
	}
	
}
