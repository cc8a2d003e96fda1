package com.baidu.android.teleplus.controller.driver.virtual;

import com.baidu.android.teleplus.protocol.VidMotionProto;
import com.google.protobuf.MessageLite;

import java.io.ByteArrayOutputStream;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * The phone link's framing: each VidMotion is sent length-delimited, its size as a varint before
 * it (protobuf's writeDelimitedTo). Decoding yields VidMotion messages; encoding frames a message
 * so (raw IoBuffer bytes pass the codec as they are). Both ends frame alike, so the side (client or
 * server) changes nothing.
 */
public class VidMotionCodecFactory implements ProtocolCodecFactory {
    private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
        @Override
        public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            ((MessageLite) message).writeDelimitedTo(frame);
            out.write(IoBuffer.wrap(frame.toByteArray()));
        }
    };

    private final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {
        @Override
        protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
            int start = in.position();
            int size = 0;
            for (int shift = 0;; shift += 7) {
                if (!in.hasRemaining()) {
                    in.position(start);
                    return false;
                }
                byte b = in.get();
                size |= (b & 0x7f) << shift;
                if (b >= 0) {
                    break;
                }
                if (shift >= 28) {
                    throw new IllegalStateException("bad frame size");
                }
            }
            if (in.remaining() < size) {
                in.position(start);
                return false;
            }
            byte[] body = new byte[size];
            in.get(body);
            out.write(VidMotionProto.VidMotion.parseFrom(body));
            return true;
        }
    };

    public VidMotionCodecFactory(boolean client) {
    }

    @Override
    public ProtocolEncoder getEncoder(IoSession session) {
        return encoder;
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) {
        return decoder;
    }
}
