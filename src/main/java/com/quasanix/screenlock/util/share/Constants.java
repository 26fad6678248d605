package com.quasanix.screenlock.util.share;

/**
 * 分享用的常量。
 */
public class Constants {

	/** 分享标题（QQ 分享的标题、短信分享的开头） */
	public static String MQ_TITLE = "我是趣粉，下载注册本应用即送现金。平台商家红包天天发，亲，您准备好了吗！";

	/** 微信网页分享的链接，默认是下载页；邀请页面取到分享链接后改写 */
	public static String WX_URL = "http://www.screenlock.example/mqscreen/qspdownload.jsp";
}
