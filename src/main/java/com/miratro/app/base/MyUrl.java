/*
 * Holds the server endpoints and app-wide constants used by the request classes. Most endpoints
 * call one server script and differ only in the action query parameter. A few pages are built from
 * HOST by concatenation. The rest are external mobile pages, display names and keys.
 */
package com.miratro.app.base;

/**
 * 常量类
 */
public interface MyUrl {
	/**
	 * As interface fields these are implicitly final, so both flags stay true and cannot be
	 * changed at runtime.
	 */
	public static boolean Button_show = true;
	public static boolean gezi_show = true;
	
	/////////// home地址begin///////////////
	/**
	 * http地址
	 */
	public static final String HOST = "http://shop-server.example";
	
	
	
	public static final String taoBaoDingDan = "http://h5.m.taobao.com/awp/mtb/mtb.htm?spm=0.0.0.0#!/awp/mtb/olist.htm";//淘宝订单
	public static final String taoBaoWuLiu = "http://h5.m.taobao.com/awp/mtb/olist.htm?#!/awp/mtb/olist.htm";//淘宝物流
	public static final String taoBaoCar= "http://h5.m.taobao.com/awp/base/cart.htm?pds=cart%23h%23taojia#!/awp/base/cart.htm";//淘宝购物车
	public static final String jiFenList = "https://shop-server.example/fetch/app2.php?a=jf_list";//积分列表
	public static final String getCollectList = "https://shop-server.example/fetch/app2.php?a=favorite";//收藏列表
	public static final String signRecord = "https://shop-server.example/fetch/app2.php?a=sign_list";//签到记录
	public static final String jiFen = "https://shop-server.example/fetch/app2.php?a=sign_list";//积分
	
	/**
	 * One endpoint serves both directions. CollectUtil sends only num_iid and works out the new
	 * state from its own addfavorite flag on success.
	 */
	public static final String doCollect = "https://shop-server.example/fetch/app2.php?a=addfavorite";//收藏或取消收藏
	public static final String login = "https://shop-server.example/fetch/app2.php?a=login";
	public static final String home = "https://shop-server.example/fetch/app2.php?a=index";
	public static final String getAllMenu = "https://shop-server.example/fetch/app2.php?a=get_channel";
	
	/**
	 * The price-band lists share the get_goods action and differ only in the price parameter.
	 */
	public static final String shiJiuDianJiu = "https://shop-server.example/fetch/app2.php?a=get_goods&price=10_20";//10-19.9
	public static final String jiuKuaiJiu = "https://shop-server.example/fetch/app2.php?a=get_goods&price=10";//9块以内
	public static final String tomorrow = "https://shop-server.example/fetch/app2.php?a=tomorrow";//明日推荐列表
	
	public static final String regist = "https://shop-server.example/fetch/app2.php?a=reg";//用户注册
	public static final String findPassword = "https://shop-server.example/fetch/app2.php?a=get_password";
	public static final String sendCheckCodeByPhone = "https://shop-server.example/fetch/app2.php?a=get_code&tel=1";
	public static final String updateHead = "https://shop-server.example/fetch/app2.php?a=member_img";
	
	public static final String logOut = "https://shop-server.example/fetch/app2.php?a=logout";
	/**
	 * Derived from HOST, so changing HOST moves this page along with aboutUs and helpe, but not
	 * the fixed-address endpoints above.
	 */
	public static final String app_url = HOST+"/?m=apps";//分享二维码

	public static final String web_name = "给力价";// web
	public static final String aboutUs = HOST+"/index.php?m=apps&a=about";// 关于我们	
	public static final String helpe = HOST+"/index.php?m=apps&a=help";// 帮助
	

	public static final String sign = "https://shop-server.example/fetch/app2.php?a=sign";// 签到
	public static final String diSanFangLogin = "https://shop-server.example/fetch/app2.php?a=open_login";//第三方登录
	public static final String checkVersion = "https://shop-server.example/fetch/app2.php?a=version";//检测版本

	// Mob 应用 key
	public static final String mob_appkey = "YOUR_MOB_APPKEY";
	
	// 淘宝的人员PID
	public static final String tk_Pid = "YOUR_TAOKE_PID";
	
	// 分享内容
	public static final String share_con =  "强烈推荐! @示例商城"
			+" 下载客户端 "+app_url;
	
}
