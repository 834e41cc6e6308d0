package cn.m4399.recharge.control.payimpl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.m4399.recharge.control.payimpl.basic.PayControl;
import cn.m4399.recharge.control.request.RawRequest;
import cn.m4399.recharge.control.strategy.pay.ConsolePayStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PayCallback;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.RequestTask;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.json.JSONObject;

public class QqPayImpl extends PayControl {
	private final String qqPackage = "com.tencent.mobileqq";

	public QqPayImpl(FragmentActivity activity, int index) {
		super(activity, index);
		payStrategy = new ConsolePayStrategy();
	}

	// Check if QQ installed and valid
	private boolean checkQqInstalled() {
		/*
		 * Get PackageManager from current context and look up whether the
		 * package is exist
		 */
		PackageManager pm = activity.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(qqPackage, 0);
			if (info != null) {
				FtnnLog.i("mobile qq installed: %s, %s, %s", info.packageName,
						info.versionName, info.versionCode);
				if (supportsMqqApi(activity)) {
					FtnnLog.i("Support mqqapi:// protocol");
					return true;
				} else {
					Toast.makeText(activity,
							FtnnRes.RString("m4399_rec_qq_install_tips"),
							Toast.LENGTH_LONG).show();
					FtnnLog.i("Do not Support mqqapi:// protocol");
					return false;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			FtnnLog.d("The package %s inquired not exist", qqPackage);
			Toast.makeText(activity,
					FtnnRes.RString("m4399_rec_qq_install_tips"),
					Toast.LENGTH_LONG).show();
		}
		return false;
	}

	/**
	 * The intent has only a data Uri and no action, and only activities matching by default are
	 * counted.
	 */
	private boolean supportsMqqApi(Context context) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqapi://"));
		return (context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
				.size() > 0);
	}

	@Override
	public void queryOrder() {

		// When the check fails, its install tip has already been shown, so the user sees this
		// not-supported toast as well.
		if (!checkQqInstalled()) {
			Toast.makeText(
					activity,
					FtnnRes.RStringStr("m4399_rec_qq_wallet_not_support"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		RequestParams params = buildParams(String.valueOf(mId));
		new RequestTask<JSONObject>(activity, new RawRequest(params),
				new RequestTask.RequestCallback<JSONObject>() {
					public void onResult(boolean success, int code, String msg,
							JSONObject data) {
						if (success) {
							orderNumber = data.optString("order");
							recordOrder();
							startPay(data);
						} else {
							// 4002 is reported as a repeat mark. Any other failure shows a generic
							// communication-error text in place of the server message.
							if (code == 4002) {
								finishPay(PayResult.MARK_REPEAT);
							} else {
								String prompt = PayControl
										.RStringStr("m4399_rec_result_server_communication_error");
								showOrderError(prompt);
							}
						}
					}
				}).requestWithTitle(RStringStr("m4399_rec_on_processing"));
	}

	@Override
	public boolean pay(Order order, PayCallback payCallback) {
		if (super.pay(order, payCallback)) {
			return true;
		}
        // Returns true whether or not the check passes, so no order is created when QQ is missing,
        // yet the call still counts as handled.
        if (checkQqInstalled()) {
            verifyThenPay(order);
        }

		return true;
	}

	protected void startPay(JSONObject orderInfo) {
		if (orderInfo == null) {
			showOrderError(RStringStr("m4399_rec_result_server_communication_error"));
			return;
		}

		// A missing url becomes "", and any url not starting with mqqapi is shown as a
		// communication error.
		String url = orderInfo.optString("url", "");
		if (url.startsWith("mqqapi")) {
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(orderInfo.optString("url")));
			activity.startActivity(it);
			// Prompt
			Handler handler = new Handler(activity.getMainLooper());
			// The runnable runs on the main looper after 2000 ms, whatever happens in QQ, so the
			// reported 9001 only marks the order as still in process.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					String smsHint = RStringStr("m4399_rec_sms_hint_prefix")
							+ payInfo.config.smsHintTail;
					PayResult payResult = new PayResult(
							mId,
							9001,
							RStringStr("m4399_rec_result_order_on_process"),
							orderNumber, smsHint);
					finishConsolePay(payResult, true, false);
				}
			}, 2000);
		} else {
			showOrderError(RStringStr("m4399_rec_result_server_communication_error"));
		}
	}

	public static class QqPayFactory implements PayControl.PayControlFactory {
		@Override
		public PayControl create(FragmentActivity activity, int mId) {
			return new QqPayImpl(activity, mId);
		}
	}
}
