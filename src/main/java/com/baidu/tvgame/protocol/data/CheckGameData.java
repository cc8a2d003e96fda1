package com.baidu.tvgame.protocol.data;

import com.baidu.tvgame.protocol.HttpResult;

import java.util.List;

/**
 * Game check response. Every item field is a string, on_shelf and version_code included, so
 * callers parse them.
 */
public class CheckGameData extends HttpResult{
	public List<ItemData> data;
	
	public class ItemData{
		//游戏id
		public String id;
		//游戏名
		public String title;
		//版本号
		public String version_code;
		//版本名
		public String version_name;
		//大小
		public String size;
		//评分
		public String rate;
		//包名
		public String package_name;
		//游戏图标
		public String icon;
		//游戏封面图片
		public String cover_url;
		//上下线标志
		public String on_shelf;
		//游戏apk下载地址
		public String apk_url;
		//游戏创建时间
		public String create_time;
	}
}
