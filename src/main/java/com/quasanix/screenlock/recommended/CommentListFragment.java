/*
 * Loads the comments for one item in pages of ten and shows them in a pull-to-load list, with each
 * comment's replies in a nested list under it. A GetCommentListTask posts the item id, a 1-based
 * start and an end of start+10 in the background, then replaces the adapter's array when start is
 * 1 or appends to it otherwise. It also hands the total comment count to an optional
 * GetCommentCountListener. mGetCommentListTask is non-null while a fetch runs, and onLoadMore and
 * refresh start nothing while it is set. A reply tap passes the tagged comment to CommentUtils,
 * and a successful comment reloads the list from 1.
 */
package com.quasanix.screenlock.recommended;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.widget.MyListView;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.quasanix.screenlock.util.CommentUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图文详情评论列表
 */
@SuppressLint("InflateParams")
public class CommentListFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener,
		CommentUtils.CommentListener {

	/**
	 * Inflated once and reused, so repeated onCreateView calls return the same tree and skip the
	 * setup and first fetch.
	 */
	private View view;
	private XListView xListView;
	private TextView emptyText;
	private Context context;
	/**
	 * Set when a fetch starts and cleared in onPostExecute on every path, so it serves as the
	 * single in-flight guard.
	 */
	private GetCommentListTask mGetCommentListTask;
	private Adapter adapter;
	private ProgressDialog pd;
	/**
	 * The first fetch starts inside onCreateView and reads this in the background, so setId must
	 * be called before the view is created.
	 */
	private int id;
	private CommentUtils mCommentUtils;
	private GetCommentCountListener mGetCommentCountListener;
	private ImageLoader loader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			context = getActivity().getApplicationContext();
			loader = ImageLoader.getInstance();
			view = inflater.inflate(R.layout.fragment_favorites2, null);
			emptyText = (TextView) view.findViewById(R.id.empty_text);
			xListView = (XListView) view.findViewById(R.id.xListView);
			emptyText.setText("还没有人评论噢");
			// Loading more stays off until a page of at least ten comments arrives, when
			// onPostExecute enables it.
			xListView.setPullLoadEnable(false);
			xListView.setXListViewListener(this);
			xListView.setAdapter(adapter = new Adapter());
			if (mGetCommentListTask == null) {
				// The progress dialog is shown only when the fragment is currently visible to the
				// user; the fetch itself starts either way.
				if (getUserVisibleHint()) {
					pd = new ProgressDialog(getActivity());
					pd.setMessage("列表加载中...");
					pd.setCanceledOnTouchOutside(false);
					pd.show();
				}
				AsyncTaskCompat.executeParallel(mGetCommentListTask = new GetCommentListTask(1));
			}

			xListView.addFooterView(View.inflate(getActivity(), R.layout.fragment_picture_detail_footer, null));
		}

		return view;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Called after each finished fetch, so the empty text tracks the adapter's row count.
	 */
	private void judgeEmpty() {
		if (adapter.getCount() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * The next page starts right after the rows already held, e.g. with 10 rows loaded start is 11
	 * and the request asks for 11 to 21; while a fetch runs, the footer indicator is just stopped.
	 */
	@Override
	public void onLoadMore() {
		if (mGetCommentListTask == null) {
			AsyncTaskCompat.executeParallel(mGetCommentListTask = new GetCommentListTask(adapter.getCount() + 1));
		} else {
			xListView.stopLoadMore();
		}
	}

	/**
	 * 评论列表数据源适配器
	 */
	private class Adapter extends BaseAdapter {
		/**
		 * All top-level comments loaded so far, written by GetCommentListTask.onPostExecute:
		 * replaced for start 1 and appended to for later pages.
		 */
		JSONArray array;

		@Override
		public int getCount() {
			return array == null ? 0 : array.length();
		}

		@Override
		public JSONObject getItem(int position) {
			return array.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.li_exchange_comment, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.content = (TextView) convertView.findViewById(R.id.content);
				viewHolder.createTime = (TextView) convertView.findViewById(R.id.time);
				viewHolder.userName = (TextView) convertView.findViewById(R.id.userName);
				viewHolder.reply = (TextView) convertView.findViewById(R.id.reply);
				viewHolder.reply.setOnClickListener(CommentListFragment.this);
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
				viewHolder.mlv = (MyListView) convertView.findViewById(R.id.mlv);
				viewHolder.rb = (RatingBar) convertView.findViewById(R.id.rating_bar);
				viewHolder.rb.setIsIndicator(true);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			JSONObject jsonObject = getItem(position);
			viewHolder.content.setText(jsonObject.optString("content"));
			viewHolder.createTime.setText(jsonObject.optString("createTime"));
			viewHolder.userName.setText(jsonObject.optString("username"));
			// The integer star field becomes the indicator's rating; a missing field gives 0.
			viewHolder.rb.setRating(Float.valueOf(jsonObject.optInt("star")));

			// With no logo, any pending load for this recycled ImageView is cancelled so an
			// earlier row's image cannot land on it, then the launcher icon is shown.
			if (TextUtils.isEmpty(jsonObject.optString("logo"))) {
				loader.cancelDisplayTask(viewHolder.iv);
				viewHolder.iv.setImageResource(R.drawable.ic_launcher);
			} else {
				loader.displayImage(jsonObject.optString("logo"), viewHolder.iv);
			}

			// The reply view carries its row's comment object so onClick can pass it to
			// CommentUtils.
			viewHolder.reply.setTag(jsonObject);
			try {
				JSONArray replyComments = jsonObject.optJSONArray("secCommentList");
				if (replyComments != null && replyComments.length() > 0) {
					ItemAdapter ia = (ItemAdapter) viewHolder.mlv.getAdapter();
					// A fresh ItemAdapter is built when none exists or the new reply list is no
					// longer than the old one; only a longer list reuses it, e.g. 3 old replies
					// and 2 new gives a new adapter, while 3 old and 5 new updates the old one.
					if (ia == null || replyComments.length() <= ia.getCount()) {
						ia = new ItemAdapter();
						ia.setItem(replyComments);
						viewHolder.mlv.setAdapter(ia);
						viewHolder.mlv.setVisibility(View.VISIBLE);
					} else {
						ia.setItem(replyComments);
						ia.notifyDataSetChanged();
						viewHolder.mlv.setVisibility(View.VISIBLE);
					}
				} else {
					// Rows without replies hide the nested list, so a recycled view does not keep
					// showing another row's replies.
					viewHolder.mlv.setVisibility(View.GONE);
				}
			} catch (Exception e) {

			}

			return convertView;
		}
	}

	private class ViewHolder {
		TextView userName;
		TextView content;
		TextView createTime;
		TextView reply;
		ImageView iv;
		MyListView mlv;
		RatingBar rb;
	}

	private class ItemAdapter extends BaseAdapter {

		private JSONArray array;

		public void setItem(JSONArray array) {
			this.array = array;
		}

		@Override
		public int getCount() {
			return array == null ? 0 : array.length();
		}

		@Override
		public JSONObject getItem(int position) {
			// Returns null when the index is out of range or the entry is not a JSON object.
			JSONObject object = null;
			try {
				object = array.getJSONObject(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;

			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.item_comment_list, null);
				holder = new ItemHolder();
				convertView.setTag(holder);
				holder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);

			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			JSONObject object = getItem(position);
			String beReplyName = object.optString("beReplyName");
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			// Without beReplyName the line reads username, "：", content; otherwise username, "回复",
			// beReplyName, "：", content, e.g. A, B, "hi" gives "A回复B：hi", with both names in the
			// colour span.
			if (TextUtils.isEmpty(beReplyName)) {
				SpannableString sp = new SpannableString(object.optString("username"));
				sp.setSpan(new ForegroundColorSpan(0xFF426BF2), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(sp).append("：").append(object.optString("content"));
			} else {
				SpannableString sp1 = new SpannableString(object.optString("username"));
				sp1.setSpan(new ForegroundColorSpan(0xFF426BF2), 0, sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableString sp2 = new SpannableString(object.optString("beReplyName"));
				sp2.setSpan(new ForegroundColorSpan(0xFF426BF2), 0, sp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(sp1).append("回复").append(sp2).append("：").append(object.optString("content"));
			}
			holder.comment_content.setText(ssb);

			return convertView;
		}
	}

	private class ItemHolder {
		TextView comment_content;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reply:
			// CommentUtils is created on the first reply tap and reports back to this fragment, so
			// onCommentSuccess can reload the list.
			if (mCommentUtils == null) {
				mCommentUtils = new CommentUtils(getActivity());
				mCommentUtils.setCommentListener(this);
			}
			// Type 21 matches the type sent in the list request; id is the item set through setId.
			mCommentUtils.comment((short) 1, 21, id, (JSONObject) v.getTag());
			break;

		default:
			break;
		}
	}

	private class GetCommentListTask extends AsyncTask<Object, Object, String> {
		/**
		 * 1-based index of the first comment requested.
		 */
		int start;

		public GetCommentListTask(int start) {
			this.start = start;
		}

		@Override
		protected String doInBackground(Object... params) {
			String json = null;
			JSONObject jsonPost = new JSONObject();
			try {
				jsonPost.put("id", id);
				jsonPost.put("type", 21);
				jsonPost.put("start", start);
				// The requested range always spans start to start+10, e.g. start 1 asks for 1 to
				// 11.
				jsonPost.put("end", start + 10);
				jsonPost.put("userid", new Settings(context).getUid());
				json = HttpUtil.postJSON("https://www.lockscreen.example/screensec/api/comment/commentList", jsonPost);
			} catch (Exception e) {
				Log.i("GetCommentListTask", "doInBackground");
				e.printStackTrace();
			}
			// Null whenever building the request or the HTTP call throws; onPostExecute treats
			// that as a network failure.
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			// The load-more indicator is stopped on every outcome.
			xListView.stopLoadMore();
			if (result == null) {
				Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
				judgeEmpty();
				mGetCommentListTask = null;
			} else {
				try {
					JSONObject json = new JSONObject(result);
					if ("success".equals(json.optString("result"))) {
						if (mGetCommentCountListener != null) {
							// The count is reported as a string before the list itself is handled.
							mGetCommentCountListener.onGetCommentCount(json.optString("commentNum"));
						}
						JSONArray array = json.optJSONArray("commentList");
						if (array != null) {
							// Start 1, used by the first load and by refresh, replaces the whole
							// list; later pages add each entry to the end.
							if (start == 1) {
								adapter.array = array;
							} else {
								for (int i = 0; i < array.length(); i++) {
									adapter.array.put(array.opt(i));
								}
							}

							// A page with fewer than ten entries is taken as the last, e.g. 7
							// entries turns loading more off, and exactly 10 keeps it on.
							if (array.length() < 10) {
								xListView.setPullLoadEnable(false);

							} else {
								xListView.setPullLoadEnable(true);
							}

							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(context, "没有更多评论了噢", Toast.LENGTH_SHORT).show();
							xListView.setPullLoadEnable(false);
						}
					} else if ("noCommentList".equals(json.optString("result"))) {
						Toast.makeText(context, "没有更多评论了噢", Toast.LENGTH_SHORT).show();
						xListView.setPullLoadEnable(false);
					} else if ("failure".equals(json.optString("result"))) {
						Toast.makeText(context, R.string.http_fail, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(context, "网速不给力呀", Toast.LENGTH_SHORT).show();
					Log.i("GetCommentListTask", "onPostExecute");
					e.printStackTrace();
				}

				// After any parsed response, even a failure one, the empty text is updated and the
				// guard cleared so later loads can run.
				judgeEmpty();
				mGetCommentListTask = null;
			}
		}
	}

	public void setGetCommentCountListener(GetCommentCountListener mGetCommentCountListener) {
		this.mGetCommentCountListener = mGetCommentCountListener;

	}

	/**
	 * Called once per successful fetch with the server's commentNum string.
	 */
	public interface GetCommentCountListener {
		public void onGetCommentCount(String commentNum);
	}

	/**
	 * Reloads from the first comment; if a fetch is already running, the request is dropped rather
	 * than queued.
	 */
	public void refresh() {
		if (mGetCommentListTask == null) {
			AsyncTaskCompat.executeParallel(mGetCommentListTask = new GetCommentListTask(1));
		}
	}

	@Override
	public void onCommentSuccess() {
		refresh();
	}

	@Override
	public void onCommentDismiss() {

	}

}
