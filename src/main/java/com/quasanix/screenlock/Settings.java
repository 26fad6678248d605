/*
 * Persists the app's preferences, login profile, push-binding state and unlock-reward timestamps
 * in one private SharedPreferences file named "settings", and each setter commits synchronously.
 * Fixed setters and the generic modifyUserInfo/getUserInfo/delInfo write to the same file, so all
 * callers share one key space. Unlock timestamps form a four-slot queue: saveUnLockTime shifts it,
 * getUnLockMoney reads it to choose a reward, and delUserInfo empties it on logout. Push binding
 * is tracked by storing the push channel id and, separately, that id joined with the user id, and
 * isQuasanixPushBind compares the two.
 */
package com.quasanix.screenlock;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Random;
import java.util.Set;

public class Settings {
	private SharedPreferences sp;

	public Settings(Context context) {
		// Every Settings instance opens the same named file, so a short-lived instance created
		// elsewhere reads what another instance committed.
		sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}
	
	/**
	 * 设置是否开启锁屏
	 * @param value
	 */
	public void setLockScreen(boolean value) {
		sp.edit().putBoolean("lockScreen", value).commit();
	}

	/**
	 * 是否开启锁屏
	 * @return
	 */
	public boolean isLockScreen() {
		return sp.getBoolean("lockScreen", false);
	}

	/**
	 * 设置锁屏界面状态栏通知
	 * @param value
	 */
	public void setNotification(boolean value) {
		sp.edit().putBoolean("notification", value).commit();
	}

	/**
	 * 是否显示状态栏通知
	 * @return
	 */
	public boolean isNotification() {
		return sp.getBoolean("notification", true);
	}
	
	/**
	 * 前两次调用返回false并计数，之后返回true
	 * @return
	 */
	public boolean isMarket() {
		// The counter under "timesMarket" is separate from the "isMarket" flag used by
		// setMarket/getMarket. Trace: stored 0 gives false and stores 1; stored 1 gives false and
		// stores 2; stored 2 gives true with no further write.
		boolean market = false;
		int count = sp.getInt("timesMarket", 0);
		if(count < 2) {
			count ++;
			sp.edit().putInt("timesMarket", count).commit();
		} else {
			market = true;
		}
		return market;
	}
	public void setMarket(boolean value) {
		sp.edit().putBoolean("isMarket", value).commit();
	}
	public boolean getMarket() {
		return sp.getBoolean("isMarket", true);
	}
	
	/**
	 * 设置是否显示口令锁屏界面
	 * @param value
	 */
	public void setPasswordLockScreen(boolean value) {
		sp.edit().putBoolean("passwordLockScreen", value).commit();
	}
	public boolean isPasswordLockScreen() {
		return sp.getBoolean("passwordLockScreen", false);
	}
	
	public String getPasswordLockScreen() {
		return sp.getString("passwordLockScreenNumber", null);
	}
	public void setPasswordLockScreen(String value) {
		sp.edit().putString("passwordLockScreenNumber", value).commit();
	}

	/**
	 * 加载小图
	 * @param value
	 */
	public void setLoadSmallImage(boolean value) {
		sp.edit().putBoolean("loadSmallImage", value).commit();
	}
	public boolean isLoadSmallImage() {
		return sp.getBoolean("loadSmallImage", false);
	}
	
	/**
	 * 修改用户信息
	 */
	public void modifyUserInfo(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
	
	/**
	 * 当前用户信息
	 * @param key
	 * @return
	 */
	public String getUserInfo(String key) {
		return sp.getString(key, null);
	}
	/**
	 * 设置用户登录
	 * @param value
	 */
	public void setUserInfo(String... value) {
		// Values are positional and at least seven must be passed; fewer throws
		// ArrayIndexOutOfBoundsException, and any past the seventh are ignored.
		sp.edit()
		.putString("id", value[0])
		.putString("mobile", value[1])
		.putString("password", value[2])
		.putString("nickname", value[3])
		.putString("sex", value[4])
		.putString("birthday", value[5])
		.putString("alipaypay", value[6])
		.commit();
	}

	/**
	 * Read-and-clear: only the first call after install, or after the file is cleared, returns
	 * true, so callers must keep the result rather than ask twice.
	 */
	public boolean isFirstRun() {
		boolean fr = sp.getBoolean("firstRun", true);
		if(fr) {
			sp.edit().putBoolean("firstRun", false).commit();
		}
		return fr;
	}
	
	/**
	 * Same one-shot pattern as isFirstRun but with its own key, so the two flags are consumed
	 * independently.
	 */
	public boolean isFirstGuider() {
		boolean fr = sp.getBoolean("firstGuider", true);
		if(fr) {
			sp.edit().putBoolean("firstGuider", false).commit();
		}
		return fr;
	}
	/**
	 * 用户注销
	 */
	public void delUserInfo() {
		sp.edit().remove("id")
		// 基本信息
		.remove("mobile").remove("password")
		.remove("nickname").remove("trueName").remove("sex")
		.remove("birthday").remove("alipaypay").remove("address").remove("wxpay").remove("eid")
		// 钱包
		.remove("inviteCode").remove("sirCode")
		.remove("money").remove("coin")
		// 状态
		.remove("shareLink").remove("qrCodeLink")
		.remove("mobilecheck").remove("download_app_id")
		// 第三方登录
		.remove("headimgurl").remove("wxlogin").remove("wblogin")
		// 发布活动
		.remove("userCity").remove("storeCity")
		.remove("storeFeature").remove("storeIntro")
		.remove("storeTrade").remove("keyword")
		.commit();
		// Zeroing the four unlock slots means the next account starts with no unlock history in
		// getUnLockMoney.
		clearUnLockTime();
	}
	/**
	 * 删除相应的键
	 * @param info
	 */
	public void delInfo(String info) {
		sp.edit().remove(info).commit();
	}
	/**
	 * 删除活动推广键
	 */
	public void delStoreInfo() {
		sp.edit().remove("storeCity").remove("storeTrade").remove("iid").commit();
	}
	public void delBaiduPush() {
		sp.edit().remove("baidu_push").remove("baidu_time").commit();
	}
	public void delCouponInfo() {
		sp.edit()
		// 基本信息
		.remove("couponTitle").remove("couponName").remove("couponMoney").remove("couponCoin")
		.remove("couponCount").remove("couponEvery").remove("couponMoney")
		.remove("couponIntro")
		.remove("couponDraft")
		.commit();
	}
	/**
	 * 删除商品相关键
	 */
	public void delProductInfo() {
		sp.edit()
		// 基本信息
		.remove("productTitle").remove("productName").remove("productMoney").remove("productCoin")
		.remove("productCount").remove("productEvery").remove("productMoney")
		.remove("productIntro")
		.remove("productDraft")
		.commit();
	}
	/**
	 * 删除职位发布相关键
	 */
	public void delJobsInfo() {
		sp.edit()
		// 基本信息
		.remove("jobsTitle").remove("jobsPay")
		// 岗位要求
		.remove("jobsEdu").remove("jobsExperience").remove("jobsCount")
		.remove("jobsSex").remove("jobsScale").remove("jobsKind")
		.remove("jobsClaim")
		// 福利，有效期
		.remove("jobsWelfare").remove("jobsDay")
		.remove("jobsStart").remove("jobsEnd")
		// 联系人信息
		.remove("jobsName").remove("jobsAddr")
		.remove("jobsTel").remove("jobsEnterpriseName")
		// 企业资料
		.remove("jobsEnterpriseKind").remove("jobsEnterpriseTrade")
		.remove("jobsEnterpriseScale").remove("jobsEnterpriseAddr")
		.remove("jobsEnterpriseFeature").remove("jobsEnterpriseIntro")
		.remove("jobsEnterpriseLogo").remove("jobsEnterpriseInfo")
		.remove("jobsEnterpriseTel")
		.commit();
	}
	/**
	 * 获取绑定的手机号
	 * @return
	 */
	public String getMobile() {
		return sp.getString("mobile", null);
	}
	public String getUid() {
		return sp.getString("id", null);
	}
	
	/**
	 * 存储当前壁纸组
	 */
	public void setWallpaper(Set<String> urls, long time) {
		// The set and its time go in one commit, so the value read by getWallpaperVersion belongs
		// to the stored set.
		sp.edit().putStringSet("wallpaper", urls)
		.putLong("wallpaperTime", time)
		.commit();
	}
	/**
	 * 获取壁纸
	 * @return
	 */
	public Set<String> getWallpaper() {
		return sp.getStringSet("wallpaper", null);
	}

	/**
	 * 获取本地存储的壁纸版本号
	 * @return
	 */
	public long getWallpaperVersion() {
		return sp.getLong("wallpaperTime", 0);
	}
	
	/**
	 * 获取解锁奖励
	 * @return
	 */
	public String getUnLockMoney() {
		// Slot 0 is the oldest of the last four unlocks and slot 3 the newest (see
		// saveUnLockTime); unset slots read as 0.
		long[] time = {sp.getLong("lockTime_0", 0),
				sp.getLong("lockTime_1", 0),
				sp.getLong("lockTime_2", 0),
				sp.getLong("lockTime_3", 0)};
		long OneHour = 60 * 60 * 1000;
		long now = System.currentTimeMillis();
		// A reward is offered only when the oldest of the four recorded unlocks is at least an
		// hour old, so four unlocks within the last 60 minutes return null. An empty history, with
		// slot 0 at 0, always passes.
		if((now - time[0]) >= OneHour) {
			final Calendar calendar = Calendar.getInstance();
			// today and year are captured before the loop because setTimeInMillis below reuses the
			// same Calendar.
			final int today = calendar.get(Calendar.DAY_OF_YEAR);
			final int year = calendar.get(Calendar.YEAR);
			for(long t : time) {
				if(t != 0) {
					calendar.setTimeInMillis(t);
					int date = calendar.get(Calendar.DAY_OF_YEAR);
					// Any recorded unlock on today's local date caps the reward at the lowest
					// amount; zero slots are skipped, so they never match.
					if(today == date && year == calendar.get(Calendar.YEAR)) {
						return "0.02";
					}
				}
			}
			// With no unlock today, one of the four amounts is picked uniformly at random.
			String[] money = {"0.02","0.04","0.06","0.08"};
			Random random = new Random();
			int index = random.nextInt(money.length);
			return money[index];
		}
		return null;
	}

	/**
	 * 保存解锁时间，只保留最近四次
	 * @param newTime
	 */
	public void saveUnLockTime(long newTime) {
		// Shifts the queue left: old slots 1–3 become 0–2 and newTime becomes slot 3, dropping the
		// oldest. E.g. [10,20,30,40] with 50 becomes [20,30,40,50].
		long[] time = {sp.getLong("lockTime_1", 0),
				sp.getLong("lockTime_2", 0),
				sp.getLong("lockTime_3", 0), newTime};
		SharedPreferences.Editor edit = sp.edit();
		for(int i = 0; i < time.length; i++) {
			edit.putLong("lockTime_" + i, time[i]);
		}
		edit.commit();
	}
	/**
	 * 删除时间戳
	 */
	private void clearUnLockTime() {
		SharedPreferences.Editor edit = sp.edit();
		// Writes 0 rather than removing the keys; both read as 0 through getLong's default.
		for(int i = 0; i < 4; i++) {
			edit.putLong("lockTime_" + i, 0);
		}
		edit.commit();
	}
	
	/**
	 * 设置更新模式
	 * @param mode
	 */
	public void setCheckUpdateMode(int mode) {
		sp.edit().putInt("check_update_mode", mode).commit();
	}
	/**
	 * 获取更新方式,默认为0
	 * @return
	 */
	public int getCheckUpdateMode() {
		return sp.getInt("check_update_mode", 0);
	}

	/**
	 * 设置上次检查更新的时间
	 * @param time
	 */
	public void setCheckUpdateTime(long time) {
		sp.edit().putLong("check_update_time", time).commit();
	}
	public long getCheckUpdateTime() {
		return sp.getLong("check_update_time", 0);
	}
	
	public long getDownloadAppId() {
		return sp.getLong("download_app_id", 0);
	}
	public void setDownloadAppId(long id) {
		sp.edit().putLong("download_app_id", id).commit();
	}
	public long getDownloadCouponId() {
		return sp.getLong("download_coupon_id", 0);
	}
	public void setDownloadCouponId(long id) {
		sp.edit().putLong("download_coupon_id", id).commit();
	}
	
	public void setQuestionTime(long time) {
		sp.edit().putLong("question_time", time).commit();
	}
	public long getQuestionTime() {
		return sp.getLong("question_time", 0);
	}
	
	/**
	 * 保存百度推送ID
	 */
	public void bindBaiduPush(String channelId) {
		sp.edit().putString("baiduPushId", channelId).commit();
	}
	public String getBaiduPushId() {
		return sp.getString("baiduPushId", null);
	}
	public void unBindBaiduPush() {
		sp.edit().remove("baiduPushId").commit();
	}
	/**
	 * 保存当前登录用户绑定信息
	 */
	public void bindQuasanixPush(String channelId , String uid) {
		// Stores channel id and uid concatenated, e.g. "abc" and "42" give "abc42", for
		// isQuasanixPushBind to compare.
		sp.edit().putString("baiduPushBind", channelId + uid).commit();
	}
	public void unbindQuasanix() {
		sp.edit().remove("baiduPushBind").commit();
	}
	public boolean isQuasanixPushBind() {
		String uid = getUid();
		// Rebuilds the string from the current push id and user id. A missing push id yields
		// "noid" and a null uid is appended as "null", so the check fails after either value
		// changes or after unBindBaiduPush removes the id.
		String tmp = sp.getString("baiduPushId", "noid") + uid;
		String bind = sp.getString("baiduPushBind", null);
		return tmp.equals(bind);
	}
	
	/**
	 * 判断是否有推送消息
	 */
	public boolean hasPushMessage() {
		return sp.getBoolean("baiduPushMessage", false);
	}
	public void setPushMessage(boolean has) {
		sp.edit().putBoolean("baiduPushMessage", has).commit();
	}
}
