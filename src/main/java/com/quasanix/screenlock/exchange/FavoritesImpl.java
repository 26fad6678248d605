/*
 * Keeps a favorite star toggle in step with a server-side favorites list for one item. setData
 * must be called first to store the type, uid and id that every request sends. setView then
 * fetches the user's favorites for that type in the background, checks the star if the id appears
 * in it, and attaches this object as the star's listener. Each later toggle posts an add or delete
 * request and hides the star until the reply arrives. On a failure reply the star is put back
 * without firing the listener again.
 */
package com.quasanix.screenlock.exchange;

import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritesImpl implements CompoundButton.OnCheckedChangeListener {
	private int type;
	private String uid;
	private int id;
	private CompoundButton star;

	public void setData(int type, String uid, int id) {
		this.type = type;
		this.uid = uid;
		this.id = id;
	}

	public void setView(CompoundButton star) {
		this.star = star;
		// The fetch starts before the listener is set, but its onPostExecute runs later on the
		// main thread, by which time the listener is attached.
		AsyncTaskCompat.executeParallel(new ProductTask());
		star.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			AsyncTaskCompat.executeParallel(new AddFavoritesTask());
		} else {
			AsyncTaskCompat.executeParallel(new DelFavoritesTask());
		}
		// Hiding the star stops a second toggle while the request is in flight. The add and delete
		// tasks make it visible again in onPostExecute, whatever the outcome.
		buttonView.setVisibility(View.INVISIBLE);
	}

	private class AddFavoritesTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			String response;
			try {
				jsonPost.put("type", type);
				jsonPost.put("uid", uid);
				jsonPost.put("id", id);
				response = HttpUtil
						.postJSON(
								"https://www.lockscreen.example/screensec/api/favorites/addFav",
								jsonPost);
			} catch (Exception e) {
				// A null response shows the network toast in onPostExecute and leaves the star in
				// its toggled state.
				response = null;
				Log.i("AddFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			star.setVisibility(View.VISIBLE);
			if (result == null) {
				Toast.makeText(star.getContext(), "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// An existProduct reply returns with no toast and leaves the star checked.
					if ("existProduct".equals(json.optString("result"))) {
						return;
					} else if (!"success".equals(json.optString("result"))) {
						Toast.makeText(star.getContext(),
								R.string.add_favorites_fail, Toast.LENGTH_SHORT)
								.show();
						// The listener is detached around setChecked so that reverting the star
						// does not start a DelFavoritesTask.
						star.setOnCheckedChangeListener(null);
						star.setChecked(false);
						star.setOnCheckedChangeListener(FavoritesImpl.this);
					} else if ("success".equals(json.optString("result"))) {
						Toast.makeText(star.getContext(), "已成功收藏",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A reply that is not valid JSON gets the same network toast, but the star
					// keeps its toggled state.
					Toast.makeText(star.getContext(), "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("AddFavoritesTask", "onPostExecute");
					e.printStackTrace();
				}
			}
		}

	}

	private class DelFavoritesTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			JSONObject jsonPost = new JSONObject();
			String response;
			try {
				jsonPost.put("type", type);
				jsonPost.put("uid", uid);
				jsonPost.put("id", id);
				response = HttpUtil
						.postJSON(
								"https://www.lockscreen.example/screensec/api/favorites/delFav",
								jsonPost);
			} catch (Exception e) {
				response = null;
				Log.i("DelFavoritesTask", "doInBackground");
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			star.setVisibility(View.VISIBLE);
			if (result == null) {
				Toast.makeText(star.getContext(), "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				try {
					JSONObject json = new JSONObject(result);
					if (!"success".equals(json.optString("result"))) {
						Toast.makeText(star.getContext(),
								R.string.del_favorites_fail, Toast.LENGTH_SHORT)
								.show();
						// removal failed, so the item is still a favorite
						star.setOnCheckedChangeListener(null);
						star.setChecked(true);
						star.setOnCheckedChangeListener(FavoritesImpl.this);
					} else if ("success".equals(json.optString("result"))) {
						Toast.makeText(star.getContext(), "已取消收藏",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(star.getContext(), "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("DelFavoritesTask", "onPostExecute");
					e.printStackTrace();
				}
			}
		}
	}

	private class ProductTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... object) {
			String path = "https://www.lockscreen.example/screensec/api/favorites/favList";
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("type", type);
				jsonPost.put("uid", uid);
			} catch (Exception e) {
				Log.i("《ProductTask》", "doInBackground");
				e.printStackTrace();
				return null;
			}
			return HttpUtil.postJSON(path, jsonPost);
		}

		@Override
		protected void onPostExecute(String result) {
			// This task never changes the star's visibility, since the star was not hidden for
			// this fetch.
			if (result == null) {
				Toast.makeText(star.getContext(), "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if ("success".equals(jsonResult.optString("result"))) {
						JSONArray array = jsonResult
								.optJSONArray("productList");
						if (array != null && array.length() != 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonCoupon = array.getJSONObject(i);
								// The listener is attached by now, so checking the star fires
								// onCheckedChanged, which hides the star and posts an add request.
								// An existProduct reply to that request is returned on quietly.
								if (id == jsonCoupon.optInt("id")) {
									star.setChecked(true);
								}
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(star.getContext(), "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("《ProductTask》", "JSONException");
					e.printStackTrace();
				}
			}
		}
	}

}
