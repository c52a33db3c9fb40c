/*
 * Holds the app's shared constants: integer message codes, the two server base addresses, request
 * URLs built from those bases, and fixed string keys. Both base addresses are read from system
 * properties when the class is first initialized, and every LINK_ string joins one of them with a
 * fixed path and query at that same moment. Those properties must therefore be set before the
 * class is first touched; a later change leaves every URL as it was. LoginKey() reads the same
 * domain value each time it is called, so its result stays the same for the life of the process.
 */
package com.syririo.apptuan.manage;

public class ContextData {
	/**
	 * A static final String set from a literal is a compile-time constant, so code that uses it
	 * gets the value copied in when it is compiled and must be recompiled if the value changes.
	 */
	public static final String wx_app="WX_APP_ID_PLACEHOLDER";
	/**
	 * Read once during class initialization from the tuan.domain system property, falling back to
	 * the literal default, so it is never null; every LINK_ field built on domain copies the value
	 * it held at that moment.
	 */
	public static final String domain=System.getProperty("tuan.domain", "https://t.shop-api.example");//域名
	/**
	 * Read the same way from tuan.u_domain; only the LINK_U_ fields further down use it, so the
	 * two servers can be pointed elsewhere independently.
	 */
	public static final String u_domain=System.getProperty("tuan.u_domain", "https://u.member-api.example");//会员中心域名
	/**
	 * These codes run from 1 to 61, and the second group below starts at 100, so the two ranges do
	 * not overlap.
	 */
	public static final int MSG_MIAN_AREA=1;//可服务的地区
	public static final int MSG_MIAN_ALL=2;
	public static final int MSG_MIAN_GOODS=3;//热卖数据
	public static final int MSG_MIAN_CASHE=4;//缓存
	public static final int MSG_TUAN_CATE=5;//分类
	public static final int MSG_TUAN_SEARCHHOT=6;//热购列表
	public static final int MSG_TUANLIEBIAO_COUNT=7;//团列表分类数据条数
	public static final int MSG_TUANLIEBIAO_NUNMYNEAREST=8;//排序最近
	public static final int MSG_TUANLIEBIAO_MYNEAREST=9;
	public static final int MSG_TUANLIEBIAO_MYNEARESTLOADING=10;
	public static final int MSG_TUANLIEBIAO_MYNEARESTREFRESH=11;
	public static final int MSG_TUANDETAIL=12;//团购详情
	public static final int MSG_TUANL_TUWEN=13;//图文详情
	public static final int MSG_LOGIN=14;//登录
	public static final int MSG_RATE=15;//评价列表
	public static final int MSG_SUBMITORDER=16;
	public static final int MSG_CARCHECK=17;
	public static final int MSG_CARTOTAL=18;
	public static final int MSG_CARDONE=19;
	public static final int MSG_ORDERPAG=20;//订单详情
	public static final int MSG_PAY=21;//支付
	public static final int MSG_PAY_SUCESS=22;//支付成功
	public static final int MSG_MOBILE_BIND_VERIFY=23;//短信校验
	public static final int MSG_MOBILE_BIND=24;//绑定手机
	public static final int MSG_MOBILE_BIND_NEW=25;//重新绑定
	public static final int MSG_GROUPBOND_USE=26;//卡卷使用
	public static final int MSG_CONSIGNEE=27;//收货地址
	public static final int MSG_CONSIGNEE_DELETE=28;//收货地址删除
	public static final int MSG_CONSIGNEE_INFO=29;//地址信息
	public static final int MSG_REGION_LIST=30;//地区列表
	/**
	 * The shown codes jump from 30 to 32, so 31 is not assigned to any of them.
	 */
	public static final int MSG_CONSIGNEE_DEFAULT=32;//设置默认收件人
 	public static final int MSG_ADD_FAV=33;//添加收藏
	public static final int MSG_DELETE_FAV=34;//删除
	public static final int MSG_REGION_ADD=35;//添加
	public static final int MSG_REGION_MODIFY=36;//修改
	public static final int MSG_TUANDETAIL_IMG=37;//美食图片集合地址
	public static final int MSG_USE_STATS=38;//交易管理
	public static final int MSG_USER_EXIT=39;//用户退出
	public static final int MSG_MODIFY_NAME=40;
	public static final int MSG_MODIFY_PWD=41;
	public static final int MSG_GROUBON1=42;
	public static final int MSG_GROUBON2=43;
	public static final int MSG_GROUPBOND_LIST=44;
	public static final int MSG_GROUPBONDUSE=45;//卡卷使用
	public static final int MSG_GROUPBOND_INFO=46;
	public static final int MSG_ECV=47;
	public static final int MSG_USER_STEP1=48;//注册第一步
	public static final int MSG_USER_STEP2=49;
	public static final int MSG_USER_STEP3=50;
	public static final int MSG_ORDER1=51;
	public static final int MSG_ORDER2=52;
	public static final int MSG_RATING_EDIT=53;//评论
	public static final int MSG_ORDER_CANCEL=54;//取消订单
	public static final int MSG_ORDER_INFO=55;//订单详情
	public static final int MSG_ECV_EXCHAANGE=56;
	public static final int MSG_ORDER_REFUND=56;
	public static final int MSG_U_LIST=57;
	public static final int MSG_U_USER_BANKLIST=58;
	public static final int MSG_U_ADDBANK=59;
	public static final int MSG_U_DELBANK=60;
	public static final int MSG_U_ADDBANKHANDLE=61;
	/**
	 * Second group of codes, numbered 100 to 106, kept apart from the 1 to 61 range above.
	 */
	public static final int MSG_LOADING=100;//加载成功
	public static final int MSG_REFRESH=101;
	public static final int MSG_LOADING1=102;//德券和抵金卷
	public static final int MSG_LOADING2=103;
	public static final int MSG_REFRESH1=104;
	public static final int MSG_REFRESH2=105;
	public static final int MSG_GETACTIVE=106;//活动

	//部分域名下登录不使用密钥
	public static String LoginKey(){
		// Starts from the fixed key and replaces it with an empty string when the domain contains
		// any listed substring; for example, the default domain contains none of them, so the
		// fixed key is returned.
		String key="LOGIN_KEY_PLACEHOLDER";
		// The test is a plain substring match against the whole URL, scheme included, not just the
		// host, and it stops at the first match; the order of the checks does not change the
		// result.
		if(domain.contains("sitea")||domain.contains("siteb")||domain.contains("0996")||domain.contains("sitec")||domain.contains("51")){
			key="";
		}
		return key;
	}
	
	//------------------登录注册---------------------
	public static final String LINK_LOGIN=domain+"/appapi/index.php?m=user&a=login";//登录
	public static final String LINK_USER_REG=domain+"/appapi/index.php?m=user&a=reg";//注册
	public static final String LINK_USER_REG_VERIFY=domain+"/appapi/index.php?m=user&a=reg_mobile_verify";//注册验证码
	public static final String LINK_USER_REG_SET_PW=domain+"/appapi/index.php?m=user&a=reg_set_pwd";//注册设置密码
	
	public static final String LINK_USER_FORGOTPWD=domain+"/appapi/index.php?m=user&a=forgot_pwd";//忘记密码
	public static final String LINK_USER_FORGOTPWD_VERIFY=domain+"/appapi/index.php?m=user&a=forgot_pwd_verify";//忘记密码验证码
	public static final String LINK_USER_FORGOTPWD_RESET=domain+"/appapi/index.php?m=user&a=reset_pwd";//忘记密码重新设置
	
	public static final String LINK_MOBILE_BIND_VERIFY=domain+"/appapi/index.php?m=user&a=mobile_bind_verify";//绑定手机验证码
	public static final String LINK_MOBILE_BIND=domain+"/appapi/index.php?m=user&a=mobile_bind";
	public static final String LINK_MOBILE_BIND_NEW=domain+"/appapi/index.php?m=user&a=mobile_bind_new";
//--------------------团购对接---------------------
	//首页
	public static final String LINK_MIAN_AREA=domain+"/appapi/index.php?m=area&a=list";//街道列表
	public static final String LINK_MIAN_GOODS=domain+"/appapi/index.php?m=goods&a=indexlist";//首页中部商品
	public static final String LINK_MIAN_ICON=domain+"/appapi/index.php?m=icons&a=list";//首页图标
	public static final String LINK_MIAN_AD=domain+"/appapi/index.php?m=ad&a=list";//广告
	/**
	 * Unlike its neighbours, this URL already carries its platform and version query values in the
	 * string, so they are fixed at build time and any parameter a caller adds must start with an
	 * ampersand.
	 */
	public static final String LINK_VERSION=domain+"/appapi/index.php?m=update&a=check&platform=2&version=3.0";//检查更新
	//商品分类
	public static final String LINK_TUAN_CATE=domain+"/appapi/index.php?m=cate&a=list";//分类列表
	public static final String LINK_TUAN_SEARCHHOT=domain+"/appapi/index.php?m=search&a=hot_keyword";//热门搜索
	public static final String LINK_TUAN_SEARCH=domain+"/appapi/index.php?m=search&a=index";//搜索的列表
	public static final String LINK_GOODS_NEW=domain+"/appapi/index.php?m=goods&a=new";//最新更新的商品
	//商品详情
	public static final String LINK_TUAN_DETAIL=domain+"/appapi/index.php?m=goods&a=info";//商品详情
	public static final String LINK_TUAN_TUWEN=domain+"/appapi/index.php?m=goods&a=detail";//图文详情
	//添加收藏
	public static final String LINK_ADD_FAV=domain+"/appapi/index.php?m=fav&a=add";//添加收藏
	public static final String LINK_DELETE_FAV=domain+"/appapi/index.php?m=fav&a=delete";//删除收藏
	
	//收货地址
	public static final String LINK_CONSIGNEE=domain+"/appapi/index.php?m=consignee&a=index";//添加修改删除后刷新
	/**
	 * Links that end in id= expect the caller to append the record id directly, for example
	 * LINK_CONSIGNEE_DELETE plus 12 gives a URL ending in id=12; these strings do no encoding or
	 * checking of their own.
	 */
	public static final String LINK_CONSIGNEE_DELETE=domain+"/appapi/index.php?m=consignee&a=delete&id=";//收货地址删除
	public static final String LINK_CONSIGNEE_INFO=domain+"/appapi/index.php?m=consignee&a=info&id=";//收货地址信息
	public static final String LINK_CONSIGNEE_DEFAULT=domain+"/appapi/index.php?m=consignee&a=set_default&id=";//设置收件人
	public static final String LINK_REGION_LIST=domain+"/appapi/index.php?m=region&a=list";//地区列表
	/**
	 * Adding uses the consignee module even though the field is named for regions, and unlike
	 * LINK_REGION_MODIFY below it takes no trailing id.
	 */
	public static final String LINK_REGION_ADD=domain+"/appapi/index.php?m=consignee&a=add";//添加
	public static final String LINK_REGION_MODIFY=domain+"/appapi/index.php?m=consignee&a=modify&id=";//修改
	
	//交易纪录
	public static final String LINK_USE_STATS=domain+"/appapi/index.php?m=user&a=stats";//交易管理
	public static final String LINK_USER_EXIT=domain+"/appapi/index.php?m=user&a=logout";//用户退出
	public static final String LINK_MODIFY_NAME=domain+"/appapi/index.php?m=user&a=modify_name";//修改昵称
	public static final String LINK_MODIFY_PWD=domain+"/appapi/index.php?m=user&a=modify_pwd";//修改密码
	//卡卷
	public static final String LINK_GROUBON=domain+"/appapi/index.php?m=groupbond&a=index";//卡卷
	public static final String LINK_GROUPBONDUSE=domain+"/appapi/index.php?m=groupbond&a=use";//卡卷使用
	public static final String LINK_GROUPBOND_INFO=domain+"/appapi/index.php?m=groupbond&a=info";//卡卷详情
	public static final String LINK_GROUPBOND_LIST=domain+"/appapi/index.php?m=groupbond&a=list";//卡卷列表
	//评价
	public static final String LINK_RATING_EDIT=domain+"/appapi/index.php?m=rating&a=edit";//评价编辑
	public static final String LINK_RATING_INSERT=domain+"/appapi/index.php?m=rating&a=insert";//评价发表
	public static final String LINK_RATING_UPDATE=domain+"/appapi/index.php?m=rating&a=update";//评价修改
	//意见反馈
	public static final String LINK_FEEDBACK=domain+"/appapi/index.php?m=message&a=feedback";//意见反馈
	//收藏的团购
	public static final String LINK_FAV=domain+"/appapi/index.php?m=fav&a=index";
	public static final String LINK_HISORY=domain+"/appapi/index.php?m=history&a=index";
	//美食
	public static final String LINK_SHOP_LIST=domain+"/appapi/index.php?m=supplier&a=index";//商家列表
	public static final String LINK_SHOP_DETAIL=domain+"/appapi/index.php?m=supplier&a=info";//商家信息
	public static final String LINK_SHOPPING_CATE=domain+"/appapi/index.php?m=supplier&a=cate";//商品分类
	//购物车
	public static final String LINK_SUBMITORDER=domain+"/appapi/index.php?m=cart&a=index";//商品提交订单
	public static final String LINK_CARCHECK=domain+"/appapi/index.php?m=cart&a=check";//购物车校验
	public static final String LINK_CARTOTAL=domain+"/appapi/index.php?m=cart&a=total";//购物车合计
	public static final String LINK_CARDONE=domain+"/appapi/index.php?m=cart&a=done";//提交订单完成
	//订单
	public static final String LINK_ORDERPAG=domain+"/appapi/index.php?m=order&a=pay&id=";//订单支付页面
	public static final String LINK_ORDER=domain+"/appapi/index.php?m=order&a=index";//订单列表
	public static final String LINK_PAY_SUCESS=domain+"/appapi/index.php?m=order&a=pay_success&id=";//支付成功
	public static final String LINK_ORDER_REFUND_VIEW=domain+"/appapi/index.php?m=order&a=refund_view";//退款查看
	public static final String LINK_ORDER_REFUND=domain+"/appapi/index.php?m=order&a=refund";//退款申请
	public static final String LINK_ORDER_DO_REFUND=domain+"/appapi/index.php?m=order&a=do_refund";//发送退款申请
	public static final String LINK_ORDER_REFUND_CANCEL=domain+"/appapi/index.php?m=order&a=refund_cancel";//退款取消
	public static final String LINK_ORDER_CANCEL=domain+"/appapi/index.php?m=order&a=cancel";//订单取消
	public static final String LINK_ORDER_INFO=domain+"/appapi/index.php?m=order&a=info";//订单详情
	//专享卷
	public static final String LINK_ECV=domain+"/appapi/index.php?m=ecv&a=index";//现金卷列表
	public static final String LINK_ECV_DETAIL=domain+"/appapi/index.php?m=ecv&a=info";//现金卷详情
	public static final String LINK_ECV_EXCHAANGE=domain+"/appapi/index.php?m=ecv&a=exchange";//现金卷兑换
	public static final String LINK_ADD_ECV=domain+"/appapi/index.php?m=ecv&a=add";//添加抵金券
	/**
	 * Going by the path, this calls the ecv module's check action, not the groupbond module that
	 * LINK_GROUPBONDUSE above targets.
	 */
	public static final String LINK_GROUPBOND_USE=domain+"/appapi/index.php?m=ecv&a=check";//抵金券使用
	//优惠卷
	public static final String LINK_RATE=domain+"/appapi/index.php?m=rate&a=list";//优惠卷列表
	public static final String LINK_ACTIVE_LIST=domain+"/appapi/index.php?m=activity&a=list";//活动列表
	
	//商家评价列表
	public static final String LINK_RATE_SUPPLIER=domain+"/appapi/index.php?m=supplier&a=rating_list";//商家评价列表
	//------------------U网对接订单------------------
	public static final String LINK_U_SHOP=u_domain+"/api.php?c=mobile&a=supplierInfo";//商家信息
	public static final String LINK_U_CARD_LIST=u_domain+"/api.php?c=mobile&a=cardIndex";//会员卡列表
	public static final String LINK_U_CARD_ADD=u_domain+"/api.php?c=mobile&a=cardAdd";//收银台添加
	public static final String LINK_U_CARD_EDIT=u_domain+"/api.php?c=mobile&a=Edit_card";//U贝
	public static final String LINK_U_CARD_DEL=u_domain+"/api.php?c=mobile&a=cardDelete";//U贝
	public static final String LINK_U_LIST=u_domain+"/api.php?c=mobile&a=index";//U网完整的地址
	public static final String LINK_U_USER_CARD_QUERY=u_domain+"/api.php?c=mobile&a=userCardList";//U贝
	public static final String LINK_U_ADDCARD_EVENT=u_domain+"/api.php?c=mobile&a=addCardEvent";//U贝

	
//---------------------SP----------------------------
	public static final String TUAN_PATH="Tuan_path";//团路径
	public static final String TUAN_NAME="Tuan_name";//团名字
	public static final String TUAN_AREA="Tuan_area";//区域
	public static final String TUAN_ID="Tuan_id";//团id
	public static final String TUAN_KEYWORD = "Tuan_keyword";//搜索关键字
	public static final String ADDRESS_TYPE="Address_type";//添加or修改
	public static final String ADDRESS_ID="Address_id";//地址id
	public static final String ORDER_ID = "Order_id";//订单id
	/**
	 * LOGIN_TYPE_FAV and LOGIN_TYPE_SUBMIT below share this prefix in their values but are
	 * separate strings, and the same holds for ADDRESS_TYPE and its two variants.
	 */
	public static final String LOGIN_TYPE="Login_type";//登录类型
	public static final String PAY_WAPURL="Pay_Wapurl";//支付页面地址
	public static final String LOGIN_TYPE_FAV="Login_type_fav";//添加收藏
	public static final String LOGIN_TYPE_SUBMIT="Login_type_submit";//提交订单
	public static final String ADDRESS_TYPE_ADD="Address_type_add";//添加收货地址
	public static final String ADDRESS_TYPE_CHANGER="Address_type_change";//修改
	public static final String DaiJinQuan_index="DaiJinQuan_index";//代金券位置
}
