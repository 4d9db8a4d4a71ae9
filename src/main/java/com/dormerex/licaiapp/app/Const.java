/*
 * Holds the server addresses, the request keys and the action names the app sends to its backend.
 * The URL constants here are built from FD_HOST with a literal http scheme. Most of them end in
 * interface.php?action=, so a caller appends one of the action names below to pick the server
 * call. For example, appending GET_SUDI_LIST gives a URL ending in
 * interface.php?action=get_news_list.
 */
package com.dormerex.licaiapp.app;

public class Const {
	// 服务器设置
	public static final String PROTOCOL = "http";
	/**
	 * PROTOCOL, PORT and HOST are not used in any of the URLs built in this class.
	 */
	public static final String PORT = "1007";
	public static final String HOST = "203.0.113.10";
	public static final String HOST_POST = "backend.example";
	public static final String FD_HOST = "backend.example";

	public static final String FD_WEB_URL = "http://" + FD_HOST + "/"
			+ "interface.php?action=";

	/**
	 * WEB_URL, TEST_WEB_URL and WEB_URL_OLD_STRING build exactly the same text as FD_WEB_URL, so
	 * changing FD_HOST moves all of them together.
	 */
	public static final String WEB_URL = "http://" + FD_HOST + "/"
			+ "interface.php?action=";
	public static final String TEST_WEB_URL = "http://" + FD_HOST + "/"
			+ "interface.php?action=";
	public static final String WEB_URL_OLD_STRING = "http://" + FD_HOST + "/"
			+ "interface.php?action=";

	public static final String STRATEGY = "strategy";
	/**
	 * This is the same suffix that the URL constants above end with, without the scheme or the
	 * host.
	 */
	public static final String INTERFACE = "interface.php?action=";
	public static final String MESSAGE = "message";
	/**
	 * Ends in label=, so the caller appends the label value to complete the query on the price
	 * page rather than the interface script.
	 */
	public static final String QUOTATION_WEBVIEW_URL = "http://" + FD_HOST
			+ "/price/index.php?label=";

	// 速递列表
	public static final String GET_SUDI_LIST = "get_news_list";
	// 速递详情
	public static final String GET_SUDI_DETAIL = "get_news_detail";

	public static final String KIND = "kind";

	// 获取图片
	public static final String GET_LAST_IMG = "get_carousels";

	// 发帖
	public static final String ADD_POST = "addpost";
	// 获取帖子
	public static final String GET_POST = "get_posts";

	// 获取价格
	public static final String GET_PRICE = "get_price_list";

	// 评论帖子
	public static final String ADD_POST_COMMENT = "addpostcomment";
	// 回复评论
	public static final String ADD_POST_COMMENT_COMMENT = "addpostcommentcomment";
	// 收藏帖子
	public static final String ADD_FAVORITE_TOPIC = "addfavoritetopic";
	// 取消收藏
	public static final String CANCEL_FAVORITE_TOPIC = "cancelfavoritetopic";
	// 审批列表
	public static final String TOPIC_LIST = "topiclist";
	// 发表回复的key
	public static final String TID = "tid";
	public static final String PID = "pid";
	// 帖子内容
	public static final String POST_CONTENT = "postcontent";
	// 鼓励
	public static final String PRISE = "prise";
	// 圈子所需字段
	public static final String FID = "fid";
	public static final String FID_NO = "37";
	public static final String HOT = "hot";
	public static final String ZERO = "0";
	public static final String UID = "uid";

	// 检查通知
	public static final String CHECK_NOTIFY = "get_notification_number";
	// 更新通知状态
	public static final String REFRESH_NOTIFY = "update_notification_status";
	// 发送订单
	public static final String SEND_ORDER = "sort_product";
	// 获取价格
	public static final String GET_PRODUCT_PRICE = "get_product_price";

	public static final String GET_USERHOME_INFO = "get_userhome_info";

	// 帖子详情
	public static final String CIRCLE_DETAIL = "get_thread_detail";

	// 删除帖子
	public static final String DELATE_URL = "remove_thread";

	// 用户帖子
	public static final String GET_USER_THREADS = "get_user_threads";

	// 用户通知
	public static final String GET_USER_NOTIFY = "get_user_notifications";

	// 每页数据量
	public static final int PAGE_COUNT = 20;

	// 头像裁剪
	public static String IMAGE_MASTER_CROP = "master_crop_temp";

}
