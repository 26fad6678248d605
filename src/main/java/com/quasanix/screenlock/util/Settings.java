/*
 * Reads and writes app state in a private SharedPreferences file named "settings", with every
 * write committed synchronously. Most methods get or set a single key. A few carry logic: isMarket
 * and isFirstGuider change stored values as a side effect of reading, and saveUnLockTime keeps the
 * four latest times in a shifting window that getUnLockMoney reads. delUserInfo clears profile
 * keys together with that window. The push methods compare the stored channel ID joined with the
 * user ID against the string saved at binding.
 */
package com.quasanix.screenlock.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Random;
import java.util.Set;

public class Settings {

	private SharedPreferences sp;

	public Settings(Context context) {
		sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * 设置锁屏
	 * 
	 * @param isLock
	 */
	public void setLockScreen(boolean isLock) {
		sp.edit().putBoolean("lockScreen", isLock).commit();
	}

	public boolean isLockScreen() {
		return sp.getBoolean("lockScreen", false);
	}

	public void setSignInWarn(int warn) {
		sp.edit().putInt("signInWarn", warn).commit();
	}

	/**
	 * Returns the stored int, or 1 when none was saved.
	 */
	public int isSignInWarn() {
		return sp.getInt("signInWarn", 1);
	}

	/**
	 * 是否提示评价
	 * 
	 * @return
	 */
	public boolean isMarket() {

		// Reading has a side effect. The first two calls raise the counter and return false, and
		// from the third call on it returns true without writing: 0 becomes 1 and returns false, 1
		// becomes 2 and returns false, then 2 stays and returns true.
		int times = sp.getInt("timesMarket", 0);
		boolean market = false;
		if (times < 2) {
			sp.edit().putInt("timesMarket", ++times).commit();
		} else {
			market = true;
		}

		return market;
	}

	/**
	 * 提前是否要评论
	 * 
	 * @param b
	 */
	public void setMarket(boolean b) {
		sp.edit().putBoolean("isMarket", b).commit();
	}

	public boolean getMarket() {
		return sp.getBoolean("isMarket", true);
	}

	/**
	 * 是否关闭通知，默认开启
	 * 
	 * @param isNotification
	 */
	public void setNotification(boolean isNotification) {
		sp.edit().putBoolean("notification", isNotification).commit();
	}

	public boolean isNotification() {
		return sp.getBoolean("notification", true);
	}

	/**
	 * 是否开启密码锁屏
	 * 
	 * @param isPasswordLockScreen
	 */
	public void setPasswordLockScreen(boolean isPasswordLockScreen) {
		sp.edit().putBoolean("passwordLockScreen", isPasswordLockScreen).commit();
	}

	public boolean isPasswordLockScreen() {
		return sp.getBoolean("passwordLockScreen", false);
	}

	/** 密码锁屏 */
	public String getPasswordLockScreen() {
		// Returns null when no password has been saved. It shares its name with the boolean
		// setter's flag but reads a different key.
		return sp.getString("passwordLockScreenNumber", null);
	}
	/** 保存密码锁屏 */
	public void setPasswordLockScreen(String number) {
		sp.edit().putString("passwordLockScreenNumber", number).commit();
	}

	public void setLoadSmallImage(boolean isloadSmallImage) {
		sp.edit().putBoolean("loadSmallImage", isloadSmallImage).commit();
	}

	public boolean isLoadSmallImage() {
		return sp.getBoolean("loadSmallImage", false);
	}

	/**
	 * 保存个人信息
	 */
	public void modifyUserInfo(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 获取个人信息
	 */
	public String getUserInfo(String info) {

		// A generic lookup over the whole file that returns null for a key never written, e.g. the
		// mobilecheck value read by the quantity picker.
		return sp.getString(info, null);

	}

	/**
	 * 保存用户信息
	 * 
	 * @param userInfos
	 *            需要保存的数据
	 *            0：id,1:mobile,2:password,3:nickname,4:sex,5:birthday,6
	 *            :alipaypay
	 */
	public void setUserInfo(String... userInfos) {
		// Needs at least seven values in the documented order. With fewer, an index read throws
		// ArrayIndexOutOfBoundsException before commit, so nothing is stored; values past the
		// seventh are ignored.
		sp.edit()
				.putString("id", userInfos[0])
				.putString("mobile", userInfos[1])
				.putString("password", userInfos[2])
				.putString("nickname", userInfos[3])
				.putString("sex", userInfos[4])
				.putString("birthday", userInfos[5])
				.putString("alipaypay", userInfos[6])
				.commit();
	}

	// 全新用户，第一次安装应用
	public boolean isNewFirstRun() {
		return sp.getBoolean("newFirstRun", true);
	}

	public void setNewFirstRun(boolean b) {
		sp.edit().putBoolean("newFirstRun", b).commit();
	}

	// 是否是首次运行主界面
	public boolean isFirstHomeRun() {
		return sp.getBoolean("firstHomeRun", true);
	}

	public void setFirstHomeRun(boolean b) {
		sp.edit().putBoolean("firstHomeRun", b).commit();
	}

	// 是否是首次运行兑换界面
	public boolean isFirstExchangeRun() {
		return sp.getBoolean("firstExchangeRun", true);
	}

	public void setFirstExchangeRun(boolean b) {
		sp.edit().putBoolean("firstExchangeRun", b).commit();
	}

	// 是否是首次运行好玩界面
	public boolean isFirstInterestingRun() {
		return sp.getBoolean("firstInterestingRun", true);
	}

	public void setFirstInterestingRun(boolean b) {
		sp.edit().putBoolean("firstInterestingRun", b).commit();
	}

	// 只运行一次的引导界面
	public boolean isFirstGuider() {
		// Returns true only while the flag is unset and clears it in the same call, so every later
		// call returns false.
		boolean isFirstTime = sp.getBoolean("firstGuider", true);
		if (isFirstTime)
			sp.edit().putBoolean("firstGuider", false).commit();

		return isFirstTime;
	}

	public void delUserInfo() {
		// Leaves newFirstRun and the per-screen first-run flags untouched, so those screens'
		// guides do not return after this.
		sp.edit().remove("id").remove("mobile").remove("password")
				.remove("nickname").remove("trueName").remove("sex")
				.remove("birthday").remove("alipaypay").remove("inviteCode")
				.remove("sirCode").remove("money").remove("coin")
				.remove("shareLink").remove("qrCodeLink")
				.remove("mobilecheck")
				.remove("check_update_mode")
				.remove("check_update_time")
				.remove("download_app_id")
				.remove("headimgurl")
				.remove("wxlogin")
				.remove("wblogin")
				.remove("userCity")
				.remove("storeCity")
				.remove("storeFeature")
				.remove("storeIntro")
				.remove("storeTrade")
				.remove("hotKeyWord")
				.remove("shopKeyWord")
				.remove("firstRun")
				.commit();
		// Also zeroes the four unlock-time slots, so getUnLockMoney starts again from an empty
		// history.
		clearUnLockTime();
	}

	public void delInfo(String key) {
		sp.edit().remove(key).commit();
	}

	public void delStoreInfo() {
		sp.edit().remove("storeCity").remove("storeTrade").remove("iid").commit();
	}
	
	/**
	 * 删除百度推送信息
	 */
	public void delBaiduPush() {
		sp.edit().remove("baidu_push").remove("baidu_time").commit();
	}

	/**
	 * 删除优惠券信息
	 */
	public void delCouponInfo() {
		sp.edit().remove("couponTitle").remove("couponName")
				.remove("couponMoney").remove("couponCoin")
				.remove("couponCount").remove("couponEvery")
				.remove("couponMoney").remove("couponIntro")
				.remove("couponDraft").commit();
	}

	/**
	 * 删除商品信息
	 */
	public void delProductInfo() {
		sp.edit().remove("productTitle").remove("productName")
				.remove("productMoney").remove("productCoin")
				.remove("productCount").remove("productEvery")
				.remove("productMoney").remove("productIntro")
				.remove("productDraft").commit();
	}

	public void delJobsInfo() {
		sp.edit().remove("jobsTitle").remove("jobsPay").remove("jobsEdu")
				.remove("jobsExperience").remove("jobsCount")
				.remove("jobsSex").remove("jobsScale").remove("jobsKind")
				.remove("jobsClaim").remove("jobsWelfare").remove("jobsDay")
				.remove("jobsStart").remove("jobsEnd").remove("jobsName")
				.remove("jobsAddr").remove("jobsTel").remove("jobsEnterpriseName")
				.remove("jobsEnterpriseKind").remove("jobsEnterpriseTrade")
				.remove("jobsEnterpriseScale").remove("jobsEnterpriseAddr")
				.remove("jobsEnterpriseFeature").remove("jobsEnterpriseIntro")
				.remove("jobsEnterpriseLogo").remove("jobsEnterpriseInfo")
				.remove("jobsEnterpriseTel").commit();
	}

	public String getMobile() {
		return sp.getString("mobile", null);
	}

	public String getUid() {
		return sp.getString("id", null);
	}

	/**
	 * 保存图片墙链接
	 * 
	 * @param urls
	 * @param time
	 */
	public void setWallpaper(Set<String> urls, long time) {
		// Stores the URL set and its time in one commit; getWallpaperVersion returns that time, or
		// 0 if none was saved.
		sp.edit().putStringSet("wallpaper", urls).putLong("wallpaperTime", time)
				.commit();
	}

	public Set<String> getWallpaper() {
		return sp.getStringSet("wallpaper", null);
	}

	public long getWallpaperVersion() {
		return sp.getLong("wallpaperTime", 0);
	}

	public String getUnLockMoney() {

		// Slot 0 holds the oldest of the last four saved unlock times and slot 3 the newest, as
		// arranged by saveUnLockTime; unused slots read as 0.
		long[] lockTime = new long[] { sp.getLong("lockTime_0", 0),
				sp.getLong("lockTime_1", 0), sp.getLong("lockTime_2", 0),
				sp.getLong("lockTime_3", 0) };

		final long oneHour = 60 * 60 * 1000;
		long now = System.currentTimeMillis();

		long last = lockTime[0];
		// Returns null when the oldest stored time is less than an hour before now, i.e. when four
		// times were saved within the last hour. A zero slot always passes this check.
		if (now - last >= oneHour) {

			// Compares calendar days in the default time zone. A match needs the same DAY_OF_YEAR
			// and the same YEAR, so the same date in another year does not count.
			Calendar calendar = Calendar.getInstance();
			int today = calendar.get(Calendar.DAY_OF_YEAR);
			int nowYear = calendar.get(Calendar.YEAR);

			boolean hasUnlockToday = false;

			for (long l : lockTime) {
				if (l != 0) {
					calendar.setTimeInMillis(l);
					int day = calendar.get(Calendar.DAY_OF_YEAR);
					if (today == day && nowYear == calendar.get(Calendar.YEAR)) {
						hasUnlockToday = true;
						break;
					}
				}
			}

			// Any nonzero slot dated today yields "0.02". Otherwise one of the four strings is
			// picked with equal chance.
			if (hasUnlockToday) {
				return "0.02";
			} else {
				String[] money = { "0.02", "0.04", "0.06", "0.08" };
				int index = new Random().nextInt(money.length);
				return money[index];
			}

		}

		return null;
	}

	/**
	 * 保存上次解锁的时间
	 * 
	 * @param time
	 */
	public void saveUnLockTime(long time) {
		// Shifts the window left by one and puts the new time in slot 3, dropping the old slot 0.
		// For example, [a, b, c, d] becomes [b, c, d, t] after saving t.
		long[] lockTime = new long[] { sp.getLong("lockTime_1", 0),
				sp.getLong("lockTime_2", 0), sp.getLong("lockTime_3", 0),
				time };
		SharedPreferences.Editor edit = sp.edit();
		for (int i = 0; i < lockTime.length; ++i) {
			edit.putLong("lockTime_" + i, lockTime[i]);
		}

		edit.commit();
	}

	private void clearUnLockTime() {
		// Writes 0 instead of removing the keys. The two read the same, because getUnLockMoney
		// defaults to 0 and skips zero slots.
		SharedPreferences.Editor edit = sp.edit();
		for (int i = 0; i < 4; ++i) {
			edit.putLong("lockTime_" + i, 0);
		}

		edit.commit();
	}

	public void setCheckUpdateMode(int mode) {
		sp.edit().putInt("check_update_mode", mode).commit();
	}

	/**
	 * 返回的mode
	 * 
	 * @return int
	 * 
	 */
	public int getCheckUpdateMode() {
		return sp.getInt("check_update_mode", 0);
	}

	public void setCheckUpdateTime(long time) {
		sp.edit().putLong("check_update_time", time).commit();
	}

	public long getCheckUpdateTime() {
		return sp.getLong("check_update_time", 0);
	}

	/**
	 * 获取下载应用的ID
	 * 
	 * @return
	 */
	public long getDownloadAppId() {
		return sp.getLong("download_app_id", 0);
	}

	public void setDownloadAppId(long appid) {
		sp.edit().putLong("download_app_id", appid).commit();
	}

	/**
	 * 获取下载优惠券的ID
	 * 
	 * @return
	 */
	public long getDownloadCouponId() {
		return sp.getLong("download_coupon_id", 0);
	}

	public void setDownloadCouponId(long appid) {
		sp.edit().putLong("download_coupon_id", appid).commit();
	}

	public void setQuestionTime(long time) {
		sp.edit().putLong("question_time", time).commit();
	}

	/**
	 * 获取问卷调查时间
	 * 
	 * @return
	 */
	public long getQuestionTime() {
		return sp.getLong("question_time", 0);
	}

	public void bindBaiduPush(String channel_id) {
		sp.edit().putString("baiduPushId", channel_id).commit();
	}

	public String getBaiduPushId() {
		return sp.getString("baiduPushId", null);
	}

	public void unBindBaiduPush() {
		sp.edit().remove("baiduPushId").commit();
	}

	public void bindQuasanixPush(String channelId, String uid) {
		// Stores the channel ID and user ID as one string, e.g. channel "abc" with uid "42" gives
		// "abc42".
		sp.edit().putString("baiduPushBind", channelId + uid).commit();
	}

	public void unbindQuasanix() {
		sp.edit().remove("baiduPushBind").commit();
	}

	public boolean isQuasanixPushBind() {
		// True only when the current stored channel plus the current uid equals the string saved
		// by bindQuasanixPush. A missing channel reads as "noid", a null uid is appended as
		// "null", and a missing binding gives false.
		String uid = getUid();
		String baiduPush = sp.getString("baiduPushId", "noid") + uid;
		String baiduPushBind = sp.getString("baiduPushBind", null);

		return baiduPush.equals(baiduPushBind);
	}

	public boolean hasPushMessage() {
		return sp.getBoolean("baiduPushMessage", false);
	}

	public void setPushMessage(boolean has) {
		sp.edit().putBoolean("baiduPushMessage", has).commit();
	}
}
