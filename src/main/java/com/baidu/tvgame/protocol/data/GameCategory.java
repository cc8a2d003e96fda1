/*
 * Parsed reply that lists game categories, each with a parent link, background, ordering weight,
 * wallpaper and game count, all stored as strings.
 */
package com.baidu.tvgame.protocol.data;

import com.baidu.tvgame.protocol.HttpResult;

import java.util.List;

public class GameCategory extends HttpResult{

	public List<ItemData> data;

	public class ItemData{
		public String id;
		public String name;
		public String parent_id;
		public String background_color;
		public String background_img;
		public String order_weight;
		public String wallpaper;
		public String game_count;
	}
}
