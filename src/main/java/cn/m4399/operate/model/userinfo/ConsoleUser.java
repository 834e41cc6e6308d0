/*
 * Keeps only a uid, read from and written to a ".ftnncuid" file, and always reports "0" as the
 * server serial. persist writes only the external copy, while load also falls back to the
 * cache-directory copy.
 */
package cn.m4399.operate.model.userinfo;

import android.content.Context;
import android.text.TextUtils;

import cn.m4399.recharge.utils.common.FtnnIOUtils;
import cn.m4399.recharge.utils.common.FtnnLog;

public class ConsoleUser extends BaseUserInfo {

    public ConsoleUser() {
        uid = "";
    }

    @Override
    public String getServerSerial() {
        return "0";
    }

    @Override
    protected void persist() {
        // 保存到 ftnncuid
        FtnnIOUtils.writeFile(FtnnIOUtils.getExternalFile(".ftnncuid"), uid);
    }

    @Override
    public void load(Context context) {
        // A uid that is already set is kept without touching the files; the cache file is read
        // only when the external file gives an empty value.
        if (TextUtils.isEmpty(uid)) {
            uid = FtnnIOUtils.readFile(FtnnIOUtils.getExternalFile(".ftnncuid"));
            if (TextUtils.isEmpty(uid)) {
                uid = FtnnIOUtils.readFile(FtnnIOUtils.getCacheFile(context, ".ftnncuid"));
            }
        }

        FtnnLog.d("Read uid: " + uid);
    }

    @Override
    public String toString() {
        return "ConsoleUserInfo: ["
                + uid + "]";
    }
}
