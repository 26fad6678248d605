/*
 * Chooses a status message for the store section from the Settings values "eid" and "storeState",
 * and shows a tv1 link that opens StoreRegistActivity when applying is possible. Examples: eid "0"
 * gives the not-a-merchant text plus the link; any other eid with storeState "0" gives the
 * under-review text with no link; storeState "2" gives the rejected text plus the link. A missing
 * value shows a toast asking the user to log in again.
 */
package com.quasanix.screenlock.advertising.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.screenlock.R;
import com.quasanix.screenlock.Settings;

public class VerificationStoreFragment extends Fragment implements View.OnClickListener {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_store_unregist, null, false);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        String eid = new Settings(getActivity()).getUserInfo("eid");

        if(!TextUtils.isEmpty(eid)) {
        	// eid must be numeric: parseInt throws on other text, and nothing here catches it.
        	switch(Integer.parseInt(eid)) {
        	case 0: {
        			tv.setText("您还不是商家，请先填写注册申请");
                    TextView tv1 = (TextView) view.findViewById(R.id.tv1);
                    tv1.setVisibility(View.VISIBLE);
                    tv1.setOnClickListener(this);
        		break;
        	}
        	// Reached for any numeric eid other than 0.
        	default:
        			String storeState = new Settings(getActivity()).getUserInfo("storeState");
                    if(!TextUtils.isEmpty(storeState)) {
                    	 // storeState values other than 0 and 2, such as 1, change nothing here
                    	 // and leave the layout's default text.
                    	 switch(Integer.parseInt(storeState)) {
                         case 0:
                        	    tv.setText("您的注册申请还在审核中，请耐心等待");
                             break;
                         case 2: {
                             tv.setText("您的注册申请不通过");
                             TextView tv1 = (TextView) view.findViewById(R.id.tv1);
                             tv1.setVisibility(View.VISIBLE);
                             tv1.setOnClickListener(this);
                             break;
                         }
                     }
                    }else{
                    	Toast.makeText(getActivity(), "获取数据失败，请重新登录", Toast.LENGTH_SHORT).show();
                    } 
        	}
        }else {
        	Toast.makeText(getActivity(), "获取数据失败，请重新登录", Toast.LENGTH_SHORT).show();
        }
        
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv1:
                // tv1 only gets this listener in the not-a-merchant and rejected cases, so only
                // those users can open the registration form from here.
                getActivity().startActivity(new Intent(getActivity(), StoreRegistActivity.class));
                break;
        }
    }
}
