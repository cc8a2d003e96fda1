/*
 * Parsed reply for one page of a game list: the items, plus paging fields that tell whether more
 * data exists, how many entries a page holds, how many pages there are and which page this is.
 */
package com.baidu.tvgame.protocol.data;

import com.baidu.tvgame.protocol.HttpResult;

import java.util.List;

public class AppCategoryList extends HttpResult{
	public Data data;
	
	public class Data {
		/**游戏list **/
		public List<ItemData> items;
		
		/**是否有更多数据*/
		public boolean has_more;

		/**每页返回数据条数 */
		public long pn;

		/**总共有几页 */
		public int total;

		/**当前第几页*/
		public long cur_page;
	}

	
	public class ItemData {
		public String icon;
		public String name;
		public String id;
		public String rate;
		public String package_name;
		public String cover_url;
		public String version_code;
		public String version_name;
	}
}
