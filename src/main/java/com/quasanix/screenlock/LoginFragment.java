/*
 * Login screen offering phone and password login, moves to the register and forgot-password
 * fragments, three third-party login helpers and a guest login keyed by the device's MAC address.
 * Both network logins run as AsyncTasks that post JSON through HttpUtil.postJSON to the same
 * endpoint, store the returned profile through Settings, set RESULT_OK with money and coin extras
 * and finish the host activity. The fields l_t and lt hold the running task of each kind and are
 * cleared in onPostExecute, so a tap while a task runs shows a busy toast instead of sending a
 * second request. onResume finishes the activity when Settings already holds a wxlogin value.
 */
package com.quasanix.screenlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quasanix.screenlock.notice.BaiduPushImpl;
import com.quasanix.screenlock.share.QQutils;
import com.quasanix.screenlock.share.WButils;
import com.quasanix.screenlock.share.WXutils;
import com.sina.weibo.sdk.utils.MD5;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {
	private EditText et_login_tel,et_login_password;
	private ProgressBar pb;
	private String tel,password;
	private Context context;
	/**
	 * Non-null only while a LoginTask runs; login() uses it as the guard against starting a second
	 * one.
	 */
	private LoginTask l_t;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The application context outlives the activity, so toasts from task callbacks still have
		// a valid context after finish().
		context=getActivity().getApplicationContext();
		View view=inflater.inflate(R.layout.fragment_login, null, false);
		view.findViewById(R.id.btn_login).setOnClickListener(this);
		((Button)view.findViewById(R.id.btn_regist)).setOnClickListener(this);
		((Button)view.findViewById(R.id.btn_forget)).setOnClickListener(this);
		
		et_login_tel=((EditText) view.findViewById(R.id.et_login_tel));
		et_login_password=((EditText)view.findViewById(R.id.et_login_password));
		pb=(ProgressBar)view.findViewById(R.id.progressBar1);

		view.findViewById(R.id.login_wx).setOnClickListener(this);
		view.findViewById(R.id.login_qq).setOnClickListener(this);
		view.findViewById(R.id.login_wb).setOnClickListener(this);
		view.findViewById(R.id.btn_look).setOnClickListener(this);
		return view;
	}

	/**
	 * Checks run in order: empty fields, phone length exactly 11, then password length 6 to 12
	 * inclusive; "abc12" (5 chars) is rejected. The trimmed values are kept in fields for
	 * LoginTask to read.
	 */
	private void login() {
		tel=et_login_tel.getText().toString().trim();
		password=et_login_password.getText().toString().trim();
		if (TextUtils.isEmpty(tel) || TextUtils.isEmpty(password)) {
			Toast.makeText(context, "手机号或密码不能为空", Toast.LENGTH_SHORT).show();
		}else if (tel.length()!=11) {
			Toast.makeText(context, "手机号位数有误", Toast.LENGTH_SHORT).show();
		}else if (!(password.length()>=6 && password.length()<=12)) {
			Toast.makeText(context, "密码应为6至12位字母数字", Toast.LENGTH_SHORT).show();
		}else if (l_t == null) {
			l_t=new LoginTask();
			// executeParallel runs the task on the thread-pool executor rather than queuing it
			// behind other AsyncTasks.
			AsyncTaskCompat.executeParallel(l_t);
		}else {
			Toast.makeText(context, "服务器繁忙", Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_regist:
			// Adding to the back stack lets the back key return to this login screen.
			getActivity().getFragmentManager().beginTransaction()
					.replace(R.id.content, new RegistFragment())
					.addToBackStack("LoginFragment")
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
			break;
		case R.id.btn_forget:
			getActivity().getFragmentManager().beginTransaction()
					.replace(R.id.content, new ForgetFragment())
					.addToBackStack("LoginFragment")
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
			break;
		case R.id.login_wx:
			// WXutils receives the application context, while the QQ and WB helpers receive the
			// activity.
			new WXutils(context).login();
			break;
		case R.id.login_qq:
			new QQutils(getActivity()).login();
			break;
		case R.id.login_wb:
			new WButils(getActivity()).login();
			break;
		case R.id.btn_look:
			lookLogin();
			break;
		default:
			break;
		}
	}

	private class LoginTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost=new JSONObject();
			try {
				jsonPost.put("phone", tel);
				jsonPost.put("pwd", MD5.hexdigest(password));
			} catch (Exception e) {
				Log.i("《LoginTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			
			// postJSON never returns null, so a network failure arrives as its error text, which
			// new JSONObject rejects in onPostExecute, leading to the catch.
			return HttpUtil.postJSON("https://www.screenlock-api.example/mqscreensec/api/user/userLogin", jsonPost);
		}

		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onPostExecute(String result) {
			pb.setVisibility(View.GONE);
			// null only comes from the JSON-building failure in doInBackground.
			if (result==null) {
				Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
				l_t=null;
				return;
			}
			try {
				JSONObject jsonResult=new JSONObject(result);
				if ("success".equals(jsonResult.optString("result"))) {
					Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
					Settings settings=new Settings(context);
					settings.modifyUserInfo("id", jsonResult.optString("id"));
					settings.modifyUserInfo("mobile", jsonResult.optString("mobile"));
					settings.modifyUserInfo("nickname", jsonResult.optString("nickname"));
					settings.modifyUserInfo("sex", jsonResult.optString("sex"));
					settings.modifyUserInfo("birthday", jsonResult.optString("birthday"));
					settings.modifyUserInfo("alipaypay", jsonResult.optString("alipaypay"));
					settings.modifyUserInfo("inviteCode", jsonResult.optString("inviteCode"));
					settings.modifyUserInfo("sirCode", jsonResult.optString("sirCode"));
					settings.modifyUserInfo("bossCode", jsonResult.optString("bossCode"));
					settings.modifyUserInfo("address", jsonResult.optString("address"));
					settings.modifyUserInfo("money", jsonResult.optString("money"));
					settings.modifyUserInfo("coin", jsonResult.optString("coin"));
					// mobilecheck is read as an int, defaulting to 0 when missing, and stored as
					// its string form.
					settings.modifyUserInfo("mobilecheck", String.valueOf(jsonResult.optInt("mobilecheck")));
					// The server's headPortrait value is stored under the headimgurl key.
					settings.modifyUserInfo("headimgurl", jsonResult.optString("headPortrait"));
					Intent intent=new Intent();
			        intent.putExtra("money", jsonResult.optString("money"));
			        intent.putExtra("coin", jsonResult.optString("coin"));
					// The result is set before finish() so the caller receives the money and coin
					// extras.
					getActivity().setResult(Activity.RESULT_OK, intent);
					//百度推送绑定
					BaiduPushImpl.bindQuasanix(getActivity());
					getActivity().finish();
				} else if ("userlock".equals(jsonResult.optString("result"))) {
					Toast.makeText(context, "当前用户已被锁定", Toast.LENGTH_SHORT).show();
				} else if ("errorMobile".equals(jsonResult.optString("result"))) {
					Toast.makeText(context, "手机号不存在", Toast.LENGTH_SHORT).show();
				} else if ("errorPwd".equals(jsonResult.optString("result"))) {
					Toast.makeText(context, "密码错误", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "手机号或密码错误", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
				Log.i("《LoginTask》", "onPostExecute");
				e.printStackTrace();
			}finally {
				l_t=null;
			}
		}
	}
	
	private LookTask lt;
	/**
	 * The MAC string returned is not used here; the task is started or an error shown as side
	 * effects inside.
	 */
	private void lookLogin(){
		getLocalMacAddressFromIp();
	}
	private String getLocalMacAddressFromIp() {
        String mac_s = "";  
        try {  
            byte[] mac;  
            // If no non-loopback IPv4 address exists, getLocalIpAddress returns null; an exception
            // from that, such as ne being null, shows error code 1.
            NetworkInterface ne = NetworkInterface.getByInetAddress(InetAddress.getByName(getLocalIpAddress()));  
            mac = ne.getHardwareAddress();  
            // A null or empty hardware address falls back to parsing busybox ifconfig output.
            if (mac!=null) {
            	mac_s =byte2hex(mac);  
    			if (TextUtils.isEmpty(mac_s)) {
    				busybox();
    			}else if (lt == null) {
					lt=new LookTask(mac_s);
					AsyncTaskCompat.executeParallel(lt);
				}else {
					Toast.makeText(context, "服务器繁忙", Toast.LENGTH_SHORT).show();
				}
			}else {
				busybox();
			}
        } catch (Exception e) {   
            Toast.makeText(context, "登录失败，错误代码：1", Toast.LENGTH_SHORT).show();
            e.printStackTrace();  
        }  
        return mac_s;  
    }
	/**
	 * Masking with 0xFF stops sign extension and one-digit values get a leading zero; {0x0A,
	 * (byte) 0xF3} gives "0af3", lowercase with no separators, the same form busybox() produces.
	 */
	private String byte2hex(byte[] bytes) {  
        StringBuffer hs = new StringBuffer(bytes.length);  
        String stmp = "";  
        int len = bytes.length;  
        for (int n = 0; n < len; n++) {  
            stmp = Integer.toHexString(bytes[n]&0xFF);  
            if (stmp.length()==1) {  
                hs =hs.append("0").append(stmp);  
            }else {  
                hs = hs.append(stmp);
            }  
        }  
        return String.valueOf(hs);  
    } 
    /**
     * Returns the first non-loopback IPv4 address in enumeration order, skipping IPv6, or null
     * when none is found.
     */
    private String getLocalIpAddress() {  
        try {  
            List<NetworkInterface> niList = Collections.list(NetworkInterface.getNetworkInterfaces());  
            for(NetworkInterface ni : niList) {  
                List<InetAddress> ialist = Collections.list(ni.getInetAddresses());  
                for(InetAddress address : ialist) {  
                	if (!address.isLoopbackAddress()) {
	                    String ipv4 = address.getHostAddress();
	                    if(InetAddressUtils.isIPv4Address(ipv4)) {   
	                        return ipv4;   
	                    }
                	}
                }  
            }  
        } catch (SocketException ex) {
        	Toast.makeText(context, "登录失败，错误代码：2", Toast.LENGTH_SHORT).show();
        }  
        return null;  
    }
    private void busybox(){
    	Process process = null;
    	BufferedReader br = null;
    	try {
			// Runs the external busybox ifconfig command and scans its output for the first line
			// containing HWaddr.
			process = Runtime.getRuntime().exec("busybox ifconfig");
			InputStreamReader is = new InputStreamReader(process.getInputStream());
			br = new BufferedReader(is);
			String line = null;
			while ((line = br.readLine()) != null) {
				if (line.contains("HWaddr")) {
					break;
				}
			}
			// If no line matched, the loop ended with line null, so this reaches the code 3 toast.
			String result = line;
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(context, "登录失败，错误代码：3", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.length() > 0 && result.contains("HWaddr")) {
				// Takes the text after "HWaddr" and drops the last character; in "eth0 ... HWaddr
				// 00:11:22:33:44:55  " that leaves " 00:11:22:33:44:55 ", 19 chars, the only
				// length accepted below.
				String mac = result.substring(result.indexOf("HWaddr") + 6,result.length() - 1);
				if (mac.length() == 19) {
					String[] Mac = mac.split(":");
					StringBuffer sb = new StringBuffer();
					for (String str : Mac) {
						sb.append(str);
					}
					// Removing colons, trimming and lowercasing turns " 00:11:22:33:44:55 " into
					// "001122334455", matching byte2hex's format.
					mac = sb.toString().trim().toLowerCase();
					if (lt == null) {
						lt=new LookTask(mac);
						AsyncTaskCompat.executeParallel(lt);
					}else {
						Toast.makeText(context, "服务器繁忙", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(context, "登录失败，错误代码：4", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(context, "登录失败，错误代码：5", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(context, "登录失败，错误代码：6", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}  
    }
    
	private class LookTask extends AsyncTask<Object, Object, String> {
		private String macId;
		public LookTask(String macId) {
			this.macId=macId;
		}
		@Override
		protected String doInBackground(Object... params) {
			// Guest login posts the MAC as macId with a fixed type, nickname and sex and no
			// password, to the same endpoint as LoginTask.
			JSONObject jsonPost=new JSONObject();
			try {
				jsonPost.put("macId", macId);
				jsonPost.put("type", 5);
				jsonPost.put("nickname", "小游");
				jsonPost.put("sex", "其它");
			} catch (Exception e) {
				Log.i("《LookTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON("https://www.screenlock-api.example/mqscreensec/api/user/userLogin", jsonPost);
		}

		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onPostExecute(String result) {
			pb.setVisibility(View.GONE);
			if (result==null) {
				Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
				lt=null;
				return;
			}
			try {
				JSONObject jsonResult=new JSONObject(result);
				if ("success".equals(jsonResult.optString("result"))) {
					Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
					Settings settings=new Settings(context);
					settings.modifyUserInfo("id", jsonResult.optString("id"));
					settings.modifyUserInfo("mobile", jsonResult.optString("mobile"));
					// Unlike LoginTask, this also stores the returned password, and it does not
					// run the push binding before finishing.
					settings.modifyUserInfo("password", jsonResult.optString("password"));
					settings.modifyUserInfo("nickname", jsonResult.optString("nickname"));
					settings.modifyUserInfo("sex", jsonResult.optString("sex"));
					settings.modifyUserInfo("birthday", jsonResult.optString("birthday"));
					settings.modifyUserInfo("alipaypay", jsonResult.optString("alipaypay"));
					settings.modifyUserInfo("inviteCode", jsonResult.optString("inviteCode"));
					settings.modifyUserInfo("sirCode", jsonResult.optString("sirCode"));
					settings.modifyUserInfo("bossCode", jsonResult.optString("bossCode"));
					settings.modifyUserInfo("address", jsonResult.optString("address"));
					settings.modifyUserInfo("money", jsonResult.optString("money"));
					settings.modifyUserInfo("coin", jsonResult.optString("coin"));
					settings.modifyUserInfo("mobilecheck", String.valueOf(jsonResult.optInt("mobilecheck")));
					settings.modifyUserInfo("headimgurl", jsonResult.optString("headPortrait"));
					Intent intent=new Intent();
			        intent.putExtra("money", jsonResult.optString("money"));
			        intent.putExtra("coin", jsonResult.optString("coin"));
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				} else if ("userlock".equals(jsonResult.optString("result"))) {
					Toast.makeText(context, "当前用户已被锁定", Toast.LENGTH_SHORT).show();
				} else {
					// The failure toast appends the server's result code and the macId sent.
					Toast.makeText(context, "登录失败，错误代码：7"+jsonResult.optString("result")+"账号："+macId, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
				Log.i("《LookTask》", "onPostExecute");
				e.printStackTrace();
			}finally {
				lt=null;
			}
		}
	}

	@Override
	public void onResume() {
		// A non-empty wxlogin value in Settings counts as a completed login, so the activity
		// finishes with RESULT_OK and an Intent with no extras.
		String wx=new Settings(context).getUserInfo("wxlogin");
		if (!TextUtils.isEmpty(wx)) {
			Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
			getActivity().setResult(Activity.RESULT_OK, new Intent());
			getActivity().finish();
		}
		super.onResume();
	}
	
}
