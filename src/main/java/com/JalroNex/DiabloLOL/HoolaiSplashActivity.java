/*
 * A splash screen that shows a fixed published string and the channel and app version, and stores
 * a flag read through BLHelper in LOLConstant.sCMCC_OPEN. After two seconds it opens DiabloLOL and
 * finishes. That delayed start is posted on the instance's handler, and onDestroy clears the
 * handler so the switch cannot run after the activity is gone.
 */
package com.JalroNex.DiabloLOL;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.JalroNex.Common.BLHelper;

public class HoolaiSplashActivity extends Activity {
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    private final String published = "ISBN978-7-7979-0055-3";

    private TextView textVersion;
    private TextView textPublished;

    Handler handler = new Handler();

    private void turnToLoL() {
        Runnable turn = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(HoolaiSplashActivity.this, DiabloLOL.class);

                HoolaiSplashActivity.this.startActivity(intent);
                HoolaiSplashActivity.this.finish();
            }
        };
        handler.postDelayed(turn, 2000);
    }


    public String getUMEchannel() {
        String umechannel = "";
        try {
            System.out.println("call AppKey");
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            // Reads the UMENG_CHANNEL meta-data from the manifest; an empty string is kept when
            // the key is absent or the package lookup fails.
            umechannel = appInfo.metaData.getString("UMENG_CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return umechannel;
    }

    public String getVersion() {
        String ver = "";
        try {
            ver = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // A missing versionName shows as "1.0", while a lookup exception leaves an empty
            // string.
            if (ver == null) {
                ver = "1.0";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return ver;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        textVersion = (TextView) findViewById(R.id.tipVerion);
        textPublished = (TextView) findViewById(R.id.tipPpublished);
        textPublished.setText(published);

        // Shows the channel and version separated by a space; for example, channel "abc" and
        // version "1.2" give "abc 1.2", and an empty channel gives a leading space.
        StringBuffer sb = new StringBuffer(getUMEchannel()).append(" ").append(getVersion());
        textVersion.setText(sb);

        LOLConstant.sCMCC_OPEN = BLHelper.getOpenCTCC("cmcc", this, false);
        Log.e("qq", "LOLConstant.sCMCC_OPEN====" + LOLConstant.sCMCC_OPEN);


        turnToLoL();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
