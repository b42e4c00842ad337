/*
 * Shows the latest blood pressure reading and the actions that follow from it. The systolic,
 * diastolic, pulse and arrhythmia values normally come from the "shownewdata" preferences. When
 * the stored systolic is 1, which is the default when nothing is saved, they come instead from
 * CHANGEUI broadcast extras or the application's BLE bean. initData draws these values in the
 * custom view and picks a level label and advice text by threshold bands. The buttons start a new
 * measurement, go back to the measuring screen, draft an SMS for the saved contact, or toggle a
 * bottom sheet with a reference chart. The receiver lives from onActivityCreated to onDestroyView,
 * and initView must run before initData because initData uses the views it looks up.
 */
package com.galratec.bleblood.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratec.bleblood.MyApplication;
import com.galratec.bleblood.R;
import com.galratec.bleblood.beens.BleBeen;
import com.galratec.bleblood.beens.DataShowBeen;
import com.galratec.bleblood.utils.ApplicationUtils;
import com.galratec.bleblood.utils.MathExtend;
import com.galratec.bleblood.utils.ToastUtil;
import com.galratec.bleblood.widget.BleResureView;
import com.orhanobut.logger.Logger;

public class MainFragment extends BaseFragment implements View.OnClickListener {
    private ImageView titleUser;
    private ImageView titleBle;
    private TextView titleText;
    private TextView tvTestLevel;
    private TextView tvErrorShow;
    private TextView tvShowSuggest;
    private Button btnTestAgain;
    private Button btnBackToActivity;
    private TextView btnSend;
    private TextView btnBloodDetile;
    /**
     * Set from MyApplication when a measurement is restarted and inside initData; the retest
     * worker thread later reads its connected flag from this same object.
     */
    private BleBeen mBleBeen;//用来判断当前Activity应该先返回哪一个界面
    /**
     * Obtained in initView from the view with id scroll; it stays null until then, so onClick and
     * intro depend on initView having found the layout.
     */
    private BottomSheetBehavior behavior;//底部说明面板的BottomSheetBehavior
    private BleResureView mBleResureView;//自定义控件
    private LinearLayout mLinearLayout;
    /**
     * The chart image is chosen from the saved language and unit, both in initView and again each
     * time intro opens the sheet.
     */
    private ImageView showStyleinfagment;//显示血压对照表
    /**
     * Although the filter matches six actions, only CHANGEUI is acted on; every other action
     * received here is ignored.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Putting the constant first means a broadcast with a null action simply fails the
            // test instead of throwing.
            if ("com.galratec.bleblood.model.CHANGEUI".equals(action)) {
                String msys = intent.getStringExtra("Sys");
                String mdia = intent.getStringExtra("Dia");
                String mpr = intent.getStringExtra("PR");
                String marrhythmiaLoge = intent.getStringExtra("ArrhythmiaLogo");
                // Extras missing from the intent arrive as null; initData rereads preferences
                // first and only uses these values when the stored systolic is 1 and msys is
                // non-null.
                initData(msys, mdia, mpr, marrhythmiaLoge);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passing nulls makes the first draw use the stored reading, or the BLE bean when none is
        // stored.
        initView();
        initData(null, null, null, null);
        // Registered once the views exist, so a CHANGEUI arriving from now on can safely update
        // them; each registration is balanced by the unregister in onDestroyView.
        getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this the receiver would outlive the layout and keep writing to views of a
        // destroyed hierarchy.
        getActivity().unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_test_again://再次测量
                // Asks whichever component listens for MEASURE to begin a new reading; the
                // fragment switch below does not wait for it.
                Intent intent0 = new Intent("com.galratec.bleblood.model.MEASURE");
                getActivity().sendBroadcast(intent0);
                mBleBeen = MyApplication.getBLeBeen();//蓝牙连接状态
                // The bean is changed and then stored back so other screens read the updated flag.
                mBleBeen.setGotoPreActy(true);//记住上一次activity的状态
                MyApplication.setBleBeen(mBleBeen);
                // If getDataShowBeen returns null, the NullPointerException is caught and printed,
                // and the screen switch below still happens.
                try {//更换界面时将结果数据标记清零
                    DataShowBeen mDataShowBeen = MyApplication.getDataShowBeen();
                    mDataShowBeen.setKeepInresult(false);
                    MyApplication.setDataShowBeen(mDataShowBeen);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // mListener comes from BaseFragment; the screen change is requested only after
                // both shared beans have been updated.
                mListener.onFragmentChange(3);
                // The worker thread waits 800 ms and then checks the connected flag on the bean
                // fetched above; a disconnected state leads to a toast.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (mBleBeen.getConnected()) {
                            Logger.i("蓝牙已连接");
                        } else {
                            //蓝牙已经断开连接了
                            // The toast is shown on the main thread, and this worker ends.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(mContext, mContext.getString(R.string.Main_tab_ble_disconnect));
                                }
                            });
                        }
                    }
                }).start();
                break;
            case R.id.btn_back_to_pressure_activity:
                /*先将数据置为可以重新显示的结果*/
                DataShowBeen mDataShowBeen = MyApplication.getDataShowBeen();
                mDataShowBeen.setKeepInresult(false);
                MyApplication.setDataShowBeen(mDataShowBeen);
                // This fragment's own receiver also matches CHANGEUI. It calls initData with null
                // extras, because only the tag extra is set here.
                Intent intent1 = new Intent("com.galratec.bleblood.model.CHANGEUI");
                intent1.putExtra("tag", "upMainTabFragment");
                getActivity().sendBroadcast(intent1);
                try {//更换界面时将结果数据标记清零
                    mDataShowBeen.setKeepInresult(false);
                    MyApplication.setDataShowBeen(mDataShowBeen);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mListener.onFragmentChange(3);
                break;
            case R.id.btn_send://点击，按照结果发送短信
                // Appmessege holds the contact number, unit and language, while shownewdata holds
                // the last reading; both are read at click time.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Appmessege", Context.MODE_PRIVATE);
                SharedPreferences saveshowdata = getActivity().getSharedPreferences("shownewdata", Context.MODE_PRIVATE);
                // Missing values default to "1"; a stored string that is not an integer would make
                // parseInt throw NumberFormatException.
                int mSys = Integer.parseInt(saveshowdata.getString("Sys", "1"));
                int mDia = Integer.parseInt(saveshowdata.getString("Dia", "1"));
                String phoneNum = sharedPreferences.getString("phonenum", "10086");
                // The default number is used as the "no contact saved" marker, so a stored number
                // equal to it is also treated as missing.
                if (phoneNum.equals("10086")) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.not_hava_contact));
                } else {
                    // The default "mmgh" means that preferences with no unit saved take the mmHg
                    // branch.
                    if (sharedPreferences.getString("unit", "mmgh").equals("mmgh")) {//mmHg
                        // The bands are tested from highest to lowest, and the first match wins,
                        // so either value alone can raise the band. For example, sys 125 and dia
                        // 95 fail the first two tests and match the third through dia 90–99,
                        // giving sms_5.
                        if (mSys >= 180 || mDia >= 110) {
                            doSendSMSTo(phoneNum, mContext.getString(R.string.sms_1) + mSys + "mmHg"
                                    + mContext.getString(R.string.sms_2) + mDia + "mmHg."
                                    + mContext.getString(R.string.sms_3));
                        } else if ((mSys >= 160 && mSys <= 179) || (mDia >= 100 && mDia <= 109)) {
                            doSendSMSTo(phoneNum, mContext.getString(R.string.sms_1) + mSys + "mmHg"
                                    + mContext.getString(R.string.sms_2) + mDia + "mmHg."
                                    + mContext.getString(R.string.sms_4));
                        } else if ((mSys >= 140 && mSys <= 159) || (mDia >= 90 && mDia <= 99)) {
                            doSendSMSTo(phoneNum, mContext.getString(R.string.sms_1) + mSys + "mmHg"
                                    + mContext.getString(R.string.sms_2) + mDia + "mmHg."
                                    + mContext.getString(R.string.sms_5));
                        } else if ((mSys >= 130 && mSys <= 139) || (mDia >= 85 && mDia <= 89)) {
                            doSendSMSTo(phoneNum, mContext.getString(R.string.sms_1) + mSys + "mmHg"
                                    + mContext.getString(R.string.sms_2) + mDia + "mmHg."
                                    + mContext.getString(R.string.sms_6));
                        } else if ((mSys >= 120 && mSys <= 129) || (mDia >= 80 && mDia <= 84)) {
                            doSendSMSTo(phoneNum, mContext.getString(R.string.sms_1) + mSys + "mmHg"
                                    + mContext.getString(R.string.sms_2) + mDia + "mmHg."
                                    + mContext.getString(R.string.sms_7));
                        } else if ((mSys >= 100 && mSys < 120) || (mDia >= 60 && mDia <= 79)) {
                            doSendSMSTo(phoneNum, mContext.getString(R.string.sms_1) + mSys + "mmHg"
                                    + mContext.getString(R.string.sms_2) + mDia + "mmHg."
                                    + mContext.getString(R.string.sms_8));
                        } else {
                            // Reached only when no band matched, for example sys 95 with dia 55;
                            // sys 110 with dia 50 would already have matched the previous band
                            // through sys 100–119.
                            doSendSMSTo(phoneNum, mContext.getString(R.string.sms_1) + mSys + "mmHg"
                                    + mContext.getString(R.string.sms_2) + mDia + "mmHg."
                                    + mContext.getString(R.string.sms_9));
                        }
                    } else {//kpa
                        // The kPa branch tests the same mmHg thresholds on the raw integers; only
                        // the numbers shown in the message are converted. Dividing by the double
                        // 7.5 promotes the int, so 95 gives 12.666… before MathExtend.round is
                        // applied with 1.
                        if (mSys >= 180 || mDia >= 110) {
                            doSendSMSTo(phoneNum, mContext.getString(R.string.sms_1) + (String.valueOf(MathExtend.round((mSys / 7.5), 1))) + "kPa"
                                    + mContext.getString(R.string.sms_2) + (String.valueOf(MathExtend.round((mDia / 7.5), 1))) + "kPa."
                                    + mContext.getString(R.string.sms_3));
                        } else if ((mSys >= 160 && mSys <= 179) || (mDia >= 100 && mDia <= 109)) {
                            doSendSMSTo(phoneNum, mContext.getString(R.string.sms_1) + (String.valueOf(MathExtend.round((mSys / 7.5), 1))) + "kPa"
                                    + mContext.getString(R.string.sms_2) + (String.valueOf(MathExtend.round((mDia / 7.5), 1))) + "kPa."
                                    + mContext.getString(R.string.sms_4));
                        } else if ((mSys >= 140 && mSys <= 159) || (mDia >= 90 && mDia <= 99)) {
                            doSendSMSTo(phoneNum, mContext.getString(R.string.sms_1) + (String.valueOf(MathExtend.round((mSys / 7.5), 1))) + "kPa"
                                    + mContext.getString(R.string.sms_2) + (String.valueOf(MathExtend.round((mDia / 7.5), 1))) + "kPa."
                                    + mContext.getString(R.string.sms_5));
                        } else if ((mSys >= 130 && mSys <= 139) || (mDia >= 85 && mDia <= 89)) {
                            doSendSMSTo(phoneNum, mContext.getString(R.string.sms_1) + (String.valueOf(MathExtend.round((mSys / 7.5), 1))) + "kPa"
                                    + mContext.getString(R.string.sms_2) + (String.valueOf(MathExtend.round((mDia / 7.5), 1))) + "kPa."
                                    + mContext.getString(R.string.sms_6));
                        } else if ((mSys >= 120 && mSys <= 129) || (mDia >= 80 && mDia <= 84)) {
                            doSendSMSTo(phoneNum, mContext.getString(R.string.sms_1) + (String.valueOf(MathExtend.round((mSys / 7.5), 1))) + "kPa"
                                    + mContext.getString(R.string.sms_2) + (String.valueOf(MathExtend.round((mDia / 7.5), 1))) + "kPa."
                                    + mContext.getString(R.string.sms_7));
                        } else if ((mSys >= 100 && mSys < 120) || (mDia >= 60 && mDia <= 79)) {
                            doSendSMSTo(phoneNum, mContext.getString(R.string.sms_1) + (String.valueOf(MathExtend.round((mSys / 7.5), 1))) + "kPa"
                                    + mContext.getString(R.string.sms_2) + (String.valueOf(MathExtend.round((mDia / 7.5), 1))) + "kPa."
                                    + mContext.getString(R.string.sms_8));
                        } else {
                            doSendSMSTo(phoneNum, mContext.getString(R.string.sms_1) + (String.valueOf(MathExtend.round((mSys / 7.5), 1))) + "kPa"
                                    + mContext.getString(R.string.sms_2) + (String.valueOf(MathExtend.round((mDia / 7.5), 1))) + "kPa."
                                    + mContext.getString(R.string.sms_9));
                        }
                    }
                }
                break;
            case R.id.btn_blood_detile://显示血压详细说明
                intro(v);
                break;
            case R.id.bleresureview://点击收起底部说明面板
                Logger.d("检测到点击");
                if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            case R.id.fragment_mian_linearlayout:
                Logger.d("检测到点击");
                if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            default:
                break;
        }
    }

    public void doSendSMSTo(String phoneNumber, String message) {
        // ACTION_SENDTO with an smsto: URI opens a messaging app with the number and body filled
        // in; nothing is sent until the user confirms. startActivity throws
        // ActivityNotFoundException if no app handles the intent.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", message);
        startActivity(intent);
    }

    /**
     * Refreshes the chart image and then toggles the sheet: EXPANDED becomes COLLAPSED, and any
     * other state, including dragging or settling, becomes EXPANDED. Nothing happens while the
     * fragment has no view.
     */
    public void intro(View view) {
        if (getView() != null) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Appmessege", Context.MODE_PRIVATE);
            // The Chinese image is used only when the saved language equals the default label and
            // ApplicationUtils.isEN reports false; every other combination gets the English image.
            if (sharedPreferences.getString("language", "中文 ＞").equals("中文 ＞") && !ApplicationUtils.isEN(mContext)) {
                if (sharedPreferences.getString("unit", "mmgh").equals("mmgh")) {
                    showStyleinfagment.setImageResource(R.mipmap.interpretation_of_results);//中文
                } else {
                    showStyleinfagment.setImageResource(R.mipmap.interpretation_of_results_kpa);//中文
                }
                Logger.i("这是中文图片展示");
            } else {
                if (sharedPreferences.getString("unit", "mmgh").equals("mmgh")) {
                    showStyleinfagment.setImageResource(R.mipmap.interpretation_of_resultsen);//英文
                } else {
                    showStyleinfagment.setImageResource(R.mipmap.interpretation_of_results_kpaen);//英文
                }
                Logger.i("这是英文图片展示");
            }
            if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /**
     * Looks up each view and routes all six clickable views to onClick. It then sets the chart
     * image, the title and the header visibility. If getView is null, the whole body is skipped
     * and the fields stay null.
     */
    private void initView() {
        if (getView() != null) {
            titleUser = (ImageView) getView().findViewById(R.id.title_left);
            titleBle = (ImageView) getView().findViewById(R.id.title_right);
            titleText = (TextView) getView().findViewById(R.id.title_text);
            tvTestLevel = (TextView) getView().findViewById(R.id.tv_show_testLevel);
            tvErrorShow = (TextView) getView().findViewById(R.id.tv_error_show);
            tvShowSuggest = (TextView) getView().findViewById(R.id.tv_show_suggest);
            btnTestAgain = (Button) getView().findViewById(R.id.btn_test_again);
            btnBackToActivity = (Button) getView().findViewById(R.id.btn_back_to_pressure_activity);
            btnSend = (TextView) getView().findViewById(R.id.btn_send);
            btnBloodDetile = (TextView) getView().findViewById(R.id.btn_blood_detile);
            mBleResureView = (BleResureView) getView().findViewById(R.id.bleresureview);
            showStyleinfagment = (ImageView) getView().findViewById(R.id.iv_show_style_in_mainfragment);
            // BottomSheetBehavior.from throws IllegalArgumentException unless that view's parent
            // is a CoordinatorLayout and it carries a BottomSheetBehavior in its layout params.
            behavior = BottomSheetBehavior.from(getView().findViewById(R.id.scroll));
            mLinearLayout = (LinearLayout) getView().findViewById(R.id.fragment_mian_linearlayout);
            btnTestAgain.setOnClickListener(this);
            btnBackToActivity.setOnClickListener(this);
            btnSend.setOnClickListener(this);
            btnBloodDetile.setOnClickListener(this);
            mBleResureView.setOnClickListener(this);
            // Tapping the custom view or this layout collapses an expanded sheet, as handled in
            // onClick.
            mLinearLayout.setOnClickListener(this);
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Appmessege", Context.MODE_PRIVATE);
            if (sharedPreferences.getString("language", "中文 ＞").equals("中文 ＞") && !ApplicationUtils.isEN(mContext)) {
                if (sharedPreferences.getString("unit", "mmgh").equals("mmgh")) {
                    showStyleinfagment.setImageResource(R.mipmap.interpretation_of_results);//中文
                } else {
                    showStyleinfagment.setImageResource(R.mipmap.interpretation_of_results_kpa);//中文
                }
                Logger.i("这是中文图片展示");
            } else {
                Logger.i("这是英文图片展示");
                if (sharedPreferences.getString("unit", "mmgh").equals("mmgh")) {
                    showStyleinfagment.setImageResource(R.mipmap.interpretation_of_resultsen);//英文
                } else {
                    showStyleinfagment.setImageResource(R.mipmap.interpretation_of_results_kpaen);//英文
                }
            }
            titleText.setText(R.string.fragment_main_blood_pressure_blood);
            //头部不显示出来
            titleUser.setVisibility(View.INVISIBLE);
            // INVISIBLE hides both header icons but keeps their space, so the title stays where it
            // is.
            titleBle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The parameters are the broadcast extras, or all null on the first draw; they are used only
     * as a fallback when the stored systolic is 1.
     */
    private void initData(String msys, String mdia, String mpr, String marrhythmiaLoge) {
        SharedPreferences saveshowdata = getActivity().getSharedPreferences("shownewdata", Context.MODE_PRIVATE);
        // Each refresh hides the error text and shows the custom view again, whatever the previous
        // state was.
        tvErrorShow.setVisibility(View.GONE);
        mBleResureView.setVisibility(View.VISIBLE);
        // Defaults of "1" stand for "nothing stored"; only sys is later checked for that marker.
        int sys = Integer.parseInt(saveshowdata.getString("Sys", "1"));
        int dia = Integer.parseInt(saveshowdata.getString("Dia", "1"));
        int pr = Integer.parseInt(saveshowdata.getString("PR", "1"));
        // The default for the flag is the empty string, which the test below does not treat as
        // "0".
        String myArrhy = saveshowdata.getString("ArrhythmiaLogo", "");
        Logger.i("通过Intent传过来的initdata参数：", msys + " " + mdia + " " + mpr + " " + marrhythmiaLoge);
        // When sys is 1, all four values are replaced together, even if dia or pr were stored.
        // Only msys is checked for null; the other extras are parsed or used as given.
        if (sys == 1) {
            if (msys == null) {
                Logger.i("走的是mblebeen");
                mBleBeen = MyApplication.getBLeBeen();
                sys = Integer.parseInt(mBleBeen.getSys());
                dia = Integer.parseInt(mBleBeen.getDia());
                pr = Integer.parseInt(mBleBeen.getPr());
                myArrhy = mBleBeen.getArrhythmiaLogo();
            } else {
                Logger.i("走的是广播");
                sys = Integer.parseInt(msys);
                dia = Integer.parseInt(mdia);
                pr = Integer.parseInt(mpr);
                myArrhy = marrhythmiaLoge;
            }
        }
        boolean isArrhy;
        // Only the exact string "0" gives false; any other value, including the empty default, is
        // drawn as arrhythmia.
        if (myArrhy.equals("0")) {
            isArrhy = false;
        } else {
            isArrhy = true;
        }
        Logger.i("心率不齐标志MainFragment：", isArrhy + "");
        // The custom view receives the values before the label is chosen, so the drawing and the
        // text always describe the same reading.
        mBleResureView.setInfo(sys, dia, pr, isArrhy);
        // This uses the same band ladder as the SMS text and the same sms_N advice string, so the
        // screen matches any message drafted. For example, sys 135 with dia 70 first matches at
        // sys 130–139, which shows the nor_high label with sms_6.
        if (sys >= 180 || dia >= 110) {
            tvTestLevel.setText(R.string.fragment_main_blood_severe);
            tvShowSuggest.setText(R.string.sms_3);
        } else if ((sys >= 160 && sys <= 179) || (dia >= 100 && dia <= 109)) {
            tvTestLevel.setText(R.string.fragment_main_blood_moderate);
            tvShowSuggest.setText(R.string.sms_4);
        } else if ((sys >= 140 && sys <= 159) || (dia >= 90 && dia <= 99)) {
            tvTestLevel.setText(R.string.fragment_main_blood_mild);
            tvShowSuggest.setText(R.string.sms_5);
        } else if ((sys >= 130 && sys <= 139) || (dia >= 85 && dia <= 89)) {
            tvTestLevel.setText(R.string.fragment_main_blood_nor_high);
            tvShowSuggest.setText(R.string.sms_6);
        } else if ((sys >= 120 && sys <= 129) || (dia >= 80 && dia <= 84)) {
            tvTestLevel.setText(R.string.fragment_main_blood_normal);
            tvShowSuggest.setText(R.string.sms_7);
        } else if ((sys >= 100 && sys < 120) || (dia >= 60 && dia <= 79)) {
            tvTestLevel.setText(R.string.fragment_main_blood_good_nor);
            tvShowSuggest.setText(R.string.sms_8);
        } else {
            tvTestLevel.setText(R.string.fragment_main_blood_good_llow);
            tvShowSuggest.setText(R.string.sms_9);
        }
    }

    /**
     * Static because it builds a fresh filter from fixed action strings and uses no fragment
     * state.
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
