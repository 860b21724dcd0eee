package com.miratro.app.entity;

import com.jalmebex.base.BaseData;

/**
 * A single good. Prices stay strings and are shown as sent. addfavorite and is_new count only when
 * exactly 1. A non-empty open_iid routes the detail view through BaiChuanUtil.
 */
public class DataUniversalGood extends BaseData {
	private static final long serialVersionUID = 5098263712448638934L;
	public int addfavorite;// 是否添加收藏 1已收藏
	public String baoyou;// 是否包邮
	public String shop_type;// 店铺类型
	public String title;// 商品标题
	public String picurl;// 商品图
	public String yh_price;// 优惠价
	public String price;// 原价
	public String num_iid;// 唯一id
	public String zk;// 折扣
	public int is_new;// 更新 1.有
	public String url;// 商品详情
	public String start_time;// 领劵开始
	public String end_time;// 领劵结束
	public int status;// 状态
	public String status_text;// 状态文字
	public int over;// 礼包是否抢光

	/**百川商品id*/
	public String open_iid;


}
