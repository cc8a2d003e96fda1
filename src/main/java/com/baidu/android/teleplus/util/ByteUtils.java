/*
 * Static helpers for little-endian int encoding, unsigned byte checksums, reading strings from a
 * ByteBuffer, splitting on whitespace and turning an Intent into am command arguments.
 */
package com.baidu.android.teleplus.util;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ByteUtils {
	
    public static final boolean isEmpty(final CharSequence input) {
        return TextUtils.isEmpty(input);
    }
	
    /**
     * Little-endian: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}, and readInt(0, data) turns it
     * back.
     */
    public static byte[] toBytes(int value) {
        byte[] data = new byte[4];
        data[0] = (byte) (value & 0xff);
        data[1] = (byte) ((value >> 8) & 0xff);
        data[2] = (byte) ((value >> 16) & 0xff);
        // The unsigned shift leaves only the top eight bits, so no mask is needed here.
        data[3] = (byte) ((value >>> 24));
        return data;
    }
    
    public static int readInt(int offset, byte[] data) {
        // little-endian; the masks keep sign extension of each byte out
        int a = (data[offset]       & 0xff);
        int b = (data[offset + 1] << 8 & 0xff00);
        int c = (data[offset + 2] << 16 & 0xff0000);
        int d = (data[offset + 3] << 24 & 0xff000000);
        return a | b | c | d;
    }
    
    /**
     * Only the action and component are rendered, each with a leading space: action X and
     * component p/.C give " -a X -n p/.C". A null intent, or one with neither, gives an empty
     * string.
     */
    public static String intentToArgs(Intent intent) {
    	if (intent == null) {
    		return "";
    	}
    	String action = intent.getAction();
    	StringBuilder sb = new StringBuilder();
    	if (action != null) {
    		sb.append(" -a " + action);
    	}
    	ComponentName cn = intent.getComponent();
    	if (cn != null) {
    		sb.append(" -n " + cn.getPackageName() + "/" + cn.getClassName());
    	}
		return sb.toString();
	}
    
    /**
     * Sums the bytes as unsigned values, so {-1, 1} gives 255 + 1 = 256.
     */
    public static int checksum(byte[] payload) {
        int c = 0;
        for (int i = 0; i < payload.length; i++) {
            c += payload[i] >= 0 ? payload[i] : 256 + payload[i];
        }
        return c;
    }
    
    /**
     * Uses the absolute get(int), so the buffer's position is left unchanged; the bytes are
     * decoded with the platform default charset.
     */
    public static String readString(ByteBuffer buffer, int offset, int len) {
        byte[] data = new byte[len];
        int i = 0;
        while (i < len) {
            data[i] = buffer.get(offset);
            i++;
            offset++;
        }
        return new String(data);
    }

    /**
     * Splits on runs of whitespace and drops empty pieces: "  ab c " yields ["ab", "c"]. Null or
     * empty input yields an empty array.
     */
    public static String[] splitWhitespace(String input) {
        if (input == null) {
            return new String[0];
        }
        int len = input.length();
        if (len == 0) {
            return new String[0];
        }
        List<String> list = new ArrayList<String>();
        int mark = 0;
        boolean inWord = false;
        int index = 0;

        for ( ; index < len; index++) {
            if (Character.isWhitespace(input.charAt(index))) {
                if (inWord) {
                    list.add(input.substring(mark, index));
                    inWord = false;
                }
                mark = index + 1;
            } else {
                inWord = true;
            }
        }
        // Emits the last word when the input does not end in whitespace.
        if (inWord) {
            list.add(input.substring(mark, index));
        }
        return list.toArray(new String[list.size()]);
    }

}
