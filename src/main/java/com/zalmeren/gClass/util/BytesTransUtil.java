package com.zalmeren.gClass.util;

/**
 * Turns 16-bit little-endian PCM bytes into samples.
 */
public class BytesTransUtil {
    private static final BytesTransUtil INSTANCE = new BytesTransUtil();

    public static BytesTransUtil getInstance() {
        return INSTANCE;
    }

    /** Converts the whole buffer; the size is not used. */
    public short[] Bytes2Shorts(byte[] buf, int size) {
        short[] shorts = new short[buf.length / 2];
        for (int i = 0; i < shorts.length; i++) {
            shorts[i] = (short) ((buf[2 * i] & 0xff) | (buf[2 * i + 1] << 8));
        }
        return shorts;
    }
}
