/*
 * Static helpers for file-system checks, the app's temporary directory, starting activities and
 * testing whether a package is installed. getSdcardTmpDir builds on getExternalStorageDirectoryx,
 * and CameraUtils uses its result together with the check methods to place its screenshot files.
 */
package com.JalroNex.DiabloLOL;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * 通用方法类
 */
public class Commons {

    /**
     *
     * 检测目录(文件夹)是否存在
     *
     * return File  如果目录存在 返回该文件,不存在返回null
     */
    public static File checkDir(String dir_str) {
        if (TextUtils.isEmpty(dir_str)) {
            return null;
        }
        File file = new File(dir_str);
        if (file.exists() && file.isDirectory()) {
            return file;
        }
        return null;
    }

    /**
     *
     * 检测目录(文件夹)是否存在,如果不存在则尝试创建并返回
     *
     * return File
     *            路径为空返回null,否则返回该目录
     */
    public static File checkDirAndCreate(String dir_str) {
        if (TextUtils.isEmpty(dir_str)) {
            return null;
        }
        File file = new File(dir_str);
        // Anything at the path that is not a directory, such as a plain file, is deleted first so
        // mkdirs can create the directory there.
        if (!file.exists() || !file.isDirectory()) {
            file.delete();
            file.mkdirs();
        }
        // The File is returned even if mkdirs failed, so any non-empty path gives a non-null
        // result.
        return file;
    }

    /**
     *
     * 检测文件是否存在
     *
     * return File 如果文件存在 返回该文件,不存在返回null
     */
    public static File checkFile(String file_str) {
        if (TextUtils.isEmpty(file_str)) {
            Log.i("info", "checkFile==null");
            return null;
        }
        File file = new File(file_str);
        if (file.exists() && file.isFile()) {
            return file;
        }
        return null;
    }

    /**
     *
     * 检测文件是否存在,并删除之
     *
     * return boolean
     *            路径为空返回false,否则返回true
     */
    public static boolean checkFileAndDelete(String file_str) {
        if (TextUtils.isEmpty(file_str)) {
            return false;
        }
        File file = new File(file_str);
        if (file.exists()) {
            file.delete();
        }
        // Returns true for any non-empty path, whether or not the file existed or the delete
        // succeeded.
        return true;
    }

    /**
     * 获取应用外部文件目录,不可用时使用外部存储根目录
     */
    public static String getExternalStorageDirectoryx(Context context) {
        // The app-specific external files directory is preferred; when it is null, the root of
        // external storage is used instead.
        File file = context.getExternalFilesDir(null);
        String rootPath = null;
        if (file != null) {
            rootPath = file.getAbsolutePath();
        }

        if (rootPath == null) {
            rootPath = new File(Environment.getExternalStorageDirectory(),
                    "").getAbsolutePath();
        }

        try {
            // Creating the root here lets getSdcardTmpDir add its single tmp level with mkdir.
            new File(rootPath + "/").mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootPath;
    }

    /***
     * 根据 context 创建 临时 tmp 目录
     * @return 目录创建成功 返回 临时目录 filepath , 反之 返回 null
     */
    public static String getSdcardTmpDir(Context context) {
        String rootPath = getExternalStorageDirectoryx(context);
        if (rootPath == null) {
            return null;
        }
        // The trailing slash lets callers append file names directly; for example, root "/a/files"
        // gives "/a/files/tmp/" and then "/a/files/tmp/share.png".
        String tmpPath = rootPath + "/tmp/";
        File file = new File(tmpPath);
        // A plain file named tmp is removed and replaced by a directory.
        if (!file.exists() || file.isFile()) {
            file.delete();
            file.mkdir();
        }
        // This is checked again because mkdir can fail, and in that case null is returned.
        if (file.exists() && file.isDirectory()) {
            return tmpPath;
        }
        return null;
    }

    /**
     * start a Activity create by Intent
     *
     * @param context current Context or Activity
     * @param intent  the Intent to start
     * @return true or false for hasRun the Activity
     */
    public static boolean startActivity(Context context, Intent intent) {
        // Returns false instead of throwing when no activity matches, permission is refused, or a
        // NullPointerException occurs, for example from a null context.
        boolean hasRun = false;
        try {
            context.startActivity(intent);
            hasRun = true;
        } catch (ActivityNotFoundException e) {
        } catch (SecurityException e) {
        } catch (NullPointerException e) {
        }
        return hasRun;
    }


    /**
     * 验证包名是否存在
     *
     * @param context     上下文对象
     * @param packageName 包名
     * @return 包名存在为true，不存在为false
     */
    public static boolean isHasPackage(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        boolean hasPackage = true;
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws when the package is not installed, and any exception counts as
            // absent.
            pm.getPackageInfo(packageName, PackageManager.GET_GIDS);
        } catch (Exception e) {
            hasPackage = false;
        }
        return hasPackage;
    }

}
