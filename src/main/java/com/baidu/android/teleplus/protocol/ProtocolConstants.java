/*
 * Static constants shared by the TelePlus protocol code, with nothing to instantiate or call: the
 * default port, header layout values, message type codes, virtual-key categories and states,
 * result and network status codes, protocol and app versions, shell parameters, download outcome
 * codes, timeouts and device-info command words.
 */
package com.baidu.android.teleplus.protocol;

public class ProtocolConstants {
	public static final int DEFAULT_PORT_2 = 22222;
	
	public static final byte HEADER_VERSION_TWO = 0x02;
	/**
	 * The header is always 16 bytes; the token length of 9 is a separate constant.
	 */
	public static final int HEADER_LENGTH = 16;
	public static final int HEADER_TOKEN_LENGTH = 9;
	
	/**
	 * All header type codes share the high byte 0x7F, and only the low byte tells them apart: 0x00
	 * to 0x04 for the message kinds and 0x0F for keepalive.
	 */
	public static final short HEADER_TYPE_DEVICE_INFO = (short) 0x7F00;
	public static final short HEADER_TYPE_GAMEPAD_SDK = (short) 0x7f01;
	public static final short HEADER_TYPE_SHELL = (short) 0x7f02;
	public static final short HEADER_TYPE_CONTROLLER = (short) 0x7f03;
	public static final short HEADER_TYPE_FILE_TRANS = (short) 0x7f04;
	public static final short HEADER_TYPE_KEEPALIVE = (short) 0x7f0F;
	
	/**
	 * These values are 1, 2 and 4, powers of two, so each one sets a bit of its own.
	 */
	public static final byte TYPE_DEVICEINFO = 0x01;
	public static final byte TYPE_GAMEPAD = 0x02;
	public static final byte TYPE_ADB = 0x04;
	
	public static final int VK_CATEGORY_MOTION = 1;
	public static final int VK_CATEGORY_SYSTEM_BTN = 2;
	public static final int VK_CATEGORY_CUSTOM_BTN = 3;
	
	public static final int VK_STATUS_DOWN = 0;
	public static final int VK_STATUS_UP = 1;
	
	public static final int RESULT_FAIL = 0;
    public static final int RESULT_SUCCESS = 1;
    
    public static final int NETWORK_STATUS_CONNECTED = 1;
    public static final int NETWORK_STATUS_DISCONNECTED = 2;
    
    /**
     * The stored number is not the version in the name: 1.1 is stored as 2 and 1.2 as 3.
     */
    public static final int PROTOCOL_VERSION_1_1 = 2;
    public static final int PROTOCOL_VERSION_1_2 = 3;
    
    public static final int GAMEPAD_APP_VERSION_1 = 1;
    /**
     * An alias, so callers that use GAMEPAD_APP_VERSION follow whichever numbered version it
     * points to.
     */
    public static final int GAMEPAD_APP_VERSION = GAMEPAD_APP_VERSION_1;
    
    public static final String SHELL_PARAM_ALERT_UNINSTALL = "alert_uninstall";
    public static final String SHELL_PARAM_ALERT_START = "alert_start";

    public static final int DOWNLOAD_SUCCESS = 0;
    public static final int DOWNLOAD_FAILED = 1;
    public static final int DOWNLOAD_PAUSE = 2;
    public static final int DOWNLOAD_FAILED_SDCARD = 3;
    public static final int DOWNLOAD_FAILED_NO_NETWORK = 4;
    public static final int DOWNLOAD_FAILED_SDCARD_INSUFFICIENT = 5;
    
    public static final int TIMEOUT_READ = 30;
    public static final int TIMEOUT_WRITE = 5;
    
    public static final String DEVICE_INFO_COMMAND_STATUS = "status";
    public static final String DEVICE_INFO_COMMAND_BONJOUR = "bonjour";
    public static final String DEVICE_INFO_COMMAND_HELLO = "hello";
}
