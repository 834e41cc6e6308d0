package cn.m4399.operate.control.update;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Applies a bsdiff (BSDIFF40) patch: a 32-byte header, then the bzip2-compressed control, diff
 * and extra blocks.
 */
public class BSpatch {

    private static byte[] readAll(String path) throws IOException {
        File f = new File(path);
        byte[] data = new byte[(int) f.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(f));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return data;
    }

    // 8 bytes little-endian, sign in the top bit.
    private static long offtin(byte[] buf, int off) {
        long y = buf[off + 7] & 0x7f;
        for (int i = 6; i >= 0; i--) {
            y = (y << 8) | (buf[off + i] & 0xff);
        }
        return (buf[off + 7] & 0x80) != 0 ? -y : y;
    }

    private static InputStream block(byte[] patch, int off, int len) throws IOException {
        return new BZip2CompressorInputStream(new ByteArrayInputStream(patch, off, len));
    }

    private static void readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
        new DataInputStream(in).readFully(buf, off, len);
    }

    /**
     * @return true when the new file was written from the old one and the patch.
     */
    public boolean applyPatch(String oldPath, String patchPath, String newPath) {
        try {
            byte[] patch = readAll(patchPath);
            if (patch.length < 32 || !"BSDIFF40".equals(new String(patch, 0, 8, "US-ASCII"))) {
                return false;
            }
            int ctrlLen = (int) offtin(patch, 8);
            int diffLen = (int) offtin(patch, 16);
            int newSize = (int) offtin(patch, 24);
            if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || 32 + ctrlLen + diffLen > patch.length) {
                return false;
            }
            InputStream ctrl = block(patch, 32, ctrlLen);
            InputStream diff = block(patch, 32 + ctrlLen, diffLen);
            InputStream extra = block(patch, 32 + ctrlLen + diffLen, patch.length - 32 - ctrlLen - diffLen);

            byte[] old = readAll(oldPath);
            byte[] out = new byte[newSize];
            byte[] triple = new byte[24];
            int oldPos = 0, newPos = 0;
            while (newPos < newSize) {
                readFully(ctrl, triple, 0, 24);
                int x = (int) offtin(triple, 0), y = (int) offtin(triple, 8), z = (int) offtin(triple, 16);
                if (x < 0 || y < 0 || newPos + x + y > newSize) {
                    return false;
                }
                // x bytes of the diff block, added to the old file's bytes at the same place
                readFully(diff, out, newPos, x);
                for (int i = 0; i < x; i++) {
                    if (oldPos + i >= 0 && oldPos + i < old.length) {
                        out[newPos + i] += old[oldPos + i];
                    }
                }
                newPos += x;
                oldPos += x;
                // then y bytes copied from the extra block, and a seek in the old file
                readFully(extra, out, newPos, y);
                newPos += y;
                oldPos += z;
            }

            FileOutputStream fos = new FileOutputStream(newPath);
            try {
                fos.write(out);
            } finally {
                fos.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
