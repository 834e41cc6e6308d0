/*
 * Persists string key-value pairs in a Properties file inside an app-private directory, passing
 * every key and value through DesCipher.encode before storing and DesCipher.decode after reading.
 * Each write loads the whole file through getProps, merges the new encoded entries over it and
 * rewrites the file through setProps. Read and write failures are printed and not rethrown.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;

import cn.m4399.recharge.utils.DesCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * 存取键值对的工具类，键和值均编码后存储
 */
public class PropertyUtils {

    /**
     * The application context is kept instead of the caller's, so holding this object does not
     * keep an Activity alive.
     */
    private Context mAppContext;
    private String mPropFile, mPropPath;

    public PropertyUtils(Context context, String propPath, String propFile) {
        this.mPropPath = propPath;
        this.mPropFile = propFile;
        this.mAppContext = context.getApplicationContext();
    }

    /**
     * 标记删除指定key数据
     */
    public void clearProperty(String key) {
        // The key stays in the file with an encoded empty value rather than being removed, so
        // getProperty still finds an entry and does not fall back to a default.
        setProperty(key, "");
    }

    private Properties getProps() {
        FileInputStream in = null;
        Properties props = new Properties();
        try {
            File filesDir = mAppContext.getDir(mPropPath, Context.MODE_PRIVATE);
            File propFile = new File(filesDir, mPropFile);
            // A missing file is created empty so the first read yields an empty Properties; on any
            // failure the Properties built so far is returned, never null.
            if (!propFile.exists()) {
                propFile.createNewFile();
            }
            if (propFile.exists()) {
                in = new FileInputStream(propFile);
                props.load(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return props;
    }

    /**
     * 读取指定key的相应数据
     */
    public String getProperty(String key) {
        Properties props = getProps();
        if (props != null) {
            // Entries are stored under the encoded key, so the lookup matches only if encode gives
            // the same text for the same key each time.
            String encryptKey = DesCipher.encode(key);
            String encryptVal = props.getProperty(encryptKey);
            if (encryptVal != null) {
                return DesCipher.decode(encryptVal);
            }
        }
        return null;
    }

    /**
     * 读取指定key的相应数据
     *
     * @param defaultValue 默认数据
     */
    public String getProperty(String key, String defaultValue) {
        String str = getProperty(key);
        return str != null ? str : defaultValue;
    }

    private void setProps(Properties props) {
        FileOutputStream out = null;
        try {
            File filesDir = mAppContext.getDir(mPropPath, Context.MODE_PRIVATE);
            File propFile = new File(filesDir, mPropFile);
            if (!propFile.exists()) {
                propFile.createNewFile();
            }
            if (propFile.exists()) {
                // FileOutputStream truncates the file, so store rewrites every entry that getProps
                // returned plus the merged ones.
                out = new FileOutputStream(propFile);
                props.store(out, null);
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 对指定的数据批量加密并保存
     *
     * @param properties 需要加密的数据
     */
    public void setProperties(HashMap<String, String> properties) {
        //对数据加加密后存储
        Properties outProps = new Properties();
        for (String key : properties.keySet()) {
            String value = properties.get(key);
            // All pairs are encoded first and then merged with one load and one write, instead of
            // a file rewrite per key.
            outProps.put(DesCipher.encode(key), DesCipher.encode(value));
        }

        //存储加密后的数据
        Properties props = getProps();
        // Encoded keys already in the file take the new values; all other stored entries are kept.
        props.putAll(outProps);
        setProps(props);
    }

    /**
     * 对指定的数据加密并保存，如果原key存在，则覆盖
     */
    public void setProperty(String key, String value) {
        //对加密后的数据存储
        Properties outProps = new Properties();
        String encryptKey = DesCipher.encode(key);
        String encryptValue = DesCipher.encode(value);
        outProps.put(encryptKey, encryptValue);

        //存储加密后的数据
        Properties props = getProps();
        props.putAll(outProps);
        setProps(props);
    }

}
