/*
 * Holds the server endpoints, each formed by appending an action name to one base address. It also
 * holds shared result codes, validation messages and name-length limits.
 */
package com.dormerex.licaiapp.utils;

public class StaticUtils {

	// 接口基础地址，后接action参数
	private static final String BASEURL = "http://licai.example/interface.php?action=";
	// 登录
	public static final String LOGIN = BASEURL + "login";
	// 注册
	public static final String REGISTER = BASEURL + "register";
	// 验证码验证
	public static final String CHECKVERIFY = BASEURL + "checkverify";
	// 验证码
	public static final String VERIFY = BASEURL + "verify";
	// 更新密码
	public static final String NEWPASSWORD= BASEURL + "newpassword";
	// 攻略
	public static final String STRATEGY = BASEURL + "strategy";
	// 顶
	public static final String PRISE = BASEURL + "praise";
	// 踩
	public static final String AGAINST= BASEURL + "against";
	// 热搜
	public static final String HOT = BASEURL + "hot";
	// 上传头像
	public static final String UPAVATAR = BASEURL + "upavatar";
	// 获取用户注册时间
	public static final String REQUEST_REGDATE = BASEURL + "get_user_regtime";
	//新旧接口使用常量
	public static final int NEWTYPE = 1;
	public static final int OLDTYPE = 2;
	/**
	 * Unlike its neighbours this field is not final, so it can be reassigned at runtime.
	 */
	public static int TAKE_PHONE_DIMENS=300;
	/**
	 * Result code compared against server replies or operation results.
	 */
	public static final int SUCCESS = 1;
	/**
	 * These messages cover validation failures, such as mismatched passwords or a wrong
	 * verification code.
	 */
	public static final String PSWNOAGREEMENT = "两次输入密码不一致";
	public static final String EMAILNONULL = "邮箱账号有误";
	public static final String NAMENONULL ="昵称有误";
	public static final String PHONENONULL="手机号码有误";
	public static final String PSWNONULL="密码不能为空";
	public static final String VERIFYNONULL="验证码有误";
	public static final String NAMEPSWNONULL="账号或者密码有误";
	/**
	 * The bounds for name length are 15 at most and 4 at least.
	 */
	public static final int NAMEMAXLENGTH = 15;
	public static final int NAMEMINLENGTH = 4;
}
