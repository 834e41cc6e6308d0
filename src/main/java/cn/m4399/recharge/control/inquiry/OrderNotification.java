/*
 * Builds the system notification shown when a recharge order finishes, choosing title, ticker,
 * text and tap action by whether the order succeeded. Texts come from named string resources,
 * formatted with the game name or the order subject, and the large icon is the host app's icon. It
 * returns null unless given a live Activity, and a static counter numbers every notification built
 * in the process.
 */
package cn.m4399.recharge.control.inquiry;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.HistoryOrder;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

public class OrderNotification {
    /**
     * Shared by all instances and raised before use, so the first notification is numbered 1; the
     * dispatcher uses this number as the notification id.
     */
    private static int notifyCount = 0;

    /**
     * A successful order yields no intent on either path, so its notification has no tap action. A
     * failed order opens the after-sales link from settings, or a fixed FAQ page when that link is
     * empty.
     */
    private Intent buildIntent(final Activity activity, final boolean success) {
        if (success) {
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            String launcherClassName = launchIntent.getComponent().getClassName();
            String className = activity.getIntent().getComponent().getClassName();
            FtnnLog.v(launcherClassName + ": " + className);
            if (launcherClassName.equals(className)) {
                return null;
            }
        } else {
            String faqLink = RechargeSettings.getSettings().getAfterSalesUrl();
            Uri faqUri = Uri.parse(StringUtils.isEmpty(faqLink) ? "http://support.example/faq.html" : faqLink);
            return new Intent(Intent.ACTION_VIEW, faqUri);
        }
        return null;
    }

    private String buildContent(final String subject, final boolean success) {
        String contentFormat = getString(success ? "m4399_rec_ntf_content_success_text" : "m4399_rec_ntf_content_failed_text");
        // Each "+" in the subject becomes the localized joining word, so a subject "A+B" reads as
        // "A" and "B" joined by that word before being placed in the format.
        String goods = subject.replace("+", getString("m4399_rec_ntf_content_and"));
        return String.format(contentFormat, goods);
    }

    private int getIconRes(Context context) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to 0 when the package lookup fails, which is passed on to decodeResource for
        // the large icon.
        return applicationInfo == null ? 0 : applicationInfo.icon;
    }

    private String buildTicker(final boolean success) {
        String gameName = RechargeSettings.getSettings().getGameName();
        String tickerFormat = getString(success ? "m4399_rec_ntf_ticker_text_success" : "m4399_rec_ntf_ticker_text_failed");
        return String.format(tickerFormat, gameName);
    }

    private String buildTitle(final boolean success) {
        return getString(success ? "m4399_rec_ntf_content_title_success" : "m4399_rec_ntf_content_title_failed");
    }

    private String getString(String id) {
        return FtnnRes.RStringStr(id);
    }

    public Notification build(final Context context, final HistoryOrder order) {
        if (context == null || !(context instanceof Activity)) {
            return null;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return null;
        }
        boolean success = order.isSuccess();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setTicker(buildTicker(success))
                .setSmallIcon(FtnnRes.RDrawable("m4399_rec_small_ftnn_logo"))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getIconRes(context)))
                .setContentTitle(buildTitle(success))
                .setContentText(buildContent(order.getSubject(), success))
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis()).setAutoCancel(true).setNumber(++notifyCount);
        Intent intent = buildIntent(activity, success);
        if (intent != null) {
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent from
            // this class, so only the newest target stays valid.
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(pi);
        }
        return builder.getNotification();
    }
}
