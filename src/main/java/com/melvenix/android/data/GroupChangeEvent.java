package com.melvenix.android.data;

/**
 * 总线事件：群组数据有变化，订阅者自己从缓存重新读取
 */
public class GroupChangeEvent {
}
