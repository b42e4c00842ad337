/*
 * Shows the stored alarms in a list built from AlarmDBManager. It rebuilds the list at start and
 * whenever a CHANGEUI broadcast carries the tag upAlertTabFragment. Its receiver is registered on
 * the activity once the view exists and unregistered when the view goes, so each registration has
 * a matching removal. The title's right text tells the edit list to reload and then asks the host
 * to switch to screen 7.
 */
package com.galratec.bleblood.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galratec.bleblood.R;
import com.galratec.bleblood.beens.AlertBeen;
import com.galratec.bleblood.db.AlarmDBManager;
import com.galratec.bleblood.widget.AlertListViewAdapter;

import java.util.ArrayList;

/**
 * 闹钟标签页: lists every alarm with its on/off switch; the title's edit text opens the alarm
 * edit list.
 */
public class AlertTabFragment extends BaseFragment implements View.OnClickListener {

    private ListView mListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert_tab, container, false);
    }

    /**
     * The view lookups depend on onCreateView having returned a view; registering here rather than
     * in onCreate pairs with the unregister in onDestroyView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView = (ListView) getView().findViewById(R.id.alert_tab_list);
        ((TextView) getView().findViewById(R.id.title_text)).setText(R.string.title_alert);
        getView().findViewById(R.id.title_right_text).setOnClickListener(this);
        initData();
        getActivity().registerReceiver(mReceiver, new IntentFilter("com.galratec.bleblood.model.CHANGEUI"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Reads all rows again and sets a new adapter each time, so the list always matches the
     * database rather than an older copy.
     */
    private void initData() {
        ArrayList<AlertBeen> alerts = (ArrayList<AlertBeen>) new AlarmDBManager(mContext).queryAllDatas();
        mListView.setAdapter(new AlertListViewAdapter(mContext, alerts, R.layout.listview_item_alert));
    }

    /**
     * The broadcast goes out before the switch, so the edit list reloads its data while it is
     * still hidden and appears already up to date.
     */
    @Override
    public void onClick(View v) {
        // 进入闹钟编辑列表
        Intent upAlertEditFragment = new Intent("com.galratec.bleblood.model.CHANGEUI");
        upAlertEditFragment.putExtra("tag", "upAlertEditFragment");
        getActivity().sendBroadcast(upAlertEditFragment);
        // Index 7 is the alarm edit list in MainActivity's screen array.
        mListener.onFragmentChange(7);
    }

    /**
     * Every CHANGEUI broadcast reaches this receiver, including those for other screens and the
     * untagged connection updates; only the tag upAlertTabFragment triggers a reload.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("upAlertTabFragment".equals(intent.getStringExtra("tag"))) {
                initData();
            }
        }
    };
}
