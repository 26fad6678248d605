/*
 * Shows a paged list of comments for the item given by the "type" and "id" extras and lets the
 * user post a new one. Each page is fetched through serverImpl.getCommentList with a 1-based start
 * index and end index start + 9. Every result comes back to the single GetCommentListener, which
 * reads start to decide whether to replace or append rows. Pull-to-refresh resets start to 1,
 * load-more reuses the already advanced start, and CommentUtils calls onCommentSuccess after a
 * post, which triggers a refresh.
 */
package com.quasanix.screenlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.adapter.CommentAdapter;
import com.quasanix.screenlock.bean.Comment;
import com.quasanix.screenlock.bean.CommentList;
import com.quasanix.screenlock.server.ServerCallbackListener;
import com.quasanix.screenlock.util.CommentUtils;
import com.quasanix.screenlock.util.Settings;
import com.quasanix.screenlock.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, CommentUtils.CommentListener {

    private int id;
    private int type;

    private Intent intent;
    private Settings settings;

    private XListView xListView;
    /**
     * 1-based index of the first comment of the next request. It advances by 10 after each
     * non-empty page, so requests cover 1–10, 11–20 and so on.
     */
    private int start = 1;
    private GetCommentListener mGetCommentListener;
    private CommentAdapter mCommentAdapter;
    private View tv_empty;

    private String uid;

    private CommentUtils mCommentUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shown before the layout is set; GetCommentListener dismisses it on both success and
        // failure.
        showPD();
        setContentView(R.layout.activity_comment_list);

        settings = new Settings(context);
        uid = new Settings(context).getUid();
        intent = this.getIntent();
        // -1 is used when an extra is missing and is passed to the server as is.
        id = intent.getIntExtra("id", -1);
        type = intent.getIntExtra("type", -1);

        mCommentUtils = new CommentUtils(this, serverImpl);
        mCommentUtils.setTypeAndId(type, id);
        mCommentUtils.setCommentListener(this);

        mCommentAdapter = new CommentAdapter(context);
        mCommentAdapter.setData(true, mCommentUtils);
        mGetCommentListener = new GetCommentListener();

        tv_empty = findViewById(R.id.tv_empty);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_ll_comment).setOnClickListener(this);

        initView();
        loadData();
    }

    private void initView() {
        xListView = (XListView) findViewById(R.id.xListView);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled and is turned on only by the callback after a full page of 10
        // arrives.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setAdapter(mCommentAdapter);
        xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));

    }

    private void loadData() {
        // The first load asks for comments 1 to 10.
        serverImpl.getCommentList(type, id, start, start + 9, settings.getUid(), mGetCommentListener);
    }

    @Override
    public void onRefresh() {
        xListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
        // Resetting start makes the callback replace the adapter's list instead of appending to
        // it.
        start = 1;
        serverImpl.getCommentList(type, id, start, start + 9, settings.getUid(), mGetCommentListener);
        // Load-more stays off until the callback sees a full new page.
        xListView.setPullLoadEnable(false);
    }

    @Override
    public void onLoadMore() {
        // Disabled while the request runs; the callback turns it back on only after a full page or
        // a failed later page.
        xListView.setPullLoadEnable(false);
        serverImpl.getCommentList(type, id, start, start + 9, settings.getUid(), mGetCommentListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_ll_comment:
                // Starts a new top-level comment through CommentUtils with (short) 0 and null;
                // success returns through onCommentSuccess.
                mCommentUtils.comment((short) 0, null);
                break;
            default:
                break;
        }
    }

    private class GetCommentListener implements ServerCallbackListener<CommentList> {
        @Override
        public void onSuccess(CommentList data) {
            dismissPD();
            xListView.stopRefresh();
            xListView.stopLoadMore();
            if (data != null) {
                List<Comment> mCommentList = data.getCommentList();
                if (mCommentList != null && mCommentList.size() > 0) {
                    // start has not yet been advanced for this response, so start == 1 means the
                    // first page was requested.
                    if (start == 1) {
                        tv_empty.setVisibility(View.GONE);
                        mCommentAdapter.setList(mCommentList);
                    } else {
                        mCommentAdapter.addList(mCommentList);
                    }
                    mCommentAdapter.notifyDataSetChanged();
                    // Example: 7 comments returned for start 11 move start to 21, enable
                    // load-more, then disable it again because 7 < 10.
                    start = start + 10;
                    xListView.setPullLoadEnable(true);
                    if (mCommentList.size() < 10) {
                        xListView.setPullLoadEnable(false);
                    }
                } else {
                    // An empty later page keeps the existing rows and only stops further loading.
                    if (start == 1) {
                        tv_empty.setVisibility(View.VISIBLE);
                    }
                    xListView.setPullLoadEnable(false);
                }
            } else {
                if (start == 1) {
                    tv_empty.setVisibility(View.VISIBLE);
                }
                xListView.setPullLoadEnable(false);
            }
        }

        @Override
        public void onFailure(String message) {
            // A failed later page re-enables load-more so the same start can be requested again. A
            // failed first page shows the empty view.
            if (start == 1) {
                tv_empty.setVisibility(View.VISIBLE);
            } else {
                xListView.setPullLoadEnable(true);
            }
            dismissPD();
            xListView.stopRefresh();
            xListView.stopLoadMore();
        }
    }

    @Override
    public void onCommentSuccess() {
        // Reloads from the first page so the new comment shows up.
        onRefresh();

    }

    @Override
    public void onCommentDismiss() {

    }

}
