package com.baidu.tvgame;

/**
 * 需要安全检测的代码(防止误删除没有引用到的代码)，都可以实现此接口
 */
public interface NoProGuard
{
}
