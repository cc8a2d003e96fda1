/*
 * Parsed reply whose payload is one game's full detail record.
 */
package com.baidu.tvgame.protocol.data;

import com.baidu.tvgame.protocol.HttpResult;

public class GameDetailData extends HttpResult{
	public AppDetailInfo data;
}
