/*
 * Runs a payment as a separate LinkSMSMainActivity screen. pay saves the product id and unit price
 * in static fields and launches the screen with startActivityForResult. payFinish takes the
 * requestCode and Intent that the launching Activity gets back in onActivityResult. It turns the
 * returned result into 1 or 0, reports it through a ConnecThread tagged 1011 and calls the
 * listener.
 */
package cn.solrelin.android.pay.unicomonline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.solrelin.android.pay.common.OnPayFinishListener;
import cn.solrelin.android.pay.connec.ConnecThread;

import com.linktech.linksmspayment.LinkSMSMainActivity;
import com.linktech.linksmspayment.utiltools.ResourceTool;

public class EMUnicomOnlineManager {
	
	// 联创支付
	public static int mproid = 0;
	/**
	 * These statics carry proid and univalent from pay to payFinish, so only one payment can be
	 * pending at a time; a second pay before the first result overwrites them.
	 */
	public static int munivalent = 0;
		
	public static void pay(Activity context,int proid,int univalent,String softcode,String goodname,String company,String costmoney,String goodsubid,String gamename,String softkey,String servicephone) {
		
		mproid = proid;
		munivalent = univalent;
		Intent intent = new Intent(context, LinkSMSMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putCharSequence("softcode",softcode); 
		bundle.putCharSequence("goodname",goodname);
		bundle.putCharSequence("goodsubid",goodsubid);
		bundle.putCharSequence("company",company);
		bundle.putCharSequence("costmoney",costmoney);
		bundle.putCharSequence("gamename",gamename);
		bundle.putCharSequence("softkey",softkey);
		bundle.putCharSequence("servicephone",servicephone);
		intent.putExtras(bundle);
		context.startActivityForResult(intent, ResourceTool.SDK_DATA_REQ);
	}
	
	public static void payFinish(Activity context,int requestCode,Intent data,final OnPayFinishListener listener) {
		if (requestCode == ResourceTool.SDK_DATA_REQ) {
			if (data == null) data = new Intent();// 用户返回时没有结果，按失败处理
			int result = data.getIntExtra("result", 1);// 0表示成功，非0表示失败
			
			// The screen uses 0 for success, so the value is inverted into this package's
			// 1-for-success code; a missing result extra falls back to 1 and is reported as 0.
			int resultCode = 0;
			if(result == 0){
				resultCode = 1;
			}else{
				resultCode = 0;
			}
			
			new ConnecThread(context.getApplicationContext(), 1011, mproid, munivalent, 1, resultCode, data.getStringExtra("errorstr")).start();
			listener.onPayFinish(resultCode);
			

		}
	}
	
}
