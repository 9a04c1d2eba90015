/*
 * Shows a hint naming this app and, when the add-device row is tapped, launches the installed app
 * whose package name is entry 4 of R.array.packnames. The installed-package list comes from
 * CSmartApplication once per view creation; if that package is not in it, a toast asks the user to
 * install the app.
 */
package com.quavidex.btsmartlittedream.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.bean.PackageInfo;
import com.quavidex.btsmartlittedream.utils.ToastUI;

import java.util.ArrayList;

public class IntelligentControlAddDeviceFragment extends Fragment implements View.OnClickListener {

    private TextView mTv_notify;
    /**
     * Package names from resources; only index 4 is used, so the array needs at least five
     * entries.
     */
    private String[] packnames;
    /**
     * Installed apps, each with a package name and a launcher activity used to build the launch
     * intent.
     */
    private ArrayList<PackageInfo> listInstall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_intelligent_control_adddevice, container, false);
        listInstall = CSmartApplication.getInstance().getListInstall();
        packnames = getResources().getStringArray(R.array.packnames);
        initUI(view);

        return view;
    }

    private void initUI(View view) {

        mTv_notify = (TextView) view.findViewById(R.id.tv_notify);
        // The format string receives app_name as its one argument.
        mTv_notify.setText(String.format(getString(R.string.intelligentcontrol_adddevicefromalismartapp), getString(R.string.app_name)));
        view.findViewById(R.id.rl_adddevice).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //alismartapp
            case R.id.rl_adddevice :

                // The toString substring test is a quick filter; the loop then needs an exact
                // package match, and if none is found info stays null and nothing launches.
                if (listInstall.toString().contains(packnames[4])) {
                    PackageInfo info = null;
                    for (int i = 0; i < listInstall.size(); i++) {
                        if (listInstall.get(i).getPackageName().equals(packnames[4])) {
                            info = listInstall.get(i);
                            break;
                        }
                    }
                    if (info != null) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 设置Activity的加载模式
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // Targets the stored launcher activity directly, in a new task.
                        intent.setComponent(new ComponentName(info.packageName, info.packageActivity));

                        // Activity.RESULT_OK is -1, and a negative request code means no result is
                        // delivered, so this acts like startActivity.
                        startActivityForResult(intent, Activity.RESULT_OK);
                    }
                } else {
                    ToastUI.showShort(R.string.intelligentcontrol_notifytoloadapp);
                }
                break;
        }
    }
}
