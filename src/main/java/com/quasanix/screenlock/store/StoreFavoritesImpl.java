/*
 * Keeps a favorite toggle in step with the server. Checking it posts an add request and unchecking
 * posts a delete, both carrying the uid and id given to setData. The toggle stays invisible while
 * a request runs, so it cannot be flipped again. onPostExecute shows it again, and if the reply is
 * missing, unparsable or not accepted, shows a toast and restores the previous state.
 */
package com.quasanix.screenlock.store;

import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreFavoritesImpl implements CompoundButton.OnCheckedChangeListener {

	private CompoundButton star;
	private int id;
	private String uid;

	public void setData(String uid, int id) {
		this.uid = uid;
		this.id = id;
	}

	public void setView(CompoundButton star) {

		this.star = star;
		// Only registers the listener; the current checked state starts no request until it
		// changes.
		this.star.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			AsyncTaskCompat.executeParallel(new AddFavoritesTask());
		} else {
			AsyncTaskCompat.executeParallel(new DelFavoritesTask());
		}
		// Kept hidden until the task's onPostExecute makes it visible again.
		buttonView.setVisibility(View.INVISIBLE);
	}

	private class AddFavoritesTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			JSONObject json = new JSONObject();
			try {
				json.put("uid", uid);
				json.put("eid", id);

				result = HttpUtil
						.postJSON(
								"https://api.example/screensec/api/favorites/addShopFav",
								json);
			} catch (Exception e) {
				Log.i("AddFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(String s) {
			star.setVisibility(View.VISIBLE);
			if (s != null) {
				try {
					JSONObject json = new JSONObject(s);
					// An "exist" result is accepted just like "success"; any other result reverts
					// the toggle.
					if ("exist".equals(json.optString("result"))
							|| "success".equals(json.optString("result"))) {

					} else {
						Toast.makeText(star.getContext(),
								R.string.add_favorites_fail, Toast.LENGTH_SHORT)
								.show();

						// The listener is detached around the revert so that setChecked(false)
						// does not start a DelFavoritesTask.
						star.setOnCheckedChangeListener(null);
						star.setChecked(false);
						star.setOnCheckedChangeListener(StoreFavoritesImpl.this);
					}
				} catch (Exception e) {
					Toast.makeText(star.getContext(), "收藏失败",
							Toast.LENGTH_SHORT).show();
					star.setOnCheckedChangeListener(null);
					star.setChecked(false);
					star.setOnCheckedChangeListener(StoreFavoritesImpl.this);
					Log.i("AddFavoritesTask", "onPostExecute");
					e.printStackTrace();
				}
			} else {
				Toast.makeText(star.getContext(),
						R.string.add_favorites_fail, Toast.LENGTH_SHORT)
						.show();
				star.setOnCheckedChangeListener(null);
				star.setChecked(false);
				star.setOnCheckedChangeListener(StoreFavoritesImpl.this);
			}
		}
	}

	private class DelFavoritesTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			JSONObject json = new JSONObject();
			try {
				json.put("uid", uid);
				json.put("eid", id);

				result = HttpUtil
						.postJSON(
								"https://api.example/screensec/api/favorites/delShopFav",
								json);
			} catch (JSONException e) {
				Log.i("DelFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String s) {
			star.setVisibility(View.VISIBLE);
			if (s != null) {
				try {
					JSONObject json = new JSONObject(s);
					// Only "success" leaves the toggle unchecked; every other result, like the
					// other failure paths, re-checks it.
					if ("success".equals(json.optString("result"))) {
						
						if("success".equals(json
									.optString("result"))){
							
							
						}

					} else {
						Toast.makeText(star.getContext(),
								R.string.del_favorites_fail, Toast.LENGTH_SHORT)
								.show();
						
						// Detached here for the same reason as in AddFavoritesTask, so that
						// re-checking does not post an add request.
						star.setOnCheckedChangeListener(null);
						star.setChecked(true);
						star.setOnCheckedChangeListener(StoreFavoritesImpl.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(star.getContext(), "取消收藏失败",
							Toast.LENGTH_SHORT).show();
					star.setOnCheckedChangeListener(null);
					star.setChecked(true);
					star.setOnCheckedChangeListener(StoreFavoritesImpl.this);
				}
			} else {
				Toast.makeText(star.getContext(),
						R.string.del_favorites_fail, Toast.LENGTH_SHORT)
						.show();
				star.setOnCheckedChangeListener(null);
				star.setChecked(true);
				star.setOnCheckedChangeListener(StoreFavoritesImpl.this);
			}
		}
	}
}
