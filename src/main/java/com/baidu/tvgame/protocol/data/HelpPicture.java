/*
 * One help image entry with an id, an enable flag, a title and an image URL.
 */
package com.baidu.tvgame.protocol.data;

import com.baidu.tvgame.NoProGuard;

public class HelpPicture implements NoProGuard {
    public String id;
    public int is_enable;
    public String title;
    public String img_url;
}
