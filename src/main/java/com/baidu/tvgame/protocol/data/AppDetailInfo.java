/*
 * Full detail record for one game, adding catalogue, versioning, download, save-data and status
 * fields to the base listing data. Nearly every field is kept as a raw string, so numeric or flag
 * values such as version_code, size or is_online must be parsed by whoever reads them.
 */
package com.baidu.tvgame.protocol.data;

/**
 * Extends the base record, so it also carries the base listing fields and the local download
 * state. Its package_name is a separate field from the inherited packageName, and nothing here
 * copies one into the other.
 */
public class AppDetailInfo extends AppBaseInfo {
	/**别名 */
	public String alias;
	/** 英文名*/
	public String en_name;
	/** 类型*/
	public String type;
	/** 发布者 */
	public String publisher;
	/** 开发者 */
	public String develope;
	/** 来源*/
	public String source;
	/** app_id*/
	public String app_id;
	/** 分类***/
	public String category_ids;
	/** 分类名***/
	public String category_names;
	/** tag_ids**/
	public String tag_ids;
	/** tag_names**/
	public String tag_names;
	/** os***/
	public String os;
	/** gpu**/
	public String gpu;
	/** 价格**/
	public String price;
	/** 系列***/
	public String series;
	/** 语言***/
	public String lang; 
	/** 年**/
	public String year;
	/** package_name**/
	public String package_name; 
	/** 签名*/
	public String sign;
	/** 游戏版本号*/
	public String version_code;
	/** 游戏版本名**/
	public String version_name;
	/** 大小*/
	public String size;
	/** 平台*/
	public String platform;
	/** 设备*/
	public String device;
	/** 下载量*/
	public String download_count;
	public String player;
	/** 下载url*/
	public String apk_url;
	/** 是否上线*/
	public String is_online;
	public String is_cheat;
	/** 是否保存存档*/
	public String is_save;
	/** 移动存档地址*/
	public String move_ur;
	/** 移动存档引导页面地址*/
	public String guide_ur;
	public String is_simhand;
	public String hand_ma;
	/** 数据存档地址*/
	public String data_ur;
	/** 是否热门游戏*/
	public String hot;
	/** 是否推荐游戏*/
	public String recommend;
	/** status*/
	public String status;
	/** 是否可用*/
	public String is_enable;
	/** 创建时间*/
	public String create_time;
	/** 添加时间*/
	public String added_time;
	/** 更新时间*/
	public String update_time;
	/** 介绍*/
	public String desc;
	/** 年龄*/
	public String age;
	/** feature*/
	public String features;
	/** meta_info*/
	public String meta_info;
	/** screen_shot*/
	public String screen_shot;
	
	/**
	 * Left out of toString, as are device, features and meta_info.
	 */
	public String operating_cover;

	/** 游戏类型*/
	public String game_type;
	
	@Override
	public String toString() {
		// Prints the base fields first and then the detail fields; icon is the inherited field.
		// Fields that are null print as null and are not skipped.
		return super.toString() + "AppDetailInfo{" +
				"alias=" + alias +
				", en_name=" + en_name +
				", type=" + type +
				", publisher=" + publisher +
				", develope=" + develope +
				", source=" + source +
				", app_id=" + app_id +
				", category_ids=" + category_ids +
				", category_names=" + category_names +
				", tag_ids=" + tag_ids +
				", tag_names=" + tag_names +
				", os=" + os +
				", gpu=" + gpu +
				", price=" + price +
				", series=" + series +
				", lang=" + lang +
				", year=" + year +
				", package_name=" +  package_name + 
				", sign=" + sign +
				", version_code=" +  version_code +
				", version_name=" + version_name +
				", icon=" + icon +
				", size=" + size +
				", age=" + age +
				", platform=" + platform +
				", desc=" + desc + 
				", download_count=" + download_count +
				", player=" + player + 
				", apk_url=" + apk_url + 
				", is_online=" + is_online +
				", is_cheat=" + is_cheat + 
				", is_save=" + is_save +
				", move_ur=" + move_ur + 
				", guide_ur=" + guide_ur + 
				", is_simhand=" + is_simhand +
				", hand_ma=" + hand_ma + 
				", data_ur=" + data_ur + 
				", screen_shot=" + screen_shot +
				", hot=" + hot +
				", recommend=" + recommend +
				", status=" + status +
				", is_enable=" + is_enable +
				", create_time=" + create_time +
				", added_time=" + added_time +
				", update_time=" + update_time +
				", game_type=" + game_type +
				'}';
	}
}
