/*
 * Turns each app-level request into a JSON call on one shared ApiImpl and reduces the reply to one
 * of two outcomes on a ServerCallbackListener. Most methods follow the same path. They put their
 * arguments into a fresh JSONObject and pass it to the matching ApiImpl method with an anonymous
 * ApiResponseListener. They then compare the returned bean's getResult() with "success",
 * forwarding the bean to onSuccess or turning known server codes into Chinese user messages for
 * onFailure. A transport failure reported through onRequestFailure becomes a fixed network
 * message. The ApiImpl and the Context are the only shared state, both set in the constructor, and
 * no method relies on another having run first.
 */
package com.quasanix.screenlock.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.quasanix.screenlock.api.ApiImpl;
import com.quasanix.screenlock.api.ApiResponseListener;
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
import com.quasanix.screenlock.bean.PriceFilterList;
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
import com.quasanix.screenlock.bean.TypeFilterList;
import com.quasanix.screenlock.bean.User;
import com.quasanix.screenlock.bean.Usercount;
import com.quasanix.screenlock.bean.Vicinity2FilterList;
import com.quasanix.screenlock.bean.VouchersOrderDetail;
import com.quasanix.screenlock.bean.Withdraw;
import com.sina.weibo.sdk.utils.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method returns void, so a caller learns the outcome only through the listener it
 * passes in: either the response bean on onSuccess, or a ready-to-display message string on
 * onFailure. A few methods forward the bean for non-"success" codes too, and a few forward the raw
 * server code as the message; those cases are noted on each method.
 */
public class ServerImpl implements Server {
	/**
	 * Built once in the constructor and never reassigned, so every request made through one
	 * ServerImpl goes through the same ApiImpl instance.
	 */
	private ApiImpl mApiImpl;
	/**
	 * Only read by the guarded methods, which show a Toast on it when their listener argument is
	 * null; the request methods themselves do not touch it otherwise.
	 */
	private Context context;
	
	/**
	 * The same context is handed to ApiImpl and kept for the Toasts. Every request method
	 * dereferences mApiImpl, so a ServerImpl must be constructed before any request is made.
	 */
	public ServerImpl(Context context){
		this.context = context;
		mApiImpl = new ApiImpl(context);
	}

	/**
	 * Password login against the userLogin endpoint, which otherLogin also uses. Input is checked
	 * locally before any network call: TextUtils.isEmpty treats both null and "" as empty. The
	 * phone is checked first, so when both fields are empty only the phone message ("phone number
	 * cannot be empty") is reported, and the method returns without sending anything.
	 */
	@Override
	public void login(String phone , String pwd,final ServerCallbackListener<User> listener) {
		if(TextUtils.isEmpty(phone)) {
			listener.onFailure("手机号码不能为空");
			return;
		}
		if(TextUtils.isEmpty(pwd)) {
			listener.onFailure("密码不能为空");
			return;
		}
		// Reached only when both phone and pwd are non-empty, so neither key below is ever sent
		// blank from this method.
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phone);
			// The value sent under "pwd" is MD5.hexdigest(pwd), not the typed text. The same
			// transformation is applied in both userRegister overloads, forgotPassword,
			// modifyUserMobile and modifyPassword, so every password field this class sends goes
			// through one helper.
			params.put("pwd", MD5.hexdigest(pwd));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		mApiImpl.userLogin(params, new ApiResponseListener<User>() {

			@Override
			public void onRequestSuccess(User user) {
				// Known login codes map to specific messages: "userlock" to a locked-account text,
				// "errorMobile" to an unknown-phone text and "errorPwd" to a wrong-password text.
				// Any other code, including a null result, falls through to the combined
				// phone-or-password message, because "success".equals(null) and the other equals
				// checks are all false.
				if("success".equals(user.getResult())) {
					listener.onSuccess(user);
				}else if("userlock".equals(user.getResult())) {
					listener.onFailure("当前用户已被锁定");
				}else if("errorMobile".equals(user.getResult())) {
					listener.onFailure("手机号不存在");
				}else if("errorPwd".equals(user.getResult())) {
					listener.onFailure("密码错误");
				}else {
					listener.onFailure("手机号或密码错误");
				}
			}

			@Override
			public void onRequestFailure() {
				// The "network unstable" text used here is the transport-failure message for most
				// methods; a few groups use "request server failed" or "network error" instead, so
				// callers matching on message text must allow for all three.
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Fetches a user's profile by sending the uid under the key "uid". Every non-"success" code,
	 * including ones the server may add later, collapses into one fixed "failed to get personal
	 * info" message, so the listener cannot tell the reasons apart.
	 */
	@Override
	public void getUserInfo(String uid, final ServerCallbackListener<User> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("uid", uid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		mApiImpl.userMsg(params, new ApiResponseListener<User>() {

			@Override
			public void onRequestSuccess(User user) {
				if("success".equals(user.getResult())) {
					listener.onSuccess(user);
				}else {
					listener.onFailure("获取个人信息失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Sends userid and city to getHomeRPList. A null city or userid is stored by JSONObject.put as
	 * a removal of that key, so the request then simply lacks it rather than carrying a null
	 * value.
	 */
	@Override
	public void getHomeRPList(String userid, String city, final ServerCallbackListener<HomeRPList> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("userid", userid);
			params.put("city", city);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		mApiImpl.getHomeRPList(params, new ApiResponseListener<HomeRPList>() {

			@Override
			public void onRequestSuccess(HomeRPList obj) {
				if("success".equals(obj.getResult())) {
					listener.onSuccess(obj);
				}else {
					listener.onFailure("红包获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Requests the ad list for one positionId through getAdv. getADListByPositionId calls the same
	 * endpoint with the same single key but also guards against a null listener; this method does
	 * not, so a null listener fails only when a callback arrives.
	 */
	@Override
	public void getHomeADList(int positionId, final ServerCallbackListener<HomeADList> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("positionId", positionId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		mApiImpl.getAdv(params, new ApiResponseListener<HomeADList>() {

			@Override
			public void onRequestSuccess(HomeADList obj) {
				if("success".equals(obj.getResult())) {
					listener.onSuccess(obj);
				}else {
					listener.onFailure("广告获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Calls homeToAnswer with just the userid; any non-"success" code is reported as a failure to
	 * fetch questions.
	 */
	@Override
	public void getHomeAnswerList(String userid, final ServerCallbackListener<HomeAnswerList> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("userid", userid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		mApiImpl.homeToAnswer(params, new ApiResponseListener<HomeAnswerList>() {

			@Override
			public void onRequestSuccess(HomeAnswerList obj) {
				if("success".equals(obj.getResult())) {
					listener.onSuccess(obj);
				}else {
					listener.onFailure("题目获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Calls homeRanking with the userid; the ranking bean is forwarded only on "success",
	 * otherwise a ranking-specific failure message is sent.
	 */
	@Override
	public void getHomeRankingList(String userid, final ServerCallbackListener<HomeRankingList> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("userid", userid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		mApiImpl.homeRanking(params, new ApiResponseListener<HomeRankingList>() {

			@Override
			public void onRequestSuccess(HomeRankingList obj) {
				if("success".equals(obj.getResult())) {
					listener.onSuccess(obj);
				}else {
					listener.onFailure("排行榜获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Takes no range arguments. The window is hard-coded: start 1 and end 4 are sent on every
	 * call, so changing how many discount items the home screen asks for means changing these
	 * literals, not a caller.
	 */
	@Override
	public void getHomeDiscountList(final ServerCallbackListener<ProductList> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("start", 1);
			params.put("end", 4);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		mApiImpl.homeDiscount(params, new ApiResponseListener<ProductList>() {

			@Override
			public void onRequestSuccess(ProductList product) {
				if("success".equals(product.getResult())) {
					listener.onSuccess(product);
				}else {
					listener.onFailure("优惠产品获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * One of five methods that check for a null listener before doing anything. On null they show
	 * a Toast on the stored context, log an error tag made of the full method path, and return
	 * without sending a request. Toast.makeText needs a thread with a Looper, so this guard is
	 * meant to run on the main thread. Caller-supplied start and end are sent unchanged.
	 */
	@Override
	public void getExchangeNewProductList(int start, int end, final ServerCallbackListener<ProductList> listener) {
		if(listener==null){
			Toast.makeText(context, "请求数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.server.ServerImpl.getExchangeNewProductList", "传入的final ServerCallbackListener<ProductList> listener为空");
			return;
		}
		JSONObject params=new JSONObject();
		try {
			params.put("start", start);
			params.put("end", end);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onFailure("请求数据失败");
		}
		mApiImpl.getExchangeNewProductList(params, new ApiResponseListener<ProductList>() {

			@Override
			public void onRequestSuccess(ProductList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取新品推荐失败");
				}
			}

			@Override
			public void onRequestFailure() {
				// This group of exchange methods reports transport failure as "request server
				// failed" rather than the "network unstable" text most other methods use.
				listener.onFailure("请求服务器失败");
			}
			
		});
	}

	/**
	 * Guarded against a null listener like getExchangeNewProductList, but the range is fixed:
	 * start 1 and end 10 are sent on every call, whatever the caller wants.
	 */
	@Override
	public void getExchangeAllGoodsList(final ServerCallbackListener<ProductList> listener) {
		if(listener==null){
			Toast.makeText(context, "请求数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.server.ServerImpl.getExchangeAllGoodsList", "传入的final ServerCallbackListener<ProductList> listener为空");
			return;
		}
		JSONObject params=new JSONObject();
		try {
			params.put("start", 1);
			params.put("end", 10);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onFailure("请求数据失败");
		}
		mApiImpl.getExchangeAllGoodsList(params,new ApiResponseListener<ProductList>() {

			@Override
			public void onRequestSuccess(ProductList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取产品失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("请求服务器失败");
			}
			
		});
	}

	/**
	 * Takes no parameters and calls getGoodsSearch. On "success" it does not forward the server's
	 * filter lists unchanged. It first prepends one catch-all entry to each of the three lists, so
	 * the first option of every filter means "no restriction", and only then hands the modified
	 * bean to the listener.
	 */
	@Override
	public void getExchangeFilterList(final ServerCallbackListener<ExchangeFilterList> listener) {
		mApiImpl.getGoodsSearch(new ApiResponseListener<ExchangeFilterList>(){

			@Override
			public void onRequestSuccess(ExchangeFilterList obj) {
				if("success".equals(obj.getResult())){
					// The catch-all area entry carries empty latitude, longitude and scope
					// strings. Passed on to getExchangeGoodsList, these give a request whose
					// location fields are all "".
					Vicinity2FilterList v2fl=new Vicinity2FilterList();
					v2fl.setAreaName("全部范围");
					v2fl.setLatitude("");
					v2fl.setLongitude("");
					v2fl.setScope("");
					// Needs getAtListJson() to hold at least one entry: an empty list has no index
					// 0, get(0) throws, and neither listener method is called. Only the first
					// entry's second-level menu receives the catch-all area; any later entries are
					// left as the server sent them.
					obj.getAtListJson().get(0).getSecondMenu().add(0,v2fl);
					TypeFilterList tf=new TypeFilterList();
					// An iid of -1 is the type sentinel: choosing "all types" and passing this
					// entry's iid to getExchangeGoodsList sends "iid":-1.
					tf.setIid(-1);
					tf.setIndustryName("所有类型");
					obj.getInListJson().add(0,tf);
					PriceFilterList pf=new PriceFilterList();
					// Both bounds are -1, so the catch-all price entry yields "min":-1 and
					// "max":-1 in a later goods search. Neither -1 sentinel is checked or replaced
					// anywhere in this class.
					pf.setMax(-1);
					pf.setMin(-1);
					pf.setText("所有价格");
					obj.getCitListJson().add(0,pf);
					listener.onSuccess(obj);
				}else{
					listener.onFailure("筛选列表获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}});
	}

	/**
	 * Sends all nine filter values exactly as given, including the -1 and empty-string sentinels
	 * that getExchangeFilterList places in its first entries. No argument is validated locally; a
	 * request such as type 0, iid -1, min -1, max -1, start 1, end 10 goes out with all nine keys
	 * set.
	 */
	@Override
	public void getExchangeGoodsList(int type, String latitude, String longitude, String scope, int iid, int min,
			int max, int start, int end, final ServerCallbackListener<ExchangeGoodsList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("type",type);
			params.put("latitude",latitude);
			params.put("longitude",longitude);
			params.put("scope",scope);
			params.put("iid",iid);
			params.put("min",min);
			params.put("max",max);
			params.put("start",start);
			params.put("end",end);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.searchGoodsByCondition(params, new ApiResponseListener<ExchangeGoodsList>() {

			@Override
			public void onRequestSuccess(ExchangeGoodsList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取产品失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Guarded against a null listener, with a fixed window: start 1 and end 9 are sent on every
	 * call to getExchangeHotProduct.
	 */
	@Override
	public void getExchangeHotProductList(final ServerCallbackListener<ProductList> listener) {
		if(listener==null){
			Toast.makeText(context, "请求数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.server.ServerImpl.getExchangeHotProductList", "传入的final ServerCallbackListener<ProductList> listener为空");
			return;
		}
		JSONObject params=new JSONObject();
		try {
			params.put("start", 1);
			params.put("end", 9);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onFailure("请求数据失败");
		}
		mApiImpl.getExchangeHotProduct(params,new ApiResponseListener<ProductList>() {

			@Override
			public void onRequestSuccess(ProductList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取产品失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("请求服务器失败");
			}
			
		});
	}

	/**
	 * Unlike the other exchange-list methods this one has no null-listener guard and takes its
	 * start and end from the caller. It calls exWithdrawalsList and reports any non-"success" code
	 * as a withdrawal-fetch failure.
	 */
	@Override
	public void getExchangeWithdrawalList(int start, int end,
			final ServerCallbackListener<ExchangeGoodsList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("start",start);
			params.put("end",end);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.exWithdrawalsList(params,new ApiResponseListener<ExchangeGoodsList>() {

			@Override
			public void onRequestSuccess(ExchangeGoodsList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取提现失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("请求服务器失败");
			}
			
		});
	}

	/**
	 * Guarded against a null listener; always asks getExchangeHotSearch for start 1 to end 10.
	 */
	@Override
	public void getExchangeHotSearch(final ServerCallbackListener<ExchangeFragmentHotSearch> listener) {
		if(listener==null){
			Toast.makeText(context, "请求数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.server.ServerImpl.getExchangeHotSearch", "传入的final ServerCallbackListener<ExchangeFragmentHotSearch> listener为空");
			return;
		}
		JSONObject params=new JSONObject();
		try {
			params.put("start", 1);
			params.put("end", 10);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onFailure("请求数据失败");
		}
		mApiImpl.getExchangeHotSearch(params,new ApiResponseListener<ExchangeFragmentHotSearch>() {

			@Override
			public void onRequestSuccess(ExchangeFragmentHotSearch obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取产品失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("请求服务器失败");
			}
			
		});
	}

	/**
	 * Same request and result mapping as getHomeADList, both going to getAdv with one positionId
	 * key, plus the null-listener guard with Toast and log.
	 */
	@Override
	public void getADListByPositionId(int positionId, final ServerCallbackListener<HomeADList> listener) {
		if(listener==null){
			Toast.makeText(context, "请求数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.server.ServerImpl.getADListByPositionId", "传入的final ServerCallbackListener<HomeADList> listener为空");
			return;
		}
		JSONObject params = new JSONObject();
		try {
			params.put("positionId", positionId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		mApiImpl.getAdv(params, new ApiResponseListener<HomeADList>() {

			@Override
			public void onRequestSuccess(HomeADList obj) {
				if("success".equals(obj.getResult())) {
					listener.onSuccess(obj);
				}else {
					listener.onFailure("广告获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}
	

	/**
	 * Sends the search text under the key "content" with the caller's start and end. Any
	 * non-"success" result, including one that might mean "no matches", is reported as a search
	 * failure rather than an empty list.
	 */
	@Override
	public void searchVouchersByContent(String content,int start,int end,final ServerCallbackListener<SearchResultList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("content",content);
			params.put("start",start);
			params.put("end",end);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.searchVouchersByContent(params,new ApiResponseListener<SearchResultList>() {

			@Override
			public void onRequestSuccess(SearchResultList obj) {
				if("success".equals(obj.getResult())) {
					listener.onSuccess(obj);
				}else{
					listener.onFailure("搜索失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Same shape as searchVouchersByContent but calls searchProductByContent; "content", "start"
	 * and "end" are the only keys.
	 */
	@Override
	public void searchProductByContent(String content,int start,int end,final ServerCallbackListener<SearchResultList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("content",content);
			params.put("start",start);
			params.put("end",end);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.searchProductByContent(params,new ApiResponseListener<SearchResultList>() {

			@Override
			public void onRequestSuccess(SearchResultList obj) {
				if("success".equals(obj.getResult())) {
					listener.onSuccess(obj);
				}else {
					listener.onFailure("搜索失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Unlike the other search methods, the text goes out under the key "message", not "content",
	 * because detailSearch is a different endpoint. A "noEnterprise" reply is treated as an empty
	 * result instead of a failure.
	 */
	@Override
	public void searchShopByContent(String content,int start,int end,final ServerCallbackListener<SearchResultList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("message",content);
			params.put("start",start);
			params.put("end",end);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.detailSearch(params,new ApiResponseListener<SearchResultList>() {

			@Override
			public void onRequestSuccess(SearchResultList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else if("noEnterprise".equals(obj.getResult())){
					// The list is replaced with a new empty ArrayList before onSuccess, so a
					// caller reading eListJson after a no-match search gets zero entries instead
					// of whatever the reply held. Other search methods do not do this.
					obj.seteListJson(new ArrayList<>());
					listener.onSuccess(obj);
				}else{
					listener.onFailure("搜索失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Calls checkRemain with the userid and returns the User bean on "success"; the remaining
	 * count is whatever that bean carries, and nothing in this method reads or changes it.
	 */
	@Override
	public void interestingShoppingRemainCount(String userid,final ServerCallbackListener<User> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("userid",userid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.checkRemain(params,new ApiResponseListener<User>() {

			@Override
			public void onRequestSuccess(User obj) {
				if("success".equals(obj.getResult())) {
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Asks similarPro for products related to industry id iid, sending the userid alongside; only
	 * "success" reaches onSuccess.
	 */
	@Override
	public void getSimilarProduct(int iid, String userid,final ServerCallbackListener<SimilarProductList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("iid",iid);
			params.put("userid",userid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.similarPro(params,new ApiResponseListener<SimilarProductList>() {

			@Override
			public void onRequestSuccess(SimilarProductList obj) {
				if("success".equals(obj.getResult())) {
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Sends vid and userid to getCouponDetail and returns the result as a Product bean.
	 * Non-"success" codes and transport failures use the same texts as getProductDetail, so the
	 * two cannot be told apart by message.
	 */
	@Override
	public void getCouponDetail(int vid, String userid, final ServerCallbackListener<Product> listener) {
		// 代金券详情
		JSONObject params=new JSONObject();
		try {
			params.put("vid",vid);
			params.put("userid",userid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.getCouponDetail(params, new ApiResponseListener<Product>() {

			@Override
			public void onRequestSuccess(Product obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取商品详情失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("请求服务器失败");
			}
		});
	}

	/**
	 * Product counterpart of getCouponDetail: the same bean type and messages, but the id goes
	 * under "pid" and the call is getProductDetail.
	 */
	@Override
	public void getProductDetail(int pid, String userid, final ServerCallbackListener<Product> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("pid",pid);
			params.put("userid",userid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.getProductDetail(params, new ApiResponseListener<Product>() {

			@Override
			public void onRequestSuccess(Product obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取商品详情失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("请求服务器失败");
			}
		});
	}

	/**
	 * Calls moonBox with the userid. Besides "success", the code "noEnoughCoin" is reported as a
	 * not-enough-silver-coins message; every other code becomes a generic failure.
	 */
	@Override
	public void getMoonBoxList(String userid, final ServerCallbackListener<MoonBoxList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("userid",userid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.moonBox(params, new ApiResponseListener<MoonBoxList>() {

			@Override
			public void onRequestSuccess(MoonBoxList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else if("noEnoughCoin".equals(obj.getResult())){
					listener.onFailure("银元不足");
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Searches through searchGuide with "content", "start" and "end". As in searchShopByContent,
	 * an empty-result code, here "noGoodsList", becomes a success with an empty list.
	 */
	@Override
	public void searchGiftByContent(String content,int start,int end,final ServerCallbackListener<SearchResultList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("content",content);
			params.put("start",start);
			params.put("end",end);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.searchGuide(params,new ApiResponseListener<SearchResultList>() {

			@Override
			public void onRequestSuccess(SearchResultList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else if("noGoodsList".equals(obj.getResult())){
					// sListJson is swapped for a new empty ArrayList, so a caller iterating the
					// results after a no-goods reply sees zero items rather than a missing list.
					obj.setsListJson(new ArrayList<>());
					listener.onSuccess(obj);
				}else{
					listener.onFailure("搜索失败");
				}				
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Fetches every product of one shop by eid through getShopAllGoods; only "success" is
	 * forwarded.
	 */
	@Override
	public void getShopAllGoods(int eid, final ServerCallbackListener<ProductList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("eid",eid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.getShopAllGoods(params, new ApiResponseListener<ProductList>() {

			@Override
			public void onRequestSuccess(ProductList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Sends iid and userid to getLookLikeGoods and passes back a ProductList; any code other than
	 * "success" gives a generic failure message.
	 */
	@Override
	public void getLookLikeGoods(int iid, String userid, final ServerCallbackListener<ProductList> listener) {
		// 猜你喜欢
		JSONObject params=new JSONObject();
		try {
			params.put("iid",iid);
			params.put("userid",userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.getLookLikeGoods(params, new ApiResponseListener<ProductList>() {

			@Override
			public void onRequestSuccess(ProductList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * No request parameters; guideType is called with only the callback, and the GiftTypeList is
	 * forwarded on "success".
	 */
	@Override
	public void getGiftType(final ServerCallbackListener<GiftTypeList> listener) {
		mApiImpl.guideType(new ApiResponseListener<GiftTypeList>() {

			@Override
			public void onRequestSuccess(GiftTypeList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * typeId is a String here, unlike the int ids in most methods. The code "noArticleList" is
	 * reported with its own no-articles message, so an empty category reaches the caller as a
	 * failure, not as an empty list.
	 */
	@Override
	public void getArticleList(String typeId, int start, int end, final ServerCallbackListener<ArticleList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("typeId",typeId);
			params.put("start",start);
			params.put("end",end);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.articleList(params, new ApiResponseListener<ArticleList>() {

			@Override
			public void onRequestSuccess(ArticleList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else if("noArticleList".equals(obj.getResult())){
					listener.onFailure("没有该类型的文章");
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Comment lists are paged by start and end and keyed by type plus id, so the same call serves
	 * whatever kinds of items the server distinguishes by type. The userid is sent alongside.
	 */
	@Override
	public void getCommentList(int type, int id, int start, int end, String userid,
			final ServerCallbackListener<CommentList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("type",type);
			params.put("id",id);
			params.put("start",start);
			params.put("end",end);
			params.put("userid",userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.getCommentList(params, new ApiResponseListener<CommentList>() {

			@Override
			public void onRequestSuccess(CommentList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Sends type and uid to getFavoritesList; unlike getFavoriteList, which sends the same two
	 * keys to favList, this one returns a ProductList.
	 */
	@Override
	public void getFavoritesList(int type, String uid, final ServerCallbackListener<ProductList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("type",type);
			params.put("uid",uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.getFavoritesList(params, new ApiResponseListener<ProductList>() {

			@Override
			public void onRequestSuccess(ProductList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Adds one favorite identified by type and id for the given uid. The reply is a SimpleResult;
	 * any code but "success" becomes an add-favorite failure.
	 */
	@Override
	public void addFavorites(int type, int id, String uid, final ServerCallbackListener<SimpleResult> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("type",type);
			params.put("id",id);
			params.put("uid",uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.addFavorites(params, new ApiResponseListener<SimpleResult>() {

			@Override
			public void onRequestSuccess(SimpleResult obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("添加收藏失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Mirror of addFavorites with the same three keys, sent to delFavorites; failure reads as a
	 * cancel-favorite failure.
	 */
	@Override
	public void delFavorites(int type, int id, String uid, final ServerCallbackListener<SimpleResult> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("type",type);
			params.put("id",id);
			params.put("uid",uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.delFavorites(params, new ApiResponseListener<SimpleResult>() {

			@Override
			public void onRequestSuccess(SimpleResult obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("取消收藏失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Fetches the shop favorites for a uid as a SearchResultList, the same bean type the search
	 * methods use.
	 */
	@Override
	public void getShopFavoritesList(String uid, final ServerCallbackListener<SearchResultList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("uid",uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.getShopFavoritesList(params, new ApiResponseListener<SearchResultList>() {

			@Override
			public void onRequestSuccess(SearchResultList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * The id argument is sent under the key "eid", so callers pass a shop id here. addShopFavorite
	 * is a separate method that sends uid and eid to addShopFav and returns an AnswerList.
	 */
	@Override
	public void addShopFavorites(int id,String uid,final ServerCallbackListener<SimpleResult> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("eid",id);
			params.put("uid",uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.addShopFavorites(params, new ApiResponseListener<SimpleResult>() {

			@Override
			public void onRequestSuccess(SimpleResult obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("添加收藏失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Same keys as addShopFavorites, id again under "eid", but calls delShopFavorites.
	 */
	@Override
	public void delShopFavorites(int id, String uid,final ServerCallbackListener<SimpleResult> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("eid",id);
			params.put("uid",uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.delShopFavorites(params, new ApiResponseListener<SimpleResult>() {

			@Override
			public void onRequestSuccess(SimpleResult obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("取消收藏失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}
	
	/**
	 * Sends phone and type to checkMobile. The reply code "exist" is reported as the number
	 * already being registered; every other non-"success" code is reported as the verification
	 * code failing to send.
	 */
	@Override
	public void checkMobile(String phone, int type, final ServerCallbackListener<CheckCode> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("phone",phone);
			params.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.checkMobile(params, new ApiResponseListener<CheckCode>() {

			@Override
			public void onRequestSuccess(CheckCode checkCode) {
				if("success".equals(checkCode.getResult())) {
					listener.onSuccess(checkCode);
				}else if("exist".equals(checkCode.getResult())) {
					listener.onFailure("号码已经注册过了");
				}else {
					listener.onFailure("验证码发送失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * The new password is hashed with MD5.hexdigest and sent under "password", not "pwd" as in
	 * login. "errorcode" and "expired" get code-specific messages; every other non-"success" code,
	 * not only a missing user, is reported as the user not existing.
	 */
	@Override
	public void forgotPassword(String phone, String password,String mobileCode,final ServerCallbackListener<CheckCode> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("phone",phone);
			params.put("password", MD5.hexdigest(password));
			params.put("mobileCode",mobileCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.forgotPassword(params, new ApiResponseListener<CheckCode>() {

			@Override
			public void onRequestSuccess(CheckCode checkCode) {
				if("success".equals(checkCode.getResult())) {
					listener.onSuccess(checkCode);
				}else if("errorcode".equals(checkCode.getResult())) {
					listener.onFailure("验证码错误");
				}else if("expired".equals(checkCode.getResult())) {
					listener.onFailure("验证码过期");
				}else {
					listener.onFailure("用户不存在");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}


	/**
	 * Phone-and-code registration. It sends the hashed pwd and the SMS code but no inviter. Five
	 * server codes are told apart: "repeat" (already registered), "expired", "errorcode",
	 * "errorInviteCode" and "success"; anything else becomes a generic registration failure.
	 */
	@Override
	public void userRegister(String phone, String pwd,String mobileCode,final ServerCallbackListener<User> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phone);
			params.put("pwd", MD5.hexdigest(pwd));
			params.put("mobileCode", mobileCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.userRegister(params, new ApiResponseListener<User>() {

			@Override
			public void onRequestSuccess(User user) {
				if("success".equals(user.getResult())) {
					listener.onSuccess(user);
				}else if("repeat".equals(user.getResult())){
					listener.onFailure("号码已经注册过了");
				}else if("expired".equals(user.getResult())) {
					listener.onFailure("验证码过期");
				}else if("errorcode".equals(user.getResult())) {
					listener.onFailure("验证码错误");
				}else if("errorInviteCode".equals(user.getResult())) {
					listener.onFailure("邀请码错误");
				}else {
					listener.onFailure("注册失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Full-profile registration that also uploads a portrait file. The file is read and encoded
	 * before any JSON is built, so a read failure ends the call with an image-failure message and
	 * no request. Unlike the shorter overload, this one has no "errorInviteCode" branch, so that
	 * code shows the generic registration failure here.
	 */
	@Override
	public void userRegister(String phone, String pwd,String mobileCode,String inviter, String nickname,String sex,
			String birthday,File headPortrait,final ServerCallbackListener<User> listener) {
		String headPortraitString="";
		try {
            // Reads the whole file into one array sized from available(), then Base64-encodes it.
            // A 30,000-byte image becomes a 40,000-character string plus line breaks, all held in
            // memory and placed into one JSON field.
            FileInputStream fis = new FileInputStream(headPortrait); 
            int len=fis.available();//得到文件大小，定义byte数组用来装载文件内容，调用read(byte[])方法
            byte[] buffer=new byte[len];
            fis.read(buffer);//将文件内容读取到buffer字节数组中
            // Base64.DEFAULT does not set NO_WRAP, so the encoded text contains a newline after
            // every 76 characters; the receiver gets that wrapped form.
            headPortraitString = Base64.encodeToString(buffer, Base64.DEFAULT);   
            fis.close(); 
        } catch (IOException e) { 
            // Any IOException while opening or reading ends the method here, so the listener hears
            // about the image failure and no registration request is sent.
            listener.onFailure("获取图片资源失败");
            e.printStackTrace(); 
            return;
        }
		JSONObject params = new JSONObject();
		try {
			params.put("phone", phone);
			params.put("pwd", MD5.hexdigest(pwd));
			params.put("mobileCode", mobileCode);
			params.put("inviter",inviter);
			params.put("headPortrait",headPortraitString);
			params.put("nickname",nickname);
			params.put("sex",sex);
			params.put("birthday",birthday);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.userRegister(params, new ApiResponseListener<User>() {

			@Override
			public void onRequestSuccess(User user) {
				if("success".equals(user.getResult())) {
					listener.onSuccess(user);
				}else if("repeat".equals(user.getResult())){
					listener.onFailure("号码已经注册过了");
				}else if("expired".equals(user.getResult())) {
					listener.onFailure("验证码过期");
				}else if("errorcode".equals(user.getResult())) {
					listener.onFailure("验证码错误");
				}else{
					listener.onFailure("注册失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Creates a top-level comment on the item identified by type and id. The star rating is passed
	 * as a String, and the title key is always sent as an empty string. Codes "repeat", "failure"
	 * and "noUser" get their own messages; transport failure here reads "network error", not the
	 * wording most methods use.
	 */
	@Override
	public void createComment(String content, int type, String userid,String star, int id,
			final ServerCallbackListener<SimpleResult> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("content", content);
			params.put("title", "");
			params.put("type",type);
			params.put("userid",userid);
			params.put("star",star);
			params.put("id",id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.createComment(params, new ApiResponseListener<SimpleResult>() {

			@Override
			public void onRequestSuccess(SimpleResult result) {
				String res = result.getResult();
				if("success".equals(res)) {
					listener.onSuccess(result);
				}else if("repeat".equals(res)){
					listener.onFailure("不可以重复评论");
				}else if("failure".equals(res)) {
					listener.onFailure("评论失败");
				}else if("noUser".equals(res)) {
					// "noUser" is mapped to a message asking the user to log out and back in; the
					// same mapping recurs in the order and reply methods.
					listener.onFailure("账户异常，请退出后重新登录");
				}else{
					listener.onFailure("评论失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络异常");
			}
			
		});
	}

	/**
	 * Posts a second-level comment: cid names the parent comment and id the item. There is no
	 * "repeat" branch, so a duplicate falls into the generic comment-failure message.
	 */
	@Override
	public void createCommentSec(String content, int type, String userid, int cid, int id,
			final ServerCallbackListener<SimpleResult> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("content", content);
			params.put("title", "");
			params.put("type",type);
			params.put("userid",userid);
			params.put("cid",cid);
			params.put("id",id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.createCommentSec(params, new ApiResponseListener<SimpleResult>() {

			@Override
			public void onRequestSuccess(SimpleResult result) {
				String res = result.getResult();
				if("success".equals(res)) {
					listener.onSuccess(result);
				}else if("failure".equals(res)) {
					listener.onFailure("回复失败");
				}else if("noUser".equals(res)) {
					listener.onFailure("账户异常，请退出后重新登录");
				}else{
					listener.onFailure("评论失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络异常");
			}
			
		});
	}
	

	/**
	 * Reply to a specific user within a comment thread. It adds beReplyUid and beReplyName to the
	 * second-level keys and uses the same result mapping as createCommentSec.
	 */
	@Override
	public void createCommentReply(String content, int type, String userid, int cid,
			int id, String beReplyUid,String beReplyName, final ServerCallbackListener<SimpleResult> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("content", content);
			params.put("title", "");
			params.put("type",type);
			params.put("userid",userid);
			params.put("cid",cid);
			params.put("id",id);
			params.put("beReplyUid",beReplyUid);
			params.put("beReplyName",beReplyName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.createCommentReply(params, new ApiResponseListener<SimpleResult>() {

			@Override
			public void onRequestSuccess(SimpleResult result) {
				String res = result.getResult();
				if("success".equals(res)) {
					listener.onSuccess(result);
				}else if("failure".equals(res)) {
					listener.onFailure("回复失败");
				}else if("noUser".equals(res)) {
					listener.onFailure("账户异常，请退出后重新登录");
				}else{
					listener.onFailure("评论失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络异常");
			}
			
		});
	}

	/**
	 * Parameterless; usercount is called with only the callback, and the Usercount bean is
	 * forwarded on "success".
	 */
	@Override
	public void getUsercount(final ServerCallbackListener<Usercount> listener) {
		mApiImpl.usercount(new ApiResponseListener<Usercount>() {

			@Override
			public void onRequestSuccess(Usercount obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Paged balance history for a uid, start and end. getCoinHistory sends identical keys and bean
	 * type to a different endpoint, so only the called ApiImpl method separates cash from coin
	 * records.
	 */
	@Override
	public void getMoneyHistory(String uid, int start, int end,final ServerCallbackListener<PaymentDetailsList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("uid",uid);
			params.put("start",start);
			params.put("end",end);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.moneyHistory(params,new ApiResponseListener<PaymentDetailsList>() {
			@Override
			public void onRequestSuccess(PaymentDetailsList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Coin counterpart of getMoneyHistory, with the same three keys, bean type and messages,
	 * calling coinHistory.
	 */
	@Override
	public void getCoinHistory(String uid, int start, int end, final ServerCallbackListener<PaymentDetailsList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("uid",uid);
			params.put("start",start);
			params.put("end",end);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.coinHistory(params, new ApiResponseListener<PaymentDetailsList>() {

			@Override
			public void onRequestSuccess(PaymentDetailsList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Sends the userid to shareRp and forwards the ShareRedPacket bean only on "success".
	 */
	@Override
	public void shareRedPacket(String userid, final ServerCallbackListener<ShareRedPacket> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("userid",userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.shareRp(params, new ApiResponseListener<ShareRedPacket>() {

			@Override
			public void onRequestSuccess(ShareRedPacket obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Paged personal red-packet records from allRecord. "norecord" arrives as a failure with a
	 * no-records message, not as an empty success, so a caller shows that text instead of an empty
	 * list.
	 */
	@Override
	public void getPersonRedPacketRecord(String userid,int start, int end,
			final ServerCallbackListener<RedPacketRecordList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("userid",userid);
			params.put("start",start);
			params.put("end",end);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.allRecord(params, new ApiResponseListener<RedPacketRecordList>() {

			@Override
			public void onRequestSuccess(RedPacketRecordList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else if("norecord".equals(obj.getResult())){
					listener.onFailure("没有红包记录");
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Same keys and mapping as getPersonRedPacketRecord, including the "norecord" failure, but it
	 * calls getInvateMoney for invite rewards.
	 */
	@Override
	public void getInviteRedPacketRecord(String userid,int start, int end,
			final ServerCallbackListener<RedPacketRecordList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("userid",userid);
			params.put("start",start);
			params.put("end",end);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.getInvateMoney(params, new ApiResponseListener<RedPacketRecordList>() {

			@Override
			public void onRequestSuccess(RedPacketRecordList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else if("norecord".equals(obj.getResult())){
					listener.onFailure("没有红包记录");
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Sends uid and type to favList and returns a FavoriteList; the favorite kind is chosen only
	 * by the type value the caller passes.
	 */
	@Override
	public void getFavoriteList(String uid, int type, final ServerCallbackListener<FavoriteList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("uid",uid);
			params.put("type",type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.favList(params, new ApiResponseListener<FavoriteList>() {

			@Override
			public void onRequestSuccess(FavoriteList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Shop-only favorite list: it sends only the uid and calls favShopList, returning the same
	 * FavoriteList bean type as getFavoriteList.
	 */
	@Override
	public void getFavoriteShopList(String uid, final ServerCallbackListener<FavoriteList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("uid",uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.favShopList(params, new ApiResponseListener<FavoriteList>() {

			@Override
			public void onRequestSuccess(FavoriteList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Paged voucher orders for a uid from vouchersOrderList. The three order-list methods below
	 * share keys, bean type and messages and differ only in the ApiImpl call.
	 */
	@Override
	public void getCouponOrderList(String uid, int start, int end, final ServerCallbackListener<OrderList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("uid",uid);
			params.put("start",start);
			params.put("end",end);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.vouchersOrderList(params, new ApiResponseListener<OrderList>() {

			@Override
			public void onRequestSuccess(OrderList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Paged product orders from productOrderList, with the same keys and mapping as the voucher
	 * list.
	 */
	@Override
	public void getProductOrderList(String uid, int start, int end, final ServerCallbackListener<OrderList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("uid",uid);
			params.put("start",start);
			params.put("end",end);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.productOrderList(params, new ApiResponseListener<OrderList>() {

			@Override
			public void onRequestSuccess(OrderList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Paged withdrawal orders from exWithdrawalsOrderList, with the same uid, start and end keys.
	 */
	@Override
	public void getWithdrawalsOrderList(String uid, int start,int end,
			final ServerCallbackListener<OrderList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("uid",uid);
			params.put("start",start);
			params.put("end",end);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.exWithdrawalsOrderList(params, new ApiResponseListener<OrderList>() {

			@Override
			public void onRequestSuccess(OrderList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Looks up one voucher order by uid and orderNum; the order number is a String and is passed
	 * unchanged.
	 */
	@Override
	public void getVouchersOrderDetail(String uid,String orderNum,
			final ServerCallbackListener<VouchersOrderDetail> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("uid",uid);
			params.put("orderNum", orderNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.vouchersOrderDetail(params, new ApiResponseListener<VouchersOrderDetail>() {

			@Override
			public void onRequestSuccess(VouchersOrderDetail obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Product-order counterpart of getVouchersOrderDetail, returning a ProductOrderDetail.
	 */
	@Override
	public void getProductOrderDetail(String uid, String orderNum, final ServerCallbackListener<ProductOrderDetail> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("uid",uid);
			params.put("orderNum",orderNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.productOrderDetail(params, new ApiResponseListener<ProductOrderDetail>() {

			@Override
			public void onRequestSuccess(ProductOrderDetail obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Replaces the portrait through modifyUser. It reads and Base64-encodes the file exactly as
	 * the full userRegister overload does, and on a read error calls onFailure and returns before
	 * any request. The modifyUser family below all send uid plus the one field being changed, so
	 * the endpoint sees which field changes from the keys present.
	 */
	@Override
	public void modifyUserPhoto(String uid, File headPortrait,final ServerCallbackListener<User> listener) {
		String headPortraitString="";
		try {
            FileInputStream fis = new FileInputStream(headPortrait); 
            int len=fis.available();//得到文件大小，定义byte数组用来装载文件内容，调用read(byte[])方法
            byte[] buffer=new byte[len];
            fis.read(buffer);//将文件内容读取到buffer字节数组中
            // As in registration, Base64.DEFAULT wraps the output with newlines every 76
            // characters, and the whole file is held in memory as one string.
            headPortraitString = Base64.encodeToString(buffer, Base64.DEFAULT);   
            fis.close(); 
        } catch (IOException e) { 
            listener.onFailure("获取图片资源失败");
            e.printStackTrace(); 
            return;
        }
		JSONObject params = new JSONObject();
		try {
			params.put("uid",uid);
			params.put("headPortrait",headPortraitString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.modifyUser(params, new ApiResponseListener<User>() {

			@Override
			public void onRequestSuccess(User user) {
				if("success".equals(user.getResult())) {
					listener.onSuccess(user);
				}else {
					listener.onFailure("修改失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Nickname update through modifyUser with keys uid and nickname; any non-"success" code gives
	 * one generic modify-failed message.
	 */
	@Override
	public void modifyUserNickname(String uid, String nickname,final ServerCallbackListener<User> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("uid",uid);
			params.put("nickname",nickname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.modifyUser(params, new ApiResponseListener<User>() {

			@Override
			public void onRequestSuccess(User user) {
				if("success".equals(user.getResult())) {
					listener.onSuccess(user);
				}else {
					listener.onFailure("修改失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Sex update; sex is sent as a String, the same form otherLogin and the full registration use.
	 */
	@Override
	public void modifyUserSex(String uid, String sex,final ServerCallbackListener<User> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("uid",uid);
			params.put("sex",sex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.modifyUser(params, new ApiResponseListener<User>() {

			@Override
			public void onRequestSuccess(User user) {
				if("success".equals(user.getResult())) {
					listener.onSuccess(user);
				}else {
					listener.onFailure("修改失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Birthday update; the birthday string is passed as given, with no local format check.
	 */
	@Override
	public void modifyUserBirthday(String uid, String birthday,final ServerCallbackListener<User> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("uid",uid);
			params.put("birthday",birthday);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.modifyUser(params, new ApiResponseListener<User>() {

			@Override
			public void onRequestSuccess(User user) {
				if("success".equals(user.getResult())) {
					listener.onSuccess(user);
				}else {
					listener.onFailure("修改失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Address update through modifyUser; the address string goes out as given.
	 */
	@Override
	public void modifyUserAddress(String uid, String address,final ServerCallbackListener<User> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("uid",uid);
			params.put("address",address);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.modifyUser(params, new ApiResponseListener<User>() {
			@Override
			public void onRequestSuccess(User user) {
				if("success".equals(user.getResult())) {
					listener.onSuccess(user);
				}else {
					listener.onFailure("修改失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Fills in the inviter code under the key "sirCode". "errorInviteCode" is reported as the code
	 * not existing; other failures read as a failed back-fill.
	 */
	@Override
	public void modifyUserInviteCode(String uid, String sirCode,final ServerCallbackListener<User> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("uid",uid);
			params.put("sirCode",sirCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.modifyUser(params, new ApiResponseListener<User>() {

			@Override
			public void onRequestSuccess(User user) {
				if("success".equals(user.getResult())) {
					listener.onSuccess(user);
				}else if("errorInviteCode".equals(user.getResult())){
					listener.onFailure("邀请码不存在");
				}else {
					listener.onFailure("补填失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Rebinds the phone number; the new number goes under "mobile", not "phone", together with a
	 * hashed password and the SMS code. "expired" and "errorcode" get code-specific messages, and
	 * anything else reads as a binding failure.
	 */
	@Override
	public void modifyUserMobile(String uid, String mobile, String password,String mobileCode,
			final ServerCallbackListener<User> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("uid", uid);
			params.put("mobile", mobile);
			params.put("password", MD5.hexdigest(password));
			params.put("mobileCode", mobileCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.modifyUser(params, new ApiResponseListener<User>() {

			@Override
			public void onRequestSuccess(User user) {
				if("success".equals(user.getResult())) {
					listener.onSuccess(user);
				}else if("expired".equals(user.getResult())) {
					listener.onFailure("验证码过期");
				}else if("errorcode".equals(user.getResult())) {
					listener.onFailure("验证码错误");
				}else {
					listener.onFailure("绑定失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Sends both passwords hashed with MD5.hexdigest to modifyPwd. "errorPwd" means the old
	 * password did not match; any other non-"success" code becomes a generic modify failure.
	 */
	@Override
	public void modifyPassword(String uid, String oldpassword, String newpassword,final ServerCallbackListener<User> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("uid",uid);
			params.put("oldpassword",MD5.hexdigest(oldpassword));
			params.put("newpassword",MD5.hexdigest(newpassword));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.modifyPwd(params, new ApiResponseListener<User>() {

			@Override
			public void onRequestSuccess(User user) {
				if("success".equals(user.getResult())) {
					listener.onSuccess(user);
				}else if("errorPwd".equals(user.getResult())){
					listener.onFailure("密码错误");
				}else {
					listener.onFailure("修改失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Places a product exchange order. Nine server codes are told apart. Their spellings, for
	 * example "noEnougthMoney" and "noEnougthCoin", must match the server exactly, and differ from
	 * the "noEnoughMoney" checked by createInterestingGoodsOrder, so a copy between the two would
	 * break the match.
	 */
	@Override
	public void createProductOrder(int pid,String uid,int count,String address, String mobile,String contact
			, int mailingfrom, final ServerCallbackListener<SimpleResult> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("pid", pid);
			params.put("uid", uid);
			params.put("count", count);
			params.put("address", address);
			params.put("mobile", mobile);
			params.put("contact", contact);
			params.put("mailingfrom", mailingfrom);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.createProductOrder(params,new ApiResponseListener<SimpleResult>(){

			@Override
			public void onRequestSuccess(SimpleResult obj) {
				String result=obj.getResult();
				if("success".equals(result)){
					listener.onSuccess(obj);
				}else if("failure".equals(result)){
					listener.onFailure("支付失败");
				}else if("noEnougthMoney".equals(result)){
					listener.onFailure("现金不足");
				}else if("noEnougthCoin".equals(result)){
					listener.onFailure("银元不足");
				}else if("noUser".equals(result)){
					listener.onFailure("账户异常，请退出后重新登录");
				}else if("noEnougthCount".equals(result)){
					listener.onFailure("库存不足");
				}else if("moreThan".equals(result)){
					listener.onFailure("已超过可兑换数量");
				}else if("addMoreThan".equals(result)){
					// The remaining-allowance figure is appended to the text: if getHasExchange()
					// returns 2, the listener receives the per-user limit message ending with
					// "：2".
					listener.onFailure("已超过每个用户可兑换数量，还可兑换数量："+obj.getHasExchange());
				}else if("noInLimitCity".equals(result)){
					listener.onFailure("手机号所属归属地无法兑换");
				}else{
					// Any code not listed above is forwarded raw as the failure message. A null
					// result reaches the listener as a null message, because every equals check
					// above is false.
					listener.onFailure(result);
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Voucher counterpart of createProductOrder. It sends only vid, uid and count, with no address
	 * or contact fields, but keeps the identical nine-code mapping and raw-code fallback.
	 */
	@Override
	public void createCouponOrder(int vid,String uid,int count,final ServerCallbackListener<SimpleResult> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("vid", vid);
			params.put("uid", uid);
			params.put("count", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.createCouponOrder(params,new ApiResponseListener<SimpleResult>(){

			@Override
			public void onRequestSuccess(SimpleResult obj) {
				String result=obj.getResult();
				if("success".equals(result)){
					listener.onSuccess(obj);
				}else if("failure".equals(result)){
					listener.onFailure("支付失败");
				}else if("noEnougthMoney".equals(result)){
					listener.onFailure("现金不足");
				}else if("noEnougthCoin".equals(result)){
					listener.onFailure("银元不足");
				}else if("noUser".equals(result)){
					listener.onFailure("账户异常，请退出后重新登录");
				}else if("noEnougthCount".equals(result)){
					listener.onFailure("库存不足");
				}else if("moreThan".equals(result)){
					listener.onFailure("已超过可兑换数量");
				}else if("addMoreThan".equals(result)){
					listener.onFailure("已超过每个用户可兑换数量，还可兑换数量："+obj.getHasExchange());
				}else if("noInLimitCity".equals(result)){
					listener.onFailure("手机号所属归属地无法兑换");
				}else{
					listener.onFailure(result);
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Merchant-side paged order list. eid is a String here, while shop methods elsewhere take an
	 * int eid. "noOrder" arrives as a failure with a no-orders message rather than an empty
	 * success.
	 */
	@Override
	public void merchantAllOrder(String eid, int start, int end,
			final ServerCallbackListener<MerchantOrderList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("eid", eid);
			params.put("start", start);
			params.put("end", end);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.merchantAllOrder(params,new ApiResponseListener<MerchantOrderList>(){

			@Override
			public void onRequestSuccess(MerchantOrderList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else if("noOrder".equals(obj.getResult())){
					listener.onFailure("没有订单");
				}else{
					listener.onFailure("加载失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Pending-order variant of merchantAllOrder with the same keys and the same "noOrder"
	 * handling, calling merchantPendingOrder.
	 */
	@Override
	public void merchantPendingOrder(String eid, int start, int end,
			final ServerCallbackListener<MerchantOrderList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("eid", eid);
			params.put("start", start);
			params.put("end", end);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.merchantPendingOrder(params,new ApiResponseListener<MerchantOrderList>(){
			
			@Override
			public void onRequestSuccess(MerchantOrderList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else if("noOrder".equals(obj.getResult())){
					listener.onFailure("没有订单");
				}else{
					listener.onFailure("加载失败");
				}
			}
			
			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Marks one order as dispatched by sending eid, orderNum and uid; any non-"success" code is
	 * reported as a delivery failure.
	 */
	@Override
	public void merchantDistribution(String eid, String orderNum, String uid,
			final ServerCallbackListener<MerchantOrderList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("eid", eid);
			params.put("orderNum", orderNum);
			params.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.merchantDistribution(params,new ApiResponseListener<MerchantOrderList>() {

			@Override
			public void onRequestSuccess(MerchantOrderList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("配送失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Same three keys as merchantDistribution, sent to merchantRefund; failures read as refund
	 * failures.
	 */
	@Override
	public void merchantRefund(String eid, String orderNum, String uid,
			final ServerCallbackListener<MerchantOrderList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("eid", eid);
			params.put("orderNum", orderNum);
			params.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.merchantRefund(params,new ApiResponseListener<MerchantOrderList>() {

			@Override
			public void onRequestSuccess(MerchantOrderList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("退款失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Paged voucher list for a merchant, filtered by the caller's state value, which is sent
	 * unchanged along with uid and eid.
	 */
	@Override
	public void merchantVoucherNumList(String uid,String eid, int start,int end,int state,
			final ServerCallbackListener<MerchantVerificationList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("uid", uid);
			params.put("eid", eid);
			params.put("start", start);
			params.put("end", end);
			params.put("state", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.merchantVoucherNumList(params,new ApiResponseListener<MerchantVerificationList>(){

			@Override
			public void onRequestSuccess(MerchantVerificationList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("加载失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Checks a voucher code vcode for a merchant. "isVerification" means it was already redeemed
	 * and "noVouchers" means it was not found; other codes become a generic verification failure.
	 */
	@Override
	public void merchantVerification(String uid,String eid, String vcode,
			final ServerCallbackListener<MerchantVerificationList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("uid", uid);
			params.put("eid", eid);
			params.put("vcode", vcode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.merchantVerification(params,new ApiResponseListener<MerchantVerificationList>() {

			@Override
			public void onRequestSuccess(MerchantVerificationList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else if("isVerification".equals(obj.getResult())){
					listener.onFailure("该代金券已验证过");
				}else if("noVouchers".equals(obj.getResult())){
					listener.onFailure("找不到该代金券");
				}else{
					listener.onFailure("验证失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Paged merchant voucher-order list; "noOrVou" is reported as no orders, so an empty page
	 * reaches the caller as a failure.
	 */
	@Override
	public void merchantVoucherList(String uid,String eid, int start, int end,
			final ServerCallbackListener<MerchantRefundList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("uid", uid);
			params.put("eid", eid);
			params.put("start", start);
			params.put("end", end);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.merchantVoucherList(params,new ApiResponseListener<MerchantRefundList>() {

			@Override
			public void onRequestSuccess(MerchantRefundList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else if("noOrVou".equals(obj.getResult())){
					listener.onFailure("没有订单");
				}else{
					listener.onFailure("加载失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Refunds one voucher order. Besides the caller's uid, eid and orderNum it always adds type
	 * 15, which no caller can change. Codes "noOrVou", "noMemUser" and "isRefund" get their own
	 * messages.
	 */
	@Override
	public void merchantVoucherRefund(String uid,String eid, String orderNum,
			final ServerCallbackListener<MerchantRefundList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("uid", uid);
			params.put("eid", eid);
			params.put("orderNum", orderNum);
			params.put("type", 15);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.merchantVoucherRefund(params,new ApiResponseListener<MerchantRefundList>() {

			@Override
			public void onRequestSuccess(MerchantRefundList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else if("noOrVou".equals(obj.getResult())){
					listener.onFailure("订单不存在");
				}else if("noMemUser".equals(obj.getResult())){
					listener.onFailure("用户不存在");
				}else if("isRefund".equals(obj.getResult())){
					listener.onFailure("该订单已退款");
				}else{
					listener.onFailure("退款失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Sends id and userid to getInterestingGoodsDetail. Failure texts use "request server failed"
	 * for transport errors, like the other detail lookups.
	 */
	@Override
	public void getInterestingGoodsDetail(int id, String userid,final ServerCallbackListener<InterestingGoods> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("id", id);
			params.put("userid", userid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.getInterestingGoodsDetail(params, new ApiResponseListener<InterestingGoods>() {

			@Override
			public void onRequestSuccess(InterestingGoods obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取趣购商品失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("请求服务器失败");
			}
		});
	}

	/**
	 * Creates an order for the item with the given id, carrying delivery fields plus how the price
	 * is split between account balance (accountPay) and another payment source (otherPay,
	 * otherType). Both "failure" and "createOrderFail" give the same create-order message. Unknown
	 * codes are forwarded raw, as in createProductOrder.
	 */
	@Override
	public void createInterestingGoodsOrder(int id, int type, int count,
			String address, String mobile, String contact, int mailingfrom,
			String userid, String accountPay, String otherPay, int otherType,
			final ServerCallbackListener<SimpleResult> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("id", id);
			params.put("type", type);
			params.put("count", count);
			params.put("userid", userid);
			params.put("address", address);
			params.put("mobile", mobile);
			params.put("contact", contact);
			params.put("mailingfrom", mailingfrom);
			params.put("accountPay", accountPay);
			params.put("otherPay", otherPay);
			params.put("otherType", otherType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.createInterestingGoodsOrder(params,new ApiResponseListener<SimpleResult>() {

			@Override
			public void onRequestSuccess(SimpleResult obj) {
				String result=obj.getResult();
				if("success".equals(result)) {
					listener.onSuccess(obj);
				}else if("failure".equals(result)){
					listener.onFailure("创建订单失败");
				}else if("createOrderFail".equals(result)){
					listener.onFailure("创建订单失败");
				}else if("noEnoughMoney".equals(result)){
					listener.onFailure("余额不足");
				}else if("noCount".equals(result)){
					listener.onFailure("库存不足");
				}else if("noInterestPro".equals(result)){
					listener.onFailure("产品已下架");
				}else if("noUser".equals(result)){
					listener.onFailure("账户异常，请退出后重新登录");
				}else{
					listener.onFailure(result);
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Reports the outcome of an order's payment step back to the server; ifSuccess is an int flag
	 * sent as given. Any non-"success" reply is shown as a payment failure that asks the user to
	 * contact support, whatever the actual code was.
	 */
	@Override
	public void changeInterestingGoodsOrderState(String userid, String orderNum, int type, int ifSuccess,
			final ServerCallbackListener<SimpleResult> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("type", type);
			params.put("userid", userid);
			params.put("orderNum", orderNum);
			params.put("ifSuccess", ifSuccess);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.changeInterestingGoodsOrderState(params, new ApiResponseListener<SimpleResult>() {

			@Override
			public void onRequestSuccess(SimpleResult obj) {
				String result=obj.getResult();
				if("success".equals(result)) {
					listener.onSuccess(obj);
				}else {
					listener.onFailure("支付失败，请联系客服");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Fetches a lottery item by id alone, with no user id, and returns it as a Product. Its
	 * failure message is the same text getInterestingGoodsDetail uses.
	 */
	@Override
	public void getLotteryGoodsDetail(int id, final ServerCallbackListener<Product> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("id", id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.getLotteryGoodsDetail(params, new ApiResponseListener<Product>() {

			@Override
			public void onRequestSuccess(Product obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取趣购商品失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("请求服务器失败");
			}
		});
	}

	/**
	 * Paged answer list for a uid. The shop filter is optional and driven by the eid value itself.
	 */
	@Override
	public void getAnswerList(String uid,int eid,int start,int end, final ServerCallbackListener<AnswerList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("uid", uid);
			params.put("start", start);
			params.put("end", end);
			
			// eid is added only when positive: eid 0 or -3 sends no "eid" key at all, while eid 7
			// adds "eid":7, so 0 serves as the no-shop case.
			if(eid > 0) {
				params.put("eid", eid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.getAnswerList(params, new ApiResponseListener<AnswerList>() {

			@Override
			public void onRequestSuccess(AnswerList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	
	/**
	 * Sends uid and eid to addShopFav and returns an AnswerList bean; only getResult() is read
	 * from it here. addShopFavorites is the separate SimpleResult-based shop-favorite call.
	 */
	@Override
	public void addShopFavorite(String uid, int eid, final ServerCallbackListener<AnswerList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("uid", uid);
			params.put("eid", eid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.addShopFav(params, new ApiResponseListener<AnswerList>() {

			@Override
			public void onRequestSuccess(AnswerList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("收藏失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Mirror of addShopFavorite with the same keys, sent to delShopFav.
	 */
	@Override
	public void delShopFavorite(String uid, int eid, final ServerCallbackListener<AnswerList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("uid", uid);
			params.put("eid", eid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.delShopFav(params, new ApiResponseListener<AnswerList>() {

			@Override
			public void onRequestSuccess(AnswerList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("取消收藏失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}
	
	/**
	 * Orders a lottery item by id for a uid. Its codes use the "noEnough" spelling, and any
	 * unlisted code is forwarded raw as the failure text.
	 */
	@Override
	public void createLotteryGoodsOrder(String uid, int id,
			final ServerCallbackListener<SimpleResult> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("id",id);
			params.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.createLotteryGoodsOrder(params,new ApiResponseListener<SimpleResult>() {

			@Override
			public void onRequestSuccess(SimpleResult result) {
				String res = result.getResult();
				if("success".equals(res)) {
					listener.onSuccess(result);
				}else if("failure".equals(res)) {
					listener.onFailure("提交失败");
				}else if("noEnoughMoney".equals(res)){
					listener.onFailure("余额不足");
				}else if("noEnoughCoin".equals(res)){
					listener.onFailure("银元不足");
				}else if("noUser".equals(res)) {
					listener.onFailure("账户异常，请退出后重新登录");
				}else{
					listener.onFailure(res);
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Loads the detail of question qid for a uid; any non-"success" code becomes a generic load
	 * failure.
	 */
	@Override
	public void answerDetails(String uid, int qid,final ServerCallbackListener<AnswerDetailsList> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("uid",uid);
			params.put("qid", qid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.answerDetails(params,new ApiResponseListener<AnswerDetailsList>() {

			@Override
			public void onRequestSuccess(AnswerDetailsList result) {
				String res = result.getResult();
				if("success".equals(res)) {
					listener.onSuccess(result);
				}else{
					listener.onFailure("加载失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Submits the chosen answer as a string under "choose".
	 */
	@Override
	public void answerQuestion(String uid,int qid,String choose, final ServerCallbackListener<AnswerDetailsList> listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("uid",uid);
			params.put("qid", qid);
			params.put("choose",choose);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.answerQuestion(params,new ApiResponseListener<AnswerDetailsList>() {

			@Override
			public void onRequestSuccess(AnswerDetailsList result) {
				String res = result.getResult();
				// A wrong answer is still a completed submission, so "wrongAnswer" goes to
				// onSuccess too; the listener must read getResult() on the bean to tell a correct
				// answer from a wrong one.
				if("success".equals(res) || "wrongAnswer".equals(res)) {
					listener.onSuccess(result);
				}else{
					listener.onFailure("提交失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Sends id and userid to getGiftStreetGoodsDetail; non-"success" replies give a fetch-goods
	 * failure and transport errors read "request server failed".
	 */
	@Override
	public void getGiftStreetGoodsDetail(int id, String userid,final ServerCallbackListener<GiftStreetGoods> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("id",id);
			params.put("userid",userid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.getGiftStreetGoodsDetail(params, new ApiResponseListener<GiftStreetGoods>() {

			@Override
			public void onRequestSuccess(GiftStreetGoods obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取商品失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("请求服务器失败");
			}
		});
	}

	/**
	 * Sends only the uid to inviteFriends and forwards the InviteFriends bean on "success".
	 */
	@Override
	public void inviteFriends(String uid, final ServerCallbackListener<InviteFriends> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("uid",uid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.inviteFriends(params, new ApiResponseListener<InviteFriends>() {

			@Override
			public void onRequestSuccess(InviteFriends obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("加载失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Shop search by city and industry; here iid is a String, unlike the int iid elsewhere.
	 */
	@Override
	public void searchShop(String city, String iid,int start, int end,final ServerCallbackListener<ShopList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("city",city);
			params.put("iid",iid);
			params.put("start",start);
			params.put("end",end);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.searchShop(params, new ApiResponseListener<ShopList>() {

			@Override
			public void onRequestSuccess(ShopList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else if("noEnterprise".equals(obj.getResult())){
					// "noEnterprise" is forwarded as success with the bean unchanged, so unlike
					// searchShopByContent the shop list is not reset here, and the caller gets
					// whatever the reply held.
					listener.onSuccess(obj);
				}else{
					listener.onFailure("加载失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}
	
	/**
	 * Requests shop types with a fixed "pid":0 on every call; no caller-supplied parent id is
	 * possible.
	 */
	@Override
	public void getShopType(final ServerCallbackListener<ShopFilter> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("pid",0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.getShopType(params, new ApiResponseListener<ShopFilter>() {

			@Override
			public void onRequestSuccess(ShopFilter obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("加载失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Parameterless city list; the result is the same ShopFilter bean type getShopType returns.
	 */
	@Override
	public void getCityList(final ServerCallbackListener<ShopFilter> listener) {
		mApiImpl.getCityList(new ApiResponseListener<ShopFilter>() {

			@Override
			public void onRequestSuccess(ShopFilter obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("加载失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Parameterless system-message fetch; any non-"success" code becomes a generic load failure.
	 */
	@Override
	public void systemMessage(final ServerCallbackListener<MessageList> listener) {
		mApiImpl.systemMessage(new ApiResponseListener<MessageList>() {

			@Override
			public void onRequestSuccess(MessageList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("加载失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Parameterless, and the same mapping as systemMessage, calling favorableMessage.
	 */
	@Override
	public void favorableMessage(final ServerCallbackListener<MessageList> listener) {
		mApiImpl.favorableMessage(new ApiResponseListener<MessageList>() {

			@Override
			public void onRequestSuccess(MessageList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("加载失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * The only message fetch that is per-user and paged: uid, start and end are sent to
	 * dealMessage.
	 */
	@Override
	public void dealMessage(String uid,int start,int end,final ServerCallbackListener<MessageList> listener) {
			JSONObject params=new JSONObject();
			try {
				params.put("uid",uid);
				params.put("start",start);
				params.put("end",end);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mApiImpl.dealMessage(params,new ApiResponseListener<MessageList>() {

				@Override
				public void onRequestSuccess(MessageList obj) {
					if("success".equals(obj.getResult())){
						listener.onSuccess(obj);
					}else{
						listener.onFailure("加载失败");
					}
				}

				@Override
				public void onRequestFailure() {
					listener.onFailure("网络不稳定");
				}
			});
	}

	/**
	 * Sends the userid to guessLike. "noList" arrives as a failure with a no-data message, so an
	 * empty recommendation list is not delivered as success.
	 */
	@Override
	public void guessLike(String userid, final ServerCallbackListener<GuessLikeList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("userid",userid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.guessLike(params, new ApiResponseListener<GuessLikeList>() {

			@Override
			public void onRequestSuccess(GuessLikeList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else if("noList".equals(obj.getResult())){
					listener.onFailure("没有数据");
				}else{
					listener.onFailure("加载失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Loads a shop's front page by eid and userid; transport failure reads "request server
	 * failed".
	 */
	@Override
	public void getStoreIndexDetail(int eid, String userid, final ServerCallbackListener<Store> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("eid", eid);
			params.put("userid",userid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mApiImpl.getStoreIndexDetail(params, new ApiResponseListener<Store>() {

			@Override
			public void onRequestSuccess(Store obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取商铺信息失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("请求服务器失败");
			}
		});
	}

	/**
	 * Recommended goods for one shop, sent with only the eid key. The next three methods share
	 * this shape and differ only in the ApiImpl call and, for getShopNewGoods, the bean type.
	 */
	@Override
	public void getShopRecommendGoods(int eid, final ServerCallbackListener<ProductList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("eid",eid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.getShopRecommendGoods(params, new ApiResponseListener<ProductList>() {

			@Override
			public void onRequestSuccess(ProductList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Same single eid key and mapping as getShopRecommendGoods, calling getShopCoinGoods.
	 */
	@Override
	public void getShopCoinGoods(int eid, final ServerCallbackListener<ProductList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("eid",eid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.getShopCoinGoods(params, new ApiResponseListener<ProductList>() {

			@Override
			public void onRequestSuccess(ProductList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Same shape again, calling getShopHotGoods.
	 */
	@Override
	public void getShopHotGoods(int eid, final ServerCallbackListener<ProductList> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("eid",eid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.getShopHotGoods(params, new ApiResponseListener<ProductList>() {

			@Override
			public void onRequestSuccess(ProductList obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Same single-key request, but the reply is a StoreNewGoods bean instead of a ProductList.
	 */
	@Override
	public void getShopNewGoods(int eid, final ServerCallbackListener<StoreNewGoods> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("eid",eid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.getShopNewGoods(params, new ApiResponseListener<StoreNewGoods>() {

			@Override
			public void onRequestSuccess(StoreNewGoods obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}

	/**
	 * Third-party sign-in through the same userLogin endpoint as login, with no password involved.
	 * The key that carries id depends on type, so callers must pass one of the handled type
	 * values. The fallback message for unknown codes is a plain login failure rather than login's
	 * phone-or-password text.
	 */
	@Override
	public void otherLogin(String id, int type, String nickname, String sex,String headPortrait,
			final ServerCallbackListener<User> listener) {
		JSONObject params=new JSONObject();
		try {
			// type 1 sends id as "wxId", 2 as "qqId", 3 as "wbId" and 5 as "macId"; only 1 to 3
			// also send headPortrait. Any other type matches no case, so params stays empty when
			// sent.
			switch(type){
			case 1:
				params.put("wxId",id);
				params.put("nickname",nickname);
				params.put("sex",sex);
				params.put("type",type);
				params.put("headPortrait",headPortrait);
				break;
			case 2:
				params.put("qqId",id);
				params.put("nickname",nickname);
				params.put("sex",sex);
				params.put("type",type);
				params.put("headPortrait",headPortrait);
				break;
			case 3:
				params.put("wbId",id);
				params.put("nickname",nickname);
				params.put("sex",sex);
				params.put("type",type);
				params.put("headPortrait",headPortrait);
				break;
			case 5:
				params.put("macId",id);
				params.put("nickname",nickname);
				params.put("sex",sex);
				params.put("type",type);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.userLogin(params, new ApiResponseListener<User>() {

			@Override
			public void onRequestSuccess(User obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else if("userlock".equals(obj.getResult())){
					listener.onFailure("当前用户已被锁定");
				}else if("errorMobile".equals(obj.getResult())){
					listener.onFailure("手机号不存在");
				}else if("errorPwd".equals(obj.getResult())){
					listener.onFailure("密码错误");
				}else{
					listener.onFailure("登录失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
		});
	}
	
	/**
	 * The url is passed straight to ApiImpl.wxHttp and the reply is a raw JSONObject. Success is
	 * decided only by the object being non-null; no result code is read.
	 */
	@Override
	public void wxHttp(String url,final ServerCallbackListener<JSONObject> listener) {
		mApiImpl.wxHttp(url, new ApiResponseListener<JSONObject>(){

			@Override
			public void onRequestSuccess(JSONObject obj) {
				if(obj!=null){
					listener.onSuccess(obj);
				}else{
					listener.onFailure("授权失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}});
	}
	
	/**
	 * Submits a withdrawal. "checkFailure" and "changeLimit" are forwarded to onSuccess along with
	 * "success", so the listener must inspect getResult() on the Withdraw bean. "noEnougthMoney",
	 * spelled as the product-order codes are, gives a not-enough-balance message.
	 */
	@Override
	public void createWithdrawalsOrder(String uid, int wid,String trueName, int payWayType, String payWayId, String mobile,final ServerCallbackListener<Withdraw> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("uid", uid);
			params.put("wid", wid);
			params.put("trueName", trueName);
			params.put("payWayType", payWayType);
			params.put("payWayId", payWayId);
			params.put("mobile",mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.createWithdrawalsOrder(params,new ApiResponseListener<Withdraw>() {

			@Override
			public void onRequestSuccess(Withdraw obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else if("checkFailure".equals(obj.getResult()) || "changeLimit".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else if("noEnougthMoney".equals(obj.getResult())){
					listener.onFailure("余额不足");
				}else{
					listener.onFailure("提交失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}
			
		});
	}

	/**
	 * Binds a payout account by payWayType, payWayId and realName. "repeat" means the account is
	 * already bound by another user; other failures read as a binding failure.
	 */
	@Override
	public void payWayModify(String uid, int payWayType, String payWayId,String realName,
			final ServerCallbackListener<Withdraw> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("uid", uid);
			params.put("payWayType", payWayType);
			params.put("payWayId", payWayId);
			params.put("realName",realName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.payWayModify(params,new ApiResponseListener<Withdraw>(){

			@Override
			public void onRequestSuccess(Withdraw obj) {
				if("success".equals(obj.getResult())){
					listener.onSuccess(obj);
				}else if("repeat".equals(obj.getResult())){
					listener.onFailure("该账号已被其它用户绑定");
				}else{
					listener.onFailure("绑定失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}});
	}

	/**
	 * Fetches the current app version with no parameters. Any non-"success" code is forwarded raw
	 * as the failure message, so a null code reaches the listener as null.
	 */
	@Override
	public void getAppVersion(final ServerCallbackListener<AppVersion> listener) {
		mApiImpl.getAppVersion(new ApiResponseListener<AppVersion>(){

			@Override
			public void onRequestSuccess(AppVersion data) {
				String result=data.getResult();
				if("success".equals(result)){
					listener.onSuccess(data);
				}else{
					listener.onFailure(result);
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
			}});
	}

	/**
	 * Reports an ad click with advId, eid, uid and userid sent together; both uid and userid are
	 * passed as separate keys.
	 */
	@Override
	public void onAdClick(int advId, int eid, String uid, String userid,final ServerCallbackListener<JSONObject> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("advId", advId);
			params.put("eid", eid);
			params.put("uid", uid);
			params.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.onAdClick(params, new ApiResponseListener<JSONObject>(){

			@Override
			public void onRequestSuccess(JSONObject data) {

			}

			@Override
			public void onRequestFailure() {
				
			}});
	}
	
	/**
	 * Fetches an article by gaid. As in wxHttp, the reply is a raw JSONObject and any non-null
	 * object counts as success without checking a result field.
	 */
	@Override
	public void getArticleDetail(int gaid, final ServerCallbackListener<JSONObject> listener) {
		JSONObject params=new JSONObject();
		try {
			params.put("gaid",gaid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mApiImpl.getArticleDetail(params, new ApiResponseListener<JSONObject>(){

			@Override
			public void onRequestSuccess(JSONObject data) {
				if(data!=null){
					listener.onSuccess(data);
				}else{
					listener.onFailure("获取失败");
				}
			}

			@Override
			public void onRequestFailure() {
				listener.onFailure("网络不稳定");
				
			}});
	}
	
}
