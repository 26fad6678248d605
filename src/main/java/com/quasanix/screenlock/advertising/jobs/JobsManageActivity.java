/*
 * Menu screen whose four rows each open one screen. tv_about_us opens CreateJobsActivity, tv_q_a
 * opens JobsHistoryActivity, tv_product opens JobsShelvesActivity and tv_customer_service opens
 * JobsForcedActivity. onCreate makes the activity the click listener for all four views, and
 * onClick chooses the target by view id.
 */
package com.quasanix.screenlock.advertising.jobs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quasanix.screenlock.CustomActionBarActivity;
import com.quasanix.screenlock.R;

public class JobsManageActivity extends CustomActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobs_manage);
        findViewById(R.id.tv_about_us).setOnClickListener(this);
        findViewById(R.id.tv_q_a).setOnClickListener(this);
        findViewById(R.id.tv_product).setOnClickListener(this);
        findViewById(R.id.tv_customer_service).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_about_us:
                startActivity(new Intent(this, CreateJobsActivity.class));
                break;
            case R.id.tv_q_a:
                startActivity(new Intent(this, JobsHistoryActivity.class));
                break;
            case R.id.tv_product:
                startActivity(new Intent(this, JobsShelvesActivity.class));
                break;
            case R.id.tv_customer_service:
                startActivity(new Intent(this, JobsForcedActivity.class));
                break;
        }
    }

}
