/*
 * Declares the client's set of backend requests. Each method takes its request values plus a
 * ServerCallbackListener whose type argument names the bean that onSuccess receives, and onFailure
 * gets the error text. Most list calls take an int start and end pair to select a range. Three
 * calls resolve to a raw JSONObject instead of a bean. Id types change from call to call: for
 * example, eid is an int for shop calls but a String for merchant calls, so match each signature
 * rather than a neighbour's.
 */
package com.quasanix.screenlock.server;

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

import java.io.File;

import org.json.JSONObject;

/**
 * Every method returns void, so results and error text reach the caller only through the supplied
 * ServerCallbackListener. The user id parameter is called uid in some methods and userid in
 * others, and its position varies, so check each signature.
 */
public interface Server {

    /**
     * Takes no request values at all, only the listener for the Usercount result.
     */
    void getUsercount(ServerCallbackListener<Usercount> listener);

    /**
     * Has the same shape as getHomeADList, an int positionId in and HomeADList out, so the
     * compiler cannot catch a call to the wrong one.
     */
    void getADListByPositionId(int positionId, ServerCallbackListener<HomeADList> listener);

    /**
     * getMoneyHistory has the identical signature, uid then start and end, with the same
     * PaymentDetailsList result, so only the name tells them apart.
     */
    void getCoinHistory(String uid, int start, int end, ServerCallbackListener<PaymentDetailsList> listener);

    void getMoneyHistory(String uid, int start, int end, ServerCallbackListener<PaymentDetailsList> listener);

    /**
     * Resolves to a raw JSONObject rather than a bean, so callers read its fields themselves.
     */
    void getArticleDetail(int gaid, ServerCallbackListener<JSONObject> listener);

    /**
     * This is the short registration overload. The one below adds profile fields and a headPortrait File.
     * Both start with three Strings, so swapping phone, pwd and mobileCode still compiles.
     */
    void userRegister(String phone, String pwd, String mobileCode, ServerCallbackListener<User> listener);

    /**
     * After the three leading Strings come inviter, nickname, sex and birthday, four more Strings,
     * then the File. A shifted argument among these seven Strings still compiles.
     */
    void userRegister(String phone, String pwd, String mobileCode, String inviter, String nickname,
                      String sex, String birthday, File headPortrait, ServerCallbackListener<User> listener);

    void shareRedPacket(String userid, ServerCallbackListener<ShareRedPacket> listener);

    /**
     * Takes phone then pwd, both Strings, and resolves to the same User bean as both userRegister
     * overloads and otherLogin.
     */
    void login(String phone, String pwd, ServerCallbackListener<User> listener);

    /**
     * id, nickname, sex and headPortrait are all Strings, so a swapped pair compiles without
     * warning.
     */
    void otherLogin(String id, int type, String nickname, String sex, String headPortrait, ServerCallbackListener<User> listener);

    /**
     * favorableMessage has the same listener-only shape and the same MessageList result.
     */
    void systemMessage(ServerCallbackListener<MessageList> listener);

    void favorableMessage(ServerCallbackListener<MessageList> listener);

    /**
     * Unlike systemMessage and favorableMessage, this call needs a uid.
     */
    void dealMessage(String uid, int start, int end, ServerCallbackListener<MessageList> listener);

    /**
     * Six ints sit in one list: type, iid, min, max, start and end. A
     * swapped pair compiles silently, so keep callers in this order.
     */
    void getExchangeGoodsList(int type, String latitude, String longitude, String scope, int iid, int min, int max, int start, int end, ServerCallbackListener<ExchangeGoodsList> listener);

    void getExchangeFilterList(ServerCallbackListener<ExchangeFilterList> listener);

    void getExchangeHotSearch(ServerCallbackListener<ExchangeFragmentHotSearch> listener);

    void getAppVersion(ServerCallbackListener<AppVersion> appVersionListener);

    /**
     * Resolves to User, the same result type that every modifyUser call and modifyPassword use.
     */
    void getUserInfo(String uid, ServerCallbackListener<User> listener);

    /**
     * The only profile update that sends a File. The other modifyUser calls send Strings.
     */
    void modifyUserPhoto(String uid, File headPortrait, ServerCallbackListener<User> listener);


    /**
     * Here userid comes after the paging arguments. getProductDetail takes it second.
     */
    void getCommentList(int type, int id, int start, int end,
                        String userid, ServerCallbackListener<CommentList> listener);

    void getProductDetail(int pid, String userid, ServerCallbackListener<Product> listener);

    /**
     * star is a String in the fourth slot, where createCommentSec and createCommentReply take an
     * int cid. All three resolve to SimpleResult.
     */
    void createComment(String content, int type, String userid, String star, int id, ServerCallbackListener<SimpleResult> listener);

    void createCommentSec(String content, int type, String userid, int cid, int id, ServerCallbackListener<SimpleResult> listener);

    /**
     * Extends createCommentSec with beReplyUid and beReplyName, two trailing Strings whose order
     * the compiler does not check.
     */
    void createCommentReply(String content, int type, String userid, int cid, int id, String beReplyUid, String beReplyName,
                            ServerCallbackListener<SimpleResult> listener);

    /**
     * This takes uid, then the start and end of the range.
     * getCouponOrderList takes the same three, while getFavoriteList takes uid and type.
     */
    void getProductOrderList(String uid, int start, int end, ServerCallbackListener<OrderList> listener);

    /**
     * orderNum is a String, unlike the int ids used by most other calls.
     */
    void getProductOrderDetail(String uid, String orderNum, ServerCallbackListener<ProductOrderDetail> listener);

    /**
     * Same uid and String orderNum shape as getProductOrderDetail, but resolves to
     * VouchersOrderDetail.
     */
    void getVouchersOrderDetail(String uid, String orderNum, ServerCallbackListener<VouchersOrderDetail> listener);

    /**
     * Takes no uid, only the range, and resolves to the same ExchangeGoodsList as
     * getExchangeGoodsList.
     */
    void getExchangeWithdrawalList(int start, int end, ServerCallbackListener<ExchangeGoodsList> listener);

    /**
     * Shares the uid, start and end triple with getProductOrderList and getCouponOrderList, and
     * all three resolve to OrderList.
     */
    void getWithdrawalsOrderList(String uid, int start, int end, ServerCallbackListener<OrderList> listener);

    /**
     * userid and city are both Strings, so their order is not checked.
     */
    void getHomeRPList(String userid, String city, ServerCallbackListener<HomeRPList> listener);

    /**
     * getPersonRedPacketRecord takes the identical userid, start and end triple with the same
     * result type.
     */
    void getInviteRedPacketRecord(String userid, int start, int end, ServerCallbackListener<RedPacketRecordList> listener);

    void getPersonRedPacketRecord(String userid, int start, int end, ServerCallbackListener<RedPacketRecordList> listener);

    /**
     * eid is an int here and sits between uid and the range.
     */
    void getAnswerList(String uid, int eid, int start, int end, ServerCallbackListener<AnswerList> listener);

    void answerDetails(String uid, int qid, ServerCallbackListener<AnswerDetailsList> listener);

    void getGiftType(ServerCallbackListener<GiftTypeList> listener);

    /**
     * Takes userid after the int id, while getLotteryGoodsDetail takes the id alone.
     */
    void getGiftStreetGoodsDetail(int id, String userid, ServerCallbackListener<GiftStreetGoods> listener);

    void getMoonBoxList(String userid, ServerCallbackListener<MoonBoxList> listener);

    void searchGiftByContent(String content, int start, int end, ServerCallbackListener<SearchResultList> listener);

    void getLotteryGoodsDetail(int id, ServerCallbackListener<Product> listener);

    void getHomeRankingList(String userid, ServerCallbackListener<HomeRankingList> listener);

    /**
     * getShopHotGoods, getShopRecommendGoods, getShopCoinGoods and getShopAllGoods share this int
     * eid to ProductList shape. Only getShopNewGoods resolves to StoreNewGoods instead.
     */
    void getShopHotGoods(int eid, ServerCallbackListener<ProductList> listener);

    void getShopRecommendGoods(int eid, ServerCallbackListener<ProductList> listener);

    void getShopCoinGoods(int eid, ServerCallbackListener<ProductList> listener);

    void getShopNewGoods(int eid, ServerCallbackListener<StoreNewGoods> listener);

    void getShopAllGoods(int eid, ServerCallbackListener<ProductList> listener);

    void getHomeDiscountList(ServerCallbackListener<ProductList> listener);

    void getExchangeHotProductList(ServerCallbackListener<ProductList> listener);

    /**
     * The only exchange product list here that takes a range. The hot and all-goods lists take the
     * listener alone.
     */
    void getExchangeNewProductList(int start, int end, ServerCallbackListener<ProductList> listener);

    void getExchangeAllGoodsList(ServerCallbackListener<ProductList> listener);

    /**
     * getCityList has the same listener-only shape and also resolves to ShopFilter.
     */
    void getShopType(ServerCallbackListener<ShopFilter> listener);

    void getCityList(ServerCallbackListener<ShopFilter> listener);

    /**
     * iid is a String here, though getExchangeGoodsList and getSimilarProduct take it as an int.
     */
    void searchShop(String city, String iid, int start, int end, ServerCallbackListener<ShopList> listener);

    void modifyUserSex(String uid, String sex, ServerCallbackListener<User> listener);

    void modifyUserBirthday(String uid, String birthday, ServerCallbackListener<User> listener);

    void modifyUserNickname(String uid, String nickname, ServerCallbackListener<User> listener);

    void modifyUserAddress(String uid, String address, ServerCallbackListener<User> listener);

    /**
     * oldpassword and newpassword are both Strings after uid, so a swap compiles.
     */
    void modifyPassword(String uid, String oldpassword, String newpassword, ServerCallbackListener<User> listener);

    /**
     * Seven arguments, with address, mobile and contact as adjacent Strings and mailingfrom as a
     * trailing int. createInterestingGoodsOrder repeats that run.
     */
    void createProductOrder(int pid, String uid, int count, String address, String mobile, String contact, int mailingfrom, ServerCallbackListener<SimpleResult> listener);

    /**
     * type is an int after phone. checkMobile and forgotPassword both resolve to CheckCode.
     */
    void checkMobile(String phone, int type, ServerCallbackListener<CheckCode> listener);

    /**
     * Follows the same phone, password, mobileCode order as userRegister, and all three are
     * Strings.
     */
    void forgotPassword(String phone, String password, String mobileCode, ServerCallbackListener<CheckCode> listener);

    /**
     * Four Strings in a row, uid, mobile, password and mobileCode, so only their order keeps them
     * apart.
     */
    void modifyUserMobile(String uid, String mobile, String password, String mobileCode, ServerCallbackListener<User> listener);

    void modifyUserInviteCode(String uid, String sirCode, ServerCallbackListener<User> listener);

    void guessLike(String userid, ServerCallbackListener<GuessLikeList> listener);

    /**
     * Takes both uid and userid as separate Strings after the int advId and eid, and resolves to a
     * raw JSONObject.
     */
    void onAdClick(int advId, int eid, String uid, String userid, ServerCallbackListener<JSONObject> listener);

    void getInterestingGoodsDetail(int id, String userid, ServerCallbackListener<InterestingGoods> listener);

    /**
     * type and ifSuccess are two ints in a row after orderNum, so a swap compiles.
     */
    void changeInterestingGoodsOrderState(String userid, String orderNum, int type, int ifSuccess, ServerCallbackListener<SimpleResult> listener);

    void getHomeAnswerList(String userid, ServerCallbackListener<HomeAnswerList> listener);

    /**
     * Takes a complete url String rather than ids, and resolves to a raw JSONObject.
     */
    void wxHttp(String url, ServerCallbackListener<JSONObject> listener);

    void getSimilarProduct(int iid, String userid, ServerCallbackListener<SimilarProductList> listener);

    /**
     * typeId is a String, unlike the int type parameters elsewhere.
     */
    void getArticleList(String typeId, int start, int end, ServerCallbackListener<ArticleList> listener);

    void getFavoriteList(String uid, int type, ServerCallbackListener<FavoriteList> listener);

    void getHomeADList(int positionId, ServerCallbackListener<HomeADList> listener);

    /**
     * Resolves to User, not to a dedicated count bean.
     */
    void interestingShoppingRemainCount(String userid, ServerCallbackListener<User> listener);

    /**
     * eid is an int here, as in the shop goods calls, but a String in the merchant calls.
     */
    void getStoreIndexDetail(int eid, String userid, ServerCallbackListener<Store> listener);

    /**
     * This takes eleven positional arguments with runs of Strings: address, mobile and contact,
     * then userid, accountPay and otherPay. Check the order at every call site.
     */
    void createInterestingGoodsOrder(int id, int type, int count, String address, String mobile,
                                     String contact, int mailingfrom, String userid, String accountPay, String otherPay,
                                     int otherType, ServerCallbackListener<SimpleResult> listener);

    /**
     * addFavorites and delFavorites share type, id and uid in that order, with a SimpleResult
     * result.
     */
    void addFavorites(int type, int id, String uid, ServerCallbackListener<SimpleResult> listener);

    void delFavorites(int type, int id, String uid, ServerCallbackListener<SimpleResult> listener);

    /**
     * These singular shop favorite calls resolve to AnswerList. The plural addShopFavorites and
     * delShopFavorites take (id, uid) and resolve to SimpleResult. Pick the pair by the result
     * type the caller handles.
     */
    void addShopFavorite(String uid, int eid, ServerCallbackListener<AnswerList> listener);

    void delShopFavorite(String uid, int eid, ServerCallbackListener<AnswerList> listener);

    void searchShopByContent(String content, int start, int end, ServerCallbackListener<SearchResultList> listener);

    /**
     * eid is a String in every merchant call, unlike the int eid of the shop and store calls.
     */
    void merchantAllOrder(String eid, int start, int end, ServerCallbackListener<MerchantOrderList> listener);

    void merchantPendingOrder(String eid, int start, int end, ServerCallbackListener<MerchantOrderList> listener);

    /**
     * eid, orderNum and uid are all Strings, so their order is not checked by the compiler.
     */
    void merchantDistribution(String eid, String orderNum, String uid, ServerCallbackListener<MerchantOrderList> listener);

    /**
     * Same three-String signature as merchantDistribution, so the compiler does not tell the two
     * apart by their arguments.
     */
    void merchantRefund(String eid, String orderNum, String uid, ServerCallbackListener<MerchantOrderList> listener);

    /**
     * Here uid comes before eid, the reverse of merchantDistribution and merchantRefund. vcode is
     * the third String.
     */
    void merchantVerification(String uid, String eid, String vcode, ServerCallbackListener<MerchantVerificationList> listener);

    /**
     * merchantVoucherNumList adds a trailing state int after the paging values, while
     * merchantVoucherList does not.
     */
    void merchantVoucherNumList(String uid, String eid, int start, int end, int state, ServerCallbackListener<MerchantVerificationList> listener);

    void merchantVoucherList(String uid, String eid, int start, int end, ServerCallbackListener<MerchantRefundList> listener);

    /**
     * Resolves to MerchantRefundList like merchantVoucherList, with uid, eid and orderNum all
     * Strings.
     */
    void merchantVoucherRefund(String uid, String eid, String orderNum, ServerCallbackListener<MerchantRefundList> listener);

    /**
     * getShopFavoritesList takes the same single uid but resolves to SearchResultList.
     */
    void getFavoriteShopList(String uid, ServerCallbackListener<FavoriteList> listener);

    /**
     * type comes before uid here, while getFavoriteList puts uid first.
     */
    void getFavoritesList(int type, String uid, ServerCallbackListener<ProductList> listener);

    /**
     * Resolves to AnswerDetailsList like answerDetails. choose is sent as a String after the int
     * qid.
     */
    void answerQuestion(String uid, int qid, String choose, ServerCallbackListener<AnswerDetailsList> listener);

    void getLookLikeGoods(int iid, String userid, ServerCallbackListener<ProductList> listener);

    /**
     * Takes vid then userid. createCouponOrder reuses vid but puts uid second and a count third.
     */
    void getCouponDetail(int vid, String userid, ServerCallbackListener<Product> listener);

    void createCouponOrder(int vid, String uid, int count, ServerCallbackListener<SimpleResult> listener);

    void getCouponOrderList(String uid, int start, int end, ServerCallbackListener<OrderList> listener);

    void getShopFavoritesList(String uid, ServerCallbackListener<SearchResultList> listener);

    void searchProductByContent(String content, int start, int end, ServerCallbackListener<SearchResultList> listener);

    /**
     * payWayType is an int and payWayId a String, the same pairing as in createWithdrawalsOrder.
     * Both resolve to Withdraw.
     */
    void payWayModify(String uid, int payWayType, String payWayId, String realName, ServerCallbackListener<Withdraw> listener);

    /**
     * uid comes first here, while createCouponOrder and createProductOrder put the item id first.
     */
    void createLotteryGoodsOrder(String uid,int id, ServerCallbackListener<SimpleResult> listener);

    /**
     * payWayId is a String here, while payWayType is an int. trueName, payWayId and
     * mobile are all Strings, so keep their order.
     */
    void createWithdrawalsOrder(String uid, int wid, String trueName, int payWayType, String payWayId, String mobile, ServerCallbackListener<Withdraw> listener);

    void inviteFriends(String uid, ServerCallbackListener<InviteFriends> listener);

    /**
     * The plural pair puts the int id first and uid last, the reverse of the singular shop
     * favorite calls.
     */
    void delShopFavorites(int id, String uid, ServerCallbackListener<SimpleResult> listener);

    void addShopFavorites(int id, String uid, ServerCallbackListener<SimpleResult> listener);

    /**
     * Same content, start and end shape and SearchResultList result as searchGiftByContent,
     * searchShopByContent and searchProductByContent.
     */
    void searchVouchersByContent(String content, int start, int end, ServerCallbackListener<SearchResultList> listener);

}
