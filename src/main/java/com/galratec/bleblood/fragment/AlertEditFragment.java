/*
 * Lists the saved alarms read through AlarmDBManager and lets the user pick one to edit or add a
 * new one, handing off to another screen through mListener.onFragmentChange. The edit or add
 * request reaches AlertFragment as a CHANGEUI broadcast, sent from a short-lived thread after a
 * delay and tagged upAlertFragment with the row id or upAlertFragmentNewAlarm. initData rebuilds
 * the list at start and whenever a CHANGEUI broadcast tagged upAlertEditFragment arrives, so the
 * receiver registered in onActivityCreated has to stay registered until onDestroyView.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratec.bleblood.R;
import com.galratec.bleblood.beens.AlertBeen;
import com.galratec.bleblood.db.AlarmDBManager;
import com.galratec.bleblood.widget.SilderAdapter;
import com.galratec.bleblood.widget.SilderListView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟编辑
 */

public class AlertEditFragment extends BaseFragment implements View.OnClickListener {

    private TextView titleLeftText;
    private TextView titleText, titleRightText;
    private ImageView titleLeft, titleRight;
    /**
     * Starts empty and is replaced by each initData; onItemClick indexes into it, so it has to
     * hold the same rows, in the same order, as the adapter was built from.
     */
    private List<AlertBeen> mAlertBeenList = new ArrayList<>();
    private SilderListView mSilderListView;
    private TextView tvAlertEditEmpty;
    private SilderAdapter mSilderAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert_edit, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView has to run first, because initData uses mSilderListView and tvAlertEditEmpty,
        // which initView looks up from the inflated layout.
        initView();
        initData();
        // 注册相关广播接收器
        getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onActivityCreated, so each view creation registers the
        // receiver once and each view destruction removes it.
        super.onDestroyView();
        // 注销相关广播接收器
        getActivity().unregisterReceiver(mGattUpdateReceiver);
    }

    private void initData() {
        AlarmDBManager alarmDBManager = new AlarmDBManager(mContext);
        mAlertBeenList = alarmDBManager.queryAllDatas();
        // An empty result hides the list and shows the empty-state text; any adapter set by an
        // earlier refresh stays on the hidden list.
        if (mAlertBeenList.size() > 0) {
            mSilderListView.setVisibility(View.VISIBLE);
            tvAlertEditEmpty.setVisibility(View.GONE);
            // A new adapter is built on every refresh, over the same list object that onItemClick
            // reads from.
            mSilderAdapter = new SilderAdapter(mContext, (ArrayList<AlertBeen>) mAlertBeenList, R.layout.listview_item_alert_edit);
            mSilderListView.setAdapter(mSilderAdapter);
        } else {
            mSilderListView.setVisibility(View.GONE);
            tvAlertEditEmpty.setVisibility(View.VISIBLE);
        }
        // The click listener is set again on every refresh; it reads mAlertBeenList when a click
        // happens, so it sees the latest query.
        mSilderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Logger.i("position/id:" + position + "/" + id);
                // position is the row's index in the list given to the adapter; tapping the third
                // row gives position 2 and the third queried alarm.
                final AlertBeen alertBeen = mAlertBeenList.get(position);

                // The screen switch is requested first, and the broadcasts below follow from
                // background threads after 200 ms and 500 ms, so they arrive after this call has
                // returned and the click handler has finished.
                mListener.onFragmentChange(4);
                // 更新闹钟界面数据
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The id extra is the clicked row's database id; AlertFragment reads it
                        // with a default of 0 and looks the row up with queryById.
                        Intent upAlertFragment = new Intent("com.galratec.bleblood.model.CHANGEUI");
                        upAlertFragment.putExtra("id",alertBeen.getId());
                        upAlertFragment.putExtra("tag","upAlertFragment");
                        getActivity().sendBroadcast(upAlertFragment);
                    }
                }).start();

                // This later copy carries the same tag and id, so if both are received,
                // AlertFragment loads the same row again.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Intent upAlertFragment = new Intent("com.galratec.bleblood.model.CHANGEUI");
                        upAlertFragment.putExtra("id",alertBeen.getId());
                        upAlertFragment.putExtra("tag","upAlertFragment");
                        getActivity().sendBroadcast(upAlertFragment);
                    }
                }).start();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_text:
                // Leaving this screen first broadcasts upAlertTabFragment and then switches to
                // screen 5, the same screen AlertFragment returns to after cancel, save and
                // delete.
                Intent upAlertTabFragment = new Intent("com.galratec.bleblood.model.CHANGEUI");
                upAlertTabFragment.putExtra("tag", "upAlertTabFragment");
                getActivity().sendBroadcast(upAlertTabFragment);
                mListener.onFragmentChange(5);
                break;
            // The add button opens screen 4 and, after 100 ms, sends upAlertFragmentNewAlarm.
            // AlertFragment handles it by resetting its id to -1 and its picker to the current
            // time, so an alarm edited earlier is not carried over.
            case R.id.title_right:
                mListener.onFragmentChange(4);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Intent upAlertFragment = new Intent("com.galratec.bleblood.model.CHANGEUI");
                        upAlertFragment.putExtra("tag", "upAlertFragmentNewAlarm");
                        getActivity().sendBroadcast(upAlertFragment);
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    private void initView() {
        // Views are looked up only once the fragment's layout exists; the finish text and the add
        // icon are the only title items given click listeners.
        if (getView() != null) {
            titleLeft = (ImageView) getView().findViewById(R.id.title_left);
            titleRight = (ImageView) getView().findViewById(R.id.title_right);
            titleText = (TextView) getView().findViewById(R.id.title_text);
            titleLeftText = (TextView) getView().findViewById(R.id.title_left_text);
            titleRightText = (TextView) getView().findViewById(R.id.title_right_text);
            mSilderListView = (SilderListView) getView().findViewById(R.id.alert_edit_list);
            tvAlertEditEmpty = (TextView) getView().findViewById(R.id.alert_edit_empty_datas);
            titleLeftText.setOnClickListener(this);
            titleRight.setOnClickListener(this);
            titleLeftText.setText(R.string.finish);
            titleText.setText(R.string.title_alert);
            titleRight.setImageResource(R.mipmap.title_add);
            titleLeft.setVisibility(View.INVISIBLE);
            titleRight.setVisibility(View.VISIBLE);
            titleRightText.setVisibility(View.INVISIBLE);
            titleLeftText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定相关广播接收器
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        // mGattUpdateReceiver acts only on CHANGEUI; the other actions reach onReceive and fall
        // through its check.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galratec.bleblood.model.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.galratec.bleblood.model.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.galratec.bleblood.model.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.galratec.bleblood.model.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.galratec.bleblood.model.SCAN_BLE");
        intentFilter.addAction("com.galratec.bleblood.model.CHANGEUI");
        return intentFilter;
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.galratec.bleblood.model.CHANGEUI".equals(action)) {
                try {
                    // The tag extra may be absent, in which case getStringExtra returns null and
                    // equals throws; the catch below absorbs that, as it does any error from
                    // initData.
                    if (intent.getStringExtra("tag").equals("upAlertEditFragment")) {
                        initData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
