/*
 * Implements the Api interface by turning each call into one asynchronous HTTP request on a single
 * Volley queue, which the constructor builds over an OkHttpStack. Most methods POST the caller's
 * JSONObject as the body, and a few send a GET with no body. On success, the JSON reply is
 * converted with fastjson into the bean type fixed by the listener's generic parameter and handed
 * to onRequestSuccess. Errors that Volley reports print a stack trace and call onRequestFailure,
 * which carries no details. Many methods first check for a null listener and, if it is null, show
 * a toast and write a log entry instead of sending anything. Every call returns at once and its
 * result arrives later through the listener; the queue and the Context are the only state the
 * calls share.
 */
package com.quasanix.screenlock.api;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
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
 * Holds no per-request state, so one instance can serve any number of overlapping calls. Each
 * method's listener is captured by its anonymous callbacks and stays reachable until Volley
 * delivers or drops that request. Because every request goes to the same queue, requests from all
 * methods share its dispatcher threads and cache.
 */
public class ApiImpl implements Api
{
	/**
	 * Serves two purposes: it builds the queue in the constructor, and it shows the null-listener
	 * toasts in the guarded methods. It is kept for the whole life of this object, so the Context
	 * passed in stays referenced for as long as the ApiImpl does.
	 */
	private Context context;
	/**
	 * The only queue any method adds to. It is created once in the constructor and never replaced,
	 * so the rest of the class can rely on it being non-null.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * A usable Context must exist before any request can be made, because the queue is created
	 * eagerly here rather than on first use. Volley.newRequestQueue also starts the queue, so
	 * methods can add requests immediately after construction.
	 */
	public ApiImpl(Context context)
	{
		this.context = context;
		// Volley uses the Context to place its disk cache and starts its dispatcher threads. The
		// OkHttpStack argument is the HTTP stack that every request from this queue goes through,
		// instead of the one Volley would pick by default.
		mRequestQueue = Volley.newRequestQueue(context, new OkHttpStack());
	}
	/**
	 * Posts the caller's object to the userLogin endpoint and maps the reply onto User. Nothing
	 * checks the listener before queueing, so callers must pass a non-null one. Whether the server
	 * accepted the login is visible only in the parsed User's fields. onRequestFailure means
	 * Volley reported an error, such as no connection, a timeout or an HTTP status outside the 2xx
	 * range.
	 */
	@Override
	public void userLogin(final JSONObject object,
			final ApiResponseListener<User> listener) {
		// Volley delivers both callbacks below on the main thread. Handlers may therefore update
		// views directly, but they should not block, because they run on the UI thread.
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/user/userLogin", object,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// fastjson parses the reply's text back into a User bean. Keys with no
						// matching User property are dropped, and User properties missing from the
						// reply keep their Java defaults. For example, a reply of {"x":1} leaves
						// every field null, 0 or false unless User declares an x.
						User user = JSON.parseObject(response.toString(),
								User.class);
						// The bean reaches the caller even when its contents describe an
						// application-level error from the server. Only transport and HTTP-status
						// failures go to the error listener.
						listener.onRequestSuccess(user);
					}
				} , new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						// The trace goes only to standard error. The listener receives no copy of
						// the VolleyError, so a caller cannot tell a timeout from a server error.
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Builds its request the same way as userLogin but posts to the userMsg endpoint, and also
	 * produces a User. User is also the result type of checkRemain, userRegister, modifyUser and
	 * modifyPwd, so any change to the User bean affects all six of these calls.
	 */
	@Override
	public void userMsg(final JSONObject object,
			final ApiResponseListener<User> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/user/userMsg", object,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						User user = JSON.parseObject(response.toString(),
								User.class);
						listener.onRequestSuccess(user);
					}
				} , new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}
	/**
	 * Posts the object and maps the reply into HomeRPList. There is no null check, so a null
	 * listener is not rejected before sending.
	 */
	@Override
	public void getHomeRPList(final JSONObject object,
			final ApiResponseListener<HomeRPList> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/homePage/getHomeRPList",
				object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Converting through response.toString() lets fastjson bind nested arrays
						// in the reply to the typed list fields of HomeRPList, which the org.json
						// object alone would not do.
						HomeRPList mHomeRPList = JSON.parseObject(
								response.toString(), HomeRPList.class);
						listener.onRequestSuccess(mHomeRPList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * The first of the guarded methods. If the listener is null, it shows a short toast, writes an
	 * error log entry and sends nothing, so that caller gets no callback. Toast.makeText needs a
	 * thread with a Looper, so callers of guarded methods are expected to be on the main thread or
	 * another looper thread.
	 */
	@Override
	public void getAdv(final JSONObject object,
			final ApiResponseListener<HomeADList> listener)
	{
		// The anonymous callbacks below dereference listener. Rejecting a null here keeps it from
		// failing later on the main thread, when Volley delivers the reply.
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			// The tag is the fully qualified method name, so each guarded method's log entries can
			// be filtered separately in logcat.
			Log.e("com.quasanix.screenlock.api.ApiImpl.getAdv","传入的final ApiResponseListener<HomeADList> listener为空");
		}else{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/focus/getAdv",
				object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						HomeADList mHomeADList = JSON.parseObject(
								response.toString(), HomeADList.class);
						// Yields a HomeADList built from the focus getAdv reply. Fields the reply
						// lacks stay at their defaults, so consumers should tolerate null lists.
						listener.onRequestSuccess(mHomeADList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						// The failure callback runs before the stack trace is printed, the reverse
						// of the unguarded methods. The order makes no difference to what the
						// listener receives.
						listener.onRequestFailure();
						errorResponse.printStackTrace();
					}
				}));
		}
	}
	/**
	 * Posts to homeToAnswer and parses the reply into HomeAnswerList. The listener is not checked,
	 * so callers must supply one.
	 */
	@Override
	public void homeToAnswer(final JSONObject object,
			final ApiResponseListener<HomeAnswerList> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/homePage/homeToAnswer", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						HomeAnswerList mHomeAnswerList = JSON.parseObject(
								response.toString(), HomeAnswerList.class);
						listener.onRequestSuccess(mHomeAnswerList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Returns HomeRankingList from the homeRanking endpoint. The request body is exactly the
	 * caller's object, so any paging or filter keys must already be in it.
	 */
	@Override
	public void homeRanking(final JSONObject object,
			final ApiResponseListener<HomeRankingList> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/homePage/homeRanking",
				object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						HomeRankingList mHomeRankingList = JSON.parseObject(
								response.toString(), HomeRankingList.class);
						listener.onRequestSuccess(mHomeRankingList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}
	/**
	 * Produces a ProductList, the same bean as several exchange, shop and favourites methods. The
	 * home discount list therefore shares one parse model with those lists.
	 */
	@Override
	public void homeDiscount(final JSONObject object,
			final ApiResponseListener<ProductList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/homePage/homeDiscount", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ProductList mProductList = JSON.parseObject(
								response.toString(), ProductList.class);
						listener.onRequestSuccess(mProductList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * A guarded call for the new-product list, parsed into ProductList. A null listener stops it
	 * before any network work.
	 */
	@Override
	public void getExchangeNewProductList(final JSONObject object,
			final ApiResponseListener<ProductList> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getExchangeNewProductList","传入的final ApiResponseListener<ProductList> listener为空");
		} else {
			// The body and the callbacks are built only inside the else branch, so no request
			// object is created when the guard fails.
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/product/newProduct", object,
					new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							ProductList mProductList = JSON.parseObject(
									response.toString(), ProductList.class);
							listener.onRequestSuccess(mProductList);
						}

					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A guarded call that fetches the allGoods list as a ProductList. The guard and callback
	 * ordering match getExchangeNewProductList.
	 */
	@Override
	public void getExchangeAllGoodsList(final JSONObject object,
			final ApiResponseListener<ProductList> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getExchangeAllGoodsList","传入的final ApiResponseListener<ProductList> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/product/allGoods", object, new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							ProductList mProductList = JSON.parseObject(
									response.toString(), ProductList.class);
							listener.onRequestSuccess(mProductList);
						}

					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * Takes no request object. It sends a GET with a null body, so the server decides the result
	 * from the fixed URL alone, and the reply becomes an ExchangeFilterList.
	 */
	@Override
	public void getGoodsSearch(final ApiResponseListener<ExchangeFilterList> listener) {
		// Passing null as the body means no JSON payload is attached to this GET.
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.GET,
				"https://api.app-server.example/mqscreenthird/api/goodSearch/getGoodsSearch", null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ExchangeFilterList mExchangeFilterList = JSON.parseObject(
								response.toString(), ExchangeFilterList.class);
						listener.onRequestSuccess(mExchangeFilterList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts search conditions exactly as the caller built them and parses the reply into
	 * ExchangeGoodsList. exWithdrawalsList also parses into this type, so both endpoints must
	 * return that shape.
	 */
	@Override
	public void searchGoodsByCondition(final JSONObject object,
			final ApiResponseListener<ExchangeGoodsList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/goodSearch/searchGoodsByCondition", object,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ExchangeGoodsList mExchangeGoodsList = JSON.parseObject(
								response.toString(), ExchangeGoodsList.class);
						listener.onRequestSuccess(mExchangeGoodsList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * A guarded hot-product fetch that yields a ProductList. A null listener results in a toast
	 * and a log entry instead of a request.
	 */
	@Override
	public void getExchangeHotProduct(final JSONObject object,
			final ApiResponseListener<ProductList> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getExchangeHotProduct","传入的final ApiResponseListener<ProductList> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/product/hotProduct", object,
					new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							ProductList mProductList = JSON.parseObject(
									response.toString(), ProductList.class);
							listener.onRequestSuccess(mProductList);
						}

					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * Posts to the exWithdrawalsList endpoint and parses into ExchangeGoodsList, the type
	 * searchGoodsByCondition also uses. The listener is not checked.
	 */
	@Override
	public void exWithdrawalsList(final JSONObject object,
			final ApiResponseListener<ExchangeGoodsList> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/exWithdrawals/exWithdrawalsList", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ExchangeGoodsList mExchangeGoodsList = JSON.parseObject(
								response.toString(), ExchangeGoodsList.class);
						listener.onRequestSuccess(mExchangeGoodsList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * A guarded fetch of the hot-search data. Its reply binds to ExchangeFragmentHotSearch, a type
	 * no other method here produces.
	 */
	@Override
	public void getExchangeHotSearch(final JSONObject object,
			final ApiResponseListener<ExchangeFragmentHotSearch> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getExchangeHotSearch","传入的final ApiResponseListener<ExchangeFragmentHotSearch> listener为空");
		}else{
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/searchm/hotSearchAll", object,
					new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							ExchangeFragmentHotSearch mExchangeFragmentHotSearch = JSON.parseObject(
									response.toString(), ExchangeFragmentHotSearch.class);
							listener.onRequestSuccess(mExchangeFragmentHotSearch);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * Searches vouchers by content and returns SearchResultList. searchProductByContent,
	 * detailSearch, searchGuide and getShopFavoritesList also parse into that bean, so all of them
	 * depend on it.
	 */
	@Override
	public void searchVouchersByContent(final JSONObject object,
			final ApiResponseListener<SearchResultList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/goodSearch/searchVouchersByContent", object,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						SearchResultList mSearchResultList = JSON.parseObject(
								response.toString(), SearchResultList.class);
						listener.onRequestSuccess(mSearchResultList);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * The product counterpart of searchVouchersByContent: it has the same body handling and the
	 * same SearchResultList result, but a different goodSearch endpoint.
	 */
	@Override
	public void searchProductByContent(final JSONObject object,
			final ApiResponseListener<SearchResultList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/goodSearch/searchProductByContent", object,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						SearchResultList mSearchResultList = JSON.parseObject(
								response.toString(), SearchResultList.class);
						listener.onRequestSuccess(mSearchResultList);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to detailSearch and returns a SearchResultList. The listener is unguarded, and the
	 * error path prints before it notifies the listener.
	 */
	@Override
	public void detailSearch(final JSONObject object,
			final ApiResponseListener<SearchResultList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/searchm/detailSearch", object, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						SearchResultList mSearchResultList = JSON.parseObject(
								response.toString(), SearchResultList.class);
						listener.onRequestSuccess(mSearchResultList);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the interest checkRemain endpoint and, unusually for this group, parses the reply
	 * as a User rather than a dedicated bean. Only the User fields the reply actually carries will
	 * be set.
	 */
	@Override
	public void checkRemain(final JSONObject object,
			final ApiResponseListener<User> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/interest/checkRemain", object, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						User user = JSON.parseObject(response.toString(),
								User.class);
						listener.onRequestSuccess(user);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Returns SimilarProductList from the similarPro endpoint. getLookLikeGoods posts to the same
	 * endpoint but parses into ProductList, so a change in that reply's shape affects both beans.
	 */
	@Override
	public void similarPro(final JSONObject object,
			final ApiResponseListener<SimilarProductList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/guess/similarPro",
				object, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The reply is parsed into the dedicated SimilarProductList type here,
						// whereas getLookLikeGoods binds it to ProductList.
						SimilarProductList mSimilarProductList = JSON
								.parseObject(response.toString(),
										SimilarProductList.class);
						listener.onRequestSuccess(mSimilarProductList);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * A guarded call that posts to the vouchersDetail endpoint and returns a Product. Coupon and
	 * product details therefore share one bean even though they come from different endpoints.
	 */
	@Override
	public void getCouponDetail(final JSONObject object,
			final ApiResponseListener<Product> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getCouponDetail","传入的final ApiResponseListener<Product> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/vouchers/vouchersDetail", object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							Product product = JSON.parseObject(response.toString(),
									Product.class);
							listener.onRequestSuccess(product);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A guarded fetch from the productDetail endpoint that parses into Product, the same type as
	 * getCouponDetail and getLotteryGoodsDetail.
	 */
	@Override
	public void getProductDetail(final JSONObject object,
			final ApiResponseListener<Product> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getProductDetail","传入的final ApiResponseListener<Product> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/product/productDetail", object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							Product product = JSON.parseObject(response.toString(),
									Product.class);
							listener.onRequestSuccess(product);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * Posts to the interest moonBox endpoint and parses into MoonBoxList. There is no null check
	 * on the listener.
	 */
	@Override
	public void moonBox(final JSONObject object,
			final ApiResponseListener<MoonBoxList> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/interest/moonBox",
				object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						MoonBoxList mMoonBoxList = JSON.parseObject(response.toString(), MoonBoxList.class);
						listener.onRequestSuccess(mMoonBoxList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the shoppingGuide searchGuide endpoint and returns SearchResultList, the same bean
	 * as the other search calls.
	 */
	@Override
	public void searchGuide(final JSONObject object,
			final ApiResponseListener<SearchResultList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/shoppingGuide/searchGuide", object, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						SearchResultList mSearchResultList = JSON.parseObject(
								response.toString(), SearchResultList.class);
						listener.onRequestSuccess(mSearchResultList);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * A guarded call that posts to the enterprise allProduct endpoint and returns a ProductList.
	 * The caller's object presumably identifies the shop, since the URL carries no identifier.
	 */
	@Override
	public void getShopAllGoods(final JSONObject object,
			final ApiResponseListener<ProductList> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getShopAllGoods","传入的final ApiResponseListener<ProductList> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/enterprise/allProduct", object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							ProductList mProductList = JSON.parseObject(
									response.toString(), ProductList.class);
							listener.onRequestSuccess(mProductList);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A guarded call that posts to the same endpoint as similarPro but binds the reply to
	 * ProductList instead of SimilarProductList.
	 */
	@Override
	public void getLookLikeGoods(final JSONObject object,
			final ApiResponseListener<ProductList> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getLookLikeGoods","传入的final ApiResponseListener<ProductList> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/guess/similarPro", object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							ProductList mProductList = JSON.parseObject(
									response.toString(), ProductList.class);
							listener.onRequestSuccess(mProductList);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A GET with no body and no request object, so the type list it returns cannot vary per call.
	 * The reply becomes a GiftTypeList.
	 */
	@Override
	public void guideType(final ApiResponseListener<GiftTypeList> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.GET, "https://api.app-server.example/mqscreenthird/api/shoppingGuide/guideType",
				null, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						GiftTypeList mGiftTypeList = JSON.parseObject(
								response.toString(), GiftTypeList.class);
						listener.onRequestSuccess(mGiftTypeList);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the shoppingGuide articleList endpoint and parses into ArticleList.
	 * getArticleDetail, by contrast, returns its reply as raw JSON.
	 */
	@Override
	public void articleList(final JSONObject object,
			final ApiResponseListener<ArticleList> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/shoppingGuide/articleList",
				object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ArticleList mArticleList = JSON.parseObject(response.toString(), ArticleList.class);
						listener.onRequestSuccess(mArticleList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * A guarded fetch of comments from the comment commentList endpoint, returned as CommentList.
	 */
	@Override
	public void getCommentList(final JSONObject object,
			final ApiResponseListener<CommentList> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getCommentList","传入的final ApiResponseListener<CommentList> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/comment/commentList", object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							CommentList mCommentList = JSON.parseObject(
									response.toString(), CommentList.class);
							listener.onRequestSuccess(mCommentList);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A guarded call that posts to the same favList endpoint as favList, but binds the reply to
	 * ProductList rather than FavoriteList. The two methods can see different subsets of the same
	 * reply.
	 */
	@Override
	public void getFavoritesList(final JSONObject object,
			final ApiResponseListener<ProductList> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getFavoritesList","传入的final ApiResponseListener<ProductList> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/favorites/favList", object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							ProductList mProductList = JSON.parseObject(
									response.toString(), ProductList.class);
							listener.onRequestSuccess(mProductList);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A guarded write that asks the server to add a favourite. Success is judged only by the
	 * SimpleResult contents, because an HTTP 2xx reply always reaches onRequestSuccess.
	 */
	@Override
	public void addFavorites(final JSONObject object,
			final ApiResponseListener<SimpleResult> listener) {
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.addFavorites","传入的final ApiResponseListener<SimpleResult> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/favorites/addFav",
					object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							SimpleResult mSimpleResult = JSON.parseObject(
									response.toString(), SimpleResult.class);
							listener.onRequestSuccess(mSimpleResult);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A guarded removal of a favourite, mirroring addFavorites in body handling and in its
	 * SimpleResult result.
	 */
	@Override
	public void delFavorites(final JSONObject object,
			final ApiResponseListener<SimpleResult> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.delFavorites","传入的final ApiResponseListener<SimpleResult> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/favorites/delFav",
					object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							SimpleResult mSimpleResult = JSON.parseObject(
									response.toString(), SimpleResult.class);
							listener.onRequestSuccess(mSimpleResult);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A guarded call that posts to the same FavShopList endpoint as favShopList, but parses into
	 * SearchResultList rather than FavoriteList.
	 */
	@Override
	public void getShopFavoritesList(final JSONObject object,
			final ApiResponseListener<SearchResultList> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getShopFavoritesList","传入的final ApiResponseListener<SearchResultList> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/favorites/FavShopList",
					object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							SearchResultList mSearchResultList = JSON.parseObject(
									response.toString(), SearchResultList.class);
							listener.onRequestSuccess(mSearchResultList);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A guarded call that posts to the addShopFav endpoint and returns SimpleResult. addShopFav
	 * posts to the same endpoint without a null check and parses the reply into AnswerList.
	 */
	@Override
	public void addShopFavorites(final JSONObject object,
			final ApiResponseListener<SimpleResult> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.addShopFavorites","传入的final ApiResponseListener<SimpleResult> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/favorites/addShopFav",
					object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							SimpleResult mSimpleResult = JSON.parseObject(
									response.toString(), SimpleResult.class);
							listener.onRequestSuccess(mSimpleResult);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A guarded call that posts to the delShopFav endpoint with a SimpleResult result. delShopFav
	 * hits the same endpoint unguarded and parses the reply into AnswerList.
	 */
	@Override
	public void delShopFavorites(final JSONObject object,
			final ApiResponseListener<SimpleResult> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.delShopFavorites","传入的final ApiResponseListener<SimpleResult> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/favorites/delShopFav",
					object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							SimpleResult mSimpleResult = JSON.parseObject(
									response.toString(), SimpleResult.class);
							listener.onRequestSuccess(mSimpleResult);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * Posts to the mobile checkMobile endpoint and returns a CheckCode. The listener is required
	 * but not checked.
	 */
	@Override
	public void checkMobile(final JSONObject object,
			final ApiResponseListener<CheckCode> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/mobile/checkMobile", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						CheckCode checkCode = JSON.parseObject(
								response.toString(), CheckCode.class);
						listener.onRequestSuccess(checkCode);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the user forgotPassword endpoint and, like checkMobile, parses into CheckCode, so
	 * both flows share that bean.
	 */
	@Override
	public void forgotPassword(final JSONObject object,
			final ApiResponseListener<CheckCode> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/user/forgotPassword", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						CheckCode checkCode = JSON.parseObject(
								response.toString(), CheckCode.class);
						listener.onRequestSuccess(checkCode);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts the registration body to userRegister and parses into User, the same bean login
	 * returns, so a newly registered user arrives in the same shape.
	 */
	@Override
	public void userRegister(final JSONObject object,
			final ApiResponseListener<User> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/user/userRegister", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						User user = JSON.parseObject(response.toString(),
								User.class);
						listener.onRequestSuccess(user);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * A guarded write that creates a comment and returns SimpleResult. The comment content and its
	 * target must be in the caller's object.
	 */
	@Override
	public void createComment(final JSONObject object,
			final ApiResponseListener<SimpleResult> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.createComment","传入的final ApiResponseListener<SimpleResult> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/comment/createComment", object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							SimpleResult mSimpleResult = JSON.parseObject(
									response.toString(), SimpleResult.class);
							listener.onRequestSuccess(mSimpleResult);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A guarded write to the createSecondComment endpoint with a SimpleResult result. Apart from
	 * the endpoint, it behaves like createComment.
	 */
	@Override
	public void createCommentSec(final JSONObject object,
			final ApiResponseListener<SimpleResult> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.createCommentSec","传入的final ApiResponseListener<SimpleResult> listener为空");
		} else {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/comment/createSecondComment", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						SimpleResult mSimpleResult = JSON.parseObject(
								response.toString(), SimpleResult.class);
						listener.onRequestSuccess(mSimpleResult);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						listener.onRequestFailure();
						errorResponse.printStackTrace();
					}
				}));
	}
	}

	/**
	 * A guarded write to the comment createReply endpoint that parses into SimpleResult.
	 */
	@Override
	public void createCommentReply(final JSONObject object,
			final ApiResponseListener<SimpleResult> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.createCommentReply","传入的final ApiResponseListener<SimpleResult> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/comment/createReply", object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							SimpleResult mSimpleResult = JSON.parseObject(
									response.toString(), SimpleResult.class);
							listener.onRequestSuccess(mSimpleResult);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}
	/**
	 * A GET with no body that returns a Usercount. There is no null check, and on error the
	 * listener is notified before the trace is printed.
	 */
	@Override
	public void usercount(final ApiResponseListener<Usercount> listener) {
		// Because there is no request object, the count returned depends only on the server, not
		// on anything the caller passes.
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.GET, "https://api.app-server.example/mqscreenthird/api/system/usercount",
				null, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Usercount usercount = JSON.parseObject(
								response.toString(), Usercount.class);
						listener.onRequestSuccess(usercount);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						listener.onRequestFailure();
						errorResponse.printStackTrace();
					}
				}));
	}

	/**
	 * Posts to the operationRecord moneyHistory endpoint and returns PaymentDetailsList.
	 * coinHistory uses the same bean, so both histories share one record shape.
	 */
	@Override
	public void moneyHistory(final JSONObject object,
			final ApiResponseListener<PaymentDetailsList> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/operationRecord/moneyHistory", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						PaymentDetailsList mPaymentDetailsList = JSON.parseObject(
								response.toString(), PaymentDetailsList.class);
						listener.onRequestSuccess(mPaymentDetailsList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * The coin counterpart of moneyHistory: same body handling, same PaymentDetailsList result,
	 * different endpoint.
	 */
	@Override
	public void coinHistory(final JSONObject object,
			final ApiResponseListener<PaymentDetailsList> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/operationRecord/coinHistory", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						PaymentDetailsList mPaymentDetailsList = JSON.parseObject(
								response.toString(), PaymentDetailsList.class);
						listener.onRequestSuccess(mPaymentDetailsList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the draw shareRp endpoint and parses the reply into ShareRedPacket. The listener is
	 * not checked.
	 */
	@Override
	public void shareRp(final JSONObject object,
			final ApiResponseListener<ShareRedPacket> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/draw/shareRp",
				object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ShareRedPacket mShareRedPacket = JSON.parseObject(
								response.toString(), ShareRedPacket.class);
						listener.onRequestSuccess(mShareRedPacket);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the draw allRecord endpoint and returns RedPacketRecordList, the same type
	 * getInvateMoney yields.
	 */
	@Override
	public void allRecord(final JSONObject object,
			final ApiResponseListener<RedPacketRecordList> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/draw/allRecord",
				object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						RedPacketRecordList mRedPacketRecordList = JSON.parseObject(
								response.toString(), RedPacketRecordList.class);
						listener.onRequestSuccess(mRedPacketRecordList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the draw getInvateMoney endpoint and parses into RedPacketRecordList, so its reply
	 * must match the allRecord record shape.
	 */
	@Override
	public void getInvateMoney(final JSONObject object,
			final ApiResponseListener<RedPacketRecordList> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/draw/getInvateMoney",
				object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						RedPacketRecordList mRedPacketRecordList = JSON.parseObject(
								response.toString(), RedPacketRecordList.class);
						listener.onRequestSuccess(mRedPacketRecordList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the favList endpoint and returns FavoriteList. getFavoritesList posts to the same
	 * endpoint but binds to ProductList and checks its listener.
	 */
	@Override
	public void favList(final JSONObject object,
			final ApiResponseListener<FavoriteList> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/favorites/favList",
				object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						FavoriteList favoriteList = JSON.parseObject(
								response.toString(), FavoriteList.class);
						listener.onRequestSuccess(favoriteList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the FavShopList endpoint and parses into FavoriteList. getShopFavoritesList uses
	 * that endpoint with SearchResultList instead.
	 */
	@Override
	public void favShopList(final JSONObject object,
			final ApiResponseListener<FavoriteList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/favorites/FavShopList", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						FavoriteList favoriteList = JSON.parseObject(
								response.toString(), FavoriteList.class);
						listener.onRequestSuccess(favoriteList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the vouchers vouchersOrderList endpoint and returns OrderList. productOrderList and
	 * exWithdrawalsOrderList share this bean.
	 */
	@Override
	public void vouchersOrderList(final JSONObject object,
			final ApiResponseListener<OrderList> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/vouchers/vouchersOrderList", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						OrderList orderList = JSON.parseObject(
								response.toString(), OrderList.class);
						listener.onRequestSuccess(orderList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the product productOrderList endpoint and returns OrderList, the same bean as the
	 * voucher and withdrawal order lists.
	 */
	@Override
	public void productOrderList(final JSONObject object,
			final ApiResponseListener<OrderList> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/product/productOrderList", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						OrderList orderList = JSON.parseObject(
								response.toString(), OrderList.class);
						listener.onRequestSuccess(orderList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the exWithdrawalsOrderList endpoint, parsing into OrderList. Its listener is not
	 * checked.
	 */
	@Override
	public void exWithdrawalsOrderList(final JSONObject object,
			final ApiResponseListener<OrderList> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/exWithdrawals/exWithdrawalsOrderList", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						OrderList orderList = JSON.parseObject(
								response.toString(), OrderList.class);
						listener.onRequestSuccess(orderList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}
	/**
	 * Posts to the vouchersOrderDetail endpoint and parses the single-order reply into
	 * VouchersOrderDetail, despite the local variable being named orderList.
	 */
	@Override
	public void vouchersOrderDetail(final JSONObject object,
			final ApiResponseListener<VouchersOrderDetail> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/vouchers/vouchersOrderDetail", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						VouchersOrderDetail orderList = JSON.parseObject(
								response.toString(), VouchersOrderDetail.class);
						listener.onRequestSuccess(orderList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the productOrderDetail endpoint and parses into ProductOrderDetail, the product
	 * counterpart of vouchersOrderDetail.
	 */
	@Override
	public void productOrderDetail(final JSONObject object,
			final ApiResponseListener<ProductOrderDetail> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/product/productOrderDetail", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ProductOrderDetail orderList = JSON.parseObject(
								response.toString(), ProductOrderDetail.class);
						listener.onRequestSuccess(orderList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts profile changes to the modifyUser endpoint and returns the reply as a User, so the
	 * caller sees the server's version of the user after the change.
	 */
	@Override
	public void modifyUser(final JSONObject object,
			final ApiResponseListener<User> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/user/modifyUser", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						User user = JSON.parseObject(response.toString(),
								User.class);
						listener.onRequestSuccess(user);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the modifyPwd endpoint and also parses into User. Only the fields present in that
	 * reply are populated.
	 */
	@Override
	public void modifyPwd(final JSONObject object,
			final ApiResponseListener<User> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/user/modifyPwd", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						User user = JSON.parseObject(response.toString(),
								User.class);
						listener.onRequestSuccess(user);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * A guarded write that creates a product order and returns SimpleResult. An order is placed
	 * only if the listener is non-null, because the guard runs before anything is sent.
	 */
	@Override
	public void createProductOrder(final JSONObject object,
			final ApiResponseListener<SimpleResult> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.createProductOrder","传入的final ApiResponseListener<SimpleResult> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/product/createProductOrder", object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							SimpleResult mSimpleResult = JSON.parseObject(
									response.toString(), SimpleResult.class);
							listener.onRequestSuccess(mSimpleResult);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A guarded write that posts to the createVouchersOrder endpoint, so coupon orders go through
	 * the voucher API. It returns SimpleResult.
	 */
	@Override
	public void createCouponOrder(final JSONObject object,
			final ApiResponseListener<SimpleResult> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.createCouponOrder","传入的final ApiResponseListener<SimpleResult> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/vouchers/createVouchersOrder", object,
					new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							SimpleResult mSimpleResult = JSON.parseObject(
									response.toString(), SimpleResult.class);
							listener.onRequestSuccess(mSimpleResult);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * Posts to the enterprisePoDetail endpoint and parses into MerchantOrderList. The pending,
	 * distribution and refund calls below all use this same bean.
	 */
	@Override
	public void merchantAllOrder(final JSONObject object,
			final ApiResponseListener<MerchantOrderList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/product/enterprisePoDetail", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						MerchantOrderList mMerchantOrderList = JSON
								.parseObject(response.toString(),
										MerchantOrderList.class);
						listener.onRequestSuccess(mMerchantOrderList);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the unenterprisePoDetail endpoint and returns MerchantOrderList, the same shape
	 * merchantAllOrder uses.
	 */
	@Override
	public void merchantPendingOrder(final JSONObject object,
			final ApiResponseListener<MerchantOrderList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/product/unenterprisePoDetail", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						MerchantOrderList mMerchantOrderList = JSON
								.parseObject(response.toString(),
										MerchantOrderList.class);
						listener.onRequestSuccess(mMerchantOrderList);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the product changeState endpoint and parses the reply as MerchantOrderList. The
	 * state change and its result therefore travel in the same bean as the order lists.
	 */
	@Override
	public void merchantDistribution(final JSONObject object,
			final ApiResponseListener<MerchantOrderList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/product/changeState", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						MerchantOrderList mMerchantOrderList = JSON
								.parseObject(response.toString(),
										MerchantOrderList.class);
						listener.onRequestSuccess(mMerchantOrderList);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the orPrdRefund endpoint and returns MerchantOrderList. The listener is not
	 * checked.
	 */
	@Override
	public void merchantRefund(final JSONObject object,
			final ApiResponseListener<MerchantOrderList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/product/orPrdRefund",
				object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						MerchantOrderList mMerchantOrderList = JSON
								.parseObject(response.toString(),
										MerchantOrderList.class);
						listener.onRequestSuccess(mMerchantOrderList);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the entVoucherNumList endpoint and parses into MerchantVerificationList, the type
	 * merchantVerification also produces.
	 */
	@Override
	public void merchantVoucherNumList(final JSONObject object,
			final ApiResponseListener<MerchantVerificationList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/vouchers/entVoucherNumList", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						MerchantVerificationList mMerchantVerificationList = JSON
								.parseObject(response.toString(),
										MerchantVerificationList.class);
						listener.onRequestSuccess(mMerchantVerificationList);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the entVoucherVerification endpoint and returns MerchantVerificationList. The
	 * verification input must be in the caller's object.
	 */
	@Override
	public void merchantVerification(final JSONObject object,
			final ApiResponseListener<MerchantVerificationList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/vouchers/entVoucherVerification", object,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						MerchantVerificationList mMerchantVerificationList = JSON
								.parseObject(response.toString(),
										MerchantVerificationList.class);
						listener.onRequestSuccess(mMerchantVerificationList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the entOrVouList endpoint and parses into MerchantRefundList, shared with
	 * merchantVoucherRefund.
	 */
	@Override
	public void merchantVoucherList(final JSONObject object,
			final ApiResponseListener<MerchantRefundList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/vouchers/entOrVouList", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						MerchantRefundList mMerchantRefundList = JSON
								.parseObject(response.toString(),
										MerchantRefundList.class);
						listener.onRequestSuccess(mMerchantRefundList);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the entOrVouRefund endpoint and returns MerchantRefundList. It has the same body
	 * handling and error order as merchantVoucherList.
	 */
	@Override
	public void merchantVoucherRefund(final JSONObject object,
			final ApiResponseListener<MerchantRefundList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/vouchers/entOrVouRefund", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						MerchantRefundList mMerchantRefundList = JSON
								.parseObject(response.toString(),
										MerchantRefundList.class);
						listener.onRequestSuccess(mMerchantRefundList);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * A guarded fetch from the InterestBuyDetail endpoint that parses into InterestingGoods. A
	 * null listener stops the request.
	 */
	@Override
	public void getInterestingGoodsDetail(final JSONObject object,
			final ApiResponseListener<InterestingGoods> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getInterestingGoodsDetail","传入的final ApiResponseListener<InterestingGoods> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/interest/InterestBuyDetail",
					object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							InterestingGoods product = JSON.parseObject(
									response.toString(), InterestingGoods.class);
							listener.onRequestSuccess(product);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A guarded write to the createInterestOrder endpoint that returns SimpleResult. The outcome
	 * must be read from the result's fields.
	 */
	@Override
	public void createInterestingGoodsOrder(final JSONObject object,
			final ApiResponseListener<SimpleResult> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.createInterestingGoodsOrder","传入的final ApiResponseListener<SimpleResult> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/interest/createInterestOrder", object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							SimpleResult mSimpleResult = JSON.parseObject(
									response.toString(), SimpleResult.class);
							listener.onRequestSuccess(mSimpleResult);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A guarded write to the interest changeOrderState endpoint that returns SimpleResult. It
	 * mirrors createInterestingGoodsOrder.
	 */
	@Override
	public void changeInterestingGoodsOrderState(
			final JSONObject object,
			final ApiResponseListener<SimpleResult> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.changeInterestingGoodsOrderState","传入的final ApiResponseListener<SimpleResult> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/interest/changeOrderState", object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							SimpleResult mSimpleResult = JSON.parseObject(
									response.toString(), SimpleResult.class);
							listener.onRequestSuccess(mSimpleResult);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A guarded fetch from the happyScr getVP endpoint that parses into Product, so lottery goods
	 * share the bean used for product and coupon details.
	 */
	@Override
	public void getLotteryGoodsDetail(final JSONObject object,
			final ApiResponseListener<Product> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getLotteryGoodsDetail","传入的final ApiResponseListener<Product> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/happyScr/getVP", object,
					new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							Product product = JSON.parseObject(response.toString(),
									Product.class);
							listener.onRequestSuccess(product);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * Posts to the entQue extQuestionList endpoint and returns AnswerList. addShopFav and
	 * delShopFav also parse into this type.
	 */
	@Override
	public void getAnswerList(final JSONObject object,
			final ApiResponseListener<AnswerList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/entQue/extQuestionList", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AnswerList answerList = JSON.parseObject(
								response.toString(), AnswerList.class);
						listener.onRequestSuccess(answerList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the addShopFav endpoint, the same one addShopFavorites uses, and parses the reply
	 * into AnswerList. The listener is not checked.
	 */
	@Override
	public void addShopFav(final JSONObject object,
			final ApiResponseListener<AnswerList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/favorites/addShopFav", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AnswerList answerList = JSON.parseObject(
								response.toString(), AnswerList.class);
						listener.onRequestSuccess(answerList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the delShopFav endpoint, shared with delShopFavorites, and parses the reply into
	 * AnswerList.
	 */
	@Override
	public void delShopFav(final JSONObject object,
			final ApiResponseListener<AnswerList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/favorites/delShopFav", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AnswerList answerList = JSON.parseObject(
								response.toString(), AnswerList.class);
						listener.onRequestSuccess(answerList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * A guarded write to the happyScr exchangeVP endpoint that returns SimpleResult. Its log tag
	 * differs from the method name, so search logs by that tag.
	 */
	@Override
	public void createLotteryGoodsOrder(
			final JSONObject object,
			final ApiResponseListener<SimpleResult> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getCreateLotteryGoodsOrder","传入的final ApiResponseListener<SimpleResult> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/happyScr/exchangeVP",
					object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							SimpleResult mSimpleResult = JSON.parseObject(
									response.toString(), SimpleResult.class);
							listener.onRequestSuccess(mSimpleResult);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A guarded fetch from the shoppingGuide goodDetail endpoint that parses into GiftStreetGoods.
	 */
	@Override
	public void getGiftStreetGoodsDetail(final JSONObject object,
			final ApiResponseListener<GiftStreetGoods> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getGiftStreetGoodsDetail","传入的final ApiResponseListener<GiftStreetGoods> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/shoppingGuide/goodDetail",
					object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							GiftStreetGoods product = JSON.parseObject(
									response.toString(), GiftStreetGoods.class);
							listener.onRequestSuccess(product);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * Posts to the entQue deepAnswer endpoint and returns AnswerDetailsList, the same bean
	 * answerQuestion produces.
	 */
	@Override
	public void answerDetails(final JSONObject object,
			final ApiResponseListener<AnswerDetailsList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/entQue/deepAnswer", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AnswerDetailsList answerDetailsList = JSON.parseObject(
								response.toString(), AnswerDetailsList.class);
						listener.onRequestSuccess(answerDetailsList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts the caller's answer to the entQue answerQuestion endpoint and parses the reply into
	 * AnswerDetailsList.
	 */
	@Override
	public void answerQuestion(final JSONObject object,
			final ApiResponseListener<AnswerDetailsList> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/entQue/answerQuestion", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AnswerDetailsList answerDetailsList = JSON.parseObject(
								response.toString(), AnswerDetailsList.class);
						listener.onRequestSuccess(answerDetailsList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the user subordinates endpoint and returns InviteFriends. The listener is not
	 * checked.
	 */
	@Override
	public void inviteFriends(final JSONObject object,
			final ApiResponseListener<InviteFriends> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/user/subordinates", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						InviteFriends inviteFriends = JSON.parseObject(
								response.toString(), InviteFriends.class);
						listener.onRequestSuccess(inviteFriends);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the searchm searchByType endpoint and parses into ShopList. The search type must be
	 * carried in the caller's object.
	 */
	@Override
	public void searchShop(final JSONObject object,
			final ApiResponseListener<ShopList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/searchm/searchByType", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ShopList shopList = JSON.parseObject(
								response.toString(), ShopList.class);
						listener.onRequestSuccess(shopList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the enterprise industrys endpoint and returns ShopFilter. getCityList fills the
	 * same bean through a GET with no body.
	 */
	@Override
	public void getShopType(final JSONObject object,
			final ApiResponseListener<ShopFilter> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/enterprise/industrys", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ShopFilter shopFilter = JSON.parseObject(
								response.toString(), ShopFilter.class);
						listener.onRequestSuccess(shopFilter);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * A GET with no body to the area cityList endpoint, parsed into ShopFilter. Industry and city
	 * filters therefore share one model.
	 */
	@Override
	public void getCityList(final ApiResponseListener<ShopFilter> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.GET, "https://api.app-server.example/mqscreenthird/api/area/cityList",
				null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ShopFilter shopFilter = JSON.parseObject(
								response.toString(), ShopFilter.class);
						listener.onRequestSuccess(shopFilter);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * A GET with no body to the notice list endpoint that returns MessageList. favorableMessage
	 * and dealMessage produce the same bean.
	 */
	@Override
	public void systemMessage(final ApiResponseListener<MessageList> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.GET, "https://api.app-server.example/mqscreenthird/api/notice/list",
				null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						MessageList messageList = JSON.parseObject(
								response.toString(), MessageList.class);
						listener.onRequestSuccess(messageList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Takes no request object, yet posts rather than gets, passing a fresh empty JSONObject as the
	 * body. The reply is parsed into MessageList.
	 */
	@Override
	public void favorableMessage(
			final ApiResponseListener<MessageList> listener)
	{
		// A new JSONObject is created on each call, so no body is shared or mutated between
		// requests.
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/systemMsg/onsales", new JSONObject(), new Listener<JSONObject>() {
	
					@Override
					public void onResponse(JSONObject response) {
						MessageList followEntList = JSON.parseObject(
								response.toString(), MessageList.class);
						listener.onRequestSuccess(followEntList);
					}
	
				}, new ErrorListener() {
	
					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the systemMsg userTradingHistory endpoint and returns MessageList. Any user or
	 * paging keys must be in the caller's object.
	 */
	@Override
	public void dealMessage(final JSONObject object,
			final ApiResponseListener<MessageList> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/systemMsg/userTradingHistory", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						MessageList messageList = JSON.parseObject(
								response.toString(), MessageList.class);
						listener.onRequestSuccess(messageList);
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the guess guessLike endpoint and parses into GuessLikeList. The listener is not
	 * checked.
	 */
	@Override
	public void guessLike(final JSONObject object,
			final ApiResponseListener<GuessLikeList> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/guess/guessLike",
				object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						GuessLikeList guessLikeList = JSON.parseObject(
								response.toString(), GuessLikeList.class);
						listener.onRequestSuccess(guessLikeList);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * A guarded fetch from the enterprise enterpriseMsg endpoint that returns a Store. The shop to
	 * fetch is identified only by the caller's object.
	 */
	@Override
	public void getStoreIndexDetail(final JSONObject object,
			final ApiResponseListener<Store> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getStoreIndexDetail","传入的final ApiResponseListener<Store> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/enterprise/enterpriseMsg", object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							Store store = JSON.parseObject(response.toString(),
									Store.class);
							listener.onRequestSuccess(store);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A guarded call that posts to the enterprise index endpoint and returns ProductList, like the
	 * other shop goods lists below.
	 */
	@Override
	public void getShopRecommendGoods(final JSONObject object,
			final ApiResponseListener<ProductList> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getShopRecommendGoods","传入的final ApiResponseListener<ProductList> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST, "https://api.app-server.example/mqscreenthird/api/enterprise/index",
					object, new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							ProductList mProductList = JSON.parseObject(
									response.toString(), ProductList.class);
							listener.onRequestSuccess(mProductList);
						}

					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A guarded call that posts to the enterprise coinProduct endpoint and parses into
	 * ProductList.
	 */
	@Override
	public void getShopCoinGoods(final JSONObject object,
			final ApiResponseListener<ProductList> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getShopCoinGoods","传入的final ApiResponseListener<ProductList> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/enterprise/coinProduct", object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							ProductList mProductList = JSON.parseObject(
									response.toString(), ProductList.class);
							listener.onRequestSuccess(mProductList);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A guarded call that posts to the enterprise newActivity endpoint and returns ProductList.
	 */
	@Override
	public void getShopHotGoods(final JSONObject object,
			final ApiResponseListener<ProductList> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getShopHotGoods","传入的final ApiResponseListener<ProductList> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/enterprise/newActivity", object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							ProductList mProductList = JSON.parseObject(
									response.toString(), ProductList.class);
							listener.onRequestSuccess(mProductList);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A guarded call that posts to the everydayProduct endpoint. Unlike the other shop lists, it
	 * parses into StoreNewGoods.
	 */
	@Override
	public void getShopNewGoods(final JSONObject object,
			final ApiResponseListener<StoreNewGoods> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getShopNewGoods","传入的final ApiResponseListener<ProductList> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/enterprise/everydayProduct", object, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							StoreNewGoods productList = JSON.parseObject(response.toString(), StoreNewGoods.class);
							listener.onRequestSuccess(productList);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * The only method whose URL comes from the caller. It sends a GET to that URL with no body
	 * through the same queue and HTTP stack, then hands over the raw JSONObject without bean
	 * conversion. The caller must therefore read the fields itself and must pass an absolute URL
	 * that Volley can request.
	 */
	@Override
	public void wxHttp(String url, final ApiResponseListener<JSONObject> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.wxAccessToken","传入的final ApiResponseListener<JSONObject> listener为空");
		} else{
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.GET, url, null, new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// The org.json object is passed through as received, so field access and type
					// checks are left to the listener.
					listener.onRequestSuccess(response);
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					listener.onRequestFailure();
					error.printStackTrace();
				}
			}));
		}
	}

	/**
	 * Posts to the createWithdrawalsOrder endpoint and parses into Withdraw, the same bean
	 * payWayModify returns. The listener is not checked.
	 */
	@Override
	public void createWithdrawalsOrder(final JSONObject object,
			final ApiResponseListener<Withdraw> listener) {
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/exWithdrawals/createWithdrawalsOrder", object,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Withdraw withdraw = JSON.parseObject(
								response.toString(), Withdraw.class);
						listener.onRequestSuccess(withdraw);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * Posts to the payWay payWayModify endpoint and returns Withdraw, so payment-method changes
	 * come back in the withdrawal bean.
	 */
	@Override
	public void payWayModify(final JSONObject object,
			final ApiResponseListener<Withdraw> listener)
	{
		mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
				"https://api.app-server.example/mqscreenthird/api/payWay/payWayModify", object, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Withdraw withdraw = JSON.parseObject(
								response.toString(), Withdraw.class);
						listener.onRequestSuccess(withdraw);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError errorResponse) {
						errorResponse.printStackTrace();
						listener.onRequestFailure();
					}
				}));
	}

	/**
	 * A guarded GET with no body to the system sysMsg endpoint that parses into AppVersion. The
	 * version data therefore depends only on the server.
	 */
	@Override
	public void getAppVersion(final ApiResponseListener<AppVersion> listener) {
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getAppVersion","传入的final ApiResponseListener<AppVersion> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.GET, "https://api.app-server.example/mqscreenthird/api/system/sysMsg",
					null, new Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							AppVersion mAppVersion = JSON.parseObject(
									response.toString(), AppVersion.class);
							listener.onRequestSuccess(mAppVersion);
						}
	
					}, new ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * Sends the caller's object to the countClick endpoint only when the listener is non-null.
	 * Neither callback on that listener is called afterward, so callers should not wait for a
	 * result. A failure is only printed.
	 */
	@Override
	public void onAdClick(final JSONObject object, final ApiResponseListener<JSONObject> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.onAdClick","传入的final ApiResponseListener<JSONObject> listener为空");
		} else {
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/focus/countClick", object, new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// click is only counted on the server; the reply is ignored
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							// The failure is written to standard error only; the listener is not
							// told about it.
							errorResponse.printStackTrace();
						}
					}));
		}
	}

	/**
	 * A guarded POST to the shoppingGuide articleDetail endpoint. Like wxHttp, it returns the raw
	 * JSONObject instead of a bean, leaving parsing of the article to the caller.
	 */
	@Override
	public void getArticleDetail(final JSONObject object,
			final ApiResponseListener<JSONObject> listener)
	{
		if (listener == null) {
			Toast.makeText(context, "解析数据失败", Toast.LENGTH_SHORT).show();
			Log.e("com.quasanix.screenlock.api.ApiImpl.getArticleDetail","传入的final ApiResponseListener<JSONObject> listener为空");
		} else{
			mRequestQueue.add(new JsonObjectRequestUTF8(Method.POST,
					"https://api.app-server.example/mqscreenthird/api/shoppingGuide/articleDetail", object, new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// No fastjson step runs here, so the listener receives the reply
							// exactly as Volley delivered it.
							listener.onRequestSuccess(response);
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError errorResponse) {
							listener.onRequestFailure();
							errorResponse.printStackTrace();
						}
					}));
		}
	}
}
