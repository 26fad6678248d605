/*
 * Shows one notice by copying the launching intent's "title" and "date" string extras into the two
 * TextViews of activity_notice_detail.
 */
package com.quasanix.screenlock.notice;

import android.os.Bundle;
import android.widget.TextView;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;

/**
 * 系统消息详情：显示列表传来的消息内容（"title"）和时间（"date"）。
 */
public class NoticeDetailActivity extends CustomActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("消息详情");
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_notice_detail);

		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.date)).setText(getIntent().getStringExtra("date"));
	}
}
