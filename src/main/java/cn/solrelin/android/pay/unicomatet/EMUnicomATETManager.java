/*
 * Drives the SDKApi platform through three steps. init picks the test or live mode and the app id,
 * login shows the platform login screen, and pay builds a PayRequest and starts checkout. Both
 * init and pay get the app id from CommonFunc.getAppKeyByCompany with code 1013, the same code
 * that tags the ConnecThread report. Login results reach the caller as 8 or 9, and payment results
 * as 1, 0 or 2.
 */
package cn.solrelin.android.pay.unicomatet;

import android.app.Activity;
import android.widget.Toast;

import cn.solrelin.android.pay.common.OnLoginFinishListener;
import cn.solrelin.android.pay.common.OnPayFinishListener;
import cn.solrelin.android.pay.connec.ConnecThread;
import cn.solrelin.android.pay.util.CommonFunc;
import cn.solrelin.android.pay.util.PayLog;

import com.atet.api.SDKApi;
import com.atet.api.pay.ui.service.IAccountExCallback;
import com.atet.api.pay.ui.service.IPayResultCallback;
import com.atet.api.pay.ui.service.PayRequest;

public class EMUnicomATETManager {
	
	public static void init(Activity activity,boolean isDebug,boolean isOnline) {
		String appid = CommonFunc.getAppKeyByCompany(activity, 1013);
		// isDebug only chooses the mode number passed to SDKApi.init, 1 or 2; isOnline reaches the
		// SDK unchanged.
		if(isDebug){//测试环境
			SDKApi.init(activity, 1, appid, isOnline);
		}else{//正式环境
			SDKApi.init(activity, 2, appid, isOnline);
		}
	}
	
	public static void login(final Activity activity,final OnLoginFinishListener listener) {
        SDKApi.LoginUI(activity, new IAccountExCallback() {            
            public void onCallBack(int code, String old_token, long account_id) {
                    // Only codes 2001, 2002 and 2003 produce a toast and a listener call; any
                    // other code leaves the listener uncalled. Cancel and failure both report 9,
                    // so the caller cannot tell them apart.
                    if (code == 2001) {
                            Toast.makeText(activity, " 登录成功！", Toast.LENGTH_SHORT).show();
                            listener.onLoginFinish(8);
                    } else if (code == 2003) {
                            Toast.makeText(activity, "登录取消", Toast.LENGTH_SHORT).show();
                            listener.onLoginFinish(9);
                    } else if (code == 2002) {
                            Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
                            listener.onLoginFinish(9);
                    }
            }
        });
	}
	
	public static void pay(final Activity activity,final int proid,final int univalent,String appKey,String cpId,String waresId,String orderTitle,int orderPrice,String appNotifyUri,final String tongjimsg,final OnPayFinishListener listener) {
        
		String appid = CommonFunc.getAppKeyByCompany(activity, 1013);
		
		PayRequest mPayRequest = new PayRequest();
        mPayRequest.addParam("appkey", appKey);          // Appkey
        mPayRequest.addParam("appid", appid);          // APPID，有
        mPayRequest.addParam("cpid", cpId);  //CPID， 有
        mPayRequest.addParam("notifyurl", appNotifyUri);    //商品后台通知地址
        mPayRequest.addParam("waresid", waresId);    //商品id，有
        mPayRequest.addParam("waresname", orderTitle);    //商品名称，有
        // The order number is the current time in milliseconds followed by a random number from
        // 1000 to 9999, so a 13-digit time plus 4821 gives a 17-digit string.
        String exorderNo = "" + System.currentTimeMillis();
        int num = (int) (Math.random() * 9000 + 1000);
        exorderNo += String.valueOf(num);
        mPayRequest.addParam("exorderno", exorderNo);   //标识本次交易的流水号

        mPayRequest.addParam("price", orderPrice);    //商品单价， 有
        mPayRequest.addParam("quantity", 1);  //商品数量，有，默认为1
        
        SDKApi.startPay(activity, mPayRequest, new IPayResultCallback() {   
            public void onPayResult(int resultCode, String signvalue) {
            	PayLog.e("code = "+resultCode+"info = "+signvalue);
            	int result;
				
                        // 1001 becomes 1 and 1003 becomes 0; every other code becomes 2, a value
                        // the other managers in this package never produce.
                        if (1001 == resultCode) {
                        	result = 1;
                        } else if (1003 == resultCode) {
                        	result = 0;
                        } else {
                        	result = 2;
                        }
				new ConnecThread(activity, 1013, proid,  univalent, 1, result,tongjimsg).start();
				listener.onPayFinish(result);
            }  
        });  
	}
}
