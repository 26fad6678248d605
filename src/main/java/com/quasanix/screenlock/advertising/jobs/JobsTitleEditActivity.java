/*
 * Configures TextEditActivity for "jobsTitle", and all behaviour, including the local save, comes
 * from the base class.
 */
package com.quasanix.screenlock.advertising.jobs;

import com.quasanix.screenlock.advertising.TextEditActivity;

/**
 * 招聘标题编辑：保存到 "jobsTitle"，保存后返回 RESULT_OK。
 */
public class JobsTitleEditActivity extends TextEditActivity {
    public JobsTitleEditActivity() {
        super("jobsTitle", "招聘标题", "请输入招聘标题");
    }
}
