/*
 * Supplies TextEditActivity with the key "jobsClaim" plus a title and hint. Editing and saving all
 * happen in the base class.
 */
package com.quasanix.screenlock.advertising.jobs;

import com.quasanix.screenlock.advertising.TextEditActivity;

/**
 * 职责与要求编辑：保存到 "jobsClaim"，保存后返回 RESULT_OK。
 */
public class JobsClaimEditActivity extends TextEditActivity {
    public JobsClaimEditActivity() {
        super("jobsClaim", "职责与要求", "请输入岗位职责与任职要求");
    }
}
