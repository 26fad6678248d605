/*
 * Shows the comment list for one item, chosen by the launching intent's "id" and "type" extras,
 * and lets the user post a rated top-level comment, a second-level comment under a comment, or a
 * reply to a second-level entry. All network work runs in AsyncTasks started with executeParallel;
 * each task posts a JSON body through HttpUtil.postJSON and handles the returned string on the UI
 * thread. Each kind of task is kept in its own field, which is non-null only while it runs, so a
 * second start of that kind is refused. Every successful post calls reloadComments, which fetches
 * the first page again. Three sliding panels take the input, and the jsonObject field carries the
 * targeted comment from the click that opened a panel to the task that sends it.
 */
package com.quasanix.screenlock.store;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.HttpUtil;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;
import com.quasanix.screenlock.widget.MyListView;
import com.quasanix.screenlock.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click, list-item and pull-to-refresh listener, so onClick, onItemClick,
 * onRefresh and onLoadMore receive all user input.
 */
public class CommentActivity extends CustomActionBarActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		XListView.IXListViewListener {

	private XListView xListView;
	private Adapter adapter;
	private TextView emptyText;

	private ImageLoader loader;

	/**
	 * Non-null only while a page load runs. onRefresh and onLoadMore start nothing while it is
	 * set, and GetCommentListTask.onPostExecute clears it on every path.
	 */
	private GetCommentListTask commentListTask;
	private CommentTask commentTask;
	private SecondCommentTask secondCommentTask;
	private ReplyTask replyTask;

	/**
	 * Shown only for the first load in onCreate. It is dismissed and nulled by the first
	 * GetCommentListTask to finish, so later loads show only the list's own spinners.
	 */
	private ProgressDialog progressDialog;
	private Settings settings;

	/**
	 * Copied from each successful list response. onItemClick allows a reply only when this is
	 * nonzero and equals the intent's "eid" extra, which defaults to -1.
	 */
	private int eid;

	/**
	 * True for pull-to-refresh and for the first load, false for load-more. It is read only to
	 * decide whether a page with no "commentList" shows the no-more-comments toast. Because it
	 * starts true, the opening load stays silent.
	 */
	private boolean isRefresh = true;

	/**
	 * Is 0 while the top-level comment panel is hidden and 1 while it is shown. The action bar
	 * button reads it to toggle the panel.
	 */
	private short panelState;
	/**
	 * Each field is bound only when its panel is first shown, by showComment, showComment2 or
	 * showComment3. Until then it is null.
	 */
	private EditText commentInput, secondCommentInput, replyInput;

	/**
	 * Holds the comment or reply that a second-level comment or a reply targets. It is set by the
	 * reply button's tag or by onItemClick, and read in the background by SecondCommentTask and
	 * ReplyTask. It is cleared when a panel is closed, when a send is refused, and when a send
	 * finishes.
	 */
	private JSONObject jsonObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = ImageLoader.getInstance();
		setContentView(R.layout.activity_comment2);
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.actionbar);
		actionBar.getCustomView().findViewById(android.R.id.home)
				.setOnClickListener(this);
		TextView yes = (TextView) actionBar.getCustomView().findViewById(
				R.id.yes);
		// The same action bar button both opens and closes the top-level comment panel, depending
		// on panelState.
		yes.setText("评论");
		yes.setVisibility(View.VISIBLE);
		yes.setOnClickListener(this);

		emptyText = (TextView) findViewById(R.id.empty_text);
		xListView = (XListView) findViewById(R.id.xListView);
		emptyText.setText("还没有人评论噢");
		xListView.setPullRefreshEnable(true);
		// Load-more stays off until a page comes back with at least 10 entries.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView
				.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
		xListView.setAdapter(adapter = new Adapter());
		findViewById(R.id.btn_close2).setOnClickListener(this);
		findViewById(R.id.btn_close3).setOnClickListener(this);
		findViewById(R.id.btn_close4).setOnClickListener(this);
		settings = new Settings(getApplicationContext());

		// Starts page 1 behind a modal progress dialog. The task's onPostExecute dismisses the
		// dialog and nulls it, so it is never dismissed twice.
		if (commentListTask == null) {

			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("数据加载中...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			AsyncTaskCompat.executeParallel(commentListTask = new GetCommentListTask(
					1));

		}
	}

	/**
	 * The empty hint follows the adapter count. It is called after every finished load, including
	 * failed ones, so a failed first load still shows the hint.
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

		isRefresh = true;

		// Only one page load may run at a time. If one is already in flight, the spinner is
		// stopped at once and that load's result is kept instead.
		if (commentListTask == null) {

			AsyncTaskCompat.executeParallel(commentListTask = new GetCommentListTask(
					1));
		} else {
			xListView.stopRefresh();
		}
		xListView
				.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;

		if (commentListTask == null) {

			// Requests the next page from the current count. With 10 rows loaded, start is 11 and
			// the request asks for 11 to 21.
			AsyncTaskCompat.executeParallel(commentListTask = new GetCommentListTask(
					adapter.getCount() + 1));
		} else {
			xListView.stopLoadMore();
		}
	}

	/** Loads the first page again, in place of a load still running. */
	private void reloadComments() {
		// Unlike onRefresh, this replaces a running load rather than waiting for it. An AsyncTask
		// cancelled before it completes runs onCancelled in place of onPostExecute, so the old
		// result is never applied to the adapter.
		if (commentListTask != null) {
			commentListTask.cancel(true);
		}
		AsyncTaskCompat.executeParallel(commentListTask = new GetCommentListTask(1));
	}

	/**
	 * Fetches one page of comments for the window start to start + 10. A start of 1 replaces the
	 * adapter's data; any other start appends to it.
	 */
	private class GetCommentListTask extends AsyncTask<Object, Object, String> {

		int start;

		public GetCommentListTask(int start) {
			this.start = start;
		}

		@Override
		protected String doInBackground(Object... params) {

			// Any failure while building or sending the request leaves the result null, which
			// onPostExecute reports as a network-failure toast.
			String result = null;
			JSONObject json = new JSONObject();
			try {
				json.put("id", getIntent().getIntExtra("id", -1));
				json.put("type", getIntent().getIntExtra("type", -1));
				json.put("start", start);
				json.put("end", start + 10);
				json.put("userid", settings.getUid());
				result = HttpUtil.postJSON(
						"https://www.lockscreen.example/screensec/api/comment/commentList",
						json);
			} catch (Exception e) {
				Log.i("GetCommentListTask", "doInBackground");
				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {

			// Both spinners are stopped whichever action started the load, because this task
			// serves refresh and load-more alike.
			xListView.stopLoadMore();
			xListView.stopRefresh();

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (result == null) {
				Toast.makeText(CommentActivity.this, "网速不给力呀", Toast.LENGTH_SHORT)
						.show();
				judgeEmpty();
				commentListTask = null;

			} else {
				try {

					JSONObject json = new JSONObject(result);
					if ("success".equals(json.optString("result"))) {
						eid = json.optInt("eid");
						JSONArray array = json.optJSONArray("commentList");

						if (array != null) {

							// A first page replaces the old array outright, so a refresh after
							// posting drops rows that are no longer returned. Later pages append
							// item by item onto the existing array.
							if (start == 1) {
								adapter.array = array;
							} else {

								for (int i = 0; i < array.length(); i++) {
									adapter.array.put(array.opt(i));
								}
							}

							// A page shorter than 10 is taken as the last. For example, a page of
							// 7 disables pull-to-load, while a full page of 10 keeps it on.
							if (array.length() < 10) {
								xListView.setPullLoadEnable(false);
							} else {
								xListView.setPullLoadEnable(true);
							}

							adapter.notifyDataSetChanged();

						} else {

							// A missing "commentList" also ends paging. The toast appears only for
							// load-more, not for refresh or the first load.
							if (!isRefresh) {
								Toast.makeText(getApplicationContext(), "没有更多评论了噢",
										Toast.LENGTH_SHORT).show();
							}
							xListView.setPullLoadEnable(false);

						}
					} else if ("noCommentList".equals(json.optString("result"))) {
						// "noCommentList" turns paging off but leaves the rows already shown
						// untouched.
						xListView.setPullLoadEnable(false);
					} else if ("failure".equals(json.optString("result"))) {

						Toast.makeText(getApplicationContext(), R.string.http_fail,
								Toast.LENGTH_SHORT).show();

					}

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "网速不给力呀",
							Toast.LENGTH_SHORT).show();
					Log.i("GetCommentListTask", "onPostExecute");
					e.printStackTrace();
				}

				// Runs on every non-null response, even after a parse error, so the task field is
				// always released and later loads can start.
				judgeEmpty();
				commentListTask = null;
			}
		}

	}

	/**
	 * Backs the main list with the rows of the JSON array. The array stays null until the first
	 * successful page, so getCount returns 0 until then.
	 */
	private class Adapter extends BaseAdapter {

		JSONArray array;

		@Override
		public int getCount() {
			return array == null ? 0 : array.length();
		}

		@Override
		public JSONObject getItem(int position) {

			// optJSONObject returns null for an entry that is not an object, and getView then
			// reads fields from that null.
			return array.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {

			// Every row reports id 0, so item ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.li_exchange_comment, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.createTime = (TextView) convertView.findViewById(R.id.time);
				holder.userName = (TextView) convertView
						.findViewById(R.id.userName);
				holder.reply = (TextView) convertView.findViewById(R.id.reply);
				// All reply buttons share the activity's onClick. The row's JSON is attached as
				// the button's tag so onClick knows which comment was chosen.
				holder.reply.setOnClickListener(CommentActivity.this);

				holder.avatar = (ImageView) convertView.findViewById(R.id.iv);
				holder.replyList = (MyListView) convertView.findViewById(R.id.mlv);
				holder.ratingBar = (RatingBar) convertView
						.findViewById(R.id.rating_bar);
				// The rating bar only displays a stored score and does not accept touches.
				holder.ratingBar.setIsIndicator(true);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			JSONObject json = getItem(position);
			holder.content.setText(json.optString("content"));
			holder.createTime.setText(json.optString("createTime"));
			holder.userName.setText(json.optString("username"));
			// The server's integer "star" is shown as a whole-star rating.
			holder.ratingBar.setRating(Float.valueOf(json.optInt("star")));

			// A missing or empty "logo" falls back to the app icon. Setting this in both branches
			// matters because a recycled row may still hold another user's avatar.
			if (TextUtils.isEmpty(json.optString("logo"))) {
				holder.avatar.setImageResource(R.drawable.ic_launcher);
			} else {
				loader.displayImage(json.optString("logo"), holder.avatar);
			}

			holder.reply.setTag(json);

			try {
				// The nested list of second-level entries is rebuilt or reused for each bind, and
				// is hidden when the comment has none.
				JSONArray array = json.optJSONArray("secCommentList");

				if (array != null && array.length() > 0) {

					ItemAdapter a = (ItemAdapter) holder.replyList.getAdapter();

					// An existing nested adapter is reused only when the new array is longer than
					// its own. Any other case creates a new one: a row recycled from a comment
					// with 3 entries, now bound to one with 2, gets a fresh adapter.
					if (a != null && array.length() > a.getCount()) {

						a.setItem(array);
						a.notifyDataSetChanged();
						holder.replyList.setVisibility(View.VISIBLE);

					} else {

						a = new ItemAdapter();
						a.setItem(array);
						holder.replyList.setAdapter(a);
						holder.replyList.setVisibility(View.VISIBLE);
						// The item listener is set only when a new adapter is made. A reused list
						// already had it set when its adapter was first created.
						holder.replyList.setOnItemClickListener(CommentActivity.this);
					}

				} else {
					holder.replyList.setVisibility(View.GONE);
				}

			} catch (Exception e) {

			}

			return convertView;
		}

		private class ViewHolder {
			TextView content, createTime, userName, reply;
			RatingBar ratingBar;
			ImageView avatar;
			MyListView replyList;
		}
	}

	/**
	 * Posts a top-level comment. params[0] is the text and params[1] the RatingBar value as a
	 * Float.
	 */
	private class CommentTask extends AsyncTask<Object, Object, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(CommentActivity.this);
			dialog.setMessage("提交中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {

			String result = null;
			JSONObject json = new JSONObject();
			try {
				json.put("content", String.valueOf(params[0]));
				json.put("title", "");
				json.put("type", getIntent().getIntExtra("type", -1));
				json.put("userid", settings.getUid());
				// The rating is truncated to an int, so 3.5 stars is sent as 3.
				json.put("star", ((Float) params[1]).intValue());
				json.put("id", getIntent().getIntExtra("id", -1));
				result = HttpUtil.postJSON(
						"https://www.lockscreen.example/screensec/api/comment/createComment",
						json);
			} catch (Exception e) {
				Log.i("CommentTask", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// The dialog from onPreExecute is always closed first, whatever the response.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				commentTask = null;
			} else {

				try {

					JSONObject json = new JSONObject(result);
					if ("success".equals(json.optString("result"))) {

						// A successful post reloads page 1 so the new comment appears, even if a
						// page load was already running.
						reloadComments();
						Toast.makeText(getApplicationContext(), "评论成功",
								Toast.LENGTH_SHORT).show();
					} else if ("repeat".equals(json.optString("result"))) {

						Toast.makeText(getApplicationContext(), "不可重复评论",
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(getApplicationContext(), "评论失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.i("CommentTask", "onPostExecute");
					e.printStackTrace();
				}

				// Cleared after parsing, even when the response could not be parsed, so the send
				// button works again.
				commentTask = null;
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.yes:

			// Toggles the top-level comment panel using panelState.
			switch (panelState) {
			case 0:
				showComment();

				break;
			case 1:
				hideComment();

				break;

			default:
				break;
			}

			break;

		case R.id.send:
			// Top-level comments may be empty, because the rating alone is still sent. Second
			// comments and replies reject empty text.
			if (commentTask == null) {

				String content = commentInput.getText().toString().trim();

				if (TextUtils.isEmpty(content)) {
					content = "";
				}

				AsyncTaskCompat.executeParallel(commentTask = new CommentTask(),
						content, ((RatingBar) findViewById(R.id.rb)).getRating());
			} else {
				Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT)
						.show();
			}
			// The panel closes, and hideComment clears its text, whether or not a task was
			// started.
			hideComment();

			break;

		case R.id.btn_close2:
			hideComment();
			break;

		case R.id.btn_close3:
			// Closing the second-comment panel drops the target so a later send cannot reach a
			// stale comment.
			jsonObject = null;
			hideComment2();
			break;

		case R.id.send2:

			if (secondCommentTask == null) {

				String content = secondCommentInput.getText().toString().trim();

				if (TextUtils.isEmpty(content)) {
					Toast.makeText(getApplicationContext(), "评论不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					AsyncTaskCompat.executeParallel(
							secondCommentTask = new SecondCommentTask(), content);
				}

			} else {
				Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT)
						.show();
				// A refused send clears the target. After a started send, the task clears it
				// itself when it finishes.
				jsonObject = null;
			}

			hideComment2();
			break;

		case R.id.btn_close4:

			jsonObject = null;
			hideComment3();
			break;

		case R.id.send3:

			if (replyTask == null) {

				String content = replyInput.getText().toString().trim();

				if (TextUtils.isEmpty(content)) {
					Toast.makeText(getApplicationContext(), "回复不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					AsyncTaskCompat.executeParallel(replyTask = new ReplyTask(),
							content);
				}

			} else {
				Toast.makeText(getApplicationContext(), "回复失败", Toast.LENGTH_SHORT)
						.show();
				jsonObject = null;
			}

			hideComment3();

			break;

		case R.id.reply:

			// 回复
			jsonObject = (JSONObject) v.getTag();
			showComment2();

			break;

		}

	}

	/**
	 * Fades the top-level panel out while sliding it down by half its own height over 500 ms. The
	 * view becomes GONE at once, and the animation plays on top of that.
	 */
	private void hideComment() {
		panelState = 0;
		commentInput.setText("");
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(500);
		fadeOut.setFillAfter(true);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(fadeOut);

		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(500);
		set.addAnimation(anim);

		View v = findViewById(R.id.d);
		v.startAnimation(set);
		v.setVisibility(View.GONE);
	}

	private void showComment() {

		// panelState is set before the animation so that the next press of the action bar button
		// closes the panel.
		panelState = 1;
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(500);
		fadeIn.setFillAfter(true);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(fadeIn);

		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
		anim.setDuration(500);
		set.addAnimation(anim);

		View v = findViewById(R.id.d);
		v.startAnimation(set);
		v.setVisibility(View.VISIBLE);
		// The input and send listener are bound here rather than in onCreate, so hideComment and
		// the R.id.send case rely on this having run at least once.
		commentInput = (EditText) v.findViewById(R.id.content1);
		findViewById(R.id.send).setOnClickListener(this);

	}

	/**
	 * Same fade-and-slide exit as hideComment, for the second-comment panel. It leaves panelState
	 * alone, which tracks only the top-level panel.
	 */
	private void hideComment2() {

		secondCommentInput.setText("");
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(500);
		fadeOut.setFillAfter(true);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(fadeOut);

		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(500);
		set.addAnimation(anim);

		View v = findViewById(R.id.e);
		v.startAnimation(set);
		v.setVisibility(View.GONE);
	}

	/**
	 * Opens the second-comment panel with a fade-in and a slide up from half its height, then
	 * binds its input and send button.
	 */
	private void showComment2() {

		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(500);
		fadeIn.setFillAfter(true);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(fadeIn);

		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
		anim.setDuration(500);
		set.addAnimation(anim);

		View v = findViewById(R.id.e);
		v.startAnimation(set);
		v.setVisibility(View.VISIBLE);
		secondCommentInput = (EditText) v.findViewById(R.id.content2);
		findViewById(R.id.send2).setOnClickListener(this);

	}

	/**
	 * Closes the reply panel the same way and clears its text.
	 */
	private void hideComment3() {

		replyInput.setText("");
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(500);
		fadeOut.setFillAfter(true);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(fadeOut);

		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(500);
		set.addAnimation(anim);

		View v = findViewById(R.id.f);
		v.startAnimation(set);
		v.setVisibility(View.GONE);

	}

	/**
	 * Opens the reply panel. onItemClick then sets the input's hint right after this binds
	 * replyInput.
	 */
	private void showComment3() {

		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(500);
		fadeIn.setFillAfter(true);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(fadeIn);

		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
		anim.setDuration(500);
		set.addAnimation(anim);

		View v = findViewById(R.id.f);
		v.startAnimation(set);
		v.setVisibility(View.VISIBLE);
		replyInput = (EditText) v.findViewById(R.id.content3);
		findViewById(R.id.send3).setOnClickListener(this);

	}

	/**
	 * Posts a second-level comment under the comment held in jsonObject, sending its "cid". It
	 * reads jsonObject on the background thread, so the field must not be cleared before the task
	 * runs.
	 */
	private class SecondCommentTask extends AsyncTask<Object, Object, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(CommentActivity.this);
			dialog.setMessage("提交中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {

			String result = null;
			JSONObject json = new JSONObject();
			try {
				json.put("content", String.valueOf(params[0]));
				json.put("title", "");
				json.put("type", getIntent().getIntExtra("type", -1));
				json.put("userid", settings.getUid());
				json.put("cid", jsonObject.optInt("cid"));
				json.put("id", getIntent().getIntExtra("id", -1));
				result = HttpUtil
						.postJSON(
								"https://www.lockscreen.example/screensec/api/comment/createSecondComment",
								json);
			} catch (Exception e) {
				Log.i("CommentTask2", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			// The target is cleared before the result is checked, so it is released on both
			// success and failure.
			jsonObject = null;

			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				secondCommentTask = null;
			} else {

				try {

					JSONObject json = new JSONObject(result);
					if ("success".equals(json.optString("result"))) {
						reloadComments();
						Toast.makeText(getApplicationContext(), "评论成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "评论失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.i("CommentTask2", "onPostExecute");
					e.printStackTrace();
				}

				secondCommentTask = null;
			}

		}
	}

	/**
	 * Posts a reply to a second-level entry. It sends that entry's "cid", and its "userid" and
	 * "username" as the replied-to user and name.
	 */
	private class ReplyTask extends AsyncTask<Object, Object, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(CommentActivity.this);
			dialog.setMessage("提交中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {

			String result = null;
			JSONObject json = new JSONObject();
			try {
				json.put("content", String.valueOf(params[0]));
				json.put("title", "");
				json.put("type", getIntent().getIntExtra("type", -1));
				json.put("userid", settings.getUid());
				json.put("cid", jsonObject.optInt("cid"));
				json.put("id", getIntent().getIntExtra("id", -1));
				json.put("beReplyUid", jsonObject.optString("userid"));
				json.put("beReplyName", jsonObject.optString("username"));

				result = HttpUtil.postJSON(
						"https://www.lockscreen.example/screensec/api/comment/createReply",
						json);
			} catch (Exception e) {
				Log.i("CommentTask3", "doInBackground");
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			// The target is cleared on every outcome, matching SecondCommentTask.
			jsonObject = null;

			if (result == null) {
				Toast.makeText(getApplicationContext(), "网速不给力呀",
						Toast.LENGTH_SHORT).show();
				replyTask = null;
			} else {

				try {

					JSONObject json = new JSONObject(result);
					if ("success".equals(json.optString("result"))) {
						reloadComments();
						Toast.makeText(getApplicationContext(), "评论成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "评论失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.i("CommentTask3", "onPostExecute");
					e.printStackTrace();
				}

				replyTask = null;
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Replies to second-level entries are allowed only when the server-given eid is nonzero
		// and equals the intent's "eid" extra. With a missing extra the default -1 never matches,
		// so clicks are ignored.
		if (eid == 0 || eid != getIntent().getIntExtra("eid", -1)) {
			return;
		}
		// parent is the nested MyListView, so the item comes from its ItemAdapter rather than from
		// the main list.
		jsonObject = (JSONObject) parent.getAdapter()
				.getItem(position);

		String beReplyName = jsonObject.optString("beReplyName");

		// Only entries that are not themselves replies can be replied to. Clicking a reply drops
		// the target and opens nothing.
		if (TextUtils.isEmpty(beReplyName)) {
			// 当beReplyName 为空时可回复
			showComment3();
			replyInput.setHint(new StringBuilder("回复").append(
					jsonObject.optString("username")));

		} else {
			jsonObject = null;
		}

	}

	/**
	 * Backs one comment's nested list of second-level entries. setItem must be called before the
	 * list asks for its count, since getCount reads the array directly.
	 */
	private class ItemAdapter extends BaseAdapter {
		private JSONArray array;

		public void setItem(JSONArray array) {
			this.array = array;
		}

		@Override
		public int getCount() {
			return array.length();
		}

		@Override
		public JSONObject getItem(int position) {
			JSONObject json = null;
			try {
				// A position that does not hold an object yields null after logging the exception.
				json = array.getJSONObject(position);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return json;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ItemHolder holder;
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.item_comment_list, null);
				holder = new ItemHolder();
				convertView.setTag(holder);
				holder.comment_content = (TextView) convertView
						.findViewById(R.id.comment_content);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			// 获取此项数据
			JSONObject jsonObject = getItem(position);

			// Each line renders as "name：content", or as "name 回复 replied-to-name：content" when
			// beReplyName is set. Both names get the same colour span.
			String beReplyName = jsonObject.optString("beReplyName");
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			if (TextUtils.isEmpty(beReplyName)) {
				SpannableString ss1 = new SpannableString(
						jsonObject.optString("username"));
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour on the name alone and off the text
				// appended after it.
				ss1.setSpan(new ForegroundColorSpan(0xFF426BF2), 0, ss1.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(ss1).append("：").append(jsonObject.optString("content"));
			} else {
				SpannableString ss1 = new SpannableString(
						jsonObject.optString("username"));
				ss1.setSpan(new ForegroundColorSpan(0xFF426BF2), 0, ss1.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableString ss2 = new SpannableString(
						jsonObject.optString("beReplyName"));
				ss2.setSpan(new ForegroundColorSpan(0xFF426BF2), 0, ss2.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				ssb.append(ss1).append("回复").append(ss2).append("：")
						.append(jsonObject.optString("content"));

			}

			holder.comment_content.setText(ssb);
			return convertView;
		}

	}

	// 二级评论
	private class ItemHolder {

		TextView comment_content;
	}

}
