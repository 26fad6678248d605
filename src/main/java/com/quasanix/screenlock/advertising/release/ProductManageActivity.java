/*
 * Menu screen with three entries: one opens CreateProductActivity with no extras, one reopens it
 * on a saved draft, and one opens ProductCheckHistoryActivity.
 */
package com.quasanix.screenlock.advertising.release;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

public class ProductManageActivity extends CustomActionBarActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_manage);
		findViewById(R.id.tv_about_us).setOnClickListener(this);
		findViewById(R.id.tv_q_a).setOnClickListener(this);
		findViewById(R.id.tv_customer_service).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_about_us:
			startActivity(new Intent(this, CreateProductActivity.class));
			break;
		case R.id.tv_q_a:
			// The draft is read from the user info key "productDraft". When it is empty, only a
			// toast is shown; otherwise CreateProductActivity is started with the "productDraft"
			// extra.
			if(TextUtils.isEmpty(new Settings(this).getUserInfo("productDraft"))){
				Toast.makeText(this, "草稿箱为空", Toast.LENGTH_SHORT).show();
			}else {
				Intent intent = new Intent(this, CreateProductActivity.class);
				intent.putExtra("productDraft", "productDraft");
				startActivity(intent);
			}
			break;
		case R.id.tv_customer_service:
			startActivity(new Intent(this, ProductCheckHistoryActivity.class));
			break;
		}
	}
}
