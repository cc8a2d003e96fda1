package phone;

import com.baidu.android.teleplus.protocol.VidMotionProto;
import com.google.protobuf.MessageLite;

import java.io.OutputStream;
import java.net.Socket;

/**
 * Stand-in for the phone app that makes a phone a virtual gamepad: connects to the TV's TcpServer
 * and sends the frames given on its command line, each VidMotion length-delimited, then
 * disconnects.
 *
 *   PhoneGamepad HOST PORT FRAME...
 *
 * A FRAME is a key (a KeyEvent name without KEYCODE_, such as DPAD_DOWN or BUTTON_A, or a key
 * code), sent as its down and up; AXIS=VALUE, a joystick frame (MotionEvent axis id, raw value
 * 0..255 with the centre at 128, or -1, 0, 1 for the hat axes 15 and 16); or wait=MS, a pause.
 * Frames are 200 ms apart.
 */
public class PhoneGamepad {

    public static void main(String[] args) throws Exception {
        try (Socket socket = new Socket(args[0], Integer.parseInt(args[1]))) {
            OutputStream out = socket.getOutputStream();
            for (int i = 2; i < args.length; i++) {
                String frame = args[i];
                Thread.sleep(200);
                if (frame.startsWith("wait=")) {
                    Thread.sleep(Long.parseLong(frame.substring(5)));
                } else if (frame.contains("=")) {
                    String[] axis = frame.split("=");
                    send(out, VidMotionProto.EV_CATEGORY.JOYSTICK, VidMotionProto.JoystickData.newBuilder()
                            .setAxis(Integer.parseInt(axis[0])).setValue(Integer.parseInt(axis[1])).build());
                } else {
                    int code = keyCode(frame);
                    for (int action = 0; action <= 1; action++) {
                        send(out, VidMotionProto.EV_CATEGORY.KEY, VidMotionProto.KeyData.newBuilder()
                                .setKeycode(code).setAction(action).build());
                    }
                }
                System.out.println("phone sent " + frame);
            }
            Thread.sleep(200);
        }
        System.out.println("phone disconnected");
    }

    private static void send(OutputStream out, VidMotionProto.EV_CATEGORY category, MessageLite data)
            throws Exception {
        VidMotionProto.VidMotion.newBuilder().setDeviceId("phone").setVersion(1).setCategory(category)
                .setData(data.toByteString()).build().writeDelimitedTo(out);
        out.flush();
    }

    private static int keyCode(String name) throws Exception {
        if (name.matches("\\d+")) {
            return Integer.parseInt(name);
        }
        return Class.forName("android.view.KeyEvent").getField("KEYCODE_" + name).getInt(null);
    }
}
