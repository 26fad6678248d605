/*
 * Declares the app's server endpoints as pairs of a path constant and a method, each pair written
 * next to each other and grouped by feature under the Chinese section headings. Most methods take
 * their request fields as a JSONObject, and every method reports back through an
 * ApiResponseListener typed with the bean the reply should become. Several paths appear under two
 * constants with different result types, so one endpoint can be consumed in two shapes. HOST is
 * the shared prefix the paths are written against, and IS_LOG is a shared compile-time switch.
 */
package com.quasanix.screenlock.api;

import com.quasanix.screenlock.bean.AnswerDetailsList;
import com.quasanix.screenlock.bean.AnswerList;
import com.quasanix.screenlock.bean.AppVersion;
import com.quasanix.screenlock.bean.ArticleList;
import com.quasanix.screenlock.bean.CheckCode;
import com.quasanix.screenlock.bean.CommentList;
import com.quasanix.screenlock.bean.ExchangeFilterList;
import com.quasanix.screenlock.bean.ExchangeFragmentHotSearch;
import com.quasanix.screenlock.bean.ExchangeGoodsList;
import com.quasanix.screenlock.bean.FavoriteList;
import com.quasanix.screenlock.bean.GiftStreetGoods;
import com.quasanix.screenlock.bean.GiftTypeList;
import com.quasanix.screenlock.bean.GuessLikeList;
import com.quasanix.screenlock.bean.HomeADList;
import com.quasanix.screenlock.bean.HomeAnswerList;
import com.quasanix.screenlock.bean.HomeRPList;
import com.quasanix.screenlock.bean.HomeRankingList;
import com.quasanix.screenlock.bean.InterestingGoods;
import com.quasanix.screenlock.bean.InviteFriends;
import com.quasanix.screenlock.bean.MerchantOrderList;
import com.quasanix.screenlock.bean.MerchantRefundList;
import com.quasanix.screenlock.bean.MerchantVerificationList;
import com.quasanix.screenlock.bean.MessageList;
import com.quasanix.screenlock.bean.MoonBoxList;
import com.quasanix.screenlock.bean.OrderList;
import com.quasanix.screenlock.bean.PaymentDetailsList;
import com.quasanix.screenlock.bean.Product;
import com.quasanix.screenlock.bean.ProductList;
import com.quasanix.screenlock.bean.ProductOrderDetail;
import com.quasanix.screenlock.bean.RedPacketRecordList;
import com.quasanix.screenlock.bean.SearchResultList;
import com.quasanix.screenlock.bean.ShareRedPacket;
import com.quasanix.screenlock.bean.ShopFilter;
import com.quasanix.screenlock.bean.ShopList;
import com.quasanix.screenlock.bean.SimilarProductList;
import com.quasanix.screenlock.bean.SimpleResult;
import com.quasanix.screenlock.bean.Store;
import com.quasanix.screenlock.bean.StoreNewGoods;
import com.quasanix.screenlock.bean.User;
import com.quasanix.screenlock.bean.Usercount;
import com.quasanix.screenlock.bean.VouchersOrderDetail;
import com.quasanix.screenlock.bean.Withdraw;

import org.json.JSONObject;

/**
 * Fields in an interface are implicitly public static final, so the static and final modifiers
 * written below change nothing, and every string here is a compile-time constant inlined into the
 * classes that read it.
 */
public interface Api {
	/**
	 * Because this is a constant false, any if block that tests it is skipped, and flipping it
	 * only takes effect in classes that are recompiled, since the value is copied into them at
	 * compile time.
	 */
	static boolean IS_LOG=false;
	/**
	 * HOST ends with a slash and none of the paths below start with one, so joining HOST with a
	 * path by plain concatenation yields exactly one separator between them.
	 */
	static String HOST="https://www.host.example/mqscreenthird/";

	// 用户相关
	final static String USER_REGISTER="api/user/userRegister";//注册
	/**
	 * Registration, login, profile fetch and both profile edits all deliver a User bean, so one
	 * listener type can handle any of these five calls.
	 */
	void userRegister(JSONObject mParams, ApiResponseListener<User> listener);
	final static String USER_LOGIN="api/user/userLogin";//登录
	void userLogin(JSONObject mParams,ApiResponseListener<User> listener);
	final static String USER_MSG="api/user/userMsg";//用户信息
	void userMsg(JSONObject mParams, ApiResponseListener<User> listener);
	final static String MODIFY_USER="api/user/modifyUser";//修改用户信息
	void modifyUser(JSONObject mParams, ApiResponseListener<User> listener);
	final static String MODIFY_PWD="api/user/modifyPwd";//修改,忘记密码
	void modifyPwd(JSONObject mParams, ApiResponseListener<User> listener);
	final static String FORGOT_PASSWORD="api/user/forgotPassword";//忘记密码
	/**
	 * Unlike modifyPwd, which also deals with passwords, this call delivers a CheckCode, the same
	 * bean checkMobile delivers.
	 */
	void forgotPassword(JSONObject mParams, ApiResponseListener<CheckCode> listener);
	final static String CHECK_MOBILE="api/mobile/checkMobile";//验证码验证
	void checkMobile(JSONObject mParams, ApiResponseListener<CheckCode> listener);
	final static String ANSWER_QUESTION="api/entQue/answerQuestion";//回答问题
	/**
	 * Delivers the same AnswerDetailsList bean as answerDetails, although the two calls use
	 * different paths.
	 */
	void answerQuestion(JSONObject mParams, ApiResponseListener<AnswerDetailsList> listener);
	final static String SEARCH_SHOP="api/searchm/searchByType";//搜索商店
	/**
	 * The search calls do not share one result type: this one delivers ShopList, while
	 * detailSearch and the content searches further down deliver SearchResultList.
	 */
	void searchShop(JSONObject mParams, ApiResponseListener<ShopList> listener);
	final static String DETAIL_SEARCH="api/searchm/detailSearch";//搜索
	void detailSearch(JSONObject mParams, ApiResponseListener<SearchResultList> listener);
	final static String SHARE_RP="api/draw/shareRp";//分享红包
	void shareRp(JSONObject mParams, ApiResponseListener<ShareRedPacket> listener);
	final static String PAY_WAY_MODIFY="api/payWay/payWayModify";//修改支付宝
	/**
	 * payWayModify and createWithdrawalsOrder both deliver a Withdraw bean.
	 */
	void payWayModify(JSONObject mParams, ApiResponseListener<Withdraw> listener);
	final static String GET_INVATE_MONEY="api/draw/getInvateMoney";//邀请好友记录，红包记录
	/**
	 * Shares RedPacketRecordList with allRecord, so the same listener type can render either
	 * record list.
	 */
	void getInvateMoney(JSONObject mParams, ApiResponseListener<RedPacketRecordList> listener);
	final static String ALL_RECORD="api/draw/allRecord";//金币历史，零钱历史
	void allRecord(JSONObject mParams, ApiResponseListener<RedPacketRecordList> listener);
	final static String EX_WITHDRAWALS_LIST="api/exWithdrawals/exWithdrawalsList";//东西换取列表
	/**
	 * Delivers ExchangeGoodsList, the same bean searchGoodsByCondition returns.
	 */
	void exWithdrawalsList(JSONObject mParams, ApiResponseListener<ExchangeGoodsList> listener);
	final static String CREATE_WITHDRAWALS_ORDER="api/exWithdrawals/createWithdrawalsOrder";//创建东西换取订单
	void createWithdrawalsOrder(JSONObject mParams, ApiResponseListener<Withdraw> listener);
	final static String EXCHANGE_HOT_SEARCH="api/searchm/hotSearchAll";//兑换页面热门搜索
	void getExchangeHotSearch(JSONObject mParams, ApiResponseListener<ExchangeFragmentHotSearch> listener);
	final static String CREATE_PRODUCT_ORDER="api/product/createProductOrder";//实物商品订单
	/**
	 * Order and comment creation calls in this interface deliver SimpleResult rather than the
	 * created object.
	 */
	void createProductOrder(JSONObject mParams, ApiResponseListener<SimpleResult> listener);
	final static String SYSTEM_MESSAGE="api/notice/list";//系统通知
	/**
	 * Takes only a listener, so no request parameters are sent with this call.
	 */
	void systemMessage(ApiResponseListener<MessageList> listener);
	final static String FAVORABLE_MESSAGE="api/systemMsg/onsales";//优惠信息通知
	/**
	 * Takes only a listener, like systemMessage.
	 */
	void favorableMessage(ApiResponseListener<MessageList> listener);
	final static String DEAL_MESSAGE="api/systemMsg/userTradingHistory";//交易记录通知
	/**
	 * Unlike the two message calls above it, this one needs request parameters, though all three
	 * deliver MessageList.
	 */
	void dealMessage(JSONObject mParams, ApiResponseListener<MessageList> listener);
	final static String PRODUCT_DETAIL="api/product/productDetail";//商品详情
	/**
	 * Product is also the result of getCouponDetail and getLotteryGoodsDetail, so one detail bean
	 * covers products, vouchers and lottery goods.
	 */
	void getProductDetail(JSONObject mParams, ApiResponseListener<Product> listener);
	final static String LOOK_LIKE_GOODS="api/guess/similarPro";//猜你喜欢
	/**
	 * Uses the same path as SIMILAR_PRO but expects a ProductList where similarPro expects a
	 * SimilarProductList.
	 */
	void getLookLikeGoods(JSONObject mParams, ApiResponseListener<ProductList> listener);
	final static String SIMILAR_PRO="api/guess/similarPro";//相似商品
	void similarPro(JSONObject mParams, ApiResponseListener<SimilarProductList> listener);
	final static String GET_SHOP_TYPE="api/enterprise/industrys";//商家分类
	/**
	 * ShopFilter is also what getCityList delivers, so shop categories and cities arrive in the
	 * same bean type.
	 */
	void getShopType(JSONObject mParams, ApiResponseListener<ShopFilter> listener);
	final static String FAV_SHOP_LIST="api/favorites/FavShopList";//收藏的商家列表
	/**
	 * FavShopList is also the path of SHOP_FAVORITES_LIST, whose call expects SearchResultList
	 * instead of FavoriteList.
	 */
	void favShopList(JSONObject mParams, ApiResponseListener<FavoriteList> listener);
	final static String DEL_SHOP_FAV="api/favorites/delShopFav";//删除商家
	/**
	 * Same path as DEL_SHOP_FAVORITES, but this call expects AnswerList where delShopFavorites
	 * expects SimpleResult.
	 */
	void delShopFav(JSONObject mParams, ApiResponseListener<AnswerList> listener);
	final static String ADD_SHOP_FAV="api/favorites/addShopFav";//添加商家
	/**
	 * Same path as ADD_SHOP_FAVORITES, again with AnswerList here against SimpleResult there.
	 */
	void addShopFav(JSONObject mParams, ApiResponseListener<AnswerList> listener);
	final static String INVITE_FRIENDS="api/user/subordinates";//邀请好友列表，和每个会员下级列表
	void inviteFriends(JSONObject mParams, ApiResponseListener<InviteFriends> listener);
	final static String PRODUCT_ORDER_LIST="api/product/productOrderList";//实物商品历史
	/**
	 * Product, withdrawal and voucher order histories all deliver OrderList, so one list bean
	 * serves the three histories.
	 */
	void productOrderList(JSONObject mParams, ApiResponseListener<OrderList> listener);
	final static String WITHDRAWALS_ORDER_LIST="api/exWithdrawals/exWithdrawalsOrderList";//支付宝提现历史
	void exWithdrawalsOrderList(JSONObject mParams, ApiResponseListener<OrderList> listener);
	final static String VOUCHERS_ORDER_LIST="api/vouchers/vouchersOrderList";//代金券历史
	void vouchersOrderList(JSONObject mParams, ApiResponseListener<OrderList> listener);
	final static String GUESS_LIKE="api/guess/guessLike";//首页商铺
	void guessLike(JSONObject mParams, ApiResponseListener<GuessLikeList> listener);
	final static String USERCOUNT="api/system/usercount";//首页人数
	/**
	 * Takes only a listener and sends no parameters.
	 */
	void usercount(ApiResponseListener<Usercount> listener);

	//要省钱
	final static String HOME_TO_ANSWER="api/homePage/homeToAnswer";//要省钱首页
	void homeToAnswer(JSONObject mParams, ApiResponseListener<HomeAnswerList> listener);
	final static String ANSWER_DETAILS="api/entQue/deepAnswer";//省钱回答问题详情
	/**
	 * Delivers the same AnswerDetailsList as answerQuestion above.
	 */
	void answerDetails(JSONObject mParams, ApiResponseListener<AnswerDetailsList> listener);
	final static String GET_CITY_LIST="api/area/cityList";//城市列表
	/**
	 * Takes no parameters and delivers ShopFilter, the same bean as getShopType.
	 */
	void getCityList(ApiResponseListener<ShopFilter> listener);
	final static String COMMENT_LIST="api/comment/commentList";//评论列表
	void getCommentList(JSONObject mParams, ApiResponseListener<CommentList> listener);
	final static String CREATE_COMMENT="api/comment/createComment";//发表评论
	/**
	 * Top-level comments, second-level comments and replies each have their own path, and all
	 * three calls deliver SimpleResult.
	 */
	void createComment(JSONObject mParams, ApiResponseListener<SimpleResult> listener);
	final static String GET_ANSWER_LIST="api/entQue/extQuestionList";//回答问题列表
	void getAnswerList(JSONObject mParams, ApiResponseListener<AnswerList> listener);
	final static String CREATE_COMMENT_SEC="api/comment/createSecondComment";//发表二级评论
	void createCommentSec(JSONObject mParams, ApiResponseListener<SimpleResult> listener);
	final static String CREATE_COMMENT_REPLY="api/comment/createReply";//发表回复
	void createCommentReply(JSONObject mParams, ApiResponseListener<SimpleResult> listener);
	final static String HOME_RANKING="api/homePage/homeRanking";//排行榜接口
	void homeRanking(JSONObject mParams, ApiResponseListener<HomeRankingList> listener);
	final static String HOME_DISCOUNT="api/homePage/homeDiscount";//优惠列表
	void homeDiscount(JSONObject mParams, ApiResponseListener<ProductList> listener);
	final static String DEL_FAVORITES="api/favorites/delFav";//删除收藏
	/**
	 * Deleting and adding a favourite both deliver SimpleResult.
	 */
	void delFavorites(JSONObject mParams, ApiResponseListener<SimpleResult> listener);
	final static String ADD_FAVORITES="api/favorites/addFav";//添加收藏
	void addFavorites(JSONObject mParams, ApiResponseListener<SimpleResult> listener);
	final static String FAV_LIST="api/favorites/favList";//收藏列表
	/**
	 * Same path as FAVORITES_LIST, whose call expects ProductList rather than FavoriteList.
	 */
	void favList(JSONObject mParams, ApiResponseListener<FavoriteList> listener);
	final static String CREATE_COUPON_ORDER="api/vouchers/createVouchersOrder";//代金券订单
	void createCouponOrder(JSONObject mParams, ApiResponseListener<SimpleResult> listener);
	final static String GET_HOME_RP_LIST="api/homePage/getHomeRPList";//首页红包列表
	void getHomeRPList(JSONObject mParams, ApiResponseListener<HomeRPList> listener);
	final static String GET_GOODS_SEARCH="api/goodSearch/getGoodsSearch";//兑换首页搜索
	/**
	 * Takes only a listener, so this search request carries no parameters.
	 */
	void getGoodsSearch(ApiResponseListener<ExchangeFilterList> listener);
	final static String SEARCH_GOODS_BY_CONDITION="api/goodSearch/searchGoodsByCondition";//兑换搜索列表
	/**
	 * Delivers ExchangeGoodsList, the same bean as exWithdrawalsList.
	 */
	void searchGoodsByCondition(JSONObject mParams, ApiResponseListener<ExchangeGoodsList> listener);
	final static String SEARCH_PRODUCT_BY_CONTENT="api/goodSearch/searchProductByContent";//商品搜索
	/**
	 * Product and voucher searches use separate paths but both deliver SearchResultList.
	 */
	void searchProductByContent(JSONObject mParams, ApiResponseListener<SearchResultList> listener);
	final static String SEARCH_VOUCHERS_BY_CONTENT="api/goodSearch/searchVouchersByContent";//代金券搜索
	void searchVouchersByContent(JSONObject mParams, ApiResponseListener<SearchResultList> listener);
	final static String COUPON_DETAIL="api/vouchers/vouchersDetail";//代金券详情
	void getCouponDetail(JSONObject mParams, ApiResponseListener<Product> listener);
	final static String VOUCHERS_ORDER_DETAIL="api/vouchers/vouchersOrderDetail";//代金券订单详情
	void vouchersOrderDetail(JSONObject mParams, ApiResponseListener<VouchersOrderDetail> listener);
	final static String GET_ADV="api/focus/getAdv";//获取广告
	void getAdv(JSONObject mParams, ApiResponseListener<HomeADList> listener);
	final static String AD_CLICK="api/focus/countClick";//发送广告点击
	/**
	 * Delivers the raw JSONObject instead of a bean.
	 */
	void onAdClick(JSONObject mParams, ApiResponseListener<JSONObject> listener);
	final static String PRODUCT_ORDER_DETAIL="api/product/productOrderDetail";//商品订单
	void productOrderDetail(JSONObject mParams, ApiResponseListener<ProductOrderDetail> listener);
	/**
	 * Has no path constant, takes a complete URL string instead of a JSONObject of parameters, and
	 * hands back the raw JSONObject.
	 */
	void wxHttp(String mUrl, ApiResponseListener<JSONObject> listener);
	final static String EXCHANGE_HOT_PRODUCT="api/product/hotProduct";//热门商品
	/**
	 * Hot, new and all-goods listings each have their own path and all deliver ProductList.
	 */
	void getExchangeHotProduct(JSONObject mParams, ApiResponseListener<ProductList> listener);
	final static String EXCHANGE_NEW_PRODUCT_LIST="api/product/newProduct";//新品上市
	void getExchangeNewProductList(JSONObject mParams, ApiResponseListener<ProductList> listener);
	final static String EXCHANGE_ALL_GOODS_LIST="api/product/allGoods";//全球精选
	void getExchangeAllGoodsList(JSONObject mParams, ApiResponseListener<ProductList> listener);
	final static String FAVORITES_LIST="api/favorites/favList";//优惠券收藏列表
	/**
	 * Same path as FAV_LIST, but this call expects ProductList instead of FavoriteList.
	 */
	void getFavoritesList(JSONObject mParams, ApiResponseListener<ProductList> listener);
	final static String CREATE_INTERESTING_GOODS_ORDER="api/interest/createInterestOrder";//有意思商品订单
	void createInterestingGoodsOrder(JSONObject mParams, ApiResponseListener<SimpleResult> listener);
	final static String GIFT_STREET_GOODS_DETAIL="api/shoppingGuide/goodDetail";//购物街商品详情
	void getGiftStreetGoodsDetail(JSONObject mParams, ApiResponseListener<GiftStreetGoods> listener);
	final static String GUIDE_TYPE="api/shoppingGuide/guideType";//导购分类列表
	/**
	 * Takes only a listener and sends no parameters.
	 */
	void guideType(ApiResponseListener<GiftTypeList> listener);
	final static String SEARCH_GUIDE="api/shoppingGuide/searchGuide";//导购搜索(带字符串搜索)
	/**
	 * Delivers SearchResultList, the same bean as the other content searches.
	 */
	void searchGuide(JSONObject mParams, ApiResponseListener<SearchResultList> listener);
	final static String ARTICLE_LIST="api/shoppingGuide/articleList";//文章列表
	void articleList(JSONObject mParams, ApiResponseListener<ArticleList> listener);
	final static String GET_ARTICLE_DETAIL="api/shoppingGuide/articleDetail";//文章详情
	/**
	 * Like onAdClick and wxHttp, this delivers the raw JSONObject rather than a bean.
	 */
	void getArticleDetail(JSONObject mParams, ApiResponseListener<JSONObject> listener);
	final static String MONEY_HISTORY="api/operationRecord/moneyHistory";//钱交易记录
	/**
	 * Money and coin histories use separate paths but share PaymentDetailsList.
	 */
	void moneyHistory(JSONObject mParams, ApiResponseListener<PaymentDetailsList> listener);
	final static String COIN_HISTORY="api/operationRecord/coinHistory";//金币交易记录
	void coinHistory(JSONObject mParams, ApiResponseListener<PaymentDetailsList> listener);
	final static String GET_APP_VERSION="api/system/sysMsg";//软件升级
	/**
	 * Takes only a listener and sends no parameters.
	 */
	void getAppVersion(ApiResponseListener<AppVersion> listener);
	final static String MOON_BOX="api/interest/moonBox";//有意思抽奖
	void moonBox(JSONObject mParams, ApiResponseListener<MoonBoxList> listener);
	final static String CHANGE_INTERESTING_GOODS_ORDER_STATE ="api/interest/changeOrderState";//有意思商品领取&确认收货
	/**
	 * Delivers SimpleResult, like the other order calls.
	 */
	void changeInterestingGoodsOrderState(JSONObject mParams, ApiResponseListener<SimpleResult> listener);
	final static String INTERESTING_GOODS_DETAIL="api/interest/InterestBuyDetail";//有意思的商品详情
	void getInterestingGoodsDetail(JSONObject mParams, ApiResponseListener<InterestingGoods> listener);
	final static String CHECK_REMAIN="api/interest/checkRemain";
	/**
	 * Delivers a User bean, the same type the user section returns.
	 */
	void checkRemain(JSONObject mParams, ApiResponseListener<User> listener);

	//直通车
	final static String LOTTERY_GOODS_DETAIL="api/happyScr/getVP";//代金券中奖信息
	void getLotteryGoodsDetail(JSONObject mParams, ApiResponseListener<Product> listener);
	final static String CREATE_LOTTERY_GOODS_ORDER="api/happyScr/exchangeVP";//代金券订单信息
	/**
	 * Delivers SimpleResult, like the other order creation calls.
	 */
	void createLotteryGoodsOrder(JSONObject mParams, ApiResponseListener<SimpleResult> listener);

	//商城
	final static String STORE_INDEX_DETAIL="api/enterprise/enterpriseMsg";//商家主页信息
	/**
	 * Store is delivered only by this call in this interface.
	 */
	void getStoreIndexDetail(JSONObject mParams, ApiResponseListener<Store> listener);
	final static String SHOP_RECOMMEND_GOODS="api/enterprise/index";//最强推荐
	void getShopRecommendGoods(JSONObject mParams, ApiResponseListener<ProductList> listener);
	final static String SHOP_HOT_GOODS="api/enterprise/newActivity";//热销商品
	void getShopHotGoods(JSONObject mParams, ApiResponseListener<ProductList> listener);
	final static String SHOP_NEW_GOODS="api/enterprise/everydayProduct";//每天上新
	/**
	 * The other shop listings here deliver ProductList, but this one delivers StoreNewGoods.
	 */
	void getShopNewGoods(JSONObject mParams, ApiResponseListener<StoreNewGoods> listener);
	final static String SHOP_All_GOODS="api/enterprise/allProduct";//全部商品
	void getShopAllGoods(JSONObject mParams, ApiResponseListener<ProductList> listener);
	final static String SHOP_COIN_GOODS="api/enterprise/coinProduct";//换币商品
	void getShopCoinGoods(JSONObject mParams, ApiResponseListener<ProductList> listener);
	final static String ADD_SHOP_FAVORITES="api/favorites/addShopFav";//添加店铺收藏
	/**
	 * Same path as ADD_SHOP_FAV, but this call expects SimpleResult instead of AnswerList.
	 */
	void addShopFavorites(JSONObject mParams, ApiResponseListener<SimpleResult> listener);
	final static String DEL_SHOP_FAVORITES="api/favorites/delShopFav";//删除店铺收藏
	/**
	 * Same path as DEL_SHOP_FAV, with SimpleResult here against AnswerList there.
	 */
	void delShopFavorites(JSONObject mParams, ApiResponseListener<SimpleResult> listener);
	final static String SHOP_FAVORITES_LIST="api/favorites/FavShopList";//店铺收藏列表
	/**
	 * Same path as FAV_SHOP_LIST, but this call expects SearchResultList instead of FavoriteList.
	 */
	void getShopFavoritesList(JSONObject mParams, ApiResponseListener<SearchResultList> listener);

	//商家端
	final static String MERCHANT_VERIFICATION="api/vouchers/entVoucherVerification";//商家核销代金券列表
	/**
	 * Verification and voucher number lists both deliver MerchantVerificationList.
	 */
	void merchantVerification(JSONObject mParams, ApiResponseListener<MerchantVerificationList> listener);
	final static String MERCHANT_VOUCHER_LIST="api/vouchers/entOrVouList";//商家（代金券/商品）订单列表
	/**
	 * The voucher order list and the voucher refund both deliver MerchantRefundList.
	 */
	void merchantVoucherList(JSONObject mParams, ApiResponseListener<MerchantRefundList> listener);
	final static String MERCHANT_VOUCHER_NUM_LIST="api/vouchers/entVoucherNumList";//商家代金券号码列表
	void merchantVoucherNumList(JSONObject mParams, ApiResponseListener<MerchantVerificationList> listener);
	final static String MERCHANT_VOUCHER_REFUND="api/vouchers/entOrVouRefund";//商家退单
	/**
	 * Uses a different path and result type from merchantRefund below, even though both have the
	 * same Chinese note.
	 */
	void merchantVoucherRefund(JSONObject mParams, ApiResponseListener<MerchantRefundList> listener);
	final static String MERCHANT_ALL_ORDER="api/product/enterprisePoDetail";//商家实物订单(全部订单 已配送 退货订单)
	/**
	 * The four physical-order calls, including distribution and refund, all deliver
	 * MerchantOrderList.
	 */
	void merchantAllOrder(JSONObject mParams, ApiResponseListener<MerchantOrderList> listener);
	final static String MERCHANT_PENDING_ORDER="api/product/unenterprisePoDetail";//商家实物订单(待处理 待发货)
	void merchantPendingOrder(JSONObject mParams, ApiResponseListener<MerchantOrderList> listener);
	final static String MERCHANT_DISTRIBUTION="api/product/changeState";//商家配货
	void merchantDistribution(JSONObject mParams, ApiResponseListener<MerchantOrderList> listener);
	final static String MERCHANT_REFUND="api/product/orPrdRefund";//商家退单
	void merchantRefund(JSONObject mParams, ApiResponseListener<MerchantOrderList> listener);
}
