/*
 * Builds a static table of PayType entries keyed by numeric pay type id, first from a server JSON
 * object and then from a bundled raw XML resource. Callers can look entries up and recompute their
 * enabled flag for an amount. load runs the online pass before the XML pass and succeeds only if
 * both do. refreshStatus enables a type on an exact allowed-money match or, when excess is
 * supported, on any amount from 1 up to the largest listed limit. The table is static and shared,
 * and the constructor empties it.
 */
package cn.m4399.recharge.provider;

import android.util.SparseArray;
import android.util.Xml;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.PayTypeConfig;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 * Collect server payType configs and local xml configs.
 * 
 */
public class PayChannels {
	
	/**
	 * Keyed by pay type id rather than by rank, and shared by all instances.
	 */
	private static SparseArray<PayType> payTypes;
	
	public PayChannels() {
		payTypes = new SparseArray<PayType>();
	}
	
	/*
	 * Refresh enabled status of all types for the given money.
	 */
	public static void refreshStatus(String money) {
		final boolean isExcess = RechargeSettings.getSettings().isSupportExcess();
		// Expects load to have created the map; the flags set here stay on the entries for later
		// getPayType and findPayType callers.
		for (int i = 0; i < payTypes.size(); i++) {
			PayType curPayType = payTypes.valueAt(i);
			
			if (curPayType == null)
				continue;
			
			boolean status = false;
			
			if (StringUtils.match(money, curPayType.config.allowMoney))
				status = true;
			else if (isExcess)
				status = isInRange(money, curPayType.config.allowMoney);
			else
				status = false;
			
			curPayType.setEnabled(status);
		}
		
		logTypes();
	}
	
	public static PayType findPayType(String id) {
		// A non-numeric id maps to -1, which is then looked up like any other key.
		int payType = StringUtils.str2Int(id, -1);
		return payTypes.get(payType, null);
	}
	
	/**
	 * Walks the START_TAG events of the raw resource. A paytype tag selects the loaded entry with
	 * that id, or a fresh PayType when none is loaded, and the child tags that follow fill its
	 * config. Any exception during the walk returns false and keeps the fields already set.
	 */
	private boolean loadXmlConfig() {
		// Open the pay config file
        InputStream inStream 
        	= SdkEnvironment.getAppContext().getResources().openRawResource(getXmlResId());
        
        XmlPullParser payConfig = Xml.newPullParser();
        PayType curPayType = null;
        
        // Initiate data
        try {         
            // If the stream cannot be bound, the method returns false before parsing starts.
            payConfig.setInput(inStream, "UTF-8");
        } catch (XmlPullParserException e) {
       	 	FtnnLog.e("Create Xml pull paser error: " + e.getMessage());        	
            return false;
        } catch (Throwable e) {
            return false;
        }
        
        try {
            int eventType = payConfig.getEventType();
            while (!(eventType == XmlPullParser.END_DOCUMENT)) {
            	// getName is null for non-tag events, so it is used only inside the START_TAG
            	// case.
            	String curName = payConfig.getName();
            	switch (eventType) {
					case XmlPullParser.START_TAG:
						if (curName.equalsIgnoreCase("paytype")) {
							// Find started pay type
							String retId = "";
							retId = payConfig.getAttributeValue("", "id");
							
							if ("-1".equals(retId)
									&& PayCONST.SMS_EXTENTION != -1)
								curPayType = getPayType(PayCONST.SMS_EXTENTION);
							else 
								curPayType = findPayType(retId);

							if (curPayType == null)
								// Get new instance
								curPayType = new PayType(retId, new PayTypeConfig());
						} else if (curName.equalsIgnoreCase("shortname")) {
							// nextText reads the element's text and moves to its END_TAG; the text
							// is passed through FtnnRes.RStringStr before it is stored.
							curPayType.config.shortName = FtnnRes.RStringStr(payConfig.nextText());
						} else if (curName.equalsIgnoreCase("unit")) {
							curPayType.config.unit = FtnnRes.RStringStr(payConfig.nextText());
						} else if (curName.equalsIgnoreCase("page")) {
							String title = payConfig.getAttributeValue("", "title");    //获取属性值
							
							// Set pay activity title
							curPayType.config.pageTitle = FtnnRes.RStringStr(title);
						} else if (curName.equalsIgnoreCase("instructiron")) {
							String helpLink = payConfig.getAttributeValue("", "insLink");    //获取属性值
							String helpTitle = payConfig.getAttributeValue("", "insTitle");    //获取属性值
							
							// Set help link 
							curPayType.config.helpLink = FtnnRes.RStringStr(helpLink);
							// Set help title
							curPayType.config.helpTitle = FtnnRes.RStringStr(helpTitle);
						} else if (curName.equalsIgnoreCase("telephone")) {
							// Set pay service tel
							curPayType.config.telephone = FtnnRes.RStringStr(payConfig.nextText());
						} else if (curName.equalsIgnoreCase("tips")) {
							curPayType.config.tips = FtnnRes.RStringStr(payConfig.nextText());
						} else if (curName.equalsIgnoreCase("smshinttail")) {
							curPayType.config.smsHintTail = FtnnRes.RStringStr(payConfig.nextText());
						}break;
						
					default:
						break;
				}
            	
                // Advances to the next parse event; the loop stops at END_DOCUMENT.
                eventType = payConfig.next();//进入下一个元素并触发相应事件 
            }
		} catch (Exception e) {
			FtnnLog.e("Load recharging local config error: " + e.getMessage());
			return false;
		} finally {
			try {
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
	
	private int getXmlResId() {
		return FtnnRes.R("m4399_rec_paytype", "raw");
	}
	
	protected static void logTypes() {
		for (int i = 0; i < payTypes.size(); i++)
			FtnnLog.v(payTypes.valueAt(i));
	}

	/*
	 * Check price excess range.
	 */
	private static boolean isInRange(String money, String limitMoney) {
		// Unparsable money counts as 1, and an unparsable limit counts as 1; the amount must lie
		// between 1 and the largest limit. E.g. "10-50,100" with money "120" finds max 100 and
		// returns false, and money "0" fails the lower bound.
		int curMoney = StringUtils.str2Int(money, 1);
	
		String[] limits = limitMoney.split(",|-");
		int serverMax = 1;
		
		for (int i = 0; i < limits.length; i++) {
			int serverCur = StringUtils.str2Int(limits[i], 1);
			if (serverCur > serverMax)
				serverMax = serverCur;
		}
		
		return (curMoney <= serverMax) && (curMoney >= 1);
	}
	
	public static PayType getPayType(int payType) {
		return payTypes.get(payType);
	}

	/**
	 * Keys the table by pay type, so a later entry never merges with an earlier one and replaces
	 * any entry with the same id; null values are skipped, and a non-numeric key is stored under
	 * -1. The same SMS, 82 and console filters as in PayIconVector apply, and an exception stops
	 * the pass while keeping the entries added so far.
	 */
	private boolean loadOnline(JSONObject payTypesJson) {
		try {
			Iterator<?> keys = payTypesJson.keys();
			while (keys.hasNext()) {
				String typeKey = (String) keys.next();
				if (!payTypesJson.isNull(typeKey)) {
					int payType = StringUtils.str2Int(typeKey, -1);
					// Ban extension pay set.
					if ((PayCONST.SMS_SET.contains(payType) && 
							payType != SystemUtils.getSMSType(SdkEnvironment.getAppContext()))
								|| payType == 82)
						continue;
					
					// Skip pay type 0 for console games.
					if (RechargeSettings.getSettings().isConsoleGame() && payType == 0)
						continue;
					
					JSONObject payTypeJson = payTypesJson.optJSONObject(typeKey);
					PayTypeConfig curConfig = new PayTypeConfig(payTypeJson);
					PayType curPayType = new PayType(typeKey, curConfig);
					payTypes.put(payType, curPayType);
				}
			}
		} catch (Exception e) {
			FtnnLog.e("Load recharging online sdk error: " + e.getMessage());
			return false;
		}
		
		return true;
	}
	
	/*
	 * Build PayTypes map
	 */
	public boolean load(JSONObject payTypesJson) {
		// Created here when no instance has built the map yet.
		if (payTypes == null)
			payTypes = new SparseArray<PayType>();
		
		boolean onlineResult = loadOnline(payTypesJson);
		// The XML pass runs even if the online pass failed, and it runs second so it can fill
		// config text on the types just loaded.
		boolean xmlResult = loadXmlConfig();

		return onlineResult && xmlResult;
	}
	
}
