/*
 * Lists six fixed level rules, each row showing a level name, the task count needed to reach it,
 * and a set of badge icons. Three parallel arrays indexed by position supply the data, so they
 * must stay the same length as level, which sets getCount. Each bind strips the icons added last
 * time before adding new ones.
 */
package com.quasanix.screenlock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanix.screenlock.R;

public class LevelRuleListAdapter extends BaseAdapter {

    private Context mContext;
    private String[] level = {"Lv 1", "Lv 2", "Lv 3", "Lv 4", "Lv 5", "Lv 6"};
    /**
     * Shown as text only; the values are kept as strings and never parsed.
     */
    private String[] taskCount = {"7", "20", "50", "120", "300", "500"};
    /**
     * Badge drawable per level: stars for the first three, then copper, silver and gold crowns.
     */
    private int[] levelSign = {R.drawable.ic_tiny_star_light, R.drawable.ic_tiny_star_light, R.drawable.ic_tiny_star_light, R.drawable.ic_crown_copper, R.drawable.ic_crown_silver, R.drawable.ic_crown_gold};

    public LevelRuleListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return level.length;
    }

    @Override
    public Object getItem(int position) {
        return level[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_level_rule, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Keeps the first child from the layout and removes every icon added by an earlier bind,
        // so recycled rows do not pile up badges.
        holder.levelLl.removeViews(1, holder.levelLl.getChildCount() - 1);
        // Position 1 gets two stars and position 2 gets three. Every other position gets one icon,
        // e.g. position 4 gets one silver crown next to "Lv 5" and "300".
        switch (position) {
            case 1:
                for (int i = 0; i < 2; i++) {
                    ImageView iv = new ImageView(mContext);
                    iv.setImageResource(levelSign[position]);
                    holder.levelLl.addView(iv);
                }
                break;

            case 2:
                for (int i = 0; i < 3; i++) {
                    ImageView iv = new ImageView(mContext);
                    iv.setImageResource(levelSign[position]);
                    holder.levelLl.addView(iv);
                }
                break;

            default:
                ImageView iv = new ImageView(mContext);
                iv.setImageResource(levelSign[position]);
                holder.levelLl.addView(iv);
                break;
        }

        holder.level.setText(level[position]);
        holder.taskCount.setText(taskCount[position]);

        return convertView;
    }

    public class ViewHolder {
        LinearLayout levelLl;
        TextView level;
        TextView taskCount;

        public ViewHolder(View view) {
            levelLl = (LinearLayout) view.findViewById(R.id.ll_level);
            level = (TextView) view.findViewById(R.id.tv_level);
            taskCount = (TextView) view.findViewById(R.id.tv_task_count);
        }
    }
}
