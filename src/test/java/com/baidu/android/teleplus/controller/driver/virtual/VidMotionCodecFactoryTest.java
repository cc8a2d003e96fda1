/*
 * Checks that the decoder from VidMotionCodecFactory rebuilds length-prefixed VidMotion messages
 * however the bytes are split across reads. The frames come from writeDelimitedTo, which writes a
 * varint size and then the body. They are fed to the decoder in slices, and the keycodes in the
 * output queue must come out whole and in order.
 */
package com.baidu.android.teleplus.controller.driver.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.android.teleplus.protocol.VidMotionProto;

import java.io.ByteArrayOutputStream;
import java.net.SocketAddress;
import java.util.Arrays;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.junit.Test;

public class VidMotionCodecFactoryTest {

    /**
     * Each frame carries its keycode, which is read back at the end to tell the frames apart.
     */
    private static VidMotionProto.VidMotion key(int code) {
        return VidMotionProto.VidMotion.newBuilder().setDeviceId("phone").setVersion(1)
                .setCategory(VidMotionProto.EV_CATEGORY.KEY)
                .setData(VidMotionProto.KeyData.newBuilder().setKeycode(code).setAction(0).build().toByteString())
                .build();
    }

    @Test
    public void decodesFramesHoweverTheyArriveInReads() throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Four small frames with codes 19 to 22, each with a one-byte size.
        for (int code = 19; code <= 22; code++) {
            key(code).writeDelimitedTo(stream);
        }
        // A body of 200 bytes, whose size takes two varint bytes.
        VidMotionProto.VidMotion big = key(23).toBuilder().setDeviceId(new String(new char[180]).replace('\0', 'p')).build();
        // A varint holds 7 bits per byte, so only a body over 127 bytes needs the two-byte size
        // this test is about.
        assertTrue(big.getSerializedSize() > 127);
        big.writeDelimitedTo(stream);
        byte[] bytes = stream.toByteArray();

        // A stream transport, whose reads may split frames, as TCP's do.
        ProtocolCodecSession session = new ProtocolCodecSession();
        session.setTransportMetadata(new DefaultTransportMetadata("test", "stream", false, true,
                SocketAddress.class, IoSessionConfig.class, Object.class));
        ProtocolDecoder decoder = new VidMotionCodecFactory(false).getDecoder(session);
        // Reads that end inside a size, inside a body, and hold several frames.
        int[] cuts = { 1, 5, 30, bytes.length - 100, bytes.length - 199, bytes.length };
        int from = 0;
        for (int cut : cuts) {
            // Cuts are kept non-decreasing. The cut bytes.length - 199 comes after bytes.length -
            // 100, so it becomes bytes.length - 100 and the decoder is given an empty buffer.
            cut = Math.max(cut, from);
            decoder.decode(session, IoBuffer.wrap(Arrays.copyOfRange(bytes, from, cut)), session.getDecoderOutput());
            from = cut;
        }

        StringBuilder codes = new StringBuilder();
        // The queue holds what the decoder wrote to getDecoderOutput, in the order it wrote it.
        for (Object message : session.getDecoderOutputQueue()) {
            VidMotionProto.VidMotion motion = (VidMotionProto.VidMotion) message;
            codes.append(VidMotionProto.KeyData.parseFrom(motion.getData()).getKeycode()).append(' ');
        }
        assertEquals("19 20 21 22 23 ", codes.toString());
    }
}
