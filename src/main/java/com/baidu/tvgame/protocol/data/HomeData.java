/*
 * Parsed home-page reply: a list of sections, each with a title, a layout size, an ordering weight
 * and a list of entries. The getters turn these string fields into ints with fixed fallbacks. sort
 * orders sections by weight, and isValid checks the list structure.
 */
package com.baidu.tvgame.protocol.data;

import android.text.TextUtils;

import com.baidu.tvgame.device.AppConfig;
import com.baidu.tvgame.protocol.HttpResult;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 首页接口返回数据结构
 *
 */
public class HomeData  extends HttpResult{
	
	public  List<ItemData> data;
	
	public  class ItemData{
		/** 栏目标题**/
		public  String title; 
		/** 是否启用**/
		public  String enabled;
		/**大图高度*/
		public String height_squares;
		/**排序权重*/
		public String order;
		/**大图宽度*/
		public String width_squares;
		/**数据列表*/
		public  List<ItemBaseData> list;
		/**
		 * Returns the parsed width, or 1 when the string is empty or not a number; for example,
		 * "3" gives 3 and "abc" gives 1.
		 */
		public int getWidthSquares(){
		    if(!TextUtils.isEmpty(width_squares)){
		        try{
		            return Integer.valueOf(width_squares);
		        } catch(NumberFormatException e){
		            e.printStackTrace();
		        }
		    }
		    return 1;
		}
		
		public int getHeightSquares(){
            if(!TextUtils.isEmpty(height_squares)){
                try{
                    return Integer.valueOf(height_squares);
                } catch(NumberFormatException e){
                    e.printStackTrace();
                }
            }
            // Height falls back to 2, unlike width's 1.
            return 2;
        }
		
		public int getOrder(){
		    if(!TextUtils.isEmpty(order)){
		        try{
		            return Integer.valueOf(order);
		        } catch(NumberFormatException e){
                    e.printStackTrace();
                }
		    }
		    // Order falls back to 0, so a section without a valid weight sorts before any section
		    // with a positive weight.
		    return 0;
		}
	}
	
	public class ItemBaseData{
        public String id;
        public String img_url;
        public String video_img_url;
        public String video_url;
        
        public String title;
        public String sub_title;
        public String rate;
        public String enabled;
        public String type;
    }
	
	/**
	 * 对首页数据进行排序
	 */
	public void sort(){
	    // Sorts ascending by getOrder and re-parses each string on every comparison; data must be
	    // non-null.
	    Collections.sort(data, new Comparator<ItemData>(){
            @Override
            public int compare(ItemData lhs, ItemData rhs){
                if(lhs.getOrder()<=rhs.getOrder()){
                    if(lhs.getOrder()<rhs.getOrder()){
                        return -1;
                    } else {
                        return 1;
                    }
                } else{
                    return 1;
                }
            }});
	}
	
	/**
     * 校验数据合法性
     */
    public boolean isValid(){
        // Below this version code any data passes. At or above it, data must be non-null and every
        // section's list non-null; an empty data list passes.
        if(AppConfig.getInstance().getVersionCode()>=16842752){
            if(data!=null){
                for(ItemData mData:data){
                    if (mData.list == null) {
                        return false;
                    }
                }
            }else{
                return false;
            }
        } 
        return true;
    }
}
