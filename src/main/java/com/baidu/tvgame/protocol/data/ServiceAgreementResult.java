/*
 * Parsed reply that carries the service agreement as a list of entries, each with a title and
 * content.
 */
package com.baidu.tvgame.protocol.data;

import com.baidu.tvgame.protocol.HttpResult;

import java.util.List;

/**
 * 云游戏服务协议bean类，用于保存从服务器获取的云游戏服务协议
 */
public class ServiceAgreementResult extends HttpResult {

    public List<Data> data;

    public class Data {
        public String content;
        public String title;
    }
}
