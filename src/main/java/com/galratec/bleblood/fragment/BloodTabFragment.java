/*
 * Shows the stored blood-pressure readings for the current user within a chosen date range and
 * daily hour window, and lets the user change that range. The range lives in a DataShowBeen held
 * by MyApplication: every picker, pop-up button and broadcast writes to it, then calls initData,
 * which reads it back, refreshes the labels and icons and requeries DBManneger into the list
 * adapter. Dates are kept as strings with a two-digit year and unpadded one-based month and day.
 * Today's date, with a zero-based month, bounds the picks. A registered receiver refreshes the
 * Bluetooth icon and, on request, reloads the list.
 */
package com.galratec.bleblood.fragment;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galratec.bleblood.MyApplication;
import com.galratec.bleblood.R;
import com.galratec.bleblood.beens.BleBeen;
import com.galratec.bleblood.beens.BloodDatasBeen;
import com.galratec.bleblood.beens.DataShowBeen;
import com.galratec.bleblood.db.DBManneger;
import com.galratec.bleblood.utils.ToastUtil;
import com.galratec.bleblood.widget.BloodListViewAdapter;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Fragment behind the blood tab. It is its own click listener for the four range controls and its
 * own date-set listener for both date pickers, and tells them apart through the tag field.
 */
public class BloodTabFragment extends BaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * The two icons open the preset pop-ups (start date on the left, hour window on the right).
     * The title icons reflect the current user and the connection state.
     */
    private ImageView leftIv, rightIv, titleUser, titleBle;
    /**
     * The two date labels show the start and end of the range, and dataGroups shows how many
     * readings the query returned.
     */
    private TextView leftTvTimeChoose, rightTvTimeChoose, titleText, dataGroups;
    /**
     * Column headers whose text switches between the mmHg and kPa string sets in initData.
     */
    private TextView tvSys, tvDia, tvPul, tvPp;
    private ListView bloodListView;
    /**
     * Query result backing the list. initData replaces it with each refresh, so it is only valid
     * until the next refresh.
     */
    private List<BloodDatasBeen> mBloodDatasBeens = new ArrayList<>();
    private BloodListViewAdapter mBloodListViewAdapter;
    /**
     * Copied from MyApplication's BleBeen in initData and used only to choose the Bluetooth title
     * icon.
     */
    private boolean isConnected = false;
    /**
     * Shared range settings. Both the setters here and initData go through MyApplication, so a
     * change is seen by the next read.
     */
    private DataShowBeen dataShowBeen;
    /**
     * Start of the range: two-digit year, one-based month and day as strings, for example "17",
     * "10", "22". initData overwrites these defaults from dataShowBeen.
     */
    private String mYear = "16";
    private String mMonths = "1";
    private String mDay = "1";
    /**
     * End of the range in the same two-digit string form as the start fields.
     */
    private String mmYear = "17";
    private String mmMonths = "10";
    private String mmDay = "28";
    /**
     * Daily hour window passed to the query. Only the pairs 0–23, 6–12, 13–18 and 19–22 are
     * written by the pop-up and get a matching icon.
     */
    private String mHours1 = "0";
    private String mHours2 = "24";
    /**
     * Today's year, zero-based month and day, filled by initViews. The zero-based month matches
     * DatePicker and Calendar, so 28 October 2017 is stored as 2017, 9, 28.
     */
    private int date1 = 2016;
    private int date2 = 6;
    private int date3 = 8;
    /**
     * Set to 1 by the start-date label and 2 by the end-date label. onDateSet treats any value
     * other than 1 as the end date.
     */
    private int tag;
    /**
     * Listens for broadcasts once the fragment's activity exists. Of the six actions in the
     * filter, only CHANGEUI causes work here.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The icon is read straight from MyApplication's BleBeen rather than the isConnected
            // field, so it is up to date even without a full refresh.
            if ("com.galratec.bleblood.model.CHANGEUI".equals(action)) {
                //改变图标
                try{
                    // If there is no BleBeen yet, the exception is caught and the icon stays as it
                    // was.
                    BleBeen bleBeen = MyApplication.getBLeBeen();
                    boolean isConnected = bleBeen.getConnected();
                    if (isConnected) {
                        titleBle.setImageResource(R.mipmap.title_ble2);
                    } else {
                        titleBle.setImageResource(R.mipmap.title_ble1);
                    }
                }catch (Exception e){

                }
                //修改列表
                String tag = intent.getStringExtra("tag");
                // Only a CHANGEUI carrying the extra "upBloodTabFragment" reloads the list. If the
                // extra is absent, the exception is swallowed and nothing else changes.
                try {
                    if (tag.equals("upBloodTabFragment")) {
                        initData();
                    }
                } catch (Exception e) {

                }

            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is only inflated here. Lookups wait for onActivityCreated, where getView() is
        // no longer null.
        return inflater.inflate(R.layout.fragment_blood_tab, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // A fresh DataShowBeen is set first, but initData replaces it at once with the one held by
        // MyApplication.
        super.onActivityCreated(savedInstanceState);
        dataShowBeen = new DataShowBeen();
        // initViews must run before initData, because initData writes into the views it looks up.
        initViews();
        initData();
        // Registered with the activity after the first load, so a broadcast cannot trigger a
        // refresh before the views exist.
        getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated. Without it, the activity would keep
        // delivering broadcasts to a fragment whose views are gone.
        getActivity().unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // For the two date labels, the tag is set after show() returns. The user's pick reaches
        // onDateSet later, so it still sees the right tag.
        switch (v.getId()) {
            case R.id.left_tv_time_choose:
                showDatePickerDialog();
                tag = 1;
                break;
            case R.id.right_tv_time_choose:
                showDatePickerDialog();
                tag = 2;
                break;
            case R.id.left_imageView://选择时间
                popWindowLeft();
                break;
            case R.id.right_imageView://选择时间段
                popWindowRight();
                break;
            default:
                break;
        }
    }

    /**
     * Binds the views and listeners, sets the default title icons and records today's date.
     * Everything is skipped if the view was not inflated.
     */
    private void initViews() {
        if (getView() != null) {
            leftIv = (ImageView) getView().findViewById(R.id.left_imageView);
            rightIv = (ImageView) getView().findViewById(R.id.right_imageView);
            titleUser = (ImageView) getView().findViewById(R.id.title_left);
            titleBle = (ImageView) getView().findViewById(R.id.title_right);
            leftTvTimeChoose = (TextView) getView().findViewById(R.id.left_tv_time_choose);
            rightTvTimeChoose = (TextView) getView().findViewById(R.id.right_tv_time_choose);
            titleText = (TextView) getView().findViewById(R.id.title_text);
            bloodListView = (ListView) getView().findViewById(R.id.blood_listview);
            dataGroups = (TextView) getView().findViewById(R.id.data_group);
            tvSys = (TextView) getView().findViewById(R.id.blood_tab_tv_sys);
            tvDia = (TextView) getView().findViewById(R.id.blood_tab_tv_dia);
            tvPul = (TextView) getView().findViewById(R.id.blood_tab_tv_pul);
            tvPp = (TextView) getView().findViewById(R.id.blood_tab_tv_pp);

            leftIv.setOnClickListener(this);
            rightIv.setOnClickListener(this);
            leftTvTimeChoose.setOnClickListener(this);
            rightTvTimeChoose.setOnClickListener(this);

            titleText.setText(R.string.title_blood);
            titleUser.setImageResource(R.mipmap.title_user1);
            titleBle.setImageResource(R.mipmap.title_ble1);

            // Three separate patterns give year, month and day as digit strings that are parsed to
            // ints below.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy");
            SimpleDateFormat sDateFormat2 = new SimpleDateFormat("MM");
            SimpleDateFormat sDateFormat3 = new SimpleDateFormat("dd");
            date1 = Integer.parseInt(sDateFormat.format(new Date()));
            // One is subtracted to make the month zero-based. The date-picker validation compares
            // this against DatePicker's zero-based monthOfYear.
            date2 = Integer.parseInt(sDateFormat2.format(new Date())) - 1;
            date3 = Integer.parseInt(sDateFormat3.format(new Date()));
            Logger.i("当前时间：", date1 + "  " + date2 + " " + date3);
        }
    }

    /**
     * Single refresh path used by every control. It reloads the range from MyApplication, updates
     * labels, units, user and connection icons, then rebuilds the list from a new database query.
     */
    private void initData() {
        //读取上次存储的配置信息
        dataShowBeen = MyApplication.getDataShowBeen();
        mYear = dataShowBeen.getmYear();
        mMonths = dataShowBeen.getmMonths();
        mDay = dataShowBeen.getmDay();
        mmYear = dataShowBeen.getMmYear();
        mmMonths = dataShowBeen.getMmMonths();
        mmDay = dataShowBeen.getMmDay();
        mHours1 = dataShowBeen.getmHours();
        mHours2 = dataShowBeen.getMmHours();

        //显示日子
        if (mHours1.equals("0") && mHours2.equals("23")) {
            // The four branches mirror the pairs written by the right pop-up. Any other pair
            // leaves the icon unchanged.
            rightIv.setImageResource(R.mipmap.choose_time_toshow);
        } else if (mHours1.equals("6") && mHours2.equals("12")) {
            rightIv.setImageResource(R.mipmap.choose_time_toshow_am);
        } else if (mHours1.equals("13") && mHours2.equals("18")) {
            rightIv.setImageResource(R.mipmap.choose_time_toshow_pm);
        } else if (mHours1.equals("19") && mHours2.equals("22")) {
            rightIv.setImageResource(R.mipmap.choose_time_toshownight);
        }
        // The stored year has two digits, so "20" is prefixed for display. For example, "17",
        // "10", "22" shows as 2017-10-22.
        leftTvTimeChoose.setText("20" + mYear + "-" + mMonths + "-" + mDay);
        rightTvTimeChoose.setText("20" + mmYear + "-" + mmMonths + "-" + mmDay);


        //如果mmHg就默认显示mmHg,如果kpa就显示kpa
        SharedPreferences preferences = getActivity().getSharedPreferences("Appmessege", Context.MODE_PRIVATE);
        // The default "mmgh" means that if the preference was never saved, the first set of unit
        // strings is shown.
        String unit = preferences.getString("unit", "mmgh");
        if (unit.equals("mmgh")) {
            tvSys.setText(R.string.fragment_blood_systolic_pressure1);
            tvDia.setText(R.string.fragment_blood_diastolic_pressure1);
            tvPul.setText(R.string.fragment_blood_pulse_rate1);
            tvPp.setText(R.string.fragment_blood_maiya1);
        } else {
            tvSys.setText(R.string.fragment_blood_systolic_pressure2);
            tvDia.setText(R.string.fragment_blood_diastolic_pressure2);
            tvPul.setText(R.string.fragment_blood_pulse_rate2);
            tvPp.setText(R.string.fragment_blood_maiya2);
        }
        //当前用户对应的查询编号
        String user = preferences.getString("user", "user1");
        // Any user value other than "user1" maps to query number "2".
        String user4sql;
        // The same preference read also drives the title user icon at the end of this method.
        if (user.equals("user1")) {
            user4sql = "1";
        } else {
            user4sql = "2";
        }
        //连接状态
        try {
            // If there is no BleBeen, or reading it throws, the connection flag is left false or
            // unchanged, and the icon below follows it.
            if (MyApplication.getBLeBeen() != null) {
                BleBeen bleBeen = MyApplication.getBLeBeen();
                isConnected = bleBeen.getConnected();
            } else {
                isConnected = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //查询
        mBloodDatasBeens.clear();
        // The query takes the range as the stored strings plus the user number, ordered by
        // bloodTime descending, so the newest reading is first.
        DBManneger dbManneger = new DBManneger(mContext);
        Logger.i("要查询的数据时间段:", mYear + " " + mMonths + " " + mDay + " " + mmYear + " " + mmMonths + " " + mmDay + " " + mHours1 + " " + mHours2);
        mBloodDatasBeens = dbManneger.queryAssignTimeDatas(mYear, mMonths, mDay, mmYear, mmMonths, mmDay, mHours1, mHours2, user4sql, "bloodTime desc");
        // The cast assumes the DBManneger query returns an ArrayList. A new adapter is set on each
        // refresh instead of updating the old one.
        mBloodListViewAdapter = new BloodListViewAdapter(mContext, (ArrayList<BloodDatasBeen>) mBloodDatasBeens, R.layout.listview_item_blood);
        bloodListView.setDividerHeight(0);
        bloodListView.setAdapter(mBloodListViewAdapter);
        // The count comes from the fresh result, so an empty range shows the datas label followed
        // by 0.
        dataGroups.setText(mContext.getString(R.string.datas) + String.valueOf(mBloodDatasBeens.size()));

        //用户和连接状态显示
        if (user.equals("user1")) {
            titleUser.setImageResource(R.mipmap.title_user1);
        } else {
            titleUser.setImageResource(R.mipmap.title_user2);
        }
        // Uses the flag read above. The broadcast receiver can also set this icon on its own.
        if (isConnected) {
            titleBle.setImageResource(R.mipmap.title_ble2);
        } else {
            titleBle.setImageResource(R.mipmap.title_ble1);
        }
    }

    private void showDatePickerDialog() {

        Log.i("dangqinashijian:", String.valueOf(date1) + String.valueOf(date2) + String.valueOf(date3));
        // Opens at today's date, because date2 is already zero-based as DatePickerDialog expects.
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, this, date1, date2, date3);
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The range is read back first, so that a pick refused earlier leaves nothing behind.
        initData();
        // Each branch first rejects a day later than today, comparing year, then zero-based month,
        // then day. For example, with today at 2017, 9, 28, the pick 2017, 9, 29 fails the third
        // test.
        if (tag == 1) {
            //如果比当今时间要大或者起始大于截止则不允许的提示
            if (year > date1) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.out_of_time));
            } else if (year == date1 && monthOfYear > date2) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.out_of_time));
            } else if (year == date1 && monthOfYear == date2 && dayOfMonth > date3) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.out_of_time));
            } else {
                // The year is cut to two digits and the month made one-based before checking that
                // start does not pass end. For example, 2017, 9, 22 becomes "17", "10", "22".
                mYear = String.valueOf(year).substring(2);
                mMonths = String.valueOf(monthOfYear + 1);
                mDay = String.valueOf(dayOfMonth);
                // Start against end, compared as ints: year first, then month, then day. Start
                // 17-10-28 against end 17-10-22 fails the day test.
                if (Integer.parseInt(mYear) > Integer.parseInt(mmYear)) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.illegal_input));
                } else if (Integer.parseInt(mYear) == Integer.parseInt(mmYear) && Integer.parseInt(mMonths) > Integer.parseInt(mmMonths)) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.illegal_input));
                } else if (Integer.parseInt(mYear) == Integer.parseInt(mmYear) && Integer.parseInt(mMonths) == Integer.parseInt(mmMonths) && Integer.parseInt(mDay) > Integer.parseInt(mmDay)) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.illegal_input));
                } else {
                    // Only a pick that passes both checks is shown, stored and reloaded.
                    leftTvTimeChoose.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    //设置新的开始时间，保存下来
                    dataShowBeen.setmYear(mYear);
                    dataShowBeen.setmMonths(mMonths);
                    dataShowBeen.setmDay(mDay);
                    // Stores the new start in the shared bean, so the initData that follows reads
                    // it back instead of the old start.
                    MyApplication.setDataShowBeen(dataShowBeen);
                    //刷新页面
                    initData();
                }
            }
        } else {
            //如果比当今时间要大或者起始大于截止则不允许的提示
            if (year > date1) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.out_of_time));
            } else if (year == date1 && monthOfYear > date2) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.out_of_time));
            } else if (year == date1 && monthOfYear == date2 && dayOfMonth > date3) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.out_of_time));
            } else {
                mmYear = String.valueOf(year).substring(2);
                mmMonths = String.valueOf(monthOfYear + 1);
                mmDay = String.valueOf(dayOfMonth);
                // The end-date branch runs the same start-before-end checks, now with the new end
                // fields against the current start.
                if (Integer.parseInt(mYear) > Integer.parseInt(mmYear)) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.illegal_input));
                } else if (Integer.parseInt(mYear) == Integer.parseInt(mmYear) && Integer.parseInt(mMonths) > Integer.parseInt(mmMonths)) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.illegal_input));
                } else if (Integer.parseInt(mYear) == Integer.parseInt(mmYear) && Integer.parseInt(mMonths) == Integer.parseInt(mmMonths) && Integer.parseInt(mDay) > Integer.parseInt(mmDay)) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.illegal_input));
                } else {
                    rightTvTimeChoose.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    //设置新的结束时间，保存下来
                    dataShowBeen.setMmYear(mmYear);
                    dataShowBeen.setMmMonths(mmMonths);
                    dataShowBeen.setMmDay(mmDay);
                    MyApplication.setDataShowBeen(dataShowBeen);
                    //刷新页面
                    initData();
                }
            }
        }

    }

    //左边日期选择
    private void popWindowLeft() {
        //加载布局文件
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_left, null);

        //相对于手机窗口设置PopupWindow的宽高
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // One third of the screen width, with a height that wraps the four buttons. The true flag
        // makes the pop-up focusable.
        final PopupWindow popWindow = new PopupWindow(view, width * 1 / 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        //设置背景
        popWindow.setBackgroundDrawable(new BitmapDrawable());

        //设置外部可点击
        popWindow.setOutsideTouchable(true);


        //设置窗口透明度 值都是0.0到1.0
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // Dims the activity window while the pop-up is open. The dismiss listener sets it back to
        // full opacity.
        params.alpha = 0.8f;
        getActivity().getWindow().setAttributes(params);
        //关闭时恢复窗口透明度
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This runs however the pop-up closes, whether by a button or an outside touch, so
                // the dimming is always undone.
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1.0f;
                getActivity().getWindow().setAttributes(params);
            }
        });

        //设置PopupWindow显示在屏幕的位置
        popWindow.showAsDropDown(leftIv);

        //一周
        TextView textView1 = (TextView) view.findViewById(R.id.left_btn1);
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One-week preset: start is today minus six days, so the range covers seven days
                // including today. The year is today's year unless the month wraps.
                mYear = String.valueOf(date1).substring(2);
                if (date1 % 4 == 0) {
                    // date2 is zero-based here, so 2 is March. The six fallback days chosen in
                    // this branch are replaced by the calendar calculation further down.
                    if (date2 == 2) {
                        if (date3 > 6) {
                            mMonths = String.valueOf(date2 + 1);
                            mDay = String.valueOf(date3 - 6);
                        } else if (date3 == 1) {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(24);
                        } else if (date3 == 2) {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(25);
                        } else if (date3 == 3) {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(26);
                        } else if (date3 == 4) {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(27);
                        } else if (date3 == 5) {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(28);
                        } else {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(29);
                        }
                    } else {
                        // When date3 > 6 the start stays in the current month: date2 + 1 is the
                        // current one-based month. For 2017-10-28 that gives 10-22. For days 1 to
                        // 6 the start is in the previous month.
                        if (date3 > 6) {
                            mMonths = String.valueOf(date2 + 1);
                            mDay = String.valueOf(date3 - 6);
                        } else if (date3 == 1) {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(25);
                        } else if (date3 == 2) {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(26);
                        } else if (date3 == 3) {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(27);
                        } else if (date3 == 4) {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(28);
                        } else if (date3 == 5) {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(29);
                        } else {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(30);
                        }
                    }
                } else {
                    if (date2 == 2) {
                        if (date3 > 6) {
                            mMonths = String.valueOf(date2 + 1);
                            mDay = String.valueOf(date3 - 6);
                        } else if (date3 == 1) {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(23);
                        } else if (date3 == 2) {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(24);
                        } else if (date3 == 3) {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(25);
                        } else if (date3 == 4) {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(26);
                        } else if (date3 == 5) {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(27);
                        } else {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(28);
                        }
                    } else {
                        if (date3 > 6) {
                            mMonths = String.valueOf(date2 + 1);
                            mDay = String.valueOf(date3 - 6);
                        } else if (date3 == 1) {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(25);
                        } else if (date3 == 2) {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(26);
                        } else if (date3 == 3) {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(27);
                        } else if (date3 == 4) {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(28);
                        } else if (date3 == 5) {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(29);
                        } else {
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(30);
                        }
                    }

                }
                // Days 1 to 6 reach back into the previous month, by that month's true length.
                if (date3 <= 6) {
                    // For example, 3 March 2024 gives February's 29 days plus 3 minus 6, so the
                    // start is 26. mMonths is then "2".
                    mDay = String.valueOf(new GregorianCalendar(date1, date2 - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH) + date3 - 6);
                }
                // A zero month means today falls in January's first six days, so the start moves
                // to December of the previous year.
                if (mMonths.equals("0")) {
                    mYear = String.valueOf(date1 - 1).substring(2);
                    mMonths = String.valueOf(12);
                }
                leftTvTimeChoose.setText("20" + mYear + "-" + mMonths + "-" + mDay);
                dataShowBeen.setmYear(mYear);
                dataShowBeen.setmMonths(mMonths);
                dataShowBeen.setmDay(mDay);
                MyApplication.setDataShowBeen(dataShowBeen);
                initData();
                popWindow.dismiss();
            }
        });

        //一个月
        TextView textView2 = (TextView) view.findViewById(R.id.left_btn2);
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One-month preset: the same day number in the previous month. date2 is
                // zero-based, so it is already the one-based previous month; for example, 28
                // October 2017 gives 2017-9-28.
                mYear = String.valueOf(date1).substring(2);
                mDay = String.valueOf(date3);
                // January wraps to December of the previous year.
                if (date2 == 0) {
                    mYear = String.valueOf(date1 - 1).substring(2);
                    mMonths = String.valueOf(12);
                } else {
                    mMonths = String.valueOf(date2);
                }
                leftTvTimeChoose.setText("20" + mYear + "-" + mMonths + "-" + mDay);
                dataShowBeen.setmYear(mYear);
                dataShowBeen.setmMonths(mMonths);
                dataShowBeen.setmDay(mDay);
                MyApplication.setDataShowBeen(dataShowBeen);
                initData();
                popWindow.dismiss();
            }
        });

        //半年
        TextView textView3 = (TextView) view.findViewById(R.id.left_btn3);
        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mYear = String.valueOf(date1).substring(2);
                mDay = String.valueOf(date3);
                // Half-year preset: one-based current month minus six, which is date2 minus five.
                // October (date2 9) gives April of the same year.
                if (date2 > 5) {
                    mMonths = String.valueOf(date2 - 5);
                } else if (date2 == 0) {
                    mYear = String.valueOf(date1 - 1).substring(2);
                    mMonths = String.valueOf(7);
                } else if (date2 == 1) {
                    mYear = String.valueOf(date1 - 1).substring(2);
                    mMonths = String.valueOf(8);
                } else if (date2 == 2) {
                    mYear = String.valueOf(date1 - 1).substring(2);
                    mMonths = String.valueOf(9);
                } else if (date2 == 3) {
                    mYear = String.valueOf(date1 - 1).substring(2);
                    mMonths = String.valueOf(10);
                } else if (date2 == 4) {
                    mYear = String.valueOf(date1 - 1).substring(2);
                    mMonths = String.valueOf(11);
                } else {
                    // Only date2 5 (June) reaches here, giving December of the previous year.
                    // Lower months give date2 plus 7 in the previous year, so January gives July.
                    mYear = String.valueOf(date1 - 1).substring(2);
                    mMonths = String.valueOf(12);
                }
                leftTvTimeChoose.setText("20" + mYear + "-" + mMonths + "-" + mDay);
                dataShowBeen.setmYear(mYear);
                dataShowBeen.setmMonths(mMonths);
                dataShowBeen.setmDay(mDay);
                MyApplication.setDataShowBeen(dataShowBeen);
                initData();
                popWindow.dismiss();
            }
        });

        //一年
        TextView textView4 = (TextView) view.findViewById(R.id.left_btn4);
        textView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One-year preset: the same month and day one year earlier. For example, 28
                // October 2017 gives 2016-10-28.
                mYear = String.valueOf(date1 - 1).substring(2);
                // date2 + 1 turns the zero-based month back into the one-based form the stored
                // fields use.
                mMonths = String.valueOf(date2 + 1);
                mDay = String.valueOf(date3);
                leftTvTimeChoose.setText("20" + mYear + "-" + mMonths + "-" + mDay);
                dataShowBeen.setmYear(mYear);
                dataShowBeen.setmMonths(mMonths);
                dataShowBeen.setmDay(mDay);
                MyApplication.setDataShowBeen(dataShowBeen);
                initData();
                popWindow.dismiss();
            }
        });
    }

    //右边时间选择
    private void popWindowRight() {
        //加载布局文件
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_right, null);

        //相对于手机窗口设置PopupWindow的宽高
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Same sizing and dimming as the left pop-up. Below, it is placed 95 pixels to the right
        // under the end-date label.
        final PopupWindow popWindow = new PopupWindow(view, width * 1 / 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        //设置背景
        popWindow.setBackgroundDrawable(new BitmapDrawable());

        //设置外部可点击
        popWindow.setOutsideTouchable(true);


        //设置窗口透明度 值都是0.0到1.0
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.8f;
        getActivity().getWindow().setAttributes(params);
        //关闭时恢复窗口透明度
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1.0f;
                getActivity().getWindow().setAttributes(params);
            }
        });

        //设置PopupWindow显示在屏幕的位置
        popWindow.showAsDropDown(rightTvTimeChoose, 95, 0);

        //24小时
        TextView textView1 = (TextView) view.findViewById(R.id.right_btn1);
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole day is stored as 0 to 23, one of the four pairs initData recognises
                // when it picks the icon.
                mHours1 = "0";
                mHours2 = "23";
                rightIv.setImageResource(R.mipmap.choose_time_toshow);
                dataShowBeen.setmHours(mHours1);
                dataShowBeen.setMmHours(mHours2);
                MyApplication.setDataShowBeen(dataShowBeen);
                initData();
                popWindow.dismiss();
            }
        });
        //上午
        TextView textView2 = (TextView) view.findViewById(R.id.right_btn2);textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Morning window, 6 to 12. The icon is set here and again by initData from the
                // stored pair.
                mHours1 = "6";
                mHours2 = "12";
                rightIv.setImageResource(R.mipmap.choose_time_toshow_am);
                dataShowBeen.setmHours(mHours1);
                dataShowBeen.setMmHours(mHours2);
                MyApplication.setDataShowBeen(dataShowBeen);
                initData();
                popWindow.dismiss();
            }
        });
        //下午
        TextView textView3 = (TextView) view.findViewById(R.id.right_btn3);textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Afternoon window, 13 to 18.
                mHours1 = "13";
                mHours2 = "18";
                rightIv.setImageResource(R.mipmap.choose_time_toshow_pm);
                dataShowBeen.setmHours(mHours1);
                dataShowBeen.setMmHours(mHours2);
                MyApplication.setDataShowBeen(dataShowBeen);
                initData();
                popWindow.dismiss();
            }
        });
        //晚上
        TextView textView4 = (TextView) view.findViewById(R.id.right_btn4);textView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Evening window, 19 to 22.
                mHours1 = "19";
                mHours2 = "22";
                rightIv.setImageResource(R.mipmap.choose_time_toshownight);
                dataShowBeen.setmHours(mHours1);
                dataShowBeen.setMmHours(mHours2);
                MyApplication.setDataShowBeen(dataShowBeen);
                initData();
                popWindow.dismiss();
            }
        });
    }

    /**
     * Six BLE and UI actions are registered, but the receiver above only responds to CHANGEUI.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galratec.bleblood.model.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.galratec.bleblood.model.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.galratec.bleblood.model.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.galratec.bleblood.model.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.galratec.bleblood.model.SCAN_BLE");
        intentFilter.addAction("com.galratec.bleblood.model.CHANGEUI");
        return intentFilter;
    }
}
