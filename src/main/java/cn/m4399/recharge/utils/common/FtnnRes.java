package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks resources up by name in the application's package. init must run before any lookup;
 * RStringStr throws Resources.NotFoundException for a null or unknown name.
 */
public class FtnnRes {
    private static Resources resources;
    private static String packageName;

    public static void init(Context context) {
        resources = context.getApplicationContext().getResources();
        packageName = context.getPackageName();
    }

    public static int R(String name, String type) {
        return resources.getIdentifier(name, type, packageName);
    }

    public static String RStringStr(String name) {
        if (name == null) {
            throw new Resources.NotFoundException("null string name");
        }
        return resources.getString(RString(name));
    }

    public static int RString(String name) {
        return R(name, "string");
    }

    public static int RDrawable(String name) {
        return R(name, "drawable");
    }

    public static int RId(String name) {
        return R(name, "id");
    }

    public static int RLayout(String name) {
        return R(name, "layout");
    }

    public static int RStyle(String name) {
        return R(name, "style");
    }

    public static int RAnim(String name) {
        return R(name, "anim");
    }

    public static int RDimen(String name) {
        return R(name, "dimen");
    }
}
