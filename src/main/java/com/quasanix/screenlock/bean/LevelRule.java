/*
 * Holds one level rule, a level number, a task_day count and an icon string, with snake_case
 * fields and matching accessor names.
 */
package com.quasanix.screenlock.bean;

public class LevelRule {
    private int level_num;
    private int task_day;
    private String icon;

    public int getLevel_num() {
        return level_num;
    }

    public void setLevel_num(int level_num) {
        this.level_num = level_num;
    }

    public int getTask_day() {
        return task_day;
    }

    public void setTask_day(int task_day) {
        this.task_day = task_day;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
