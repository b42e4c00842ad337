/*
 * Edits one alarm, either a new one or an existing database row chosen on another screen, using a
 * 24-hour TimePicker and a tag popup. The picker listener keeps mHours and mMinute current, mTips
 * holds the chosen tag, and id holds the row being edited. A CHANGEUI broadcast tagged
 * upAlertFragment loads that row, and one tagged upAlertFragmentNewAlarm resets to the current
 * time. Saving goes through isDoneAlarm, which rejects a time used by another row and replaces the
 * old row; the new row is then read back by time and scheduled through AlarmManagerUtil.
 */
package com.galratec.bleblood.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.galratec.alarmmanagerclock.AlarmManagerUtil;
import com.galratec.bleblood.R;
import com.galratec.bleblood.beens.AlertBeen;
import com.galratec.bleblood.db.AlarmDBManager;
import com.galratec.bleblood.utils.ToastUtil;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 新建闹钟
 */

@SuppressWarnings("deprecation")
public class AlertFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView titleLeftText;
    private ImageView titleLeft, titleRight;
    private TextView titleText;
    private TextView titleRightText;
    private TimePicker mTimePicker;
    private int nowHour, nowMinute;
    /**
     * isDoneAlarm copies these four into every new row, and setAlarm later receives them back from
     * that row, not from these fields.
     */
    private int mFlag = 0;
    /**
     * 12:30 is only a starting value; initView overwrites mHours and mMinute with the current time
     * once the layout exists.
     */
    private int mHours = 12;
    private int mMinute = 30;
    private int mWeek = 0;
    private int mSoundOrVibrator = 1;
    private int mIson = 0;
    /**
     * Holds the tag text saved with the alarm; the popup sets it to one of two literals, and the
     * receiver maps a loaded value back to a label by comparing it with this first one.
     */
    private String mTips = "服药";
    private TextView tvAlertDel;
    /**
     * -1 marks "new alarm, nothing to replace"; no row has that id, so delete removes nothing.
     * isDoneAlarm deletes the old row only when id differs from -1.
     */
    private int id = -1;
    private TextView tvTag;
    private ToggleButton tbSound,tbShake;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        // 注册广播
        getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 注销广播
        getActivity().unregisterReceiver(mGattUpdateReceiver);
    }

    private void initView() {
        if (getView() != null) {
            titleLeft = (ImageView) getView().findViewById(R.id.title_left);
            titleRight = (ImageView) getView().findViewById(R.id.title_right);
            titleText = (TextView) getView().findViewById(R.id.title_text);
            titleLeftText = (TextView) getView().findViewById(R.id.title_left_text);
            titleRightText = (TextView) getView().findViewById(R.id.title_right_text);
            tvAlertDel = (TextView) getView().findViewById(R.id.tv_alert_del);
            tvTag = (TextView) getView().findViewById(R.id.tv_tag);
            // 铃声和震动
            tbSound = (ToggleButton) getView().findViewById(R.id.tb_sound);
            tbShake = (ToggleButton) getView().findViewById(R.id.tb_shake);
            // 添加监听
            titleLeftText.setOnClickListener(this);
            titleRightText.setOnClickListener(this);
            tvTag.setOnClickListener(this);
            tvAlertDel.setOnClickListener(this);
            tbSound.setOnCheckedChangeListener(this);
            tbShake.setOnCheckedChangeListener(this);
            titleLeftText.setText(R.string.title_cancel);
            titleRightText.setText(R.string.title_save);
            titleText.setText(R.string.title_alert);
            titleLeft.setVisibility(View.INVISIBLE);
            titleRight.setVisibility(View.INVISIBLE);
            titleRightText.setVisibility(View.VISIBLE);
            titleLeftText.setVisibility(View.VISIBLE);

            // HH gives the 0-23 hour and mm the minute with a leading zero, so at 14:05 parseInt
            // gives nowHour 14 and nowMinute 5.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("HH");
            SimpleDateFormat sDateFormat2 = new SimpleDateFormat("mm");
            nowHour = Integer.parseInt(sDateFormat.format(new Date()));
            nowMinute = Integer.parseInt(sDateFormat2.format(new Date()));
            mHours = nowHour;
            mMinute = nowMinute;
            mTimePicker = (TimePicker) getView().findViewById(R.id.my_timepicler);
            mTimePicker.setIs24HourView(true);
            // Every picker change, whether made by the user or by setCurrentHour and
            // setCurrentMinute in code, is copied into mHours and mMinute, which save reads.
            mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                    mMinute = minute;
                    mHours = hourOfDay;
                    Logger.i("时间选择器：" + mHours + "-" + mMinute);
                }
            });
        }
    }

    private void initData() {

        // Runs after initView has set mHours and mMinute to the current time, so a freshly created
        // screen shows the current time.
        mTimePicker.setCurrentHour(mHours);
        mTimePicker.setCurrentMinute(mMinute);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_text:
                mListener.onFragmentChange(5);
                break;
            case R.id.title_right_text:
                // 保存闹钟
                if (isDoneAlarm()) {
                    AlarmDBManager alarmDBManager = new AlarmDBManager(mContext);
                    AlertBeen alertBeen = alarmDBManager.queryByTime(String.valueOf(mHours),String.valueOf(mMinute));
                    AlarmManagerUtil.setAlarm(mContext, alertBeen.getFlag(), alertBeen.getHour(),
                            alertBeen.getMinute(), alertBeen.getId(), alertBeen.getWeek(),
                            alertBeen.getTips(),alertBeen.getSoundOrVibrator());
                    // 更新闹钟显示
                    Intent upAlertTabFragment = new Intent("com.galratec.bleblood.model.CHANGEUI");
                    upAlertTabFragment.putExtra("tag", "upAlertTabFragment");
                    getActivity().sendBroadcast(upAlertTabFragment);
                    mListener.onFragmentChange(5);
                } else {
                    // false means another row already has this time; nothing was written and the
                    // screen stays open.
                    ToastUtil.showToast(mContext, mContext.getString(R.string.time_is_exist));
                }
                break;
            case R.id.tv_alert_del:
                // 删除
                AlarmDBManager alarmDBManager = new AlarmDBManager(mContext);
                try {
                    // Cancels the scheduled alarm before removing its row, both keyed by id. An
                    // exception from either step skips the broadcast, but the switch to screen 5
                    // below still runs.
                    AlarmManagerUtil.cancelAlarm(mContext, AlarmManagerUtil.ALARM_ACTION, id);
                    alarmDBManager.deleteById(String.valueOf(id));
                    // 更新闹钟显示
                    Intent upAlertTabFragment = new Intent("com.galratec.bleblood.model.CHANGEUI");
                    upAlertTabFragment.putExtra("tag", "upAlertTabFragment");
                    getActivity().sendBroadcast(upAlertTabFragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mListener.onFragmentChange(5);
                break;
            case R.id.tv_tag:
                popWindowTag();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.tb_shake:
                Logger.i("tb_shake"+String.valueOf(isChecked));
                break;
            case R.id.tb_sound:
                Logger.i("sound"+String.valueOf(isChecked));
                break;
            default:
                break;
        }
    }


    /**
     * 弹框显示闹钟标签设置：服药、血压测量
     */
    private void popWindowTag() {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_language, null);
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        // The popup is a third of the screen width (360 px on a 1080 px wide display), as tall as
        // its content, and focusable.
        final PopupWindow popWindow = new PopupWindow(view, point.x / 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is needed for setOutsideTouchable to dismiss the popup on older
        // platform versions.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // The window is dimmed to 0.8 alpha while the popup shows; onDismiss restores 1, and it
        // runs for both tag choices and for an outside touch.
        params.alpha = 0.8f;
        getActivity().getWindow().setAttributes(params);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        popWindow.showAsDropDown(tvTag);
        // The layout's two buttons are relabeled as the two alarm tags; each click stores its
        // literal tag in mTips, shows the matching label on tvTag and dismisses the popup.
        TextView textZH = (TextView) view.findViewById(R.id.btn_chinese);
        textZH.setText(R.string.listview_item_take_medicine);
        textZH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tip is stored as this literal text.
                mTips = "服药";
                tvTag.setText(R.string.listview_item_take_medicine);
                popWindow.dismiss();
            }
        });
        TextView textEN = (TextView) view.findViewById(R.id.btn_english);
        textEN.setText(R.string.fragmetn_alert_blood_pressure);
        textEN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTips = "血压测量";
                tvTag.setText(R.string.fragmetn_alert_blood_pressure);
               popWindow.dismiss();
            }
        });
    }


    /**
     * 闹钟数据封装到数据库
     */
    private boolean isDoneAlarm() {
        // Only the fields below are set, so the bean reaches addData without an id.
        AlertBeen alertBeen = new AlertBeen();
        alertBeen.setHour(mHours);
        alertBeen.setMinute(mMinute);
        alertBeen.setWeek(mWeek);
        alertBeen.setSoundOrVibrator(mSoundOrVibrator);
        alertBeen.setFlag(mFlag);
        alertBeen.setIsOn(mIson);
        alertBeen.setTips(mTips);
        boolean saved = false;

        AlarmDBManager alarmDBManager = new AlarmDBManager(mContext);
        // An id of 0 from queryByTime means no alarm at this time; the alarm being edited may
        // keep its own time.
        int takenId = alarmDBManager.queryByTime(String.valueOf(mHours),String.valueOf(mMinute)).getId();
        // For a new alarm (id -1) at 08:00 with no row at that time, takenId is 0 and the row is
        // inserted. Editing row 7 while it stays at 08:00 gives takenId 7, so row 7 is replaced.
        // Editing row 7 to a time already held by row 3 returns false and writes nothing.
        if (takenId == 0 || takenId == id) {

            if (id == -1) {
                Logger.i("不是更新闹钟");
            } else {
                // The old row is cancelled and deleted before addData, so the queryByTime run
                // after saving finds only the new row at this time.
                AlarmManagerUtil.cancelAlarm(mContext, AlarmManagerUtil.ALARM_ACTION, id);
                alarmDBManager.deleteById(String.valueOf(id));
            }
            alarmDBManager.addData(alertBeen);
            saved = true;
        }
        return saved;
    }


    /**
     * 绑定广播
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Registered in onActivityCreated; of these actions, mGattUpdateReceiver acts only on
        // CHANGEUI.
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
            try {
                if ("com.galratec.bleblood.model.CHANGEUI".equals(action)) {
                    String tag = intent.getStringExtra("tag");
                    // tag is null when no tag is sent; the NullPointerException is caught
                    // below.
                    if (tag.equals("upAlertFragment")) {
                        // Only this tag sets id; upAlertFragmentNewAlarm sets it back to -1.
                        id = intent.getIntExtra("id", 0);
                        // The row is loaded by the id extra, which is 0 if absent; its hour,
                        // minute and tip replace the current fields before the picker is set.
                        AlarmDBManager alarmDBManager = new AlarmDBManager(mContext);
                        AlertBeen alertBeen = alarmDBManager.queryById(String.valueOf(id));
                        mHours = alertBeen.getHour();
                        mMinute = alertBeen.getMinute();
                        mTips = alertBeen.getTips();
                        tvTag.setText(mTips.equals("服药") ? R.string.listview_item_take_medicine
                                : R.string.fragmetn_alert_blood_pressure);
                        mTimePicker.setCurrentHour(mHours);
                        mTimePicker.setCurrentMinute(mMinute);
                    } else if (tag.equals("upAlertFragmentNewAlarm")) {
                        // 更新为新的闹钟
                        id = -1;
                        // Reads the clock the same way initView does.
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH");
                        SimpleDateFormat sDateFormat2 = new SimpleDateFormat("mm");
                        nowHour = Integer.parseInt(sDateFormat.format(new Date()));
                        nowMinute = Integer.parseInt(sDateFormat2.format(new Date()));
                        mHours = nowHour;
                        mMinute = nowMinute;
                        // The listener copies the picker's old minute into mMinute on the hour
                        // change, so the picker is set from nowHour/nowMinute.
                        mTimePicker.setCurrentHour(nowHour);
                        mTimePicker.setCurrentMinute(nowMinute);
                    }
                }
            } catch (NullPointerException np) {
                np.printStackTrace();
            }
        }
    };
}
