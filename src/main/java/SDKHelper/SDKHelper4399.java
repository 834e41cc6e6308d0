/*
 * Connects the game's purchase flow to the 4399 single-player payment center. initSDK must run
 * after sContext is set. It opens preferences, builds the operate-center config and registers a
 * listener that delivers goods. recharge stores the chosen index in mPayIndex and starts a
 * payment. When the center reports the result, the listener maps the order back to a product id,
 * closes the shield layer and clears both its own index and the activity's index. PAY_NAME,
 * PAY_RMB and PRO_ID_Str are read with the same index, so entry i of each must describe the same
 * item.
 */
package SDKHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.util.Log;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.RechargeOrder;

import com.JalroNex.Common.BLHelper;
import com.JalroNex.DiabloLOL.DiabloLOL;

import java.util.ArrayList;

public class SDKHelper4399 {
	public static final String TAG = "4399SDK-GameActivity";
	public static final String TOAST_PREFIX = "【DEMO】";
	public static DiabloLOL sContext;
	
    /**
     * Opened in initSDK and read by getOrientation, so initSDK must assign it before the config
     * builder calls getOrientation.
     */
    SharedPreferences mSp;
    private static String APP_KEY = "YOUR_GAME_KEY";
    
    /**
     * Returns the stored "orientation" int, or 0 when nothing is stored, and passes it straight to
     * setOrientation.
     */
    private int getOrientation() { 
        return mSp.getInt("orientation", 0); 
    }
    
    /**
     * 方向列表对应的屏幕方向值。
     */
    public static final Integer[] mOrientations = {
        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,          // 横屏
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,           // 竖屏
        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,   // 横屏180度
        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,    // 竖屏180度
    };
    
    /**
     * 方向列表标签资源。
     */
    public static final String[] ORIENTATION = {
        "横屏", "竖屏", "横屏180度", "竖屏180度"
    };
    
    SingleOperateCenter mOpeCenter;
    OperateCenterConfig mOpeConfig;
    private ArrayList<String> mSKUList;
    /**
     * 支付的名称
     */
    public String[] PAY_NAME = { "20钻石", "45钻石", "96钻石", "155钻石", "400钻石",
			"2万铜币", "4.5万铜币", "9.6万铜币", "15万铜币", "40万铜币", "紫装礼包", "新手礼包",
			"解锁剑圣", "超值礼包", "剑圣大礼包", "2星紫装礼包", "3星紫装礼包", "4星紫装礼包",
			"5星紫装礼包", "2元购买复活", "vip", "畅玩礼包","月卡", "每日限购礼包", "每周限购礼包", 
			"1星橙装礼包", "2星橙装礼包", "3星橙装礼包", "4星橙装礼包", "5星橙装礼包", "神秘火柴盒",
			"解锁双天赋", "基金", "皮肤礼包", "限时英雄礼包", "140万铜币", "1400钻石", "340万铜币",
			"3400钻石", "630万铜币", "6300钻石", "1500万铜币", "15000钻石"};
    
    /**
     * 道具的id
     */
    public String[] PRO_ID_Str = { "COM_LOL_2_2", "COM_LOL_4_2", "COM_LOL_8_2",
			"COM_LOL_12_2", "COM_LOL_30_2", "COM_LOL_2_1", "COM_LOL_4_1",
			"COM_LOL_8_1", "COM_LOL_12_1", "COM_LOL_30_1", "COM_LOL_GIFT_EQUIP", 
			"COM_LOL_GIFT_NEW", "COM_LOL_HERO_YI", "COM_LOL_GIFT_DIAMOND", 
			"COM_LOL_GIFT_JS", "COM_LOL_GIFT_EQUIP_2", "COM_LOL_GIFT_EQUIP_3", 
			"COM_LOL_GIFT_EQUIP_4", "COM_LOL_GIFT_EQUIP_5", "COM_LOL_RELIFE", 
			"COM_LOL_VIP", "COM_LOL_ONE_COINE", "COM_LOL_CARD", 
			"COM_LOL_GIFT_DAY", "COM_LOL_GIFT_WEEK", "COM_LOL_GIFT_ORANGEEQUIP1", 
			"COM_LOL_GIFT_ORANGEEQUIP2", "COM_LOL_GIFT_ORANGEEQUIP3", "COM_LOL_GIFT_ORANGEEQUIP4", 
			"COM_LOL_GIFT_ORANGEEQUIP5", "COM_LOL_GIFT_SMHCH", "COM_LOL_TALENT_LIMIT", "COM_LOL_GIFT_FUND", 
			"COM_LOL_GIFT_JIANSHENGSKIN", "COM_LOL_GIFT_HERO", "COM_LOL_98_1", "COM_LOL_98_2", 
			"COM_LOL_198_1", "COM_LOL_198_2", "COM_LOL_328_1", "COM_LOL_328_2", 
			"COM_LOL_648_1", "COM_LOL_648_2"};
    /**
     * Prices that recharge divides by 100 before sending; entry i belongs to PAY_NAME[i].
     */
    public int[] PAY_RMB = { 200, 400, 800, 1200, 3000, 200, 400, 800, 1200, 3000, 600, 1000,
			1800, 200, 2500, 1200, 1800, 2400, 2900, 200, 2900, 10, 1000, 500, 3000, 600 ,1200,
			1800, 2400, 2900, 100, 800, 2500, 1500, 2500, 9800, 9800, 19800, 19800, 32800, 32800, 64800, 64800 };
    
    // 单机交易码
    public String[] PAY_CODE_MM = { "001", "002", "004", "006", "007", "008", "009",
			"011", "013", "014", "016", "017", "019", "021", "023", "024",
			"025", "026", "027", "040", "041", "037", "029", "030",
			"031", "032", "033", "034", "035", "036", "038", "039", 
			"042", "043", "044","101", "102", "103", "104", "105", "106", "107","108" };
	// 沃商店交易码
	public String[] PAY_CODE_UNICOM = { "001", "002", "003", "004", "005", "006",
			"007", "008", "009", "010", "011", "012", "013", "014", "015",
			"016", "017", "018", "019", "020", "021", "030",  "022", "023",
			"024", "025","026","027", "028", "029","031", "036",
			"037", "038", "039","101", "102", "103", "104", "105", "106", "107","108" };
	public String[] PAY_CODE_SMS = { "TOOL1", "TOOL2", "TOOL3", "TOOL4", "TOOL5",
			"TOOL6", "TOOL7", "TOOL8", "TOOL9", "TOOL10", "TOOL11", "TOOL12",
			"TOOL13", "TOOL14", "TOOL15", "TOOL16", "TOOL17", "TOOL18",
			"TOOL19", "TOOL20", "TOOL21", "TOOL30","TOOL22", "TOOL23",
			"TOOL24", "TOOL25", "TOOL26", "TOOL27", "TOOL28", "TOOL29","TOOL31", "TOOL32",
			"TOOL33", "TOOL34", "TOOL35","101", "102", "103", "104", "105", "106", "107","108" };
	/**
	 * -1 means no purchase index is recorded; recharge sets it and the delivery callback resets
	 * it.
	 */
	private int mPayIndex = -1;
    
    /**
     * Releases the center and drops the reference, so initSDK has to run again before the next
     * recharge.
     */
    public void destory() {
        mOpeCenter.destroy();
        mOpeCenter = null;
    }

    /** 
     * 初始化。
     */
    public void initSDK() {
        // Preferences are opened before the builder below because setOrientation(getOrientation())
        // reads mSp.
        mSp = sContext.getSharedPreferences("sdk_sp", Context.MODE_PRIVATE);
		mOpeCenter = SingleOperateCenter.getInstance();
		// The config is built before mOpeCenter.init so the center starts with these settings.
		new OperateCenterConfig.Builder(sContext)
            .setDebugEnabled(false)             // 是否开启日志
            .setOrientation(getOrientation())   // 横竖屏切换
            .setSupportExcess(true)
            .setGameKey(APP_KEY)                // 游戏key
            .setGameName("火柴人联盟")          // 游戏名称
            .build();
        // Returns true only when the payment succeeded and goods were granted. Both branches close
        // the shield layer and reset both indexes, so the next purchase does not reuse a stale
        // index.
        SingleOperateCenter.SingleRechargeListener rechargeListener = new SingleOperateCenter.SingleRechargeListener() {
            @Override
            public boolean notifyDeliverGoods(boolean paySuccessed, RechargeOrder order) {
            	if ( paySuccessed) {
                    Log.d(TAG, "单机充值发放物品, [" + order + "]");
                    // 未记录支付序号时按商品名称查找
                    if (mPayIndex == -1) {
                        // Fallback for an order that arrives while no index is recorded: the goods
                        // name is matched against PAY_NAME. For example, "20钻石" gives index 0 and
                        // product "COM_LOL_2_2".
                        for (int i = 0; i < PAY_NAME.length; i++) {
                            if (PAY_NAME[i].equals(order.getGoods())) {
                                mPayIndex = i;
                                break;
                            }
                        }
                    }
            		//充值发放物品
					BLHelper.purchaseComplete(PRO_ID_Str[mPayIndex], 2);
                    
                    // Runs after BLHelper.purchaseComplete has been told the product id with type
                    // 2, and then clears the blocking layer.
                    BLHelper.closeShieldLayer();
                    mPayIndex = -1;
                    sContext.resetPayIndex();
                    return true;
                } else {
                    Log.d(TAG, "单机充值查询到的订单状态不正常，建议不要发放物品");
                    
                    BLHelper.closeShieldLayer();
                    mPayIndex = -1;
                    sContext.resetPayIndex();
                    return false;
                }
            }

            // Only logs and resets the activity's index; mPayIndex is left for notifyDeliverGoods
            // to clear.
            @Override
            public void onRechargeFinished(boolean successed, String message) {
                Log.d(TAG, "Pay: [" + successed + ", " + message + "]");
                
                sContext.resetPayIndex();
            }
        };
        // Registers the listener, so delivery callbacks arrive through it from this point on.
        mOpeCenter.init(sContext, rechargeListener);
    }
    
    public void recharge(int payIndex, String userId) {	
    	// Recorded here so notifyDeliverGoods can find PRO_ID_Str without matching names.
    	mPayIndex = payIndex;
    	// Integer division drops the remainder: 200 becomes "2" and 2900 becomes "29".
    	String tempPayRmb = String.valueOf(PAY_RMB[mPayIndex]/100);
    	mOpeCenter.recharge(sContext, tempPayRmb, PAY_NAME[mPayIndex], userId);
    }
}
