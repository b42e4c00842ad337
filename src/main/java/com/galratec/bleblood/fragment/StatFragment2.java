/*
 * Shows statistics for one user's stored blood pressure readings within a chosen date range and
 * hour window: counts and percentages per pressure and pulse band, highs and lows, the share of
 * readings above the limits, the standard deviation, its ratio to the mean and the mean's ratio to
 * it. onActivityCreated binds the views with initViews. initDatas then reads the range from the
 * DataShowBeen held by MyApplication, queries DBManneger and fills every view. The date picker,
 * the start-date presets of the left popup and the hour windows of the right popup each write an
 * accepted change back into that shared bean and call initDatas again. A broadcast receiver,
 * registered while the view exists, refreshes the connection icon and reloads on request.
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
import com.galratec.bleblood.utils.MathExtend;
import com.galratec.bleblood.utils.ToastUtil;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Serves as its own click listener for the four range controls and as the date picker's callback.
 * onClick and onDateSet share the tag field, which tells onDateSet which end of the range a picked
 * date belongs to.
 */
public class StatFragment2 extends BaseFragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    /**
     * leftIv opens the start-date presets and rightIv the hour-window choices; rightIv's image
     * also marks which hour window is active.
     */
    private ImageView leftIv,rightIv;
    /**
     * Header icons: titleUser shows which of the two users is selected, titleBle whether a
     * connection is reported.
     */
    private ImageView titleUser,titleBle;
    /**
     * The two date labels show the range start and end as year-month-day without zero padding, and
     * open the date picker when tapped.
     */
    private TextView leftTvTimeChoose,rightTvTimeChoose,titleText;
    /**
     * sys1 to sys6 show how many systolic readings fall in each of the six bands, lowest band
     * first, and sys7 to sys12 show the matching percentages in the same order.
     */
    private TextView sys1,sys2,sys3,sys4,sys5,sys6,sys7,sys8,sys9,sys10,sys11,sys12;
    /**
     * dia1 to dia6 hold the diastolic band counts and dia7 to dia12 their percentages, in the same
     * band order.
     */
    private TextView dia1,dia2,dia3,dia4,dia5,dia6,dia7,
            dia8,dia9,dia10,dia11,dia12;
    /**
     * Pulse pressure, systolic minus diastolic: pp1 to pp5 are the counts of its five bands and
     * pp6 to pp10 their percentages.
     */
    private TextView pp1,pp2,pp3,pp4,pp5,pp6,pp7,pp8,pp9,pp10;
    /**
     * Pulse rate: pr1 to pr5 are the counts of its five bands and pr6 to pr10 their percentages.
     */
    private TextView pr1,pr2,pr3,pr4,pr5,pr6,pr7,pr8,pr9,pr10;
    /**
     * Highest and lowest values in the order systolic, diastolic, pulse rate; the first two are
     * converted when the unit setting is not the default, the third is shown as stored in every
     * case.
     */
    private TextView hight1,hight2,hight3,least1,least2,least3;
    /**
     * bpl1 shows the percentage of readings with diastolic above 90 or systolic above 140, bpl2
     * the percentage with diastolic above 90.
     */
    private TextView bpl1,bpl2;
    /**
     * sd1 to sd3 show the standard deviation of systolic, diastolic and pulse rate, sd4 to sd6
     * each deviation divided by its mean, and sd7 to sd9 each mean divided by its deviation.
     */
    private TextView sd1,sd2,sd3,sd4,sd5,sd6,sd7,sd8,sd9;
    /**
     * Column headings of the pressure tables; initDatas swaps their string resource according to
     * the unit setting.
     */
    private TextView tvSysUnit,tvDiaUnit,tvPPUnit,tvSys2Unit,tvDia2Unit;
    /**
     * sys01 to sys06, dia01 to dia06 and pp01 to pp05 label the bands. initDatas rewrites their
     * text for the current unit, while the counting itself uses the stored integer values whatever
     * the unit.
     */
    private TextView sys01,sys02,sys03,sys04,sys05,sys06;
    private TextView dia01,dia02,dia03,dia04,dia05,dia06;
    private TextView pp01,pp02,pp03,pp04,pp05;

    /**
     * The range and hour window in use. initDatas replaces it with the object returned by
     * MyApplication.getDataShowBeen, and each accepted change goes back through
     * MyApplication.setDataShowBeen so that the next initDatas reads it.
     */
    private DataShowBeen dataShowBeen;

    /**
     * Records of the last query with dropped records removed. Its size is the divisor for every
     * percentage, mean and deviation, so it has to be filled before the average and deviation
     * methods run.
     */
    private List<BloodDatasBeen> mBloodDatasBeens = new ArrayList<>();

    /**
     * Which date the picker sets: 1 for the start, anything else for the end. onClick sets it just
     * after show(), which returns at once, so the value is in place before onDateSet runs.
     */
    private int tag;
    /**
     * Connection state read in initDatas to choose the header icon; the receiver works on its own
     * local copy and leaves this field as it is.
     */
    private boolean isConnected = false;

    /**
     * Start and end dates as strings: two-digit year, month 1 to 12 and day, all unpadded, which
     * is also the form handed to the query. initDatas overwrites these initial values from the
     * shared bean before they are used.
     */
    private String mYear = "16";
    private String mMonths = "1";
    private String mDay = "2";
    private String mmYear = "17";
    private String mmMonths = "10";
    private String mmDay = "28";
    /**
     * Hour window passed to the query. The right popup sets the pairs 0-23, 6-12, 13-18 and 19-22,
     * and initDatas picks rightIv's image from the same pairs.
     */
    private String mHours1 = "0";
    private String mHours2 = "24";
    /**
     * Today's date, set by initViews: date1 is the four-digit year, date2 the month counted from 0
     * as DatePickerDialog and Calendar expect, and date3 the day. They give the picker its
     * starting date, bound the dates onDateSet accepts and anchor the left popup's presets.
     */
    private int date1 = 2016;
    private int date2 = 6;
    private int date3 = 8;
    /**
     * Per-record systolic, diastolic and pulse values. initDatas fills them at the index each
     * record has in the trimmed list, and the mean and deviation methods read them back.
     */
    private int[]arraySys;
    private int[]arrayDia;
    private int[]arrayPr;



    /**
     * Only inflates the layout; the views are bound later, in onActivityCreated. attachToRoot is
     * false because the fragment manager attaches the returned view itself.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stat2, container, false);
    }

    /**
     * initViews has to run before initDatas, which writes into the views initViews binds and reads
     * rightIv and the labels. The receiver registered here is removed in onDestroyView, so each
     * register has one matching unregister.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This bean is replaced at the top of initDatas, so nothing set on this instance survives.
        dataShowBeen = new DataShowBeen();
        initViews();
        initDatas();
        //注册广播接收
        getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * Unregistering pairs with the register in onActivityCreated. Android throws
     * IllegalArgumentException when a receiver that is not registered is removed, so the two calls
     * have to stay together.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //移除广播接收
        getActivity().unregisterReceiver(mGattUpdateReceiver);
    }





    /**
     * Binds every view and wires the four range controls to onClick. When getView() returns null,
     * the binding is skipped and only today's date is recorded.
     */
    private void initViews(){

        if(getView()!=null){
            leftIv = (ImageView) getView().findViewById(R.id.left_imageView);
            rightIv = (ImageView) getView().findViewById(R.id.right_imageView);
            titleUser = (ImageView)getView().findViewById(R.id.title_left);
            titleBle = (ImageView)getView().findViewById(R.id.title_right);
            titleText = (TextView)getView().findViewById(R.id.title_text);
            leftTvTimeChoose = (TextView) getView().findViewById(R.id.left_tv_time_choose);
            rightTvTimeChoose = (TextView) getView().findViewById(R.id.right_tv_time_choose);

            sys1=(TextView) getView().findViewById(R.id.sys1);
            sys2=(TextView) getView().findViewById(R.id.sys2);
            sys3=(TextView) getView().findViewById(R.id.sys3);
            sys4=(TextView) getView().findViewById(R.id.sys4);
            sys5=(TextView) getView().findViewById(R.id.sys5);
            sys6=(TextView) getView().findViewById(R.id.sys6);
            sys7=(TextView) getView().findViewById(R.id.sys7);
            sys8=(TextView) getView().findViewById(R.id.sys8);
            sys9=(TextView) getView().findViewById(R.id.sys9);
            sys10=(TextView) getView().findViewById(R.id.sys10);
            sys11=(TextView) getView().findViewById(R.id.sys11);
            sys12=(TextView) getView().findViewById(R.id.sys12);

            dia1=(TextView) getView().findViewById(R.id.dia1);
            dia2=(TextView) getView().findViewById(R.id.dia2);
            dia3=(TextView) getView().findViewById(R.id.dia3);
            dia4=(TextView) getView().findViewById(R.id.dia4);
            dia5=(TextView) getView().findViewById(R.id.dia5);
            dia6=(TextView) getView().findViewById(R.id.dia6);
            dia7=(TextView) getView().findViewById(R.id.dia7);
            dia8=(TextView) getView().findViewById(R.id.dia8);
            dia9=(TextView) getView().findViewById(R.id.dia9);
            dia10=(TextView) getView().findViewById(R.id.dia10);
            dia11=(TextView) getView().findViewById(R.id.dia11);
            dia12=(TextView) getView().findViewById(R.id.dia12);

            pp1=(TextView) getView().findViewById(R.id.pp1);
            pp2=(TextView) getView().findViewById(R.id.pp2);
            pp3=(TextView) getView().findViewById(R.id.pp3);
            pp4=(TextView) getView().findViewById(R.id.pp4);
            pp5=(TextView) getView().findViewById(R.id.pp5);
            pp6=(TextView) getView().findViewById(R.id.pp6);
            pp7=(TextView) getView().findViewById(R.id.pp7);
            pp8=(TextView) getView().findViewById(R.id.pp8);
            pp9=(TextView) getView().findViewById(R.id.pp9);
            pp10=(TextView) getView().findViewById(R.id.pp10);

            pr1=(TextView) getView().findViewById(R.id.pr1);
            pr2=(TextView) getView().findViewById(R.id.pr2);
            pr3=(TextView) getView().findViewById(R.id.pr3);
            pr4=(TextView) getView().findViewById(R.id.pr4);
            pr5=(TextView) getView().findViewById(R.id.pr5);
            pr6=(TextView) getView().findViewById(R.id.pr6);
            pr7=(TextView) getView().findViewById(R.id.pr7);
            pr8=(TextView) getView().findViewById(R.id.pr8);
            pr9=(TextView) getView().findViewById(R.id.pr9);
            pr10=(TextView) getView().findViewById(R.id.pr10);

            hight1=(TextView) getView().findViewById(R.id.hight1);
            hight2=(TextView) getView().findViewById(R.id.hight2);
            hight3=(TextView) getView().findViewById(R.id.hight3);
            least1=(TextView) getView().findViewById(R.id.least1);
            least2=(TextView) getView().findViewById(R.id.least2);
            least3=(TextView) getView().findViewById(R.id.least3);
            bpl1=(TextView) getView().findViewById(R.id.bpl1);
            bpl2=(TextView) getView().findViewById(R.id.bpl2);
            sd1=(TextView) getView().findViewById(R.id.sd1);
            sd2=(TextView) getView().findViewById(R.id.sd2);
            sd3=(TextView) getView().findViewById(R.id.sd3);
            sd4=(TextView) getView().findViewById(R.id.sd4);
            sd5=(TextView) getView().findViewById(R.id.sd5);
            sd6=(TextView) getView().findViewById(R.id.sd6);
            sd7=(TextView) getView().findViewById(R.id.sd7);
            sd8=(TextView) getView().findViewById(R.id.sd8);
            sd9=(TextView) getView().findViewById(R.id.sd9);

            tvSysUnit=(TextView)getView().findViewById(R.id.fragment_stat2_tv_sys);
            tvDiaUnit=(TextView)getView().findViewById(R.id.fragment_stat2_tv_dia);
            tvPPUnit=(TextView)getView().findViewById(R.id.fragment_stat2_tv_pp);
            tvSys2Unit=(TextView)getView().findViewById(R.id.fragment_stat2_tv2_sys);
            tvDia2Unit=(TextView)getView().findViewById(R.id.fragment_stat2_tv2_dia);

            sys01=(TextView)getView().findViewById(R.id.sys01);
            sys02=(TextView)getView().findViewById(R.id.sys02);
            sys03=(TextView)getView().findViewById(R.id.sys03);
            sys04=(TextView)getView().findViewById(R.id.sys04);
            sys05=(TextView)getView().findViewById(R.id.sys05);
            sys06=(TextView)getView().findViewById(R.id.sys06);
            dia01=(TextView)getView().findViewById(R.id.dia01);
            dia02=(TextView)getView().findViewById(R.id.dia02);
            dia03=(TextView)getView().findViewById(R.id.dia03);
            dia04=(TextView)getView().findViewById(R.id.dia04);
            dia05=(TextView)getView().findViewById(R.id.dia05);
            dia06=(TextView)getView().findViewById(R.id.dia06);
            pp01=(TextView)getView().findViewById(R.id.pp01);
            pp02=(TextView)getView().findViewById(R.id.pp02);
            pp03=(TextView)getView().findViewById(R.id.pp03);
            pp04=(TextView)getView().findViewById(R.id.pp04);
            pp05=(TextView)getView().findViewById(R.id.pp05);

            // All four range controls share this fragment as their listener; onClick tells them
            // apart by view id.
            leftIv.setOnClickListener(this);
            rightIv.setOnClickListener(this);
            leftTvTimeChoose.setOnClickListener(this);
            rightTvTimeChoose.setOnClickListener(this);
            titleText.setText(R.string.fragment_stat_detail);


        }
        // Each pattern reads one field of the current time in the default time zone.
        SimpleDateFormat sDateFormat2 = new SimpleDateFormat("yyyy");
        SimpleDateFormat sDateFormat3 = new SimpleDateFormat("MM");
        SimpleDateFormat sDateFormat4 = new SimpleDateFormat("dd");

        date1 = Integer.parseInt(sDateFormat2.format(new Date()));
        // Subtracting 1 makes the month 0-based for the date picker and Calendar; in March this
        // gives 2.
        date2 = Integer.parseInt(sDateFormat3.format(new Date()))-1;
        date3 = Integer.parseInt(sDateFormat4.format(new Date()));
    }


    /**
     * Runs at start, after each accepted range change and on a reload broadcast. It reads the
     * range from the shared bean, refreshes the icon and date labels, and queries the chosen
     * user's records. It then counts them into bands while tracking highs and lows, derives the
     * percentages and spread figures, and writes everything into the views, converting pressures
     * when the unit setting asks for it.
     */
    private void initDatas(){
        dataShowBeen = MyApplication.getDataShowBeen();
        mYear = dataShowBeen.getmYear();
        mMonths = dataShowBeen.getmMonths();
        mDay = dataShowBeen.getmDay();
        mmYear = dataShowBeen.getMmYear();
        mmMonths = dataShowBeen.getMmMonths();
        mmDay = dataShowBeen.getMmDay();
        mHours1 = dataShowBeen.getmHours();
        mHours2 = dataShowBeen.getMmHours();
        // Only these four hour pairs change rightIv's image; any other pair leaves the image as it
        // was.
        if (mHours1.equals("0") && mHours2.equals("23")){
            rightIv.setImageResource(R.mipmap.choose_time_toshow);
        }else if (mHours1.equals("6") && mHours2.equals("12")){
            rightIv.setImageResource(R.mipmap.choose_time_toshow_am);
        }else if (mHours1.equals("13") && mHours2.equals("18")){
            rightIv.setImageResource(R.mipmap.choose_time_toshow_pm);
        }else if (mHours1.equals("19") && mHours2.equals("22")){
            rightIv.setImageResource(R.mipmap.choose_time_toshownight);
        }
        // Prefixing 20 turns the two-digit year back into four digits; for example 16, 1 and 2
        // show as 2016-1-2.
        leftTvTimeChoose.setText("20"+mYear+"-"+mMonths+"-"+mDay);
        rightTvTimeChoose.setText("20"+mmYear+"-"+mmMonths+"-"+mmDay);
        // The Appmessege preferences hold the selected user and the pressure unit, and this method
        // reads both.
        SharedPreferences preferences = getActivity().getSharedPreferences("Appmessege", Context.MODE_PRIVATE);
        String user = preferences.getString("user", "user1");
        String myUser;
        // The stored user becomes the number passed to the query: user1, which is also the default
        // when nothing is stored, gives 1, and any other value gives 2.
        if(user.equals("user1")){
            myUser = "1";
        }else {
            myUser = "2";
        }
        mBloodDatasBeens.clear();
        DBManneger dbManneger = new DBManneger(mContext);
        Logger.i("shijian:",mYear+" "+mMonths+" "+mDay+" "+mmYear+" "+mmMonths+" "+mmDay+" "+mHours1+" "+mHours2);
        // The query result replaces the list, which the loop below then trims. The dates, hours
        // and user number go in as the strings built above.
        mBloodDatasBeens = dbManneger.queryAssignTimeDatasAndtestLevel(mYear, mMonths, mDay, mmYear, mmMonths, mmDay, mHours1, mHours2, myUser,"0");

        // One counter per band, named after a band edge. Each integer reading lands in exactly one
        // band of each table, so each table's counts add up to the number of kept records.
        int sys100 = 0,sys129 = 0,sys139 = 0,sys159 = 0,sys179 = 0,sys180 = 0;
        int dia60 = 0,dia84 = 0,dia89 = 0,dia99 = 0,dia109 = 0,dia110 = 0;
        int pp21 = 0,pp30 = 0,pp40 = 0,pp50 = 0,pp51 = 0;
        int pr50 = 0,pr69 = 0,pr110 = 0,pr129 = 0,pr130 = 0;
        // The lows start at 500 so the first counted reading replaces them. With no counted
        // records they are set to 0 below, so highs and lows both show 0.
        int hightSys = 0,hightDia = 0,hightPr = 0,leastSys = 500,leastDia = 500,leastPr = 500;
        // Readings beyond the limits: unNormalSys counts those with diastolic above 90 or systolic
        // above 140, and unNormalDia those with diastolic above 90. The tests are strict, so
        // 140/90 counts in neither.
        int unNormalSys = 0,unNormalDia = 0;
        // The arrays are sized before any record is dropped, so trailing slots stay 0 after drops;
        // the average and deviation methods read only up to the trimmed list's size.
        arraySys = new int[mBloodDatasBeens.size()];
        arrayDia = new int[mBloodDatasBeens.size()];
        arrayPr = new int[mBloodDatasBeens.size()];
        for(int i = 0;i<mBloodDatasBeens.size();i++){
            BloodDatasBeen bloodDatasBeen = mBloodDatasBeens.get(i);
            // A record is dropped when its testLevel, written in decimal, has "00" after the first
            // digit, e.g. 100 or 300, while 123 is kept. A single-digit level leaves an empty
            // string and is kept. Dropped records add nothing to the counts, highs or lows, and the
            // next record takes the dropped one's index in the list and the arrays.
            if(String.valueOf(bloodDatasBeen.getTestLevel()).substring(1).equals("00")){
                mBloodDatasBeens.remove(i);
                i--;
            }else{
                // Kept values go to the same index the record has in the trimmed list.
                arraySys[i] = bloodDatasBeen.getSys();
                arrayDia[i] = bloodDatasBeen.getDia();
                arrayPr[i] = bloodDatasBeen.getPR();
                //取得所有高压，低压，脉率数据中的最高值
                if(hightSys<bloodDatasBeen.getSys()){
                    hightSys = bloodDatasBeen.getSys();
                }
                if(hightDia<bloodDatasBeen.getDia()){
                    hightDia = bloodDatasBeen.getDia();
                }
                if(hightPr<bloodDatasBeen.getPR()){
                    hightPr = bloodDatasBeen.getPR();
                }
                //取得最小值
                if(leastSys>bloodDatasBeen.getSys()){
                    leastSys = bloodDatasBeen.getSys();
                }
                if(leastDia>bloodDatasBeen.getDia()){
                    leastDia = bloodDatasBeen.getDia();
                }
                if(leastPr>bloodDatasBeen.getPR()){
                    leastPr = bloodDatasBeen.getPR();
                }
                //查找所有不正常高压 低压只要超出标准范围均为不正常
                if(bloodDatasBeen.getDia()>90||bloodDatasBeen.getSys()>140){
                    // Either condition counts the reading here: 130/95 and 150/80 both count, and
                    // of the two only 130/95 also counts in unNormalDia.
                    unNormalSys++;
                }
                if(bloodDatasBeen.getDia()>90){
                    unNormalDia++;
                }

                //查出高压每个区间的个数
                if(bloodDatasBeen.getSys()<100){
                    // Systolic bands are below 100, 100-129, 130-139, 140-159, 160-179 and 180 up.
                    // The band labels written at the end of this method repeat these edges, so a
                    // change to one needs the same change to the other.
                    sys100++;
                }
                if(bloodDatasBeen.getSys()>=100&&bloodDatasBeen.getSys()<=129){
                    sys129++;
                }
                if(bloodDatasBeen.getSys()>=130&&bloodDatasBeen.getSys()<=139){
                    sys139++;
                }
                if(bloodDatasBeen.getSys()>=140&&bloodDatasBeen.getSys()<=159){
                    sys159++;
                }
                if(bloodDatasBeen.getSys()>=160&&bloodDatasBeen.getSys()<=179){
                    sys179++;
                }
                if(bloodDatasBeen.getSys()>=180){
                    sys180++;
                }
                //查出低压每个区间的个数
                if(bloodDatasBeen.getDia()<60){
                    // Diastolic bands are below 60, 60-84, 85-89, 90-99, 100-109 and 110 up; for
                    // example, a reading of 88 lands only in dia89.
                    dia60++;
                }
                if(bloodDatasBeen.getDia()>=60&&bloodDatasBeen.getDia()<=84){
                    dia84++;
                }
                if(bloodDatasBeen.getDia()>=85&&bloodDatasBeen.getDia()<=89){
                    dia89++;
                }
                if(bloodDatasBeen.getDia()>=90&&bloodDatasBeen.getDia()<=99){
                    dia99++;
                }
                if(bloodDatasBeen.getDia()>=100&&bloodDatasBeen.getDia()<=109){
                    dia109++;
                }
                if(bloodDatasBeen.getDia()>=110){
                    dia110++;
                }
                //查出脉压各个区间的个数
                if(bloodDatasBeen.getSys()-bloodDatasBeen.getDia()<20){
                    // Pulse pressure is systolic minus diastolic, with bands below 20, 20-29,
                    // 30-50, 51-60 and above 60; for example, 135/85 gives 50 and counts in pp40.
                    pp21++;
                }
                if(bloodDatasBeen.getSys()-bloodDatasBeen.getDia()>=20&&bloodDatasBeen.getSys()-bloodDatasBeen.getDia()<=29){
                    pp30++;
                }
                if(bloodDatasBeen.getSys()-bloodDatasBeen.getDia()>=30&&bloodDatasBeen.getSys()-bloodDatasBeen.getDia()<=50){
                    pp40++;
                }
                if(bloodDatasBeen.getSys()-bloodDatasBeen.getDia()>=51&&bloodDatasBeen.getSys()-bloodDatasBeen.getDia()<=60){
                    pp50++;
                }
                if(bloodDatasBeen.getSys()-bloodDatasBeen.getDia()>60){
                    pp51++;
                }
                //查出脉率各个区间的个数
                if(bloodDatasBeen.getPR()<50){
                    // Pulse rate bands are below 50, 50-69, 70-110, 111-129 and 130 up.
                    pr50++;
                }
                if(bloodDatasBeen.getPR()>=50&&bloodDatasBeen.getPR()<=69){
                    pr69++;
                }
                if(bloodDatasBeen.getPR()>=70&&bloodDatasBeen.getPR()<=110){
                    pr110++;
                }
                if(bloodDatasBeen.getPR()>=111&&bloodDatasBeen.getPR()<=129){
                    pr129++;
                }
                if(bloodDatasBeen.getPR()>=130){
                    pr130++;
                }
            }


        }
        if(mBloodDatasBeens.isEmpty()){
            leastSys = 0;leastDia = 0;leastPr = 0;
        }
        //百分比
        int fsys100 = (int)((float)sys100/mBloodDatasBeens.size()*100);
        int fsys129 = (int)((float)sys129/mBloodDatasBeens.size()*100);
        int fsys139 = (int)((float)sys139/mBloodDatasBeens.size()*100);
        int fsys159 = (int)((float)sys159/mBloodDatasBeens.size()*100);
        int fsys179 = (int)((float)sys179/mBloodDatasBeens.size()*100);
        int fsys180 = (int)((float)sys180/mBloodDatasBeens.size()*100);
        int fdia60 = (int)((float)dia60/mBloodDatasBeens.size()*100);
        int fdia84 = (int)((float)dia84/mBloodDatasBeens.size()*100);
        int fdia89 = (int)((float)dia89/mBloodDatasBeens.size()*100);
        int fdia99 = (int)((float)dia99/mBloodDatasBeens.size()*100);
        int fdia109 = (int)((float)dia109/mBloodDatasBeens.size()*100);
        int fdia110 = (int)((float)dia110/mBloodDatasBeens.size()*100);
        int fpp21 = (int)((float)pp21/mBloodDatasBeens.size()*100);
        int fpp30 = (int)((float)pp30/mBloodDatasBeens.size()*100);
        int fpp40 = (int)((float)pp40/mBloodDatasBeens.size()*100);
        int fpp50 = (int)((float)pp50/mBloodDatasBeens.size()*100);
        int fpp51 = (int)((float)pp51/mBloodDatasBeens.size()*100);
        int fpr50 = (int)((float)pr50/mBloodDatasBeens.size()*100);
        int fpr69 = (int)((float)pr69/mBloodDatasBeens.size()*100);
        int fpr110 = (int)((float)pr110/mBloodDatasBeens.size()*100);
        int fpr129 = (int)((float)pr129/mBloodDatasBeens.size()*100);
        int fpr130 = (int)((float)pr130/mBloodDatasBeens.size()*100);
        int fUnNormalSys = (int)((float)unNormalSys/mBloodDatasBeens.size()*100);
        int fUnNormalDia = (int)((float)unNormalDia/mBloodDatasBeens.size()*100);

        // The three spreads default to 0.0 and keep that value if a call throws.
        double sysStandardDevition = 0.000d;
        double diaStandardDevition = 0.000d;
        double prStandarDevition = 0.000d;
        // With no records, getSysStandardDevition reaches getSysAverage in its log line, whose int
        // division by zero throws ArithmeticException. The block ends there and all three
        // deviations stay 0.0.
        try {
            sysStandardDevition = getSysStandardDevition();
            diaStandardDevition = getDiaStandardDevition();
            prStandarDevition = getPrStandardDevition();
        } catch (Exception e) {
            Logger.e("获取彼标准差异常");
            e.printStackTrace();
        }
        // Deviation divided by mean; a deviation of 5 and a mean of 125 give 0.04. getSysAverage
        // throws on an empty list, which leaves all three ratios at 0.0.
        double sysCV = 0.000d;
        double diaCV = 0.000d;
        double prCV = 0.000d;
        try {
            sysCV = sysStandardDevition / getSysAverage();
            diaCV = diaStandardDevition / getDiaAverage();
            prCV = prStandarDevition / getPrAverage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Mean divided by deviation, the inverse of the ratio above: a mean of 125 and a deviation
        // of 5 give 25.0.
        double sysSI=0.000d;
        double diaSI=0.000d;
        double prSI =0.000d;
        try {
            sysSI = getSysAverage() / sysStandardDevition;
            diaSI = getDiaAverage() / diaStandardDevition;
            prSI = getPrAverage() / prStandarDevition;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.i("检测数据：",String.valueOf(fsys100)+String.valueOf(sys100)+mBloodDatasBeens.size()+" "+sysStandardDevition+" "+diaStandardDevition);

        // Counts go to the first cells of each table and percentages to the later cells, in the
        // same band order.
        sys1.setText(String.valueOf(sys100));
        sys2.setText(String.valueOf(sys129));
        sys3.setText(String.valueOf(sys139));
        sys4.setText(String.valueOf(sys159));
        sys5.setText(String.valueOf(sys179));
        sys6.setText(String.valueOf(sys180));
        sys7.setText(fsys100+"%");
        sys8.setText(fsys129+"%");
        sys9.setText(fsys139+"%");
        sys10.setText(fsys159+"%");
        sys11.setText(fsys179+"%");
        sys12.setText(fsys180+"%");
        dia1.setText(String.valueOf(dia60));
        dia2.setText(String.valueOf(dia84));
        dia3.setText(String.valueOf(dia89));
        dia4.setText(String.valueOf(dia99));
        dia5.setText(String.valueOf(dia109));
        dia6.setText(String.valueOf(dia110));
        dia7.setText(fdia60+"%");
        dia8.setText(fdia84+"%");
        dia9.setText(fdia89+"%");
        dia10.setText(fdia99+"%");
        dia11.setText(fdia109+"%");
        dia12.setText(fdia110+"%");
        pp1.setText(String.valueOf(pp21));
        pp2.setText(String.valueOf(pp30));
        pp3.setText(String.valueOf(pp40));
        pp4.setText(String.valueOf(pp50));
        pp5.setText(String.valueOf(pp51));
        pp6.setText(fpp21+"%");
        pp7.setText(fpp30+"%");
        pp8.setText(fpp40+"%");
        pp9.setText(fpp50+"%");
        pp10.setText(fpp51+"%");
        pr1.setText(String.valueOf(pr50));
        pr2.setText(String.valueOf(pr69));
        pr3.setText(String.valueOf(pr110));
        pr4.setText(String.valueOf(pr129));
        pr5.setText(String.valueOf(pr130));
        pr6.setText(fpr50+"%");
        pr7.setText(fpr69+"%");
        pr8.setText(fpr110+"%");
        pr9.setText(fpr129+"%");
        pr10.setText(fpr130+"%");
        // Pulse rate high and low are shown as stored; only the pressure highs and lows further
        // down depend on the unit.
        hight3.setText(String.valueOf(hightPr));
        least3.setText(String.valueOf(leastPr));
        bpl1.setText(fUnNormalSys+"%");
        bpl2.setText(fUnNormalDia+"%");
        // A single reading has no spread, so all nine cells show a plain 0 instead of formatted
        // figures. With no readings the else branch runs and shows the 0.0 defaults as 0.00 and
        // 0.000.
        if(mBloodDatasBeens.size()==1){
            sd1.setText("0");
            sd2.setText("0");
            sd3.setText("0");
            sd4.setText("0");
            sd5.setText("0");
            sd6.setText("0");
            sd7.setText("0");
            sd8.setText("0");
            sd9.setText("0");
        }else{
            // Appending 000 guarantees enough characters before the fixed cut, which truncates
            // without rounding. For example, 5.0 becomes 5.0000 and shows 5.00, and 12.345 shows
            // 12.3. The ratios keep five characters, so 0.04 shows 0.040.
            sd1.setText((String.valueOf(sysStandardDevition)+"000").substring(0,4));
            sd2.setText((String.valueOf(diaStandardDevition)+"000").substring(0,4));
            sd3.setText((String.valueOf(prStandarDevition)+"000").substring(0,4));
            sd4.setText((String.valueOf(sysCV)+"000").substring(0,5));
            sd5.setText((String.valueOf(diaCV)+"000").substring(0,5));
            sd6.setText((String.valueOf(prCV)+"000").substring(0,5));
            sd7.setText((String.valueOf(sysSI)+"000").substring(0,5));
            sd8.setText((String.valueOf(diaSI)+"000").substring(0,5));
            sd9.setText((String.valueOf(prSI)+"000").substring(0,5));
        }

        try {
            // The connection state comes from the BleBeen held by MyApplication; without one, the
            // icon shows as disconnected.
            if(MyApplication.getBLeBeen()!=null){
                BleBeen bleBeen = MyApplication.getBLeBeen();
                isConnected = bleBeen.getConnected();
            }else {
                isConnected = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The header icon follows the same stored user as the query.
        if(user.equals("user1")){
            titleUser.setImageResource(R.mipmap.title_user1);
        }else {
            titleUser.setImageResource(R.mipmap.title_user2);
        }
        // title_ble2 marks a connection and title_ble1 its absence, the same pair the receiver
        // uses.
        if(isConnected){
            titleBle.setImageResource(R.mipmap.title_ble2);
        }else {
            titleBle.setImageResource(R.mipmap.title_ble1);
        }

        // mmgh, which is also the default, shows pressures as stored. Any other unit setting swaps
        // the headings and band labels and divides the pressure highs and lows by 7.5, rounded to
        // one decimal by MathExtend.round; for example, 135 becomes 18.0. The counting above does
        // not depend on the unit.
        if(preferences.getString("unit","mmgh").equals("mmgh")){
            tvSysUnit.setText(R.string.fragment_blood_systolic_pressure);
            tvDiaUnit.setText(R.string.fragment_blood_diastolic_pressure);
            tvPPUnit.setText(R.string.fragment_blood_maiya);
            tvSys2Unit.setText(R.string.fragment_blood_systolic_pressure);
            tvDia2Unit.setText(R.string.fragment_blood_diastolic_pressure);
            hight1.setText(String.valueOf(hightSys));
            hight2.setText(String.valueOf(hightDia));
            least1.setText(String.valueOf(leastSys));
            least2.setText(String.valueOf(leastDia));
            // These labels describe the same edges as the counting conditions in the loop above.
            sys01.setText("＜100");sys02.setText("100-129");sys03.setText("130-139");
            sys04.setText("140-159");sys05.setText("160-179");sys06.setText("≥180");
            dia01.setText("＜60");dia02.setText("60-84");dia03.setText("85-89");
            dia04.setText("90-99");dia05.setText("100-109");dia06.setText("≥110");
            pp01.setText("＜20");pp02.setText("20-29");pp03.setText("30-50");
            pp04.setText("51-60");pp05.setText("＞60");
        }else {
            tvSysUnit.setText(R.string.fragment_blood_systolic_pressure0);
            tvDiaUnit.setText(R.string.fragment_blood_diastolic_pressure0);
            tvPPUnit.setText(R.string.fragment_blood_maiya0);
            tvSys2Unit.setText(R.string.fragment_blood_systolic_pressure0);
            tvDia2Unit.setText(R.string.fragment_blood_diastolic_pressure0);
            hight1.setText(String.valueOf(MathExtend.round(hightSys/7.5,1)));
            hight2.setText(String.valueOf(MathExtend.round(hightDia/7.5,1)));
            least1.setText(String.valueOf(MathExtend.round(leastSys/7.5,1)));
            least2.setText(String.valueOf(MathExtend.round(leastDia/7.5,1)));
            // The same band edges written in the other unit.
            sys01.setText("＜13.3");sys02.setText("13.3-17.2");sys03.setText("17.3-18.6");
            sys04.setText("18.7-21.2");sys05.setText("21.3-23.9");sys06.setText("≥24.0");
            dia01.setText("＜8.0");dia02.setText("8.0-11.2");dia03.setText("11.3-11.9");
            dia04.setText("12.0-13.2");dia05.setText("13.3-14.6");dia06.setText("≥14.7");
            pp01.setText("＜2.7");pp02.setText("2.8-4.0");pp03.setText("4.1-5.4");
            pp04.setText("5.5-6.7");pp05.setText("＞6.7");
        }
    }

    /**
     * 求高压平均值
     * @return 高压平均值
     */
    public double getSysAverage(){
        // The whole part is an int division, so an empty list throws ArithmeticException; the
        // remainder adds the fraction, e.g. 245 over 2 gives 122.5. The
        // arrays were sized from this list before any record was dropped, so they are never
        // shorter than it.
        int  sum = 0;
        for(int i=0;i<mBloodDatasBeens.size();i++){
            sum+=arraySys[i];
        }
        return sum/mBloodDatasBeens.size() + (double)(sum%mBloodDatasBeens.size())/mBloodDatasBeens.size();
    }
    /**
     * 求高压数据离散程度
     * @return 高压离散程度
     */
    public double getSysStandardDevition(){
        // Population standard deviation: the squared distances from the mean are averaged over n,
        // not n minus 1, and then rooted. For example, 120 and 130 give a mean of 125, squares of
        // 25 and 25, a sum of 50, 50/2 = 25, and a result of 5.0. The mean is recomputed for every
        // term by calling getSysAverage again.
        double sum = 0.000d;
        for(int i=0;i<mBloodDatasBeens.size();i++){
            sum += (arraySys[i]-getSysAverage())*(arraySys[i]-getSysAverage());
        }
        double data = Math.sqrt(sum/mBloodDatasBeens.size());
        // The log line calls getSysAverage, so on an empty list this method throws
        // ArithmeticException instead of returning; initDatas relies on its try block for that
        // case.
        Logger.i("平均值："+String.valueOf(getSysAverage())+"数据数："+String.valueOf(mBloodDatasBeens.size())+"sum:"+String.valueOf(sum)+"结果："+String.valueOf(data));
        return data;
    }
    /**
     * 求低压平均值
     * @return 低压平均值
     */
    public double getDiaAverage(){
        // Same mean as getSysAverage, for diastolic values.
        int  sum = 0;
        for(int i=0;i<mBloodDatasBeens.size();i++){
            sum+=arrayDia[i];
        }
        return sum/mBloodDatasBeens.size() + (double)(sum%mBloodDatasBeens.size())/mBloodDatasBeens.size();
    }
    /**
     * 求低压数据离散程度
     * @return 低压离散程度
     */
    public double getDiaStandardDevition(){
        // Same calculation as getSysStandardDevition for diastolic values, but with no log line,
        // so an empty list gives 0.0 over 0, which is NaN, rather than an exception.
        double sum = 0.000d;
        for(int i=0;i<mBloodDatasBeens.size();i++){
            sum += (arrayDia[i]-getDiaAverage())*(arrayDia[i]-getDiaAverage());
        }
        return Math.sqrt(sum/mBloodDatasBeens.size());
    }
    /**
     * 求脉率平均值
     * @return 脉率平均值
     */
    public double getPrAverage(){
        // Same mean as getSysAverage, for pulse rates.
        int  sum = 0;
        for(int i=0;i<mBloodDatasBeens.size();i++){
            sum+=arrayPr[i];
        }
        return sum/mBloodDatasBeens.size() + (double)(sum%mBloodDatasBeens.size())/mBloodDatasBeens.size();
    }
    /**
     * 求脉率数据离散程度
     * @return 脉率离散程度
     */
    public double getPrStandardDevition(){
        // Same calculation for pulse rates; on an empty list it returns NaN like the diastolic
        // version.
        double sum = 0.000d;
        for(int i=0;i<mBloodDatasBeens.size();i++){
            sum += (arrayPr[i]-getPrAverage())*(arrayPr[i]-getPrAverage());
        }
        return Math.sqrt(sum/mBloodDatasBeens.size());
    }


    /**
     * Image taps open the popups. Text taps open the date picker, with tag 1 for the start label
     * and tag 2 for the end label.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.left_imageView:
                popWindowLeft();
                break;
            case R.id.left_tv_time_choose:
                showDatePickerDialog();
                tag = 1;
                break;
            case R.id.right_imageView:
                popWindowRight();
                break;
            case R.id.right_tv_time_choose:
                showDatePickerDialog();
                tag = 2;
                break;
            default:
                break;
        }

    }



    /**
     * 显示时间选择窗
     */
    private void showDatePickerDialog(){
        Log.i("dangqinashijian:",String.valueOf(date1)+String.valueOf(date2)+String.valueOf(date3));
        // The picker opens on today's date, with date2 already 0-based as the dialog expects; this
        // fragment receives the result in onDateSet.
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, this, date1, date2, date3);
        datePickerDialog.show();
    }



    /**
     * 确定选择后日期的改变
     * @param view 所点view
     * @param year 年
     * @param monthOfYear 月
     * @param dayOfMonth 日
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The range is read back first, so that a pick refused earlier leaves nothing behind.
        initDatas();
        // tag 1 edits the start date. Both branches first refuse a date after today by comparing
        // the year, then the 0-based month, then the day against date1 to date3. They then refuse
        // a range whose start comes after its end.
        if(tag == 1){
            if(year>date1){
                ToastUtil.showToast(mContext,mContext.getString(R.string.out_of_time));
            }else if(year==date1&&monthOfYear>date2){
                ToastUtil.showToast(mContext,mContext.getString(R.string.out_of_time));
            }else if(year==date1&&monthOfYear==date2&&dayOfMonth>date3){
                ToastUtil.showToast(mContext,mContext.getString(R.string.out_of_time));
            }else {
                // substring(2) keeps the last two digits of the year (2017 gives 17), and the
                // month is shifted back to 1 to 12, so both sides of the comparison below use the
                // stored form. For example, a start of 17-3-5 against an end of 17-3-1 has equal
                // year and month and 5 > 1, so it is refused.
                mYear = String.valueOf(year).substring(2);
                mMonths = String.valueOf(monthOfYear+1);
                mDay = String.valueOf(dayOfMonth);
                if(Integer.parseInt(mYear)>Integer.parseInt(mmYear)){
                    ToastUtil.showToast(mContext,mContext.getString(R.string.illegal_input));
                }else if(Integer.parseInt(mYear)==Integer.parseInt(mmYear)&&Integer.parseInt(mMonths)>Integer.parseInt(mmMonths)){
                    ToastUtil.showToast(mContext,mContext.getString(R.string.illegal_input));
                }else if(Integer.parseInt(mYear)==Integer.parseInt(mmYear)&&Integer.parseInt(mMonths)==Integer.parseInt(mmMonths)&&Integer.parseInt(mDay)>Integer.parseInt(mmDay)){
                    ToastUtil.showToast(mContext,mContext.getString(R.string.illegal_input));
                }else {
                    // The label is built from the picker's own values and shows the four-digit
                    // year; the bean receives the two-digit form.
                    leftTvTimeChoose.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    dataShowBeen.setmYear(mYear);
                    dataShowBeen.setmMonths(mMonths);
                    dataShowBeen.setmDay(mDay);
                    // The bean has to be stored in MyApplication first, because initDatas reads
                    // the range back from there; the new date takes effect only through this call.
                    MyApplication.setDataShowBeen(dataShowBeen);
                    initDatas();
                }
            }
        }else{
            // The same checks for the end date, here changing the end fields and comparing them
            // against the start fields.
            if(year>date1){
                ToastUtil.showToast(mContext,mContext.getString(R.string.out_of_time));
            }else if(year==date1&&monthOfYear>date2){
                ToastUtil.showToast(mContext,mContext.getString(R.string.out_of_time));
            }else if(year==date1&&monthOfYear==date2&&dayOfMonth>date3){
                ToastUtil.showToast(mContext,mContext.getString(R.string.out_of_time));
            }else {
                mmYear = String.valueOf(year).substring(2);
                mmMonths = String.valueOf(monthOfYear+1);
                mmDay = String.valueOf(dayOfMonth);
                if(Integer.parseInt(mYear)>Integer.parseInt(mmYear)){
                    ToastUtil.showToast(mContext,mContext.getString(R.string.illegal_input));
                }else if(Integer.parseInt(mYear)==Integer.parseInt(mmYear)&&Integer.parseInt(mMonths)>Integer.parseInt(mmMonths)){
                    ToastUtil.showToast(mContext,mContext.getString(R.string.illegal_input));
                }else if(Integer.parseInt(mYear)==Integer.parseInt(mmYear)&&Integer.parseInt(mMonths)==Integer.parseInt(mmMonths)&&Integer.parseInt(mDay)>Integer.parseInt(mmDay)){
                    ToastUtil.showToast(mContext,mContext.getString(R.string.illegal_input));
                }else {
                    // On success the end label, the shared bean and the view are updated in the
                    // same order as for the start.
                    rightTvTimeChoose.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    dataShowBeen.setMmYear(mmYear);
                    dataShowBeen.setMmMonths(mmMonths);
                    dataShowBeen.setMmDay(mmDay);
                    MyApplication.setDataShowBeen(dataShowBeen);
                    initDatas();
                }
            }

            }
    }

    /**
     * 左边控件点击后弹出选择窗
     */
    private void popWindowLeft(){
        //设置contentView
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popupwindow_left, null);
        //得到屏幕大小：
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Builds a focusable popup, one third of the screen wide, under leftIv with four presets
        // for the start date. Each preset counts back from today's date in date1 to date3 and
        // leaves the end date as it is. The host window is dimmed to 0.8 alpha while the popup
        // shows, and the dismiss listener restores it.
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        final PopupWindow popWindow = new PopupWindow(contentView,
                width*1/3, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it, which then runs the dismiss listener.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha=0.8f;//弹出窗口时将窗口改为半透明
        getActivity().getWindow().setAttributes(lp);
        // The listener restores full opacity however the popup closes, whether by a preset button
        // or by an outside tap.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //窗口消失时恢复不透明
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha=1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        //显示在控件的正左下方
        popWindow.showAsDropDown(leftIv);
        TextView leftBtn1;
        TextView leftBtn2;
        TextView leftBtn3;
        TextView leftBtn4;
        leftBtn1 = (TextView) contentView.findViewById(R.id.left_btn1);
        // Preset one: six days before today. After day 6 of the month, the month is date2 + 1, the
        // current month counted from 1, and the day is date3 - 6; October 28 gives 10 and 22. For
        // days 1 to 6 the month is date2, which is the previous month counted from 1.
        leftBtn1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mYear = String.valueOf(date1).substring(2);
                // Every branch below gives the same month and day when date3 is above 6, and for a
                // day of 6 or less mDay is replaced after the branches. Of this whole block, only
                // mMonths carries through.
                if (date1%4 == 0){
                    if (date2 == 2){
                        if (date3 > 6){
                            mMonths = String.valueOf(date2+1);
                            mDay = String.valueOf(date3-6);
                        }else if (date3 == 1){
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(24);
                        }else if (date3 == 2){
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(25);
                        }else if (date3 == 3){
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(26);
                        }else if (date3 == 4){
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(27);
                        }else if (date3 == 5){
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(28);
                        }else{
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(29);
                        }
                    }else {
                        if (date3>6) {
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
                    if (date2 == 2){
                        if (date3>6){
                            mMonths = String.valueOf(date2+1);
                            mDay = String.valueOf(date3-6);
                        }else if (date3 == 1){
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(23);
                        }else if (date3 == 2){
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(24);
                        }else if (date3 == 3){
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(25);
                        }else if (date3 == 4){
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(26);
                        }else if (date3 == 5){
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(27);
                        }else{
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(28);
                        }
                    }else{
                        if (date3>6){
                            mMonths = String.valueOf(date2+1);
                            mDay = String.valueOf(date3-6);
                        }else if (date3 == 1){
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(25);
                        }else if (date3 == 2){
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(26);
                        }else if (date3 == 3){
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(27);
                        }else if (date3 == 4){
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(28);
                        }else if (date3 == 5){
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(29);
                        }else{
                            mMonths = String.valueOf(date2);
                            mDay = String.valueOf(30);
                        }
                    }
                }
                // Days 1 to 6 reach back into the previous month, by that month's true length.
                if (date3 <= 6) {
                    mDay = String.valueOf(new GregorianCalendar(date1, date2 - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH) + date3 - 6);
                }
                // A month of 0 arises only in January with a day of 1 to 6, and here it wraps to
                // December of the previous year. For January 4, 2017, GregorianCalendar(2017, -1,
                // 1) is read by the lenient calendar as December 2016 with 31 days, so the day is
                // 31 + 4 - 6 = 29 and the start becomes 16-12-29. In March 2017 the same rule
                // turns day 3 into February 25.
                if (mMonths.equals("0")){
                    mYear = String.valueOf(date1-1).substring(2);
                    mMonths = String.valueOf(12);
                }
                // Every preset ends in the same order: label, shared bean, reload, then dismiss.
                leftTvTimeChoose.setText("20"+mYear+"-"+mMonths+"-"+mDay);
                dataShowBeen.setmYear(mYear);
                dataShowBeen.setmMonths(mMonths);
                dataShowBeen.setmDay(mDay);
                MyApplication.setDataShowBeen(dataShowBeen);
                initDatas();
                popWindow.dismiss();
            }
        });
        leftBtn2 = (TextView) contentView.findViewById(R.id.left_btn2);
        // Preset two: the same day one month back. date2, which is 0-based for the current month,
        // equals the previous month counted from 1, and January wraps to December of the previous
        // year. For example, 2017 with date2 9 and day 28 gives 17-9-28.
        leftBtn2.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                mYear = String.valueOf(date1).substring(2);
                mDay = String.valueOf(date3);
                if(date2 == 0){
                    mYear = String.valueOf(date1-1).substring(2);
                    mMonths = String.valueOf(12);
                }else{
                    mMonths = String.valueOf(date2);
                }
                leftTvTimeChoose.setText("20"+mYear+"-"+mMonths+"-"+mDay);
                dataShowBeen.setmYear(mYear);
                dataShowBeen.setmMonths(mMonths);
                dataShowBeen.setmDay(mDay);
                MyApplication.setDataShowBeen(dataShowBeen);
                initDatas();
                popWindow.dismiss();
            }
        });
        leftBtn3 = (TextView) contentView.findViewById(R.id.left_btn3);
        // Preset three: the same day six months back. The current month counted from 1 is date2 +
        // 1, so six months earlier is date2 - 5 when that is at least 1. From January to June the
        // month wraps into the previous year; date2 3, which is April, gives October of last year.
        leftBtn3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mYear = String.valueOf(date1).substring(2);
                mDay = String.valueOf(date3);
                if (date2>5){
                    mMonths = String.valueOf(date2-5);
                }else{
                    if (date2 == 0){
                        mYear = String.valueOf(date1-1).substring(2);
                        mMonths = String.valueOf(7);
                    }else if (date2 == 1){
                        mYear = String.valueOf(date1-1).substring(2);
                        mMonths = String.valueOf(8);
                    }else if (date2 == 2){
                        mYear = String.valueOf(date1-1).substring(2);
                        mMonths = String.valueOf(9);
                    }else if (date2 == 3){
                        mYear = String.valueOf(date1-1).substring(2);
                        mMonths = String.valueOf(10);
                    }else if (date2 == 4){
                        mYear = String.valueOf(date1-1).substring(2);
                        mMonths = String.valueOf(11);
                    }else{
                        mYear = String.valueOf(date1-1).substring(2);
                        mMonths = String.valueOf(12);
                    }
                }
                leftTvTimeChoose.setText("20"+mYear+"-"+mMonths+"-"+mDay);
                dataShowBeen.setmYear(mYear);
                dataShowBeen.setmMonths(mMonths);
                dataShowBeen.setmDay(mDay);
                MyApplication.setDataShowBeen(dataShowBeen);
                initDatas();
                popWindow.dismiss();
            }
        });
        leftBtn4 = (TextView) contentView.findViewById(R.id.left_btn4);
        // Preset four: the same month and day one year back, with the month shifted from 0-based
        // to 1 to 12.
        leftBtn4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mYear = String.valueOf(date1-1).substring(2);
                mMonths = String.valueOf(date2+1);
                mDay = String.valueOf(date3);
                leftTvTimeChoose.setText("20"+mYear+"-"+mMonths+"-"+mDay);
                dataShowBeen.setmYear(mYear);
                dataShowBeen.setmMonths(mMonths);
                dataShowBeen.setmDay(mDay);
                MyApplication.setDataShowBeen(dataShowBeen);
                initDatas();
                popWindow.dismiss();
            }
        });
    }

    /**
     * 右边控件点击后弹出选择窗
     */
    private void popWindowRight(){
        //设置contentView
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popupwindow_right, null);
        //得到屏幕大小：
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Builds the same kind of dimmed popup, shown under the end-date label shifted 95 pixels
        // to the right, with four hour windows; picking one changes only the hours, not the dates.
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        final PopupWindow popWindow = new PopupWindow(contentView,
                width*1/3, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha=0.8f;//弹出窗口时将窗口改为半透明
        getActivity().getWindow().setAttributes(lp);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //窗口消失时恢复不透明
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha=1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        //显示在控件下方，有偏移量
        popWindow.showAsDropDown(rightTvTimeChoose,95,0);
        TextView rightBtn1;
        TextView rightBtn2;
        TextView rightBtn3;
        TextView rightBtn4;
        rightBtn1 = (TextView) contentView.findViewById(R.id.right_btn1);
        // Each button stores its hour pair (0-23, 6-12, 13-18 or 19-22) in the shared bean and
        // reloads. The image set here is the one initDatas picks for the same pair, so the reload
        // keeps it.
        rightBtn1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mHours1 = "0";
                mHours2 = "23";
                rightIv.setImageResource(R.mipmap.choose_time_toshow);
                dataShowBeen.setmHours(mHours1);
                dataShowBeen.setMmHours(mHours2);
                MyApplication.setDataShowBeen(dataShowBeen);
                initDatas();
                popWindow.dismiss();
            }
        });
        rightBtn2 = (TextView) contentView.findViewById(R.id.right_btn2);
        rightBtn2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mHours1 = "6";
                mHours2 = "12";
                rightIv.setImageResource(R.mipmap.choose_time_toshow_am);
                dataShowBeen.setmHours(mHours1);
                dataShowBeen.setMmHours(mHours2);
                MyApplication.setDataShowBeen(dataShowBeen);
                initDatas();
                popWindow.dismiss();
            }
        });
        rightBtn3 = (TextView) contentView.findViewById(R.id.right_btn3);
        rightBtn3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mHours1 = "13";
                mHours2 = "18";
                rightIv.setImageResource(R.mipmap.choose_time_toshow_pm);
                dataShowBeen.setmHours(mHours1);
                dataShowBeen.setMmHours(mHours2);
                MyApplication.setDataShowBeen(dataShowBeen);
                initDatas();
                popWindow.dismiss();
            }
        });
        rightBtn4 = (TextView) contentView.findViewById(R.id.right_btn4);
        rightBtn4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mHours1 = "19";
                mHours2 = "22";
                rightIv.setImageResource(R.mipmap.choose_time_toshownight);
                dataShowBeen.setmHours(mHours1);
                dataShowBeen.setMmHours(mHours2);
                MyApplication.setDataShowBeen(dataShowBeen);
                initDatas();
                popWindow.dismiss();
            }
        });
    }
    //蓝牙状态广播接收
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        // Of the six actions in the filter, only CHANGEUI is acted on; the others arrive and are
        // ignored. The icon update and the reload are guarded separately, so a missing BleBeen
        // still lets the reload run.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if("com.galratec.bleblood.model.CHANGEUI".equals(action)){
                try {
                    BleBeen bleBeen = MyApplication.getBLeBeen();
                    // A local copy: a broadcast does not update the isConnected field.
                    boolean isConnected = bleBeen.getConnected();
                    if(isConnected){
                        titleBle.setImageResource(R.mipmap.title_ble2);
                    }else {
                        titleBle.setImageResource(R.mipmap.title_ble1);
                    }
                } catch (Exception e) {
                }
                // The reload needs the extra tag to equal upstatFragment. With no extra,
                // getStringExtra returns null, the equals call throws and the catch skips the
                // reload. This local tag is unrelated to the picker's tag field.
                String tag = intent.getStringExtra("tag");
                try {
                    if (tag.equals("upstatFragment")) {
                        initDatas();
                    }
                } catch (Exception e) {

                }
            }
        }
    };
    //蓝牙接收意图过滤
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Static because it uses no fragment state; every action added here is delivered to
        // onReceive.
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
