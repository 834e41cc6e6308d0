/*
 * Static wrapper around the EgamePay, EgameAgent and CheckTool SDK calls, covering startup, usage
 * statistics, the more-games and exit screens, and payment. pay hands an item code and name to
 * EgamePay, and each of its three result callbacks does two things. It starts a ConnecThread with
 * type 1002, the product id, the unit price and a status code, then passes that same code to the
 * listener: 1 for success, 0 for failure and 2 for cancel. The On2dx variants make the same
 * CheckTool calls from the activity's UI thread.
 */
package cn.solrelin.android.pay.EGame;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.solrelin.android.pay.common.OnPayFinishListener;
import cn.solrelin.android.pay.connec.ConnecThread;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;
import cn.play.dserv.CheckTool;
import cn.play.dserv.ExitCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMEGamePayManager {

	// 亿游初始化支付
	public static void init(Context context) {
		EgamePay.init(context);
	}

	/***************************************************************************************************************************************
	 * 可放在 activity的 onResume()中 功能：亿游sdk数据统计
	 **************************************************************************************************************************************/
	public static void onResume(Context context) {
		EgameAgent.onResume(context);
	}

	public static void onPause(Context context) {
		EgameAgent.onPause(context);
	}
	
	public static void moreGame(Context context){
		CheckTool.more(context);
	}
	
	public static void moreGameOn2dx(final Activity act){
		// Posts the call to the UI thread, so a caller on another thread, such as a game loop, can
		// still open the screen.
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				CheckTool.more(act);
			}
		});
	}
	
	public static void doExit(Activity act,ExitCallBack callback){
		CheckTool.exit(act, callback);
	}
	
	public static void doExitOn2dx(final Activity act,final ExitCallBack callback){
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				CheckTool.exit(act, callback);
			}
		});
	}

	/***************************************************************************************************************************************
	 * 
	 * 功能：付费
	 * 
	 * @param act
	 *            当前activity
	 * @param feeCode
	 *            道具代码
	 * @param feeName
	 *            计费的描述信息-道具名字
	 * @param listener
	 *            接收付费结果的回调
	 **************************************************************************************************************************************/
	public static void pay(final Activity act, final int proid,
			final int univalent, String feeCode, String feeName, final String tongjimsg,
			final OnPayFinishListener listener) {
		// The SDK reads the item from the keys toolsAlias and toolsDesc. payFailed later reads
		// toolsDesc back from the map the SDK returns.
		final HashMap<String, String> payParams = new HashMap<String, String>();
		payParams.put("toolsAlias", feeCode);
		payParams.put("toolsDesc", feeName);

		EgamePay.pay(act, payParams, new EgamePayListener() {

			@Override
			public void paySuccess(Map<String, String> params) {
				ConnecThread conn = new ConnecThread(act, 1002, proid, univalent,
						1, 1, tongjimsg);
				conn.start();
				// The listener is told right after the thread starts and does not wait for the
				// report to finish.
				listener.onPayFinish(1);
			}

			@Override
			public void payFailed(Map<String, String> params, int errorInt) {

				Log.e("qq", "道具" + params.get("toolsDesc") + "支付失败：错误代码："
						+ errorInt);
				// Status 0 marks a failure in both the report and the listener.
				ConnecThread conn = new ConnecThread(act, 1002, proid, univalent,
						1, 0, tongjimsg);
				conn.start();
				listener.onPayFinish(0);
			}

			@Override
			public void payCancel(Map<String, String> params) {
				// Status 2 marks a cancelled payment.
				ConnecThread conn = new ConnecThread(act, 1002, proid, univalent,
						1, 2, tongjimsg);
				conn.start();
				listener.onPayFinish(2);
			}
		});
	}

}
