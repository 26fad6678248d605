/*
 * Birthday date picker limited to dates from January 1, sixty-one years back, up to the current
 * moment. The positive button sends the picked date through ModifyUserTask with index 6, the key
 * "birthday" and the shared AccountAdapter. The negative button has no action of its own beyond
 * closing the dialog.
 */
package com.quasanix.screenlock.me.account;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.os.AsyncTaskCompat;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 修改生日提示框
 * 
 */
public class EditBirthDialog extends DatePickerDialog implements
		DialogInterface.OnClickListener {

	private String title;
	private DatePicker datePicker;
	private AccountActivity.AccountAdapter mAdapter;

	public EditBirthDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth, String title,
			AccountActivity.AccountAdapter adapter) {
		super(context, callBack, year, monthOfYear, dayOfMonth);

		this.title = title;

		setTitle(title);

		mAdapter = adapter;

		datePicker = getDatePicker();

		Calendar calendar = Calendar.getInstance();
		datePicker.setMaxDate(calendar.getTimeInMillis());
		// 当月1日
		calendar.set(Calendar.DATE, 1);
		// 一月
		calendar.set(Calendar.MONTH, 0);
		// 61年前
		calendar.add(Calendar.YEAR, -61);
		// For a current year Y, the three steps above give January 1 of Y − 61 as the earliest
		// selectable date.
		datePicker.setMinDate(calendar.getTimeInMillis());

		setButton(DialogInterface.BUTTON_POSITIVE, "完成", this);
		setButton(DialogInterface.BUTTON_NEGATIVE, "取消", this);

		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month,
			int dayOfMonth) {
		// The superclass call may retitle the dialog for the new date, so the fixed title is set
		// again after it.
		super.onDateChanged(view, year, month, dayOfMonth);

		setTitle(title);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {

		case DialogInterface.BUTTON_POSITIVE:
			// 异步请求服务器修改
			AsyncTaskCompat.executeParallel(new ModifyUserTask(getContext(), 6,
					mAdapter, "birthday", datePicker.getYear() + "年"
							+ (datePicker.getMonth() + 1) + "月"
							+ datePicker.getDayOfMonth() + "日"));
			break;
		}
	}

}
