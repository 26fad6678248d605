/*
 * Base FragmentActivity that replaces the system ActionBar's home and title with the custom view
 * actionbar_base. Its home view finishes the activity, and its TextView follows the activity
 * title. Subclasses get this bar just by extending the class.
 */
package com.quasanix.screenlock;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

/**
 * 旧版页面的基类：在系统ActionBar中放入自定义视图 actionbar_base，
 * 含返回键（android.R.id.home，点击关闭页面）、标题（跟随setTitle），
 * 以及默认隐藏、由子类显示的 yes、control、search、share。
 */
public class CustomActionBarActivity extends FragmentActivity {

	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		// The built-in home and title are hidden so that only the custom view shows.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_base);

		View customView = actionBar.getCustomView();
		customView.findViewById(android.R.id.home).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		titleView = (TextView) customView.findViewById(R.id.tv_actionbar);
		// Sets the title once here. Later changes arrive through onTitleChanged.
		titleView.setText(getTitle());
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// titleView is null until onCreate assigns it. Any title set before then is picked up by
		// the setText in onCreate.
		if (titleView != null) {
			titleView.setText(title);
		}
	}
}
