/*
 * Main game activity that hosts the cocos2d-x native view and connects it to the payment,
 * analytics, push and Bluetooth SDKs. The native side starts a purchase through order(), which
 * sets mPayIndex to a row of the 43-entry parallel price arrays and posts HANDLER_RECHARGE to
 * aHandler. The handler then picks an SMS carrier route (chosen from iFromPay, the SIM type) or a
 * third-party order route. Every result callback reports through BLHelper and sets mPayIndex back
 * to -1, so only one purchase can be in flight at a time. onCreate has to compute iFromPay before
 * initSMS, because carrier SDK setup depends on it.
 */
package com.JalroNex.DiabloLOL;

import SDKHelper.SDKHelper4399;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.RechargeOrder;
import cn.quavino.addblackname.AddBlackName;
import cn.play.egamemanager.GameManager;
import cn.play.egamemanager.SDKInitCallback;

import com.JalroNex.Common.BLHelper;
import com.JalroNex.Common.Debug;
import com.JalroNex.Common.OGPub;
import com.JalroNex.Common.OGWebView;
import com.JalroNex.pk.MatchVSHelper;
import com.example.bluetoothdemo.common.Bluetooth;
import com.example.bluetoothdemo.common.RequestResult;
import com.reyun.sdk.ReYun;
import com.umeng.analytics.mobclick.game.MobClickCppHelper;
import com.umeng.common.message.UmengMessageDeviceConfig;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.unicom.dcLoader.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class DiabloLOL extends Cocos2dxActivity {	
	public final static String LOG_TAG = DiabloLOL.class.getSimpleName();
	/**
	 * Message codes for aHandler; BLHelper receives aHandler in onCreate, so other code can post
	 * these codes to run work on the UI thread.
	 */
	public final static int HANDLER_SHOW_BACKPROMPT_DIALOG = 10;	
	public static final int HANDLER_COPY_CODE = 11;			
	public static final int HANDLER_RECHARGE = 30;	
	public static final int HANDLER_CLOSEWEB = 102;
	public static final int HANDLER_SHOWBANNER = 200;
	public static final int HANDLER_SHOW_INTER_AD = 211;
	public static final int HANDLER_HIDEBANNER = 210;
	public static final int HANDLER_HIDEWEBDATA = 998;
	public static final int HANDLER_REYUN_EXIT = 400;
	public static final int HANDLER_SHOWSHARE = 420;
	public static final int HANDLER_SAVEPIC = 450;
	public static final int HANDLER_WEIXIN = 460;
	public static final int HANDLER_MONTHCONTRA = 470;
	
	/**
	 * Set in onCreate; the static methods and callbacks reach the activity's fields through this
	 * reference.
	 */
	public static DiabloLOL instance = null;	
	public static String HS_Appid = "YOUR_HS_APP_ID";
	static {
		// Runs once when the class loads, so the native game library exists before any activity
		// code or native method such as quitWeb is used.
		System.loadLibrary("cocos2dcpp");
	}
	private Context context;
	/**
	 * Index into CHANNEL and MM_CHANNEL found by getMMChannel, or -1 when the channel id matched
	 * no entry.
	 */
	public static int mChannelIndex = -1;
	private CmPopupWindow mShareWindow = null;
	
	
	Cocos2dxGLSurfaceView glView;
	Dialog aDialog;
	AlertDialog.Builder mBuilder;
	public OGWebView mWebView;
	// 友盟推送
	private PushAgent mPushAgent;
	// 计时器
	CountDownTimer mCountTime;

	// 微信的支付的AppId
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private List<PurchaseItemData> purchaseItems = null;
	private PurchaseItemData purchaseItem = null;
	/**
	 * PAY_NAME, PRO_ID_Str, PAY_RMB, PAY_CODE_MM, PAY_CODE_UNICOM and PAY_CODE_SMS each hold 43
	 * entries and are read at the same mPayIndex. For example, index 1 is "45钻石", "COM_LOL_4_2",
	 * 400, MM "002", Unicom "002" and "TOOL2", so an item must be added at the same position in
	 * all six.
	 */
	public String[] PAY_NAME = { "20钻石", "45钻石", "96钻石", "155钻石", "400钻石", "2万铜币", "4.5万铜币", "9.6万铜币", "15万铜币", "40万铜币", 
							"紫装礼包", "新手礼包", "解锁剑圣", "超值礼包", "剑圣大礼包", "2星紫装礼包",
							"3星紫装礼包", "4星紫装礼包", "5星紫装礼包", "2元购买复活" ,"vip", "畅玩礼包", "月卡", "每日限购礼包", "每周限购礼包",
							"1星橙装礼包", "2星橙装礼包", "3星橙装礼包", "4星橙装礼包", "5星橙装礼包", "神秘火柴盒", "解锁双天赋", "基金", "皮肤礼包", "限时英雄礼包","140万铜币","1400钻石","340万铜币","3400钻石","630万铜币","6300钻石","1500万铜币","15000钻石"};
	// 支付点的编号
	public String[] PRO_ID_Str = { "COM_LOL_2_2", "COM_LOL_4_2", "COM_LOL_8_2", "COM_LOL_12_2", "COM_LOL_30_2", "COM_LOL_2_1", "COM_LOL_4_1" ,"COM_LOL_8_1","COM_LOL_12_1", "COM_LOL_30_1", 
			"COM_LOL_GIFT_EQUIP", "COM_LOL_GIFT_NEW", "COM_LOL_HERO_YI", "COM_LOL_GIFT_DIAMOND","COM_LOL_GIFT_JS", "COM_LOL_GIFT_EQUIP_2", 
			"COM_LOL_GIFT_EQUIP_3", "COM_LOL_GIFT_EQUIP_4", "COM_LOL_GIFT_EQUIP_5", "COM_LOL_RELIFE", "COM_LOL_VIP", "COM_LOL_ONE_COINE", "COM_LOL_CARD", "COM_LOL_GIFT_DAY", "COM_LOL_GIFT_WEEK", 
			"COM_LOL_GIFT_ORANGEEQUIP1",
			"COM_LOL_GIFT_ORANGEEQUIP2","COM_LOL_GIFT_ORANGEEQUIP3","COM_LOL_GIFT_ORANGEEQUIP4","COM_LOL_GIFT_ORANGEEQUIP5",
			"COM_LOL_GIFT_SMHCH","COM_LOL_TALENT_LIMIT","COM_LOL_GIFT_FUND","COM_LOL_GIFT_JIANSHENGSKIN","COM_LOL_GIFT_HERO",
			"COM_LOL_98_1","COM_LOL_98_2","COM_LOL_198_1","COM_LOL_198_2","COM_LOL_328_1","COM_LOL_328_2","COM_LOL_648_1","COM_LOL_648_2"};
	// 价格（百为单位）
	public int[] PAY_RMB = { 200, 400, 800, 1200, 3000, 200, 400, 800, 1200, 3000,
							 600, 1000, 1800, 200 , 2500, 1200, 
							 1800, 2400, 2900, 200, 2900, 10, 1000, 500, 3000, 
							 600, 1200, 1800, 2400, 2900,100,800,2500,1500,2500,98*100,98*100,198*100,198*100,328*100,328*100,648*100,648*100};
	// 移动
	public String[] PAY_CODE_MM = { "001", "002", "004", "006", "007", "008", "009", "011", "013", "014", 
								 	"016", "017", "019", "021", "023", "024", "025", "026", "027", "040", 
								 	"041","037","029","030","031","032","033","034","035","036","038","039",
								 	"042","043","044","101","102","103","104","105","106","107","108"};
	// 联通
	public String[] PAY_CODE_UNICOM = { "001", "002", "003", "004", "005", "006", "007", "008", "009", "010", 
									 	"011", "012", "013", "014", "015", "016", "017", "018", "019", "020",
									 	"021","030","022","023","024","025","026","027","028","029","031","036","037","038","039","101","102","103","104","105","106","107","108"};
																		   
	// 短信
	public String[] PAY_CODE_SMS = { "TOOL1", "TOOL2", "TOOL3", "TOOL4", "TOOL5", "TOOL6", "TOOL7", "TOOL8", "TOOL9", "TOOL10", 
									 "TOOL11","TOOL12","TOOL13","TOOL14","TOOL15","TOOL16","TOOL17","TOOL18","TOOL19","TOOL20",
									 "TOOL21","TOOL30","TOOL22","TOOL23","TOOL24","TOOL25","TOOL26","TOOL27","TOOL28","TOOL29",
									 "TOOL31","TOOL32","TOOL33","TOOL34","TOOL35","101","102","103","104","105","106","107","108"};
									 
	public int[] PAY_CODE_BENZHEN = { 1, 2, 3, 21, 22, 6, 7, 8, 24, 25, 27, 16, 26, 14, 18, 28, 29, 30, 31, 32, 17, 19,
									 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 101, 102, 103, 104, 105, 106, 107, 108, 23, 9, 10, 20,
									 4, 5};

	/**
	 * -1 means no purchase is in progress; order() refuses new requests until a result callback or
	 * resetPayIndex puts it back to -1.
	 */
	private int mPayIndex = -1;	
	private int payType = 0;
	
	/**
	 * payInDuanXin checks that the digit of iFromPay appears in this string; "0", "1" and "2" all
	 * occur in "rc_210", so all three SIM types pass.
	 */
	private static String RECHARGE_CHANNELS = "rc_210";
	GameManager gameManager;
	public static final int WEBFILECHOOSER_RESULTCODE = 1;

	public ValueCallback<Uri> mUploadMessage;
		
	boolean isActive = true;
	private SDKHelper4399 helper4399;
	
	public int iFromPay = 0;//0移动 1电信 2联通
	
	/**
	 * Posts to aHandler because the push SDK may report registration on another thread;
	 * updateStatus then runs on the thread that owns aHandler.
	 */
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(String registrationId) {
			aHandler.post(new Runnable() {

				@Override
				public void run() {
					updateStatus();
				}
			});

		}
	};
	
	public Handler aHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SHOW_BACKPROMPT_DIALOG:
				exitGame();
				break;
			case HANDLER_COPY_CODE:
				ClipboardManager cm = (ClipboardManager) getContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData mClipData = ClipData.newPlainText("text",
						BLHelper.copyString);
				cm.setPrimaryClip(mClipData);
				Toast.makeText(DiabloLOL.this, "拷贝成功！", Toast.LENGTH_SHORT).show();
				break;								
			case HANDLER_RECHARGE:
				// Routing follows BLHelper.IPAYTAYPE: a forced SMS route, a forced third-party
				// route, or a price-based choice from BLHelper.getPayWay using the item's price in
				// PAY_RMB. If getPayWay returns neither route, nothing is started and mPayIndex
				// stays set.
				if (BLHelper.IPAYTAYPE == BLHelper.PAY_INDUANXIN) {
					payInDuanXin();
				} else if (BLHelper.IPAYTAYPE == BLHelper.PAY_INTHIRDWAY) {
					BLHelper.getStrOrderNum(PAY_RMB[mPayIndex]);
				} else {
					int mPayType = BLHelper.getPayWay(PAY_RMB[mPayIndex]);
					if (mPayType == BLHelper.PAY_INDUANXIN) {
						payInDuanXin();
					} else if (mPayType == BLHelper.PAY_INTHIRDWAY) {
						BLHelper.getStrOrderNum(PAY_RMB[mPayIndex]);
					} 
				}
				break;													
			case HANDLER_CLOSEWEB:				
				OGPub.Instance().closeLoad();				
				break;	
			case HANDLER_SHOWSHARE:
				showShareDialog();
				break;
			case HANDLER_SHOW_INTER_AD:
				showInterAd();
				break;
			case HANDLER_REYUN_EXIT:
				ReYun.exitSdk();
				break;
			case HANDLER_SAVEPIC:
				BLHelper.savePic();
				break;
			case HANDLER_MONTHCONTRA:
				purchaseMonthlyContract(msg.arg1);
				break;
			case HANDLER_HIDEWEBDATA:
				// Falls through into default, which only breaks.
				BLHelper.webout();
			default:
				break;
			}
		}
	};
	
	private static String buildTransaction(String type) {
		// Appends the current millisecond time to the type, so two calls made in different
		// milliseconds give different ids; a null type gives only the time.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	public void resetPayIndex() {
		mPayIndex = -1;
	}

	public void sendMessage(Message msg) {
		aHandler.sendMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			final Intent data) {
		// Delivers the web file chooser result to the waiting ValueCallback and then clears it, so
		// the callback fires only once. Cancelling or returning no data sends null.
		if (requestCode == WEBFILECHOOSER_RESULTCODE
				&& DiabloLOL.instance.mWebView != null) {
			if (DiabloLOL.instance.mWebView.mUploadMessage == null) {
				return;
			}
			Uri result = data == null || resultCode != RESULT_OK ? null : data
					.getData();
			DiabloLOL.instance.mWebView.mUploadMessage
					.onReceiveValue(result);
			DiabloLOL.instance.mWebView.mUploadMessage = null;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		// Checked after the file chooser case and for any request code: a Bluetooth
		// device-selection result opens the client connection.
		if (resultCode == RequestResult.RESULT_SELECTED_DRIVICE) {
			Bluetooth.getInstance().openClient();
		}
	}

	private void deleteFile() {
	}

	
	public void showShareDialog() {
		Log.e("qq", "showShareDialog");
		Dialog dialog = new Dialog(instance, R.style.MyDialog);
		dialog.setContentView(R.layout.share);

		ShareLayout layer = new ShareLayout(instance);
		// ShareLayout decides whether any share target is available. If so, a full-screen popup is
		// anchored to glView and dismissed from the layer's close callback; otherwise a toast is
		// shown.
		if(layer.isNeedShow(glView)){
			layer.setOnOperListener(new ShareLayout.OnShareOperListener() {
				@Override
				public void onClose() {
					if (mShareWindow != null) {
						mShareWindow.dismiss();
					}
				}
			});
			layer.setSpecialContent(null);
			mShareWindow = new CmPopupWindow(layer, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true, 0);
			mShareWindow.showAtLocation(glView,
					Gravity.BOTTOM, 0, 0);
		} else {
			Toast.makeText(instance, instance.getString(R.string.no_share_app),Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Asks for an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer. The view is also kept in glView as the popup anchor.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		glView = glSurfaceView;
		return glSurfaceView;
	}
	
	public String getParchaseIdByKey(String purchaseKey) {
		// Linear scan of purchaseItems that returns the first id whose key matches, or null when
		// no key matches; getParchaseKeyById below does the reverse lookup.
		for (int i = 0; i < purchaseItems.size(); i++) {
			PurchaseItemData item = purchaseItems.get(i);
			String msg = item.getPurchaseKey();
			if (msg.equals(purchaseKey)) {
				return item.getPurchaseId();
			}
		}
		return null;
	}

	public String getParchaseKeyById(String purchaseId) {
		for (int i = 0; i < purchaseItems.size(); i++) {
			PurchaseItemData item = purchaseItems.get(i);
			String msg = item.getPurchaseId();
			if (msg.equals(purchaseId)) {
				return item.getPurchaseKey();
			}
		}
		return null;
	}

	/**
	 * 调用支付的
	 * 
	 * @param purchaseId
	 */
	public void order(String purchaseId) {
		System.out.println("order id:" + purchaseId);
		if (mPayIndex != -1) {
			return;
		} else {
			// The loop does not stop at a match, so the last equal entry wins; PRO_ID_Str holds no
			// duplicates, so the found index is unique. An unknown id leaves mPayIndex at -1 and
			// nothing is charged.
			for(int i=0;i<PRO_ID_Str.length;i++){
				if (purchaseId.equals(PRO_ID_Str[i])) {
					mPayIndex = i;
				}
			}
			if (mPayIndex == -1) {
				System.out.println("没有找到计费点");
				return;
			}
			Message msg = new Message();
			msg.what = HANDLER_RECHARGE;
			// The 50 ms delay posts the charge to aHandler's queue instead of running it inside
			// the caller's stack.
			aHandler.sendMessageDelayed(msg, 50);
		}
	}

	public void parchaseMsgDebug() {
		for (int i = 0; i < purchaseItems.size(); i++) {
			PurchaseItemData item = purchaseItems.get(i);
			String msg = item.getPurchaseKey();
			String msg2 = item.getPurchaseId();
			System.out.println("####" + msg + "###" + msg2 + "###");
		}
		if (purchaseItems.size() == 0) {
			System.out.println("####计费点信息为空#####");
		}
	}
	
	private void hideBanner() {
		
	}
	
	private int getSimType()
	  {
	    // Maps the SIM operator code (MCC+MNC digits) to the same 0/1/2 scheme as iFromPay. For
	    // example, "46001" parses to 46001 and gives 2. An empty code or any code not listed keeps
	    // the default 0.
	    String simOperator = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator().trim();
	    int simType = 0;
	    if ((simOperator != null) && (!simOperator.equals("")))
	    {
	      int temp = Integer.valueOf(simOperator).intValue();
	      switch (temp)
	      {
	      case 46000:
	      case 46002:
	      case 46007:
	      case 46020:
	        simType = 0;
	        break;
	      case 20404:
	      case 46003:
	      case 46005:
	      case 46011:
	        simType = 1;
	        break;
	      case 46001:
	      case 46006:
	        simType = 2;
	      }
	    }
	    else {
	      simType = 0;
	    }
	    return simType;
	  }
	
	private void showBanner() {
		
	}
	
	private void showInterAd() {
		
	}

	
	public void payThird(String outTradeNo) {
		// PAY_RMB stores prices in hundredths, so integer division gives the amount passed to the
		// recharge call: 9800 becomes "98". The item name is passed along with the outside order
		// number.
		mOpeCenter.recharge(this, "" + PAY_RMB[mPayIndex]/100,""+PAY_NAME[mPayIndex], outTradeNo);
	}
	
	public void payTrain(String outTradeNo) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Order matters here: BLHelper gets aHandler before any SDK callback can post to it, and
		// iFromPay is set by getSimType before initSMS reads it. initSDK must run before payThird
		// or exitGame use mOpeCenter.
		DiabloLOL.this.init();
		
		Bluetooth.getInstance().init(DiabloLOL.this);
		
		BLHelper.init(aHandler,this);
		/*友盟统计初始化*/
		MobClickCppHelper.init(this, "YOUR_UMENG_APP_KEY", BLHelper.getUMChannel());
		// The analytics SDK is set up inside try/catch, so a failure there is only logged and
		// startup continues.
		try {
			ReYun.initWithKeyAndChannelId(this, "YOUR_REYUN_APP_KEY", BLHelper.getEmChannel());			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Debug.print(this, "onCreate", "density " + dm.density);		
		
		//黑名单
		AddBlackName mblack = new AddBlackName(this);
		mblack.Check();

		context = this;
		instance = this;
		// 注册推送服务
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable(mRegisterCallback);
		iFromPay = getSimType();
		initSMS();
		initSDK();
		MatchVSHelper.init(aHandler, this);

	}
	

	
	private void showFiles() {
		
	}
	
	private void updateStatus() {
		String pkgName = getApplicationContext().getPackageName();
		String info = String
				.format("enabled:%s  isRegistered:%s  DeviceToken:%s SdkVersion:%s AppVersionCode:%s AppVersionName:%s",
						mPushAgent.isEnabled(), mPushAgent.isRegistered(),
						mPushAgent.getRegistrationId(), "2.5.0", UmengMessageDeviceConfig.getAppVersionCode(this),
						UmengMessageDeviceConfig.getAppVersionName(this));		
		String status = "updateStatus:"
				+ String.format("enabled:%s  isRegistered:%s",
						mPushAgent.isEnabled(), mPushAgent.isRegistered());
		Log.i("TAG", status);
		Log.i("TAG", "=============================");
	}
		
	private void parserPurchaseXml() throws XmlPullParserException, IOException {
	}

	/**
	 * Only a SIM type whose digit appears in RECHARGE_CHANNELS is charged. payInUnicom handles 2,
	 * payInYidong handles 0 and payInEgame handles 1; any other value starts no payment.
	 */
	private void payInDuanXin() {

		if (RECHARGE_CHANNELS.indexOf(String.valueOf(iFromPay)) != -1) {
			if (iFromPay == 2) {
				payInUnicom();
			} else if (iFromPay == 0) {
				payInYidong();
			} else if (iFromPay == 1) {
				payInEgame();
			}
		}
	}
	private void payInUnicom() {
		
		// The listener treats result states 1, 2 and 3 as success. It reports the payment,
		// delivers the item through purchaseComplete, closes the shield layer and frees mPayIndex.
		// Any other state only frees mPayIndex.
		Utils.getInstances().pay(DiabloLOL.this,
				PAY_CODE_UNICOM[mPayIndex], new Utils.UnipayPayResultListener() {
					@Override
					public void PayResult(String payCode, int resultState,
							int arg2, String OrderId) {
						switch (resultState) {
						case 1:
							setPayment();
							BLHelper.purchaseComplete(
									PRO_ID_Str[mPayIndex], 1);
							BLHelper.closeShieldLayer();
							mPayIndex = -1;
							Log.e("qq", "Unicom支付成功");
							break;
						case 2:
							setPayment();
							BLHelper.purchaseComplete(
									PRO_ID_Str[mPayIndex], 1);
							BLHelper.closeShieldLayer();
							mPayIndex = -1;
							Log.e("qq", "Unicom支付成功");
							break;
						case 3:
							setPayment();
							BLHelper.purchaseComplete(
									PRO_ID_Str[mPayIndex], 1);
							BLHelper.closeShieldLayer();
							mPayIndex = -1;
							Log.e("qq", "Unicom支付成功");
							break;
						default:
							mPayIndex = -1;
							Log.e("qq", "Unicom支付Default");
							break;
						}
					}
				});
	}
	GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
		@Override
		public void onResult(int resultCode, String billingIndex,
				Object obj) {
			// The range check protects the array reads if the callback arrives after mPayIndex was
			// reset. BLHelper.closeShieldLayer still runs in every case.
			if (mPayIndex >= 0 && mPayIndex < PRO_ID_Str.length) {
				String result = "";
				switch (resultCode) {
				case 1:
				case 2:
				case 3:
					// 除返回10以外的结果都按支付成功处理
					if (!"10".equals(obj.toString())) {
						result = "购买道具：[" + PAY_NAME[mPayIndex] + "] 成功！";
						// 支付成功
						BLHelper.purchaseComplete(PRO_ID_Str[mPayIndex], 1);
					}
					mPayIndex = -1;
					break;
				default:
					result = "购买道具：[" + PAY_NAME[mPayIndex] + "] 取消！";
					mPayIndex = -1;
					break;
				}
			}
			BLHelper.closeShieldLayer();
		}
	};
	
	private void payInYidong() {
		// Charges with the MM pay code at mPayIndex; payCallback handles the result.
		GameInterface.doBilling(this, true, true, PAY_CODE_MM[mPayIndex], null, payCallback);

	}
	
	public Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e("计费结果", "计费结果==" + msg.arg1);
			// arg1 0 delivers the item; arg1 1 to 3 only release the purchase lock and close the
			// shield layer. Any other value leaves mPayIndex set.
			switch (msg.arg1) {
			case 0:
				BLHelper.purchaseComplete(
						PRO_ID_Str[mPayIndex], 1);
				mPayIndex = -1;
				BLHelper.closeShieldLayer();
				break;
			case 1:
				mPayIndex = -1;
				BLHelper.closeShieldLayer();
				break;
			case 2:
				mPayIndex = -1;
				BLHelper.closeShieldLayer();
				break;
			case 3:
				mPayIndex = -1;
				BLHelper.closeShieldLayer();
				break;
			default:
				break;
			}
		}
	};
	
	SingleOperateCenter mOpeCenter;
	private void initSDK() {
		mOpeCenter = SingleOperateCenter.getInstance();
		// Orientation 0 sets landscape, as the inline comment notes. The listener passed to init
		// below handles both the end of the recharge flow and item delivery.
		OperateCenterConfig hdConfig = new OperateCenterConfig.Builder(this)
				.setDebugEnabled(false)
				.setOrientation(0)// 横版
				.setSupportExcess(true).setGameKey("YOUR_4399_GAME_KEY")
				.setGameName("火柴人联盟").build();

		SingleOperateCenter.SingleRechargeListener payListener = new SingleOperateCenter.SingleRechargeListener() {

			@Override
			public void onRechargeFinished(boolean succeed, String purchaseCode) {
				BLHelper.closeShieldLayer();
				mPayIndex = -1;
			}

			@Override
			public boolean notifyDeliverGoods(boolean succeed,
					RechargeOrder order) {
				if (succeed) {
					Log.e("qq", "单机充值发放物品, [" + order + "]");
					// When delivery arrives with no active purchase (mPayIndex is -1), the item is
					// found by matching the order's goods name against PAY_NAME. The loop stops at
					// the first match because the condition checks mPayIndex; for example, "45钻石"
					// gives index 1.
					for (int i = 0; mPayIndex == -1 && i < PAY_NAME.length; i++) {
						if (PAY_NAME[i].equals(order.getGoods())) {
							mPayIndex = i;
						}
					}
					setPayment();
					BLHelper.purchaseComplete(
							PRO_ID_Str[mPayIndex], 1);
					BLHelper.closeShieldLayer();
					mPayIndex = -1;
				} else {
					Log.e("qq", "单机充值查询到的订单状态不正常，建议不要发放物品");
					BLHelper.closeShieldLayer();
					mPayIndex = -1;
				}
				// Returns true whether or not delivery succeeded.
				return true;
			}
		};

		mOpeCenter.init(this, payListener);
	}
	
	private int iOpen = -1;
	private void initSMS() {
		// The egame SDK and gameManager are set up only when iFromPay is 1. This matches
		// payInDuanXin, which calls payInEgame, the only user of gameManager, only for that type.
		// GameInterface is initialized for every SIM type.
		if (iFromPay == 1) {
			EgamePay.init(this);
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("IC", true).commit();
			gameManager = GameManager.getInstantce();
			gameManager.init(this, new SDKInitCallback() {

				@Override
				public void InitSucceed() {
					Log.e("qq", "电信初始化成功");
				}

				@Override
				public void InitFailed(int errorCode) {
					Log.e("qq", "电信初始化失败");
				}

			});

		}
		
		GameInterface.initializeApp(this);
	}

	public void payInEgame() {

		Map<String, String> command = new HashMap<String, String>();
		command.put("toolsAlias", PAY_CODE_SMS[mPayIndex]);
		// iOpen is looked up once through BLHelper and cached in the field. A value of 1 sets
		// PaySdkUIForCP to 1 and any other value sets it to 0.
		if (iOpen == -1)
			iOpen = BLHelper.getOpenCTCC("ctcc", this,true);
		Log.e("qq", "iOpen="+iOpen);
		if (iOpen == 1) {
			gameManager.gameConfig.PaySdkUIForCP = 1;
		} else {
			gameManager.gameConfig.PaySdkUIForCP = 0;
		}
		EgamePayListener mPayListener = new EgamePayListener() {
			@Override
			public void paySuccess(Map<String, String> params) {
				// setPayment reads mPayIndex, so it must run before the index is reset below.
				setPayment();
				BLHelper.purchaseComplete(
						PRO_ID_Str[mPayIndex], 1);
				BLHelper.closeShieldLayer();
				mPayIndex = -1;
				Log.e("qq", "Egame支付成功");
			}

			@Override
			public void payFailed(Map<String, String> params, int errorInt) {
				BLHelper.closeShieldLayer();
				mPayIndex = -1;
				Log.e("qq", "Egame支付Fail==" + errorInt);
			}

			@Override
			public void payCancel(Map<String, String> params) {
				BLHelper.closeShieldLayer();
				mPayIndex = -1;
				Log.e("qq", "Egame支付Cancel");
			}
		};
		
		gameManager.EGamePay(command, mPayListener);
	}
	
	private void setPayment() {
		String channel = null;
		// The channel label follows iFromPay. Any other value leaves it null.
		switch (iFromPay)
	      {
	      case 0:
	        channel = "yidong";
	        break;
	      case 1:
	        channel = "dianxin";
	        break;
	      case 2:
	        channel = "liantong";
	        break;
	      }
		// Converts hundredths to units as a float, so 400 is reported as 4.0, along with the item
		// name at the same index.
		ReYun.setPayment("unkown", channel, "RMB", (PAY_RMB[mPayIndex]/100F), 0f, PAY_NAME[mPayIndex], 0, 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet;
		// The back key is always consumed. With a web view open, the "campaign_question" page
		// forwards the key to the GL view, while any other page stops loading and closes. With no
		// web view, the key does nothing here.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(DiabloLOL.instance.mWebView != null){
				if(DiabloLOL.instance.mWebView.mName.equals("campaign_question")){
					DiabloLOL.instance.mGLSurfaceView.onKeyDown(keyCode, event);
				}else{
					OGPub.Instance().stopLoad();
					DiabloLOL.instance.mWebView.quitwebview();
				}			
			}
			
			bRet = true;
			}else{
				bRet = super.onKeyDown(keyCode, event);
		}
		
		return bRet;
	}
	

	public String[] CHANNEL = { "a10022","a10095","a10032","a10054","a10039","a10084","a10085","a10086","a10077","a10037","a10031","a10055","a10075","a20066"};
	public String[] MM_CHANNEL = { "2200196424","2200163860","2200018292","2200127261","2200126245","2200131164","2200131784","2200127422","2200123366","2200145619","2200112411","2200109612", "2200126383","2200157780"};

	public Boolean getMMChannel() {
		String mChanneld = BLHelper.getEmChannel();

		mChannelIndex = -1;

		// Matches the channel from BLHelper against CHANNEL. Each of the 14 CHANNEL entries pairs
		// with the MM_CHANNEL entry at the same index through mChannelIndex.
		for (int i = 0; i < CHANNEL.length; i++) {
			if (mChanneld.equals(CHANNEL[i])) {
				mChannelIndex = i;
			}
		}

		if (mChannelIndex == -1) {

			System.out.println("没有找到MM渠道");
			
			return false;
		}

		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobClickCppHelper.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobClickCppHelper.onResume(this);
		// isActive is cleared in onStop only when the app has left the foreground, so the
		// analytics heartbeat restarts once per return from the background.
		if(!isActive){
			ReYun.startHeartBeat(this);
			isActive = true;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(!ReYun.isAppOnForeground()){
			isActive = false;
		}	
	}

	@Override
	protected void onDestroy() {
		// Bluetooth and MatchVS are closed before super.onDestroy tears down the activity.
		Bluetooth.getInstance().close();
		MatchVSHelper.destory();
		super.onDestroy();

	}
	

	public void purchaseMonthlyContract(final int buyLevel) {
		// 月卡购买标识符"month_order_"+档次(int)
		// 购买月卡应当调用CustomCommand，而不是pay函数
		final String ReferenceCall = "month_order_" + buyLevel;

		JSONObject param = new JSONObject();
		try {
			param.put("command", ReferenceCall);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(LOG_TAG, "purchaseMonthlyContract>>>command is " + param.toString());
		Utils.getInstances().customCommand(DiabloLOL.this, param.toString(), new Utils.UnipayCommandResultListener() {
			@Override
			public void CommandResult(String paramString) {
				Log.d(LOG_TAG, "purchaseMonthlyContract>>>respond is " + paramString);
				JSONObject respond;
				try {
					respond = new JSONObject(paramString);
					// 返回状态值
					String result = respond.optString("result");
					// 返回状态值对应的信息
					String resultMessage = respond.optString("resultCode");
					// Result "1" reports success and "3" reports failure; "2" (cancel) and any
					// other value report nothing. A response that is not valid JSON is only
					// logged.
					if ("1".equals(result)) {
						// 1：购买成功，结果和信息
						BLHelper.onMonthlyContractPurchased(true);
					} else if ("2".equals(result)) {
						// 2：取消购买,结果和信息
					} else if ("3".equals(result)) {
						// 3：购买失败,结果和信息
						BLHelper.onMonthlyContractPurchased(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private native void quitWeb();
	
	
	private void exitGame() {
		// The SDK shows the exit confirmation. On confirm, the recharge center is destroyed before
		// BLHelper ends the game; on cancel, only a toast is shown.
		GameInterface.exit(this, new GameInterface.GameExitCallback() {
			public void onConfirmExit() {
				mOpeCenter.destroy();
				BLHelper.exitGame();
			}

			public void onCancelExit() {
				Toast.makeText(context, "取消退出", Toast.LENGTH_SHORT).show();	
			}
		});
	}
	
}
