/*
 * Resolves SDK data files inside an m4399SDK subfolder of either the app cache directory or the
 * external storage root, and reads or writes strings in a length-prefixed binary form. writeFile
 * and writeString emit an 8-byte little-endian byte count followed by the UTF-8 bytes. readFile
 * and readString parse that same layout through readLong and streamToBytes, so files read here
 * must have been written here. Public entry points report failures as a null or false result plus
 * a log line, while the stream helpers throw IOException.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 读写文件内容工具类
 */
public class FtnnIOUtils {

    private static final String TAG = "FtnnIOUtils";

    /* SDK缓存数据存储子目录 */
    private static final String FTNN_SUBDIR = "m4399SDK";
    /* SD卡最小剩余容量 */
    private static final double LEAST_CAPACITY = 1.0D;

    /**
     * Checks the external storage is mounted and has enough free space.
     *
     * @return whether available
     */
    public static boolean checkExternalStorage() {
        boolean status = false;
        String externalStoraged = Environment.MEDIA_MOUNTED;
        String state = Environment.getExternalStorageState();

        if (state.equals(externalStoraged)) {
            File file = Environment.getExternalStorageDirectory();
            if (file != null && file.exists()) {
                StatFs stateFs = new StatFs(file.getPath());
                // Block count and size are taken as double so their product cannot overflow int;
                // e.g. 300 free blocks of 4096 bytes give 1,228,800 bytes, about 1.17 MB, which
                // passes the 1.0 MB check.
                double avaiCount = stateFs.getAvailableBlocks();
                double size = stateFs.getBlockSize();
                double fileLength = avaiCount * size / 1024D / 1024D;
                if (fileLength > LEAST_CAPACITY) {
                    status = true;
                }
            }
        }
        return status;
    }

    /**
     * Gets the program cache dir. android/data/data
     * [packageName]/cache
     *
     * @return the file which cache dir
     */
    private static File getCacheDir(Context context) {
        File file = context.getCacheDir();
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Gets the cache file. android/data/data
     * [packageName]/cache/m4399SDK/[name]
     *
     * @param name file name
     * @return the cache file
     */
    public static File getCacheFile(Context context, String name) {
        File file = null;

        File cacheDir = getCacheDir(context);
        if (cacheDir != null) {
            File ftnnDir = new File(cacheDir, FTNN_SUBDIR);
            // Only the subfolder is created, not the named file itself, and null comes back when
            // the subfolder cannot be made.
            if (ftnnDir.exists() || ftnnDir.mkdirs()) {
                file = new File(ftnnDir, name);
            }
        }
        return file;
    }

    /**
     * Gets the external storage dir. sdcard/
     *
     * @return the file which external storage dir if available, else return
     * null.
     */
    private static File getExternalDir() {
        if (checkExternalStorage()) {
            return Environment.getExternalStorageDirectory();
        } else {
            return null;
        }
    }

    /**
     * Gets external file. sdcard/m4399SDK/[name]
     *
     * @param name file name
     * @return the external file
     */
    public static File getExternalFile(String name) {
        File file = null;
        File externalDir = getExternalDir();
        if (externalDir != null) {
            File ftnnDir = new File(externalDir, FTNN_SUBDIR);
            if (ftnnDir.exists() || ftnnDir.mkdirs()) {
                File extFile = new File(ftnnDir, name);
                // The file is created empty up front; a false from createNewFile returns null,
                // while an IOException is only printed and extFile is still returned.
                if (!extFile.exists()) {
                    try {
                        if (!extFile.createNewFile()) {
                            return file;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                file = extFile;
            }
        }
        return file;
    }

    /**
     * Turns the -1 end-of-stream marker into EOFException, so readInt and readLong fail on
     * truncated input instead of folding -1 into the value.
     */
    private static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b == -1) {
            throw new EOFException();
        }
        return b;
    }

    /**
     * Reads file content.
     *
     * @param file file
     * @return the string of file content
     */
    public static String readFile(File file) {
        InputStream is = null;
        String ret = null;

        // Returns null for a missing file or any read error; the content must be in writeString's
        // layout, not plain text.
        if (file != null && file.exists()) {
            try {
                is = new FileInputStream(file);
                ret = readString(is);
            } catch (FileNotFoundException e) {
                FtnnLog.e("File not found: " + file.getPath());
            } catch (final IOException e) {
                FtnnLog.e("Read file error, may be it not exist");
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    public static String readFile(String path) {
        String result = null;
        File file = new File(path);
        if (file.exists()) {
            result = readFile(file);
        }
        return result;
    }

    /**
     * Little-endian, lowest byte first: bytes 01 02 00 00 give 0x0201 = 513, the inverse of
     * writeInt.
     */
    public static int readInt(InputStream in) throws IOException {
        return (read(in) & 0xff) << 0 | (read(in) & 0xff) << 8 | (read(in) & 0xff) << 16
                | (read(in) & 0xff) << 24;
    }

    private static long readLong(InputStream in) throws IOException {
        // The 0xffL masks make each byte a long before shifting; an int shift by 32 or more would
        // wrap to a smaller shift and lose the high bytes.
        return (read(in) & 0xffL) << 0 | (read(in) & 0xffL) << 8 | (read(in) & 0xffL) << 16
                | (read(in) & 0xffL) << 24 | (read(in) & 0xffL) << 32 | (read(in) & 0xffL) << 40
                | (read(in) & 0xffL) << 48 | (read(in) & 0xffL) << 56;
    }

    public static String readString(InputStream in) throws IOException {
        // 读取写入时记录的byte[]长度
        long length = readLong(in);
        if (length < 0 || length > Integer.MAX_VALUE) {
            throw new IOException("Invalid length: " + length);
        }
        int n = (int) length;
        // A zero-byte body reads back as null, so a string written with no bytes does not come
        // back as a String of length zero.
        if (n == 0) {
            return null;
        }
        byte[] bytes = streamToBytes(in, n);
        return new String(bytes, "UTF-8");
    }

    private static byte[] streamToBytes(InputStream in, int n) throws IOException {
        // The buffer is capped at 8192 bytes while data accumulates in the output stream, so a
        // large header does not force one huge buffer up front.
        byte[] buffer = new byte[Math.min(n, 8192)];
        ByteArrayOutputStream data = new ByteArrayOutputStream(buffer.length);

        int count = 0;
        while (count < n) {
            // read may return fewer bytes than asked, hence the loop; each request is limited to
            // the bytes still owed, e.g. n = 10000 takes 8192 and then 1808.
            int len = in.read(buffer, 0, Math.min(buffer.length, n - count));
            if (len == -1) {
                break;
            } else {
                data.write(buffer, 0, len);
                count += len;
            }
        }
        if (count != n) {
            throw new IOException("Expected " + n + " bytes, read " + count + " bytes");
        }
        return data.toByteArray();
    }

    /**
     * Writes content to file.
     *
     * @param file file
     * @param str  content
     * @return are we success
     */
    public static boolean writeFile(File file, String str) {
        boolean result = false;
        if (file != null) {
            // A false from createNewFile returns false; an IOException is only printed and the
            // write is still attempted.
            if (!file.exists()) {
                try {
                    if (!file.createNewFile()) {
                        return result;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            FileOutputStream out = null;
            try {
                // FileOutputStream truncates, so the file ends up holding only the new record; str
                // must not be null, as the NullPointerException from getBytes is not caught here.
                out = new FileOutputStream(file);
                writeString(out, str);
                result = true;
            } catch (FileNotFoundException e) {
                FtnnLog.e("File not found: " + file.getPath());
                e.printStackTrace();
            } catch (IOException e) {
                FtnnLog.e("IO excption when write file: " + file.getPath());
                e.printStackTrace();
            } finally {
                // Success needs both the write and the close to finish; a failed close or a stream
                // that never opened sets result back to false.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    public static boolean writeFile(String path, String str) {
        boolean result = false;
        File file = new File(path);
        if (!file.exists()) {
            try {
                if (file.createNewFile() && writeFile(file, str)) {
                    result = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                FtnnLog.d("Create file failed: " + path);
            }
        } else {
            result = writeFile(file, str);
        }
        return result;
    }

    public static void writeInt(OutputStream out, int n) throws IOException {
        out.write(0xFF & (n >> 0));
        out.write(0xFF & (n >> 8));
        out.write(0xFF & (n >> 16));
        out.write(0xFF & (n >> 24));
    }

    private static void writeLong(OutputStream out, long n) throws IOException {
        // Bytes go out lowest first via >>>, so readLong reassembles the same 64-bit value.
        out.write((byte) (n >>> 0 & 0xFF));
        out.write((byte) (n >>> 8 & 0xFF));
        out.write((byte) (n >>> 16 & 0xFF));
        out.write((byte) (n >>> 24 & 0xFF));
        out.write((byte) (n >>> 32 & 0xFF));
        out.write((byte) (n >>> 40 & 0xFF));
        out.write((byte) (n >>> 48 & 0xFF));
        out.write((byte) (n >>> 56 & 0xFF));
    }

    public static void writeString(OutputStream out, String string) throws IOException {
        // Example: "héllo" encodes to 6 UTF-8 bytes, so the output is 06 00 00 00 00 00 00 00
        // followed by those 6 bytes.
        byte[] bytes = string.getBytes("UTF-8");
        // 写入整个byte[]的长度
        writeLong(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

}
