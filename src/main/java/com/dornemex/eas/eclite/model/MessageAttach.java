/*
 * One entry of RecMessageItem.param; Gson fills these string fields by matching JSON key names.
 */
package com.dornemex.eas.eclite.model;

/**
 * 消息附件（链接、图片、待办等）
 */
public class MessageAttach {

	public String type;
	public String name;
	public String value;
	public String picUrl;
	public String title;
	public String webpageUrl;
	public String dateTime;
	public String appid;
}
