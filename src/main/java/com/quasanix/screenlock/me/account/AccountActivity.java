/*
 * Shows the signed-in user's account fields as an eight-row list with a logout footer, and sends
 * each row tap to an editor. Row values are read from Settings into AccountAdapter when the
 * activity is created. Rows edited in other activities are read again in onActivityResult, using
 * the request code that launched them, while the edit dialogs are handed the adapter itself.
 * Logging out goes through LogoutDialog, which clears local user data and returns to MainActivity.
 */
package com.quasanix.screenlock.me.account;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.MainActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.recommended.CircularImageView;
import com.quasanix.screenlock.notice.BaiduPushImpl;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class AccountActivity extends CustomActionBarActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView lv_account_data;
	private AccountAdapter adapter;
	private Settings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		adapter = new AccountAdapter();
		settings = new Settings(getApplicationContext());
		// These row indexes match the label order in AccountAdapter; row 7, the password row, is
		// never given a value.
		adapter.setData(0, settings.getUserInfo("headimgurl"));
		adapter.setData(1, settings.getUserInfo("nickname"));
		adapter.setData(2, settings.getUserInfo("mobile"));
		// The row shows only whether an address is stored, not the address itself.
		if (TextUtils.isEmpty(settings.getUserInfo("address")))
			adapter.setData(3,"未填");
		else
			adapter.setData(3,"已填");
		adapter.setData(4, settings.getUserInfo("sirCode"));
		adapter.setData(5, settings.getUserInfo("sex"));
		adapter.setData(6, settings.getUserInfo("birthday"));

		lv_account_data = (ListView) this.findViewById(R.id.lv_account_data);

		// 给listView加尾布局
		View footerView = this.getLayoutInflater().inflate(
				R.layout.account_list_item_btn, null);
		// The footer is not selectable, so a tap on it is handled only by the logout button's own
		// listener.
		lv_account_data.addFooterView(footerView, null, false);
		footerView.findViewById(R.id.account_logout_btn).setOnClickListener(
				this);

		lv_account_data.setAdapter(adapter);
		lv_account_data.setOnItemClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 0, 1 and 2 are the ones onItemClick uses for the photo, phone binding and
		// address screens. Each case reads its value from Settings again, and only on RESULT_OK.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				adapter.setData(0, settings.getUserInfo("headimgurl"));
				adapter.notifyDataSetChanged();
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				adapter.setData(2, settings.getUserInfo("mobile"));
				adapter.notifyDataSetChanged();
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				adapter.setData(3,"已填");
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions map one-to-one to adapter rows because the list has no header view.
		switch (position) {
		case 0:
			startActivityForResult(new Intent(getApplicationContext(),
					AccountPhotoActivity.class),
					0);
			break;
		case 1:
			EditNickNameDialog dialog0 = new EditNickNameDialog(this, adapter);
			dialog0.show();
			break;
		case 2:
			// 判断是不是绑定过
			String mobilecheck = settings.getUserInfo("mobilecheck");
			// The binding screen opens when mobilecheck is empty or holds any value other than 1;
			// a value of 1 only shows a toast.
			if (TextUtils.isEmpty(mobilecheck))
				startActivityForResult(new Intent(getApplicationContext(),
						TelBindingActivity.class), 1);
			else {
				switch (Integer.parseInt(mobilecheck)) {
				case 1:
					Toast.makeText(getApplicationContext(), "已经绑定过了噢",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					startActivityForResult(new Intent(getApplicationContext(),
							TelBindingActivity.class), 1);
					break;
				}
			}
			break;
		case 3:
			startActivityForResult(new Intent(getApplicationContext(),
					AccountAddress.class), 2);
			break;
		case 4:
			// The invitation code can be entered only while none is stored; after that, a tap on
			// this row does nothing.
			if (TextUtils.isEmpty(settings.getUserInfo("sirCode"))) {
				EditInvitationDialog dialog3 = new EditInvitationDialog(this,
						adapter);
				dialog3.show();
			}
			break;
		case 5:
			EditSexDialog dialog4 = new EditSexDialog(this, adapter);
			dialog4.show();
			break;
		case 6:
			DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
				}
			};

			EditBirthDialog dialog5 = new EditBirthDialog(this, listener, 2015,
					0, 1, getString(R.string.account_birtht_title), adapter);

			dialog5.show();
			break;
		case 7:
			EditPasswordDialog dialog7 = new EditPasswordDialog(this);
			dialog7.show();
			break;
		default:
			break;
		}
	}

	public class AccountAdapter extends BaseAdapter {
		/**
		 * Row 0 holds the labels and row 1 the values, both indexed by list position. Values stay
		 * null until setData fills them.
		 */
		String[][] datas = {
				{ "修改头像", "昵称", "绑定手机", "用户地址", "邀请码（只可补填一次）", "性别", "生日",
						"修改密码" }, new String[8] };

		public void setData(int i, String data) {
			datas[1][i] = data;
		}

		@Override
		public int getCount() {
			return datas[0].length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row must be bound again in full, because before this it may have shown
			// the photo or a text value.
			if (convertView != null) {
				ViewHolder holder = (ViewHolder) convertView.getTag();

				holder.tv_account_data.setText(datas[0][position]);
				// Row 0 treats its value as an image address for ImageLoader; every other row
				// shows its value as text.
				if (position == 0) {
					holder.tv_account_content.setVisibility(View.GONE);
					holder.photoImg.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(datas[1][position],
							holder.photoImg);
				} else {

					holder.photoImg.setVisibility(View.GONE);
					holder.tv_account_content.setText(datas[1][position]);
					holder.tv_account_content.setVisibility(View.VISIBLE);
				}
			} else {
				convertView = View.inflate(getApplicationContext(),
						R.layout.account_list_item, null);
				ViewHolder holder = new ViewHolder();
				holder.photoImg = (CircularImageView) convertView
						.findViewById(R.id.img_photo);
				holder.tv_account_data = (TextView) convertView
						.findViewById(R.id.tv_account_data);
				holder.tv_account_content = (TextView) convertView
						.findViewById(R.id.tv_account_content);

				convertView.setTag(holder);

				holder.tv_account_data.setText(datas[0][position]);
				if (position == 0) {
					holder.tv_account_content.setVisibility(View.GONE);
					holder.photoImg.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(datas[1][position],
							holder.photoImg);
				} else {

					holder.photoImg.setVisibility(View.GONE);
					holder.tv_account_content.setText(datas[1][position]);
					holder.tv_account_content.setVisibility(View.VISIBLE);
				}
			}

			return convertView;
		}

	}

	private class ViewHolder {
		TextView tv_account_data;
		TextView tv_account_content;
		CircularImageView photoImg;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_logout_btn:
			new LogoutDialog().show();
			break;

		default:
			break;
		}
	}

	private class LogoutDialog extends Dialog implements View.OnClickListener {
		public LogoutDialog() {
			super(AccountActivity.this, android.R.style.Theme_Dialog);
			View view = View.inflate(getApplicationContext(),
					R.layout.account_logout, null);
			view.findViewById(R.id.account_logout_btn_in).setOnClickListener(
					this);
			view.findViewById(R.id.account_logout_btn_out).setOnClickListener(
					this);

			setContentView(view);

			getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 消除边框

			// 设置自定义Dialog布局的宽
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = getResources().getDimensionPixelSize(R.dimen.tips_width);
			getWindow().setAttributes(lp);

			// Taps outside the dialog do not close it, so it closes through its buttons.
			setCanceledOnTouchOutside(false);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.account_logout_btn_out:
				// 解绑推送
				BaiduPushImpl
						.unBindQuasanix(v.getContext(), settings.getUid(), settings.getBaiduPushId());
				// 删除缓存的个人照片
				File file = new File(getApplicationContext().getFilesDir()
						+ "/" + settings.getUid() + ".jpg");
				// The push unbind and both file paths use the uid, which is read here before the
				// stored user data is cleared below.
				if (file.exists() && file.isFile()) {
					file.delete();
				}
				File file1 = new File(getApplicationContext().getFilesDir()
						+ "/" + settings.getUid() + "_headImg.jpg");
				if (file1.exists() && file1.isFile()) {
					file1.delete();
				}
				settings.delUserInfo();// 清掉用户资料的本地存储
				settings.delStoreInfo();
				// The caller receives RESULT_CANCELED. MainActivity is then brought forward with
				// CLEAR_TOP and a "logout" cmd extra.
				setResult(RESULT_CANCELED);
				finish();
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("cmd", "logout");
				startActivity(intent);
				break;
			default:
				break;
			}
			// Every button ends by closing the dialog, including account_logout_btn_in, which has
			// no case of its own.
			dismiss();
		}
	}
}
