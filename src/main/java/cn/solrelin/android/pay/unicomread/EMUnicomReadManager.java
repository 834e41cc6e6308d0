/*
 * Starts a WoUniPay SMS purchase and reports its outcome. The request bundle joins the caller's
 * order text with the CP id and product code read from manifest metadata under company code 1014,
 * plus the device IMSI. requestSuccessed reports 1 and requestFailed reports 0, each first through
 * a ConnecThread tagged 1014 and then through payListener.
 */
package cn.solrelin.android.pay.unicomread;

import android.content.Context;
import android.os.Bundle;

import cn.solrelin.android.pay.common.OnPayFinishListener;
import cn.solrelin.android.pay.connec.ConnecThread;
import cn.solrelin.android.pay.util.CommonFunc;
import cn.solrelin.android.pay.util.PayLog;

import com.unicom.wounipaysms.WoUniPay;
import com.unicom.wounipaysms.delegate.RequestDelegate;

public class EMUnicomReadManager {
	
	public static void pay(final Context context,final int proid,final int univalent,String consumeCode,String subject,String provider,String providerTel,final String tongjimsg,final OnPayFinishListener payListener) {
		WoUniPay unipay = WoUniPay.getInstance(context);
        unipay.setServicesAddress("42.48.28.6", 9098);

        // Both values come from integer metadata (UNIREAD_PRODUCT_CODE and UNIREAD_CP_ID), so a
        // missing key arrives as the string "0" rather than null.
        String productid = CommonFunc.getChannelIDByCompany(context,1014);
        String cpId = CommonFunc.getAppKeyByCompany(context,1014);
        Bundle bundle = new Bundle();
        bundle.putString("cpId", cpId);
                bundle.putString("productid", productid);
                bundle.putString("imsi", CommonFunc.getImsi(context));
                bundle.putString("consumeCode", consumeCode);
                // The unit price is sent as its decimal string, so univalent 200 becomes "200";
                // the imsi put above may be null when no SIM can be read.
                bundle.putString("consumePrice", univalent+"");
                bundle.putString("subject", subject);
                bundle.putString("provider", provider);
                bundle.putString("providerTel", providerTel);
        unipay.payAsDuanDai(bundle,new RequestDelegate() {
			
			public void requestSuccessed(Object object) {
				PayLog.v(context, "arg0 = "+object);
				new ConnecThread(context, 1014, proid, univalent, 1, 1,tongjimsg).start();
				payListener.onPayFinish(1);
				
			}
			
			public void requestFailed(int code, String message) {
				PayLog.v(context, "arg0 = "+code+",arg1="+message);
				new ConnecThread(context, 1014, proid, univalent, 1, 0,tongjimsg).start();
				payListener.onPayFinish(0);
				
			}
		});
	}
}
