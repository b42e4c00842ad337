/*
 * Shows blood-pressure statistics for a chosen date and hour range: it reads the range from the
 * application-wide DataShowBeen, queries matching records for the current user, and draws them as
 * a pie chart of band shares, a bar chart of the same counts and a curve chart of sys, PR and dia
 * values. initData is the single refresh path. Each accepted date pick and each popup preset
 * writes the new range into DataShowBeen, publishes it through MyApplication.setDataShowBeen and
 * then calls initData, which reads every range field back from there. initViews must run first,
 * because initData writes to the views it looks up and the pickers rely on the today values it
 * records. A broadcast receiver, registered in onActivityCreated and removed in onDestroyView,
 * keeps the connection icon current and can trigger a reload.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galratec.bleblood.MyApplication;
import com.galratec.bleblood.R;
import com.galratec.bleblood.beens.BleBeen;
import com.galratec.bleblood.beens.BloodDatasBeen;
import com.galratec.bleblood.beens.DataShowBeen;
import com.galratec.bleblood.db.DBManneger;
import com.galratec.bleblood.utils.ApplicationUtils;
import com.galratec.bleblood.utils.MathExtend;
import com.galratec.bleblood.utils.ToastUtil;
import com.galratec.bleblood.widget.BarChartView;
import com.galratec.bleblood.widget.CustomCurveChart;
import com.galratec.bleblood.widget.PieChartView;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Handles both its own click and date-set callbacks: onClick routes the four tappable header
 * views, and onDateSet receives every date chosen in the dialog opened by showDatePickerDialog.
 */
public class StatFragment1 extends BaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * Replaced in initData by the instance held in MyApplication, so setters called on this field
     * before setDataShowBeen change the shared range object.
     */
    private DataShowBeen dataShowBeen;
    /**
     * Records of the latest query; initData replaces it with the list returned by DBManneger each
     * time it runs.
     */
    private List<BloodDatasBeen> mBloodDatasBeens = new ArrayList<BloodDatasBeen>();
    /**
     * Last known BLE connection state; initData keeps the previous value if reading it throws.
     */
    private boolean isConnected = false;
    private ImageView leftIv;
    private ImageView rightIv;
    private ImageView titleUser;
    private ImageView titleBle;
    private ImageView showWHO;
    private TextView titleText;
    private TextView leftTvTimeChoose;
    private TextView rightTvTimeChoose;
    /**
     * Preset labels only; initData builds a local XLabel from the records that hides this field,
     * so the curve chart receives the local array instead.
     */
    private String[] XLabel = new String[]{"7-11", "7-12", "7-13", "7-14", "7-15", "7-16", "7-17"};
    /**
     * Y axis labels in steps of 30; initData swaps in seven, eight or nine entries depending on
     * the highest sys value.
     */
    private String[] yLabel = new String[]{"30", "60", "90", "120", "150", "180", "210"};

    /**
     * Start date as a two-digit year, a month from 1 to 12 and a day, all without padding;
     * initData overwrites these defaults from DataShowBeen before they are used.
     */
    private String mYear = "16";
    private String mMonths = "1";
    private String mDay = "2";
    /**
     * End date, in the same form as the start fields.
     */
    private String mmYear = "17";
    private String mmMonths = "10";
    private String mmDay = "28";
    /**
     * Hour window passed to the query; popWindowRight sets the pairs 0–23, 6–12, 13–18 and 19–22.
     */
    private String mHours1 = "0";
    private String mHours2 = "24";

    /**
     * Today's year, zero-based month (0 is January) and day, set in initViews. The month is
     * zero-based so it can go straight into DatePickerDialog and be compared with its monthOfYear.
     */
    private int date1 = 2016;
    private int date2 = 6;
    private int date3 = 8;

    //测量结果范围条目
    private int mSevereSys = 0;
    /**
     * Counters for the six bands, reset by initData and filled through getShowData; their sum is
     * the number of records that were classified.
     */
    private int mModerateSys = 0;
    private int mMildSys = 0;
    private int mUptilted = 0;
    private int mNormalSys = 0;
    private int mLowSys = 0;

    /**
     * Set to 1 for the start label and 2 for the end label before the user can pick, so onDateSet
     * knows which end of the range to change.
     */
    private int tag;//那个按钮被点击

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stat1,container,false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dataShowBeen = new DataShowBeen();
        initViews();
        initData();
        getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must stay paired with the registerReceiver call in onActivityCreated, because Android
        // throws when unregistering a receiver that is not registered.
        getActivity().unregisterReceiver(mGattUpdateReceiver);
    }
    /**
     * Looks up and wires the header and range views only while the fragment has a view, then
     * captures today's date; the date part runs even when there is no view.
     */
    private void initViews() {
        if (getView() != null) {
            leftIv = (ImageView) getView().findViewById(R.id.left_imageView);
            rightIv = (ImageView) getView().findViewById(R.id.right_imageView);
            titleUser = (ImageView) getView().findViewById(R.id.title_left);
            titleBle = (ImageView) getView().findViewById(R.id.title_right);
            showWHO = (ImageView) getView().findViewById(R.id.iv_show_who);

            titleText = (TextView) getView().findViewById(R.id.title_text);
            leftTvTimeChoose = (TextView) getView().findViewById(R.id.left_tv_time_choose);
            rightTvTimeChoose = (TextView) getView().findViewById(R.id.right_tv_time_choose);
            titleText.setText(R.string.title_stat);

            leftIv.setOnClickListener(this);
            rightIv.setOnClickListener(this);
            leftTvTimeChoose.setOnClickListener(this);
            rightTvTimeChoose.setOnClickListener(this);
        }
        SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy");
        SimpleDateFormat sDateFormat2 = new SimpleDateFormat("MM");
        SimpleDateFormat sDateFormat3 = new SimpleDateFormat("dd");
        // Each field comes from its own format of the current date; for example 2024-03-05 gives
        // date1 2024, date2 2 and date3 5.
        date1 = Integer.parseInt(sDateFormat1.format(new Date()));
        // Subtracting one makes the month zero-based, as DatePickerDialog and Calendar expect.
        date2 = Integer.parseInt(sDateFormat2.format(new Date())) - 1;
        date3 = Integer.parseInt(sDateFormat3.format(new Date()));
    }

    /**
     * Rebuilds the whole screen from the shared range. It reads the eight range fields, queries
     * the database for the selected user, fills the chart arrays, classifies each record, and then
     * updates the charts, the title icons and the legend image. Every range change ends by calling
     * it, and onDateSet also calls it first to discard unsaved picks.
     */
    private void initData() {
        // Takes the shared instance, so later setters on dataShowBeen act on the object that
        // MyApplication holds.
        dataShowBeen = MyApplication.getDataShowBeen();
        mYear = dataShowBeen.getmYear();
        mMonths = dataShowBeen.getmMonths();
        mDay = dataShowBeen.getmDay();
        mmYear = dataShowBeen.getMmYear();
        mmMonths = dataShowBeen.getMmMonths();
        mmDay = dataShowBeen.getMmDay();
        mHours1 = dataShowBeen.getmHours();
        mHours2 = dataShowBeen.getMmHours();

        // Only the four preset windows from popWindowRight map to an icon; any other pair leaves
        // rightIv unchanged.
        if (mHours1.equals("0") && mHours2.equals("23")) {
            rightIv.setImageResource(R.mipmap.choose_time_toshow);
        } else if (mHours1.equals("6") && mHours2.equals("12")) {
            rightIv.setImageResource(R.mipmap.choose_time_toshow_am);
        } else if (mHours1.equals("13") && mHours2.equals("18")) {
            rightIv.setImageResource(R.mipmap.choose_time_toshow_pm);
        } else if (mHours1.equals("19") && mHours2.equals("22")) {
            rightIv.setImageResource(R.mipmap.choose_time_toshownight);
        }

        // The stored year has two digits, so "20" rebuilds the full year; for example "24", "3",
        // "5" shows 2024-3-5, without padding.
        leftTvTimeChoose.setText("20" + mYear + "-" + mMonths + "-" + mDay);
        rightTvTimeChoose.setText("20" + mmYear + "-" + mmMonths + "-" + mmDay);

        // Any stored user other than "user1", including an unexpected value, selects user "2" for
        // the query and the second title icon.
        SharedPreferences preferences = getActivity().getSharedPreferences("Appmessege", Context.MODE_PRIVATE);
        String user = preferences.getString("user", "user1");
        String myUser = "";
        if (user.equals("user1")) {
            myUser = "1";
        } else {
            myUser = "2";
        }

        mBloodDatasBeens.clear();
        DBManneger dbManneger = new DBManneger(mContext);
        // The query takes the start date, the end date, the hour pair and the user id as strings,
        // plus a fixed final argument of "0". The arrays below are sized from the returned list,
        // so an empty result gives empty chart series.
        mBloodDatasBeens = dbManneger.queryAssignTimeDatasAndtestLevel(mYear, mMonths, mDay, mmYear, mmMonths, mmDay,
                mHours1, mHours2, myUser, "0");
        // Parallel arrays with one slot per record: Data1 holds sys, Data2 dia, Data3 PR, XLabel
        // the date and DataTime the clock time. This local XLabel hides the field of the same
        // name.
        int[] Data1 = new int[mBloodDatasBeens.size()];
        int[] Data2 = new int[mBloodDatasBeens.size()];
        int[] Data3 = new int[mBloodDatasBeens.size()];
        String[] XLabel = new String[mBloodDatasBeens.size()];
        String[] DataTime = new String[mBloodDatasBeens.size()];

        // Tracks the largest sys value seen, starting at 0, to size the y axis later.
        int hightSys = 0;
        // The counters are reset here because getShowData only increments them; without the reset
        // a reload would add to the previous totals.
        mSevereSys = 0;
        mModerateSys = 0;
        mMildSys = 0;
        mUptilted = 0;
        mNormalSys = 0;
        mLowSys = 0;
        for (int j = 0; j < mBloodDatasBeens.size(); j++) {
            try {
                BloodDatasBeen bloodDatasBeen = mBloodDatasBeens.get(j);
                if (bloodDatasBeen.getSys() > hightSys) {
                    hightSys = bloodDatasBeen.getSys();
                }
                Data1[j] = bloodDatasBeen.getSys();
                Data2[j] = bloodDatasBeen.getDia();
                Data3[j] = bloodDatasBeen.getPR();
                XLabel[j] = "20" + bloodDatasBeen.getYear() + "-" + bloodDatasBeen.getMonths() + "-" + bloodDatasBeen.getDay();
                // Hours and minutes are padded to two digits, so 9 and 5 become "09:05".
                String dataOfHours = String.valueOf(bloodDatasBeen.getHours());
                String dataOfMinutes = String.valueOf(bloodDatasBeen.getMinutes());
                if (bloodDatasBeen.getHours() < 10) {
                    dataOfHours = "0" + dataOfHours;
                }
                if (bloodDatasBeen.getMinutes() < 10) {
                    dataOfMinutes = "0" + dataOfMinutes;
                }
                DataTime[j] = dataOfHours + ":" + dataOfMinutes;
            } catch (Exception e) {
                Log.e("mBloodDatasBeens.get(j)", "数据不足七条");
                Data1[j] = 30;
                Data2[j] = 30;
                Data3[j] = 30;
                XLabel[j] = " ";
                DataTime[j] = "00:00";
            }
        }

        //统计 符合区间结果的数量
        for (int i = 0; i < mBloodDatasBeens.size(); i++) {
            // Classification runs in a separate pass, and each record adds one to at most one
            // counter.
            BloodDatasBeen bloodDatasBeen = mBloodDatasBeens.get(i);
            getShowData(bloodDatasBeen);
        }
        double iSevereSys = 0;
        double iModerateSys = 0;
        double iMildSys = 0;
        double iUptilted = 0;
        double iNormalSys = 0;
        double iLowSys = 0;
        // A share is computed only for a non-zero count, and a non-zero count implies at least one
        // record, so the division never sees a zero size. For example, 3 severe records out of 8
        // give 37.5 before MathExtend.round is applied with 1.
        if (mSevereSys != 0) {
            iSevereSys = MathExtend.round(mSevereSys / (double) mBloodDatasBeens.size() * 100.0, 1);
        }
        if (mModerateSys != 0) {
            iModerateSys = MathExtend.round(mModerateSys / (double) mBloodDatasBeens.size() * 100.0, 1);
        }
        if (mMildSys != 0) {
            iMildSys = MathExtend.round(mMildSys / (double) mBloodDatasBeens.size() * 100.0, 1);
        }
        if (mUptilted != 0) {
            iUptilted = MathExtend.round(mUptilted / (double) mBloodDatasBeens.size() * 100.0, 1);
        }
        if (mNormalSys != 0) {
            iNormalSys = MathExtend.round(mNormalSys / (double) mBloodDatasBeens.size() * 100.0, 1);
        }
        if (mLowSys != 0) {
            iLowSys = MathExtend.round(mLowSys / (double) mBloodDatasBeens.size() * 100.0, 1);
        }

        // Charts are touched only while the fragment has a view.
        if (getView() != null) {
            PieChartView pieChartView = (PieChartView) getView().findViewById(R.id.pie_chart);
            List<PieChartView.PieceDataHolder> pieceDataHolders = new ArrayList<>();
            // With no classified records, the pie shows one full slice labelled with the
            // empty-data text instead of six zero slices.
            if (mNormalSys + mUptilted + mMildSys + mModerateSys + mSevereSys + mLowSys == 0) {
                pieceDataHolders.add(new PieChartView.PieceDataHolder(100, 0xff009b55, mContext.getString(R.string.empty_data)));
                pieChartView.setData(pieceDataHolders);
            } else {
                // Slice sizes are the raw counts and the labels carry the percentages; the six
                // slices go in from severe to low, including any zero counts.
                pieceDataHolders.add(new PieChartView.PieceDataHolder(mSevereSys, 0xffd12421, mContext.getString(R.string.severe_sys) + iSevereSys + "%"));
                pieceDataHolders.add(new PieChartView.PieceDataHolder(mModerateSys, 0xffe60000, mContext.getString(R.string.moderate_sys) + iModerateSys + "%"));
                pieceDataHolders.add(new PieChartView.PieceDataHolder(mMildSys, 0xfffa0000, mContext.getString(R.string.mild_sys) + iMildSys + "%"));
                pieceDataHolders.add(new PieChartView.PieceDataHolder(mUptilted, 0xffffe72e, mContext.getString(R.string.uptilted_sys) + iUptilted + "%"));
                pieceDataHolders.add(new PieChartView.PieceDataHolder(mNormalSys, 0xff009959, mContext.getString(R.string.normal_sys) + iNormalSys + "%"));
                pieceDataHolders.add(new PieChartView.PieceDataHolder(mLowSys, 0xff68af31, mContext.getString(R.string.low_sys) + iLowSys + "%"));
                pieChartView.setData(pieceDataHolders);
            }

            BarChartView barChartView = (BarChartView) getView().findViewById(R.id.barcharview);
            // The bar chart receives the same six counts, in the same order as the pie.
            barChartView.setInfo(mSevereSys, mModerateSys, mMildSys, mUptilted, mNormalSys, mLowSys);

            // The y axis grows in steps of 30 to cover the highest sys: above 210 it runs to 270,
            // from 181 to 210 it runs to 240, and otherwise to 210. A peak of 195, for example,
            // yields eight labels ending at 240.
            if (hightSys > 210) {
                yLabel = new String[]{"30", "60", "90", "120", "150", "180", "210", "240", "270"};
            } else if (hightSys > 180 && hightSys <= 210) {
                yLabel = new String[]{"30", "60", "90", "120", "150", "180", "210", "240"};
            } else {
                yLabel = new String[]{"30", "60", "90", "120", "150", "180", "210"};
            }

            // data and color are parallel lists: the colour at index i is drawn with the series at
            // index i, here sys, then PR, then dia.
            List<int[]> data = new ArrayList<>();
            List<Integer> color = new ArrayList<>();
            data.add(Data1);
            color.add(R.color.color13);
            data.add(Data3);
            color.add(R.color.black);
            data.add(Data2);
            color.add(R.color.normal);
            if (getView() != null) {
                // Receives the per-record dates and times built above, the y labels just chosen
                // and the three series.
                CustomCurveChart curveChart = (CustomCurveChart) getView().findViewById(R.id.stat_customCurveChart);
                //XLabel:时间；yLabel:收缩压
                curveChart.setInfo(XLabel, yLabel, DataTime, data, color, true);
            }

        }

        // The BLE state comes from MyApplication. A null BleBeen counts as disconnected, and an
        // exception leaves isConnected at its previous value.
        try {
            if (MyApplication.getBLeBeen() != null) {
                BleBeen bleBeen = MyApplication.getBLeBeen();
                isConnected = bleBeen.getConnected();
            } else {
                isConnected = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The title icons reflect the stored user and the connection state just read.
        if (user.equals("user1")) {
            titleUser.setImageResource(R.mipmap.title_user1);
        } else {
            titleUser.setImageResource(R.mipmap.title_user2);
        }
        if (isConnected) {
            titleBle.setImageResource(R.mipmap.title_ble2);
        } else {
            titleBle.setImageResource(R.mipmap.title_ble1);
        }

        // The legend images ending in "en" are used only when the stored language string differs
        // from the one tested below and ApplicationUtils.isZh returns false. In both branches a
        // unit value of "mmgh", which is also the default when none is stored, picks the image
        // without "kpa" in its name.
        Logger.i("当前的语言环境为中文否？", String.valueOf(ApplicationUtils.isZh(mContext)));
        //无根据当前的语言环境加载相应语言的说明图
        if (!preferences.getString("language", "English ＞").equals("中文 ＞") && !ApplicationUtils.isZh(mContext)) {
            if (preferences.getString("unit", "mmgh").equals("mmgh")) {
                showWHO.setImageResource(R.mipmap.interpretation_of_resultsen);
            } else {
                showWHO.setImageResource(R.mipmap.interpretation_of_results_kpaen);
            }
        } else   // 有根据当前的语言环境加载相应语言的说明图
        {
            // Same unit test as the first branch, choosing between the two images without the "en"
            // ending.
            if (preferences.getString("unit", "mmgh").equals("mmgh")) {
                showWHO.setImageResource(R.mipmap.interpretation_of_results);
            } else {
                showWHO.setImageResource(R.mipmap.interpretation_of_results_kpa);
            }
        }
    }

    //统计数据
    private void getShowData(BloodDatasBeen bloodDatasBeen) {
        // Bands are tested from most to least severe and the first match wins; sys or dia alone is
        // enough to place a reading in a higher band. For example, sys 150 with dia 105 counts as
        // moderate, because the dia test of the second band matches before the sys test of the
        // third. Low needs both sys below 100 and dia below 60.
        if (bloodDatasBeen.getSys() >= 180 || bloodDatasBeen.getDia() >= 110) {
            mSevereSys++;
        } else if ((bloodDatasBeen.getSys() >= 160 && bloodDatasBeen.getSys() <= 179) || (bloodDatasBeen.getDia() >= 100 && bloodDatasBeen.getDia() <= 109)) {
            mModerateSys++;
        } else if ((bloodDatasBeen.getSys() >= 140 && bloodDatasBeen.getSys() <= 159) || (bloodDatasBeen.getDia() >= 90 && bloodDatasBeen.getDia() <= 99)) {
            mMildSys++;
        } else if ((bloodDatasBeen.getSys() >= 130 && bloodDatasBeen.getSys() <= 139) || (bloodDatasBeen.getDia() >= 85 && bloodDatasBeen.getDia() <= 89)) {
            mUptilted++;
        } else if ((bloodDatasBeen.getSys() >= 100 && bloodDatasBeen.getSys() <= 129) || (bloodDatasBeen.getDia() >= 60 && bloodDatasBeen.getDia() <= 84)) {
            // A reading counts as normal when either value lies in its normal range and no higher
            // band matched; for example, sys 125 with dia 55 is normal, not low.
            mNormalSys++;
        } else if (bloodDatasBeen.getSys() < 100 && bloodDatasBeen.getDia() < 60) {
            mLowSys++;
        } else {
            Logger.e("居然还有还有");
        }
    }

    @Override
    public void onClick(View v) {
        // The two date labels share one dialog. tag is set right after show returns, which is
        // before the user can pick, so onDateSet reads the right value.
        switch (v.getId()) {
            case R.id.left_imageView:
                popWindowLeft();
                break;
            case R.id.right_imageView:
                popWindowRight();
                break;
            case R.id.left_tv_time_choose:
                showDatePickerDialog();
                tag = 1;
                break;
            case R.id.right_tv_time_choose:
                showDatePickerDialog();
                tag = 2;
                break;
        }
    }

    /**
     * Opens the picker on today's date, with date2 already zero-based as DatePickerDialog expects;
     * the chosen date goes to onDateSet on this fragment.
     */
    private void showDatePickerDialog() {
        Log.i("dangqinashijian:", String.valueOf(date1) + String.valueOf(date2) + String.valueOf(date3));
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, this, date1, date2, date3);
        datePickerDialog.show();
    }

    /**
     * Checks a picked date and applies it to the end selected by tag. A date after today is
     * refused with out_of_time. The start must then not fall after the end, compared by year,
     * month and day in turn, or illegal_input is shown. Only an accepted pick updates the label,
     * DataShowBeen and the charts.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The range is read back first, so that a pick refused earlier leaves nothing behind.
        initData();
        // Both ends run the same checks; only the fields written and the label updated differ.
        if (tag == 1) {
            //日期小于当前时间
            if (year > date1) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.out_of_time));
                return;
            } else if (year == date1 && monthOfYear > date2) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.out_of_time));
                return;
            } else if (year == date1 && monthOfYear == date2 && dayOfMonth > date3) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.out_of_time));
                return;
            } else {
                // The picked year is cut to its last two digits to match the stored form, so 2024
                // gives "24", and the month is shifted to the range 1 to 12.
                mYear = String.valueOf(year).substring(2);
                mMonths = String.valueOf(monthOfYear + 1);
                mDay = String.valueOf(dayOfMonth);
            }
            //年月日选择不合规范
            if (Integer.parseInt(mYear) > Integer.parseInt(mmYear)) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.illegal_input));
                return;
            } else if (Integer.parseInt(mYear) == Integer.parseInt(mmYear) && Integer.parseInt(mMonths) > Integer.parseInt(mmMonths)) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.illegal_input));
                return;
            } else if (Integer.parseInt(mYear) == Integer.parseInt(mmYear) && Integer.parseInt(mMonths) == Integer.parseInt(mmMonths) && Integer.parseInt(mDay) > Integer.parseInt(mmDay)) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.illegal_input));
                return;
            } else {
                // The label shows the four-digit year from the picker, which gives the same text
                // as the "20"-prefixed form that initData writes.
                leftTvTimeChoose.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                dataShowBeen.setmYear(mYear);
                dataShowBeen.setmMonths(mMonths);
                dataShowBeen.setmDay(mDay);
                // Publishing must happen before initData, since initData reads the range back from
                // MyApplication; without it the old start would be restored.
                MyApplication.setDataShowBeen(dataShowBeen);
                initData();
            }
        } else {
            //日期小于当前时间
            if (year > date1) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.out_of_time));
                return;
            } else if (year == date1 && monthOfYear > date2) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.out_of_time));
                return;
            } else if (year == date1 && monthOfYear == date2 && dayOfMonth > date3) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.out_of_time));
                return;
            } else {
                // For the end date, mYear, mMonths and mDay still hold the saved start, reloaded
                // by the initData call at the top.
                mmYear = String.valueOf(year).substring(2);
                mmMonths = String.valueOf(monthOfYear + 1);
                mmDay = String.valueOf(dayOfMonth);
            }
            //年月日选择不合规范
            if (Integer.parseInt(mYear) > Integer.parseInt(mmYear)) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.illegal_input));
                return;
            } else if (Integer.parseInt(mYear) == Integer.parseInt(mmYear) && Integer.parseInt(mMonths) > Integer.parseInt(mmMonths)) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.illegal_input));
                return;
            } else if (Integer.parseInt(mYear) == Integer.parseInt(mmYear) && Integer.parseInt(mMonths) == Integer.parseInt(mmMonths) && Integer.parseInt(mDay) > Integer.parseInt(mmDay)) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.illegal_input));
                return;
            } else {
                rightTvTimeChoose.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                dataShowBeen.setMmYear(mmYear);
                dataShowBeen.setMmMonths(mmMonths);
                dataShowBeen.setMmDay(mmDay);
                // Same order as for the start: publish first, then reload.
                MyApplication.setDataShowBeen(dataShowBeen);
                initData();
            }
        }
    }

    /**
     * Shows four start-date presets under leftIv: seven days, one month, six months and one year
     * before today. Each preset sets only the start; the end date and the hours stay as they were.
     */
    private void popWindowLeft() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_left, null);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // The popup is one third of the screen wide and focusable. The window is dimmed to 0.8
        // alpha while it is open and set back to 1 by the dismiss listener.
        final PopupWindow popWindow = new PopupWindow(view, width * 1 / 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //需要设置一下此参数，点击外边可消失
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置点击窗口外边窗口消失
        popWindow.setOutsideTouchable(true);
        //添加pop窗口关闭事件，设置屏幕透明度
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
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
        popWindow.showAsDropDown(leftIv);

        TextView textView1 = (TextView) view.findViewById(R.id.left_btn1);
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preset for the last seven days including today, so the start is today minus six
                // days. From day 7 on it stays in the current month: 2024-03-10 gives 24-3-4.
                mYear = String.valueOf(date1).substring(2);
                if (date1 % 4 == 0) {
                    // date2 == 2 is March, so the start falls in February. Counting back six days,
                    // day 1 becomes 24 in a leap year and 23 otherwise, and day 6 becomes the last
                    // day of February.
                    if (date2 == 2) {
                        if (date3 > 6) {
                            // date2 + 1 is the current month in the 1 to 12 form, while date2
                            // alone, used when going back a month, is the previous month in that
                            // form.
                            mMonths = String.valueOf(date2 + 1);
                            mDay = String.valueOf(date3 - 6);
                        } else {
                            if (date3 == 1) {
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
                        }
                    } else {
                        if (date3 > 6) {
                            mMonths = String.valueOf(date2 + 1);
                            mDay = String.valueOf(date3 - 6);
                        } else {
                            if (date3 == 1) {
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
                } else {
                    if (date2 == 2) {
                        if (date3 > 6) {
                            mMonths = String.valueOf(date2 + 1);
                            mDay = String.valueOf(date3 - 6);
                        } else {
                            if (date3 == 1) {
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
                        }
                    } else {
                        if (date3 > 6) {
                            mMonths = String.valueOf(date2 + 1);
                            mDay = String.valueOf(date3 - 6);
                        } else {
                            if (date3 == 1) {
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
                }
                // Days 1 to 6 reach back into the previous month, by that month's true length.
                if (date3 <= 6) {
                    // getActualMaximum gives the previous month's length: 2024-03-02 gives 29 + 2
                    // - 6 = 25 in February. When date2 is 0, month index -1 rolls back to December
                    // of the prior year in the lenient calendar, giving 31.
                    mDay = String.valueOf(new GregorianCalendar(date1, date2 - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH) + date3 - 6);
                }
                // With date2 at 0 (January) and day 1 to 6, the previous month comes out as "0".
                // This rolls it to December of the previous year: 2025-01-03 gives year 25→"24",
                // month 12, day 28.
                if (mMonths.equals("0")) {
                    mYear = String.valueOf(date1 - 1).substring(2);
                    mMonths = String.valueOf(12);
                }
                // The label, DataShowBeen and MyApplication are all updated before initData, so
                // the reload uses the new start.
                leftTvTimeChoose.setText("20" + mYear + "-" + mMonths + "-" + mDay);
                dataShowBeen.setmYear(mYear);
                dataShowBeen.setmMonths(mMonths);
                dataShowBeen.setmDay(mDay);
                MyApplication.setDataShowBeen(dataShowBeen);
                initData();
                popWindow.dismiss();
            }
        });
        TextView textView2 = (TextView) view.findViewById(R.id.left_btn2);
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One month back on the same day number. Because date2 already names the previous
                // month in the 1 to 12 form, 2024-03-15 (date2 2) gives 24-2-15; in January it
                // rolls to December of the previous year.
                mYear = String.valueOf(date1).substring(2);
                mDay = String.valueOf(date3);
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
        TextView textView3 = (TextView) view.findViewById(R.id.left_btn3);
        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Six months back on the same day. The current month is date2 + 1, so six months
                // earlier is date2 - 5 when that is at least 1; July (date2 6) gives 1. Otherwise
                // the year drops by one and the month is date2 + 7, so January (date2 0) gives
                // July of last year.
                mYear = String.valueOf(date1).substring(2);
                mDay = String.valueOf(date3);
                if (date2 > 5) {
                    mMonths = String.valueOf(date2 - 5);
                } else {
                    if (date2 == 0) {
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
                        mYear = String.valueOf(date1 - 1).substring(2);
                        mMonths = String.valueOf(12);
                    }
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
        TextView textView4 = (TextView) view.findViewById(R.id.left_btn4);
        textView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One year back on the same month and day; date2 + 1 turns the zero-based month
                // back into the 1 to 12 form.
                mYear = String.valueOf(date1 - 1).substring(2);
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

    /**
     * Offers four hour windows. Each one sets the hour pair and its icon, publishes to
     * DataShowBeen and reloads. The pairs and icons match the mapping at the top of initData, so
     * the icon survives the reload.
     */
    private void popWindowRight() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_right, null);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        final PopupWindow popWindow = new PopupWindow(view, width * 1 / 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //需要设置一下此参数，点击外边可消失
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置点击窗口外边窗口消失
        popWindow.setOutsideTouchable(true);
        //添加pop窗口关闭事件，设置屏幕透明度
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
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
        // Anchored below the end-date label, shifted 95 pixels to the right.
        popWindow.showAsDropDown(rightTvTimeChoose, 95, 0);

        TextView textView1 = (TextView) view.findViewById(R.id.right_btn1);
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole day, hours 0 to 23.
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
        TextView textView2 = (TextView) view.findViewById(R.id.right_btn2);
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        TextView textView3 = (TextView) view.findViewById(R.id.right_btn3);
        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        TextView textView4 = (TextView) view.findViewById(R.id.right_btn4);
        textView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Acts only on the CHANGEUI action, although the filter admits six; the other five reach this
     * receiver and are ignored. It refreshes the connection icon and, when the tag extra equals
     * "upstatFragment", reruns initData.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.galratec.bleblood.model.CHANGEUI".equals(action)) {
                try {
                    // A null BleBeen throws inside the try, and the icon is left unchanged.
                    BleBeen bleBeen = MyApplication.getBLeBeen();
                    boolean isConnected = bleBeen.getConnected();
                    if (isConnected) {
                        titleBle.setImageResource(R.mipmap.title_ble2);
                    } else {
                        titleBle.setImageResource(R.mipmap.title_ble1);
                    }
                } catch (Exception e) {
                }
                // This local tag hides the int field used by onDateSet. A missing extra gives
                // null, which makes equals throw, and the catch then skips the reload.
                String tag = intent.getStringExtra("tag");
                try {
                    if (tag.equals("upstatFragment")) {
                        initData();
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Static because it depends on no fragment state; it builds a new filter for each registration
     * in onActivityCreated.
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
