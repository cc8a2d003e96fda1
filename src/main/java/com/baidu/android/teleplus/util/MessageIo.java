/*
 * Reads and writes framed messages on byte streams. On reading, a 24-byte header starts with four
 * little-endian ints at offsets 0, 4, 8 and 12: the command, two arguments and the payload length,
 * followed by that many payload bytes. readMessage fills a Message supplied by the caller;
 * writeMessage sends a Message's header and then its payload bytes.
 */
package com.baidu.android.teleplus.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.baidu.android.teleplus.command.Message;

public class MessageIo {

    private MessageIo() {
    }

    /**
     * Read next message from stream.
     * 
     * @param in
     *            input stream
     * @param msg
     *            destination message
     * @return message length and data length
     * @throws IOException
     *             if i/o error occur
     */
    public static int readMessage(InputStream in, Message msg) throws IOException {
        int len = 0;
        byte[] buf = new byte[24];
        len = in.read(buf);
        // The header may arrive in several pieces: read on until all of it is here.
        while (len != -1 && len < buf.length) {
            int n = in.read(buf, len, buf.length - len);
            len = n == -1 ? -1 : len + n;
        }
        if (len == -1) {
            Logger.error("invalid message data");
            return -1;
        }
        int cmd = ByteUtils.readInt(0, buf);
        int arg0 = ByteUtils.readInt(4, buf);
        int arg1 = ByteUtils.readInt(8, buf);
        byte[] data = null;
        int dataLen = ByteUtils.readInt(12, buf);
        if (dataLen > 0) {
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            byte[] page = new byte[Math.min(dataLen, 256)];
            int readLen = page.length;
            int total = 0;
            // Asks for a full page while another full page still fits in dataLen, then only for
            // the remainder. With dataLen 600 and full reads it asks for 256, 256 and 88, and
            // stops when the remainder reaches 0 or the stream ends.
            while (true) {
                readLen = in.read(page, 0, readLen);
                if (readLen == -1)
                    break;
                ba.write(page, 0, readLen);
                total += readLen;
                if (dataLen >= total + readLen) {
                    continue;
                }
                readLen = dataLen - total;
                if (readLen == 0) {
                    break;
                }
            }
            data = ba.toByteArray();
            ba.close();
        }
        msg.set(cmd, arg0, arg1, data);

        // Messages with this command value are received without being logged.
        if (cmd != 1497451343) {
            Logger.debug("receive: " + msg.toString());
        }
        return len + dataLen;
    }

    public static void writeMessage(OutputStream out, Message msg) throws IOException {
        out.write(msg.getHeader().array());
        int dataLength = msg.getDataLength();
        // Only the first dataLength bytes of the data array are sent.
        if (dataLength > 0) {
            out.write(msg.getData().array(), 0, dataLength);
        }
    }
}
