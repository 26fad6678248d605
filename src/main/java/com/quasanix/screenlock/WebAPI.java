package com.quasanix.screenlock;

/**
 * 接口参数常量
 */
public class WebAPI {
	/** 获取验证码的类型：注册 */
	public static final Integer REGISTTYPE = 1;
	/** 获取验证码的类型：找回密码、绑定手机 */
	public static final Integer FORGETTYPE = 2;
}
