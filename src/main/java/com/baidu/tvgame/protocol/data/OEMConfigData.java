/*
 * One OEM configuration entry with a key, an integer value and a switch name.
 */
package com.baidu.tvgame.protocol.data;

import com.baidu.tvgame.NoProGuard;

public class OEMConfigData implements NoProGuard {
    public String key;
    public int value;
    public String switch_name;
}
