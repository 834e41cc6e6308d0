/*
 * Holds the pay channels keyed by server rank and works out which of them can be shown for a given
 * amount. loadIcons fills the static rank map from a server JSON object, drops some pay types, and
 * merges channels that share a rank. matchIcons then sets each channel's enabled flag against its
 * allowed-money rule and rebuilds a compact, zero-based list of the enabled ones. Both maps are
 * static, so every instance shares them, and constructing a new instance discards all loaded
 * channels.
 */
package cn.m4399.recharge.provider;

import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayChannel;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import java.util.Iterator;

import org.json.JSONObject;

/*
 * Pay icons the user can choose from, built from the server pay configs.
 * 
 */
public class PayIconVector {
	
	/**
	 * Keyed by sdk_rank; SparseArray keeps its keys sorted, so valueAt walks channels in ascending
	 * rank order.
	 */
	static private SparseArray<PayChannel> icons;
	/**
	 * Enabled channels re-keyed 0, 1, 2... in rank order; rebuildVisible replaces it whole and
	 * never edits it in place.
	 */
	private static SparseArray<PayChannel> visibleIcons;
	
	/**
	 * Resets the shared static map, so channels loaded earlier through any instance are lost.
	 */
	public PayIconVector() {
		icons = new SparseArray<PayChannel>();
	}

	/*
	 * Match the recharge type by the specified money.
	 */
	static public SparseArray<PayChannel> matchIcons(String money) {
		// Before any instance exists or loadIcons runs there is nothing to match, so callers get
		// null rather than an empty list.
		if (icons == null)
			return null;
		
		final boolean isExcess = RechargeSettings.getSettings().isSupportExcess();
		for (int i = 0; i < icons.size(); i++) {
			PayChannel curIco = icons.valueAt(i);
			
			if (curIco == null)
				continue;
			
			// An exact match on allowMoney enables the channel; otherwise, when excess is
			// supported, any amount up to the largest listed limit qualifies, e.g. money 150
			// against "10-100,200" finds max 200 and is enabled.
			if (StringUtils.match(money, curIco.allowMoney))
				curIco.setEnabled(true);
			else if (isExcess) {
				curIco.setEnabled(isInExcessRange(money, curIco.allowMoney));
			} else
				curIco.setEnabled(false);
		}

		rebuildVisible();

		return visibleIcons;
	}
	
	private static void rebuildVisible() {
		// Builds into a fresh array and swaps it in at the end, so a list handed out earlier keeps
		// its old contents; e.g. ranks 3, 5, 9 with 5 disabled give position 0 for rank 3 and
		// position 1 for rank 9.
		SparseArray<PayChannel> visible = new SparseArray<PayChannel>();
		
		int position = 0;
		for (int i = 0; i < icons.size(); i++) {
			PayChannel curIco = icons.valueAt(i);
			
			if (curIco != null && curIco.enabled == true)
				visible.put(position++, curIco);
		}

		visibleIcons = visible;
	}
	
	private static boolean isInExcessRange(String money, String excess) {
		
		if (excess != null) {
			// Splitting on both commas and hyphens turns ranges and lists into plain endpoints;
			// the loop walks them from the end and keeps the largest, and an unparsable piece
			// counts as 0.
			String[] limits = excess.split(",|-");
			int max = -1;
			int length = limits.length;
			while (length > 0) {
				int serverCur = StringUtils.str2Int(limits[--length], 0);
				if (max > serverCur)
					continue;	
				
				max = serverCur;
			}
			
			// money must be a plain integer string here, or parseInt throws out of this method;
			// only the upper bound is tested.
			int lMoney = Integer.parseInt(money);
			if (lMoney <= max)
				return true;
		}
				
		return false;
	}
	
	/*
	 * Load icons from server configs.
	 */
	public boolean loadIcons(JSONObject sdk) {
		// The static map is null when no instance was built, so it is created here on demand.
		if (icons == null)
			icons = new SparseArray<PayChannel>();
		
		boolean loaded;
		try {
			Iterator<?> typeIter = sdk.keys();
			while(typeIter.hasNext()) {
				String key = (String) typeIter.next();
				// Keys are pay type ids; a non-numeric key throws, which ends the whole load,
				// keeps the channels added so far and makes the method return false.
				int paytype = Integer.parseInt(key);
				JSONObject curIcon = sdk.optJSONObject(key);
				
				int rank = curIcon.optInt("sdk_rank");	
				// Remove unsupported pay ways.
				if ((PayCONST.SMS_SET.contains(paytype) && 
						paytype != SystemUtils.getSMSType(SdkEnvironment.getAppContext()))
							|| paytype == 82)
					continue;
				
				// Skip pay type 0 for console games.
				if (RechargeSettings.getSettings().isConsoleGame() && paytype == 0)
					continue;
				
				// A rank already taken keeps its first channel, which absorbs this pay type's
				// allowed money and a message: the server's shutdown text, or, when that is null,
				// a formatted title built from this entry's name.
				if (icons.get(rank, null) == null) {
					// Put the new icon in list.
					icons.put(rank, new PayChannel(paytype, curIcon));
				} else {
					// Merge into the icon already at this rank
					String message = curIcon.isNull("shutdown") 
							? String.format(
									FtnnRes.RStringStr("m4399_rec_mt_title"), curIcon.optString("name"))
							: curIcon.optString("shutdown");
					
					icons.get(rank).mergeChannel(paytype, 
							curIcon.optString("sdk_allow_money"), message);
				}
			}
			loaded = true;
		} catch(Exception e) {
			FtnnLog.e("PayIcoVector", "Stuff PayIcoVector error: " + e.getMessage());
			loaded = false;
		}
		
		// Runs even after a failure, so the visible list reflects whatever was loaded and
		// whichever channels are already flagged enabled.
		rebuildVisible();
		return loaded;
	}
}
