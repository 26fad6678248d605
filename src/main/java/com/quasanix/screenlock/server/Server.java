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
 * ServerCallbackListener. The token parameter is called accessToken in some methods and token in
 * others, and its position varies, so check each signature.
 */
public interface Server {

    void getUsercount(ServerCallbackListener<Usercount> listener);

    /**
     * getADListByPositionId and getHomeADList take the same parameters and give the same result
     * type. Changing one does not change the other.
     */
    void getADListByPositionId(int positionId, ServerCallbackListener<HomeADList> listener);

    /**
     * Coin and money history both resolve to PaymentDetailsList, so a change to that bean affects
     * both calls.
     */
    void getCoinHistory(String accessToken, int page, int pageSize, ServerCallbackListener<PaymentDetailsList> listener);

    void getMoneyHistory(String accessToken, int page, int pageSize, ServerCallbackListener<PaymentDetailsList> listener);

    /**
     * This gives a raw JSONObject rather than a bean, so callers read the fields themselves.
     * onAdClick and wxHttp do the same.
     */
    void getArticleDetail(int id, ServerCallbackListener<JSONObject> listener);

    /**
     * This is the short registration overload. The one below adds profile fields and a photo File.
     * Both start with three Strings, so swapping mobile, password and code still compiles.
     */
    void userRegister(String mobileNumber, String password, String code, ServerCallbackListener<User> listener);

    void userRegister(String mobile, String pwd, String code, String nickName, String sex,
                      String birthday, String inviteCode, File photo, ServerCallbackListener<User> listener);

    void shareRedPacket(String accessToken, ServerCallbackListener<ShareRedPacket> listener);

    void login(String mobileNumber, String password, ServerCallbackListener<User> listener);

    /**
     * openIds, name, photo and unionId are all Strings, so a swapped pair compiles without
     * warning.
     */
    void otherLogin(String openIds, int type, String name, String photo, String unionId, ServerCallbackListener<User> listener);

    void systemMessage(ServerCallbackListener<MessageList> listener);

    void favorableMessage(ServerCallbackListener<MessageList> listener);

    /**
     * Unlike systemMessage and favorableMessage, this call needs an access token.
     */
    void dealMessage(String accessToken, int messageId, int type, ServerCallbackListener<MessageList> listener);

    /**
     * Six ints sit in one list: firstCategory, minPrice, maxPrice, page, pageSize and from. A
     * swapped pair compiles silently, so keep callers in this order.
     */
    void getExchangeGoodsList(int firstCategory, String brand, String priceType, String num, int minPrice, int maxPrice, int page, int pageSize, int from, ServerCallbackListener<ExchangeGoodsList> listener);

    void getExchangeFilterList(ServerCallbackListener<ExchangeFilterList> listener);

    void getExchangeHotSearch(ServerCallbackListener<ExchangeFragmentHotSearch> listener);

    void getAppVersion(ServerCallbackListener<AppVersion> appVersionListener);

    void getUserInfo(String accessToken, ServerCallbackListener<User> listener);

    void modifyUserPhoto(String token, File fileName, ServerCallbackListener<User> listener);


    /**
     * Here the access token comes after the paging arguments. getProductDetail takes it second.
     */
    void getCommentList(int pid, int score, int page, int pageSize,
                        String accessToken, ServerCallbackListener<CommentList> listener);

    void getProductDetail(int id, String accessToken, ServerCallbackListener<Product> listener);

    void createComment(String accessToken, int orderId, String message, String files, int score, ServerCallbackListener<SimpleResult> listener);

    void createCommentSec(String accessToken, int pid, String message, int commentId, int score, ServerCallbackListener<SimpleResult> listener);

    void createCommentReply(String accessToken, int pid, String message, int commentId, int replyId, String replyName, String files,
                            ServerCallbackListener<SimpleResult> listener);

    /**
     * This takes page without pageSize, so the caller cannot choose the page length.
     * getFavoriteList and getCouponOrderList are the same.
     */
    void getProductOrderList(String token, int status, int page, ServerCallbackListener<OrderList> listener);

    /**
     * rid is a String, unlike the int ids used by most other calls.
     */
    void getProductOrderDetail(String token, String rid, ServerCallbackListener<ProductOrderDetail> listener);

    void getVouchersOrderDetail(String token, String rid, ServerCallbackListener<VouchersOrderDetail> listener);

    void getExchangeWithdrawalList(int type, int status, ServerCallbackListener<ExchangeGoodsList> listener);

    void getWithdrawalsOrderList(String token, int status, int type, ServerCallbackListener<OrderList> listener);

    void getHomeRPList(String token, String regionId, ServerCallbackListener<HomeRPList> listener);

    void getInviteRedPacketRecord(String accessToken, int page, int pageSize, ServerCallbackListener<RedPacketRecordList> listener);

    void getPersonRedPacketRecord(String accessToken, int page, int pageSize, ServerCallbackListener<RedPacketRecordList> listener);

    void getAnswerList(String accessToken, int pid, int page, int pageSize, ServerCallbackListener<AnswerList> listener);

    void answerDetails(String accessToken, int qid, ServerCallbackListener<AnswerDetailsList> listener);

    void getGiftType(ServerCallbackListener<GiftTypeList> listener);

    void getGiftStreetGoodsDetail(int pid, String token, ServerCallbackListener<GiftStreetGoods> listener);

    void getMoonBoxList(String token, ServerCallbackListener<MoonBoxList> listener);

    void searchGiftByContent(String keyword, int page, int pageSize, ServerCallbackListener<SearchResultList> listener);

    /**
     * Lottery, coupon and regular product details all resolve to Product, so that bean serves all
     * three.
     */
    void getLotteryGoodsDetail(int id, ServerCallbackListener<Product> listener);

    void getHomeRankingList(String token, ServerCallbackListener<HomeRankingList> listener);

    void getShopHotGoods(int storeId, ServerCallbackListener<ProductList> listener);

    void getShopRecommendGoods(int storeId, ServerCallbackListener<ProductList> listener);

    void getShopCoinGoods(int storeId, ServerCallbackListener<ProductList> listener);

    void getShopNewGoods(int storeId, ServerCallbackListener<StoreNewGoods> listener);

    void getShopAllGoods(int storeId, ServerCallbackListener<ProductList> listener);

    void getHomeDiscountList(ServerCallbackListener<ProductList> listener);

    void getExchangeHotProductList(ServerCallbackListener<ProductList> listener);

    void getExchangeNewProductList(int page, int pageSize, ServerCallbackListener<ProductList> listener);

    void getExchangeAllGoodsList(ServerCallbackListener<ProductList> listener);

    void getShopType(ServerCallbackListener<ShopFilter> listener);

    void getCityList(ServerCallbackListener<ShopFilter> listener);

    void searchShop(String keywords, String token, int page, int pageSize, ServerCallbackListener<ShopList> listener);

    /**
     * Every user modify call resolves to User, including modifyPassword.
     */
    void modifyUserSex(String accessToken, String sex, ServerCallbackListener<User> listener);

    void modifyUserBirthday(String accessToken, String birthday, ServerCallbackListener<User> listener);

    void modifyUserNickname(String accessToken, String nickname, ServerCallbackListener<User> listener);

    void modifyUserAddress(String accessToken, String address, ServerCallbackListener<User> listener);

    void modifyPassword(String accessToken, String oldPwd, String newPwd, ServerCallbackListener<User> listener);

    void createProductOrder(int goodsId, String accessToken, int quantity, String name, String phone, String address, int payWay, ServerCallbackListener<SimpleResult> listener);

    /**
     * checkMobile and forgotPassword both resolve to CheckCode.
     */
    void checkMobile(String mobile, int forgetType, ServerCallbackListener<CheckCode> listener);

    void forgotPassword(String mobile, String verificationCode, String newPwd, ServerCallbackListener<CheckCode> listener);

    void modifyUserMobile(String accessToken, String mobile, String fCode, String newPhone, ServerCallbackListener<User> listener);

    void modifyUserInviteCode(String accessToken, String code, ServerCallbackListener<User> listener);

    void guessLike(String accessToken, ServerCallbackListener<GuessLikeList> listener);

    void onAdClick(int id, int aid, String regionId, String accessToken, ServerCallbackListener<JSONObject> listener);

    void getInterestingGoodsDetail(int id, String accessToken, ServerCallbackListener<InterestingGoods> listener);

    void changeInterestingGoodsOrderState(String accessToken, String rid, int state, int status, ServerCallbackListener<SimpleResult> listener);

    void getHomeAnswerList(String accessToken, ServerCallbackListener<HomeAnswerList> listener);

    /**
     * This takes a URL string from the caller rather than a fixed endpoint, and gives back a raw
     * JSONObject.
     */
    void wxHttp(String wxUrl, ServerCallbackListener<JSONObject> listener);

    void getSimilarProduct(int pid, String token, ServerCallbackListener<SimilarProductList> listener);

    void getArticleList(String token, int page, int pageSize, ServerCallbackListener<ArticleList> listener);

    void getFavoriteList(String accessToken, int page, ServerCallbackListener<FavoriteList> listener);

    void getHomeADList(int positionId, ServerCallbackListener<HomeADList> listener);

    void interestingShoppingRemainCount(String accessToken, ServerCallbackListener<User> listener);

    void getStoreIndexDetail(int storeId, String token, ServerCallbackListener<Store> listener);

    /**
     * This takes eleven positional arguments with runs of Strings: mobile, goodsSkuId and styleId,
     * then recipients, token and couponType. Check the order at every call site.
     */
    void createInterestingGoodsOrder(int id, int categoryId, int quantity, String mobile, String goodsSkuId,
                                     String styleId, int qid, String recipients, String token, String couponType,
                                     int from, ServerCallbackListener<SimpleResult> listener);

    /**
     * addFavorites and delFavorites share one signature, so a call routed to the wrong one still
     * compiles.
     */
    void addFavorites(int i, int id, String token, ServerCallbackListener<SimpleResult> listener);

    void delFavorites(int i, int id, String token, ServerCallbackListener<SimpleResult> listener);

    /**
     * These singular shop favorite calls resolve to AnswerList. The plural addShopFavorites and
     * delShopFavorites take (id, token) and resolve to SimpleResult. Pick the pair by the result
     * type the caller handles.
     */
    void addShopFavorite(String accessToken, int storeId, ServerCallbackListener<AnswerList> listener);

    void delShopFavorite(String accessToken, int storeId, ServerCallbackListener<AnswerList> listener);

    void searchShopByContent(String keyword, int page, int pageSize, ServerCallbackListener<SearchResultList> listener);

    void merchantAllOrder(String accessToken, int page, int pageSize, ServerCallbackListener<MerchantOrderList> listener);

    void merchantPendingOrder(String token, int page, int pageSize, ServerCallbackListener<MerchantOrderList> listener);

    /**
     * oid and company_code are both Strings, so their order is not checked by the compiler.
     */
    void merchantDistribution(String accessToken, String oid, String company_code, ServerCallbackListener<MerchantOrderList> listener);

    void merchantRefund(String accessToken, String oid, String refuseContent, ServerCallbackListener<MerchantOrderList> listener);

    void merchantVerification(String accessToken, String status, String voucherNum, ServerCallbackListener<MerchantVerificationList> listener);

    /**
     * merchantVoucherNumList adds a trailing from int after the paging values, while
     * merchantVoucherList does not.
     */
    void merchantVoucherNumList(String token, String status, int page, int pageSize, int from, ServerCallbackListener<MerchantVerificationList> listener);

    void merchantVoucherList(String token, String status, int page, int pageSize, ServerCallbackListener<MerchantRefundList> listener);

    void merchantVoucherRefund(String token, String oid, String refuseContent, ServerCallbackListener<MerchantRefundList> listener);

    void getFavoriteShopList(String accessToken, ServerCallbackListener<FavoriteList> listener);

    /**
     * page comes before token here, while getFavoriteList puts accessToken first.
     */
    void getFavoritesList(int page, String token, ServerCallbackListener<ProductList> listener);

    void answerQuestion(String accessToken, int qid, String answer, ServerCallbackListener<AnswerDetailsList> listener);

    void getLookLikeGoods(int id, String token, ServerCallbackListener<ProductList> listener);

    void getCouponDetail(int id, String accessToken, ServerCallbackListener<Product> listener);

    void createCouponOrder(int id, String accessToken, int quantity, ServerCallbackListener<SimpleResult> listener);

    void getCouponOrderList(String accessToken, int status, int page, ServerCallbackListener<OrderList> listener);

    void getShopFavoritesList(String accessToken, ServerCallbackListener<SearchResultList> listener);

    void searchProductByContent(String keyword, int page, int pageSize, ServerCallbackListener<SearchResultList> listener);

    /**
     * payWayModify and createWithdrawalsOrder both resolve to Withdraw.
     */
    void payWayModify(String accessToken, int id, String account, String name, ServerCallbackListener<Withdraw> listener);

    void createLotteryGoodsOrder(String accessToken,int id, ServerCallbackListener<SimpleResult> listener);

    /**
     * payWayId is a String here, while createProductOrder takes payWay as an int. VId, pass and
     * payWayId are all Strings, so keep their order.
     */
    void createWithdrawalsOrder(String accessToken, int categoryId, String VId, int quatity, String pass, String payWayId, ServerCallbackListener<Withdraw> listener);

    void inviteFriends(String accessToken, ServerCallbackListener<InviteFriends> listener);

    void delShopFavorites(int i, String token, ServerCallbackListener<SimpleResult> listener);

    void addShopFavorites(int i, String token, ServerCallbackListener<SimpleResult> listener);

    void searchVouchersByContent(String keyword, int page, int pageSize, ServerCallbackListener<SearchResultList> listener);

}
