/*
 * Drives a home tab that charts the current user's stored blood-pressure readings from a recent
 * date window, shows the newest and the highest systolic reading, mirrors a connection flag in a
 * title icon, and shows a short weather and sport summary. onActivityCreated sets up in order:
 * view lookup and date-window computation, a database load that caches the newest and highest
 * readings in SharedPreferences, receiver registration, then two HTTP requests. The two parsed
 * replies are joined before the weather views are filled. A broadcast receiver refreshes the icon
 * and can rerun the data load. Work from worker threads and network callbacks reaches the views
 * through one Handler.
 */
package com.galratec.bleblood.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratec.bleblood.MyApplication;
import com.galratec.bleblood.R;
import com.galratec.bleblood.activity.PressureActivity;
import com.galratec.bleblood.activity.WeatherActivity;
import com.galratec.bleblood.beens.BleBeen;
import com.galratec.bleblood.beens.BloodDatasBeen;
import com.galratec.bleblood.beens.DailyWeatherBeen;
import com.galratec.bleblood.beens.DataShowBeen;
import com.galratec.bleblood.beens.LifeSuggestionBeen;
import com.galratec.bleblood.db.DBManneger;
import com.galratec.bleblood.utils.ApplicationUtils;
import com.galratec.bleblood.utils.MathExtend;
import com.galratec.bleblood.utils.ToastUtil;
import com.galratec.bleblood.widget.CustomCurveChart;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements OnClickListener itself, so onClick dispatches on the view id for the measure button,
 * the log button and the weather area.
 */
public class MainTabFragment extends BaseFragment implements View.OnClickListener {
    private ImageView titleUser;
    private ImageView titleBle;
    private TextView titleText;
    private Button btnPressureBlood;//血压测量按钮
    private Button btnViewLog;//查看血压记录按钮
    private LinearLayout getWeather;//查看天气按钮

    /**
     * Readings returned by the last initData query, sorted by bloodTime ascending, so the last
     * element is the newest one.
     */
    private List<BloodDatasBeen> mBloodDatasBeens = new ArrayList<BloodDatasBeen>();


    /**
     * Connection state shared through MyApplication; initData replaces it with the application's
     * copy, or with a new disconnected one when there is none.
     */
    private BleBeen mBleBeen;
    private boolean isConnected = false;

    // 用于显示最新数据和最高数据
    private TextView tvShowNewData1, tvShowNewData2, tvShowNewData3,
            tvShowHightData1, tvShowHightData2, tvShowHightData3;

    /**
     * Holds the chart query window (start and end year, month, day and hours) that initViews
     * publishes to MyApplication for other screens.
     */
    private DataShowBeen mDataShowBeen;

    private String location = "shenzhen";//天气城市
    private String language = "zh-Hans";//天气的语言
    private String unit = "c";//天气温度单位
    private String start = "0";//天气获取的数据起始时间
    private String days = "5";//天气获取天数
    /**
     * Base address of the weather service, taken from the weather.url system property when that
     * property is set, else the literal default.
     */
    private final String BASE_URL = System.getProperty("weather.url", "https://api.thinkpage.cn/v3");//-Dweather.url points at a stand-in
    private static final String DAILY_WEATHER = "/weather/daily.json";
    private static final String LIFE_SUGGESTION = "/life/suggestion.json";
    private static final String NOW_WEATHER = "/weather/now.json";
    /**
     * Sent as the key query parameter in both weather URLs.
     */
    private static final String MY_KEY = "YOUR_API_KEY";//key值
    private static final String MY_ID = "YOUR_USER_ID";//Uid值

    /**
     * Replaced by the Gson result of each weather reply; getDailydata and getLifedata then pull
     * the first result out of them.
     */
    private DailyWeatherBeen dailyWeatherBeen = new DailyWeatherBeen();
    private LifeSuggestionBeen lifeSuggestionBeen = new LifeSuggestionBeen();

    DailyWeatherBeen.DailyResults dailyResults = new DailyWeatherBeen.DailyResults();
    DailyWeatherBeen.DailyLocation dailyLocation = new DailyWeatherBeen.DailyLocation();
    /**
     * First day of the daily forecast; stays null until a reply with at least one day is parsed,
     * which keeps addDatasWeather from writing the views.
     */
    DailyWeatherBeen.Daily daily1;
    /**
     * Latches set to 1 and 2 when the daily and life replies arrive; only when both are set does
     * the response listener ask the Handler to fill the weather views, whatever order the replies
     * come in.
     */
    private int tag1 = 0;
    private int tag2 = 0;

    LifeSuggestionBeen.LifeResults lifeResults = new LifeSuggestionBeen.LifeResults();
    LifeSuggestionBeen.Suggestion suggestion = new LifeSuggestionBeen.Suggestion();
    LifeSuggestionBeen.Dressing dressing = new LifeSuggestionBeen.Dressing();
    LifeSuggestionBeen.Sport sport = new LifeSuggestionBeen.Sport();
    //天气数据显示
    private TextView tvCity, tvCode, tvHighLow, tvSport;


    /**
     * Y-axis labels for the chart; initData widens this to 8 or 9 steps when the highest systolic
     * value goes past 180 or 210.
     */
    private String yLabel[] = new String[]{"30", "60", "90", "120", "150", "180", "210"};//Y轴坐标数据

    /**
     * Current year, zero-based month and day of month; initViews overwrites these defaults before
     * initData uses them as the end of the query window.
     */
    private int date1 = 2016, date2 = 6, date3 = 8;
    /**
     * Start of the query window as two-digit year, month and day, plus the hour range; initViews
     * recomputes the first three.
     */
    private String mYear = "17", mMonths = "10", mDay = "28", Hours1 = "0", Hours2 = "23";

    /**
     * Created in a field initializer, so it runs on the Looper of the thread that builds the
     * fragment; message 1 fills the weather views, message 2 re-enables the measure button after a
     * click.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Sent only after both weather replies are parsed, so the weather area, disabled in
            // initViews, becomes clickable only then.
            if (msg.what == 1) {
                addDatasWeather();
                getWeather.setEnabled(true);//天气数据已加载，允许点击
            } else if (msg.what == 2) {
                btnPressureBlood.setEnabled(true);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // manager attaches the view.
        return inflater.inflate(R.layout.fragment_main_tab, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first: initData uses the title views it finds and the date fields it
        // computes.
        initViews();
        initData();
        // Paired with the unregister call in onDestroyView; any later CHANGEUI broadcast can rerun
        // initData.
        getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        //初始化天气请求参数
        initRequestDatas();
        // Tag 1 marks the reply as the daily forecast; the life-suggestion request follows on a
        // worker thread about 2 seconds later with tag 2.
        volleyGetDatas(getDailyWeatherUrl(), 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                volleyGetDatas(getLifeSuggestionUrl(), 2);
            }
        }).start();

    }

    @Override
    public void onDestroyView() {
        // getActivity() is still non-null here, so the receiver registered in onActivityCreated
        // can be removed from the same activity.
        super.onDestroyView();
        getActivity().unregisterReceiver(mGattUpdateReceiver);
        // Cancels every request queued with the "abcGet" tag, so Volley delivers no weather reply
        // after the view is gone.
        MyApplication.getHttpQueue().cancelAll("abcGet");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pressure_blood:
                Logger.i("点击了一下");
                // Broadcast that asks the component listening for the MEASURE action to start a
                // measurement.
                Intent measureIntent = new Intent("com.galratec.bleblood.model.MEASURE");
                getActivity().sendBroadcast(measureIntent);
                MyApplication.setBleBeen(mBleBeen);

                // Disabled during the 800 ms wait; message 2 re-enables it before the connection
                // check.
                btnPressureBlood.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Logger.i("是否已在PreAty:", String.valueOf(PressureActivity.isInPreAty()));
                        // Marks in the shared bean that the measurement screen should open, then
                        // republishes the bean through MyApplication.
                        mBleBeen.setGotoPreActy(true);
                        MyApplication.setBleBeen(mBleBeen);
                        handler.sendEmptyMessage(2);
                        // 跳转界面血压测量
                        if (isConnected) {
                            Logger.i("程序运行正常！！！");
                            // Skips starting PressureActivity when its static flag says it is
                            // already open, so repeated clicks do not stack copies of it.
                            if (!PressureActivity.isInPreAty()) {
                                Logger.i("正在打开测量界面3");
                                Intent gotoPreActy = new Intent(mContext,
                                        PressureActivity.class);
                                startActivityForResult(gotoPreActy, 1);
                            }

                        } else {
                            // A Toast needs a Looper: it is shown on the main thread, and this
                            // worker ends.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil
                                            .showToast(
                                                    mContext,
                                                    mContext.getString(R.string.Main_tab_ble_disconnect));
                                }
                            });
                        }

                    }
                }).start();

                break;
            case R.id.btn_view_log:
                // Hands the switch to another tab to the listener from BaseFragment; 1 is the
                // index the listener receives.
                mListener.onFragmentChange(1);
                break;
            case R.id.view_get_weather:
                //跳转天气查看界面
                Intent gotoWeatherAty = new Intent(mContext, WeatherActivity.class);
                startActivity(gotoWeatherAty);
                break;

            default:
                break;
        }

    }

    /**
     * Finds the views and wires the clicks when the view exists, then computes the chart date
     * window and stores it in MyApplication.
     */
    private void initViews() {

        if (getView() != null) {
            titleUser = (ImageView) getView().findViewById(R.id.title_left);
            titleBle = (ImageView) getView().findViewById(R.id.title_right);
            titleText = (TextView) getView().findViewById(R.id.title_text);
            btnPressureBlood = (Button) getView().findViewById(R.id.btn_pressure_blood);
            btnViewLog = (Button) getView().findViewById(R.id.btn_view_log);
            getWeather = (LinearLayout) getView().findViewById(R.id.view_get_weather);

            tvShowNewData1 = (TextView) getView().findViewById(R.id.tv_show_new_data1);
            tvShowNewData2 = (TextView) getView().findViewById(R.id.tv_show_new_data2);
            tvShowNewData3 = (TextView) getView().findViewById(R.id.tv_show_new_data3);
            tvShowHightData1 = (TextView) getView().findViewById(R.id.tv_show_hight_data1);
            tvShowHightData2 = (TextView) getView().findViewById(R.id.tv_show_hight_data2);
            tvShowHightData3 = (TextView) getView().findViewById(R.id.tv_show_hight_data3);
            tvCity = (TextView) getView().findViewById(R.id.main_tab_fragment_tv_city);
            tvCode = (TextView) getView().findViewById(R.id.main_tab_code);
            tvHighLow = (TextView) getView().findViewById(R.id.main_tab_high_low);
            tvSport = (TextView) getView().findViewById(R.id.main_tab_sports);

            titleText.setText(R.string.title_mian);
            btnViewLog.setOnClickListener(this);
            btnPressureBlood.setOnClickListener(this);
            getWeather.setOnClickListener(this);
            // Stays disabled until both weather replies are parsed and message 1 reaches the
            // Handler.
            getWeather.setEnabled(false);//初次加载，天气不加载数据，设置不能点击

        }
        // Three separate patterns split today into year, month and day as strings, each parsed as
        // an int.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy");
        SimpleDateFormat sDateFormat2 = new SimpleDateFormat("MM");
        SimpleDateFormat sDateFormat3 = new SimpleDateFormat("dd");
        String date = sDateFormat.format(new Date());
        date1 = Integer.parseInt(date);
        //Months从0—11
        date2 = Integer.parseInt(sDateFormat2.format(new Date()))-1;
        // date2 is one less than the calendar month, so date2 + 1 gives the month back, for
        // example 7 for the seventh month.
        date3 = Integer.parseInt(sDateFormat3.format(new Date()));
        Logger.i("当前时间：", String.valueOf(date1 + "  " + date2 + " " + date3));
        // Keeps the last two digits of the year, the form the database query takes, for example 25
        // from 2025.
        mYear = String.valueOf(date1).substring(2);
        // Start of the window: when date3 is above 6, the start is six days earlier in the same
        // month (date3 10 gives mDay 4, mMonths date2 + 1); otherwise mMonths becomes date2 and
        // mDay comes from a fixed table picked by date3, by date2 being 2 and by the year dividing
        // by 4.
        if (date1 % 4 == 0) {
            if (date2 == 2) {
                // Year divisible by 4 and date2 equal to 2: days 1 to 6 map to 24 to 29 of month
                // date2.
                if (date3 > 6) {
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
                // Year divisible by 4, any other date2: days 1 to 6 map to 25 to 30.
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
            // Year not divisible by 4 and date2 equal to 2: days 1 to 6 map to 23 to 28.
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
                // Year not divisible by 4, any other date2: days 1 to 6 map to 25 to 30.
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
        // date2 is 0 in the first month, so a start in month 0 is moved to month 12 of the year
        // before; for example year 25, date3 3 gives mYear 24, mMonths 12, mDay 27.
        if (mMonths.equals("0")) {
            mYear = String.valueOf(date1 - 1).substring(2);
            mMonths = String.valueOf(12);
        }
        mDataShowBeen = new DataShowBeen();
        // The published window starts one year before today at the same month and day, hours 0 to
        // 23, and ends today.
        mDataShowBeen.setmYear(String.valueOf(date1 - 1).substring(2));
        mDataShowBeen.setmMonths(String.valueOf(date2 + 1));
        mDataShowBeen.setmDay(String.valueOf(date3));
        mDataShowBeen.setMmYear(String.valueOf(date1).substring(2));
        mDataShowBeen.setMmMonths(String.valueOf(date2 + 1));
        mDataShowBeen.setMmDay(String.valueOf(date3));
        mDataShowBeen.setmHours("0");
        mDataShowBeen.setMmHours("23");
        // Published through MyApplication for other screens; the chart in initData uses mYear,
        // mMonths and mDay instead.
        MyApplication.setDataShowBeen(mDataShowBeen);
    }

    /**
     * Called by the Handler on message 1; the null checks skip the update when a reply had no
     * result or day, leaving the views as laid out.
     */
    private void addDatasWeather() {
        if (dailyLocation != null && daily1 != null && sport != null) {
            tvCity.setText(dailyLocation.getName());
            tvCode.setText(daily1.getText_day());
            // Shows the forecast as low~high followed by the Celsius sign, matching the unit "c"
            // sent in the request.
            tvHighLow.setText(daily1.getLow() + "~" + daily1.getHigh() + "℃");
            tvSport.setText(mContext.getString(R.string.weather_sport) + sport.getBrief() + "." + sport.getDetails());
            Logger.d("天气获取成功！！！");
        }
    }

    /**
     * Reacts only to CHANGEUI, although the filter also lists connection, service and data
     * actions.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.galratec.bleblood.model.CHANGEUI".equals(action)) {
                try {
                    // A null shared bean throws inside the try; the catch swallows it, and the
                    // icon and isConnected keep their old state.
                    BleBeen mBleBeen2 = MyApplication.getBLeBeen();
                    isConnected = mBleBeen2.getConnected();
                    Logger.d("getConnected:", String.valueOf(mBleBeen2.getConnected()));
                    if (isConnected) {
                        titleBle.setImageResource(R.mipmap.title_ble2);
                    } else {
                        titleBle.setImageResource(R.mipmap.title_ble1);
                    }

                } catch (Exception e) {

                }

                // getStringExtra returns null when the extra is missing, so tag.equals throws and
                // is caught; initData reruns only for the tag upMainTabFragment.
                String tag = intent.getStringExtra("tag");
                try {
                    if (tag.equals("upMainTabFragment")) {
                        initData();
                    }

                } catch (Exception e) {
                }
            }

        }
    };

    /**
     * Loads the chart window for the current user from the database, caches the newest and highest
     * readings in SharedPreferences, writes the summary texts from that cache and feeds the chart;
     * rerun by the receiver on request.
     */
    private void initData() {
        try {
            // Reuses the application's bean so connection state stays shared; a fresh bean is
            // marked disconnected so getConnected below has a value.
            if (MyApplication.getBLeBeen() != null) {
                mBleBeen = MyApplication.getBLeBeen();
            } else {
                mBleBeen = new BleBeen();
                mBleBeen.setConnected(false);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 获取当前用户信息，确认单/双用户，准备相应的数据库查询语句

        SharedPreferences mprefs = getActivity().getSharedPreferences("Appmessege",
                Context.MODE_PRIVATE);
        // Any stored value other than user1 selects user 2, both for the query and for the title
        // icon.
        String user = mprefs.getString("user", "user1");
        int myUser = 1;
        if (user.equals("user1")) {
            myUser = 1;
        } else {
            myUser = 2;
        }
        if (user.equals("user1")) {
            titleUser.setImageResource(R.mipmap.title_user1);
        } else {
            titleUser.setImageResource(R.mipmap.title_user2);
        }
        // Refreshes the title icon on every reload, not only when a broadcast arrives.
        isConnected = mBleBeen.getConnected();
        if (isConnected) {
            titleBle.setImageResource(R.mipmap.title_ble2);
        } else {
            titleBle.setImageResource(R.mipmap.title_ble1);
        }

        String[] XLabel;
        mBloodDatasBeens.clear();
        DBManneger mDBManneger = new DBManneger(mContext);
        // Query from the computed start date to today, hours 0 to 23, for this user, oldest first,
        // so the newest reading is last in the list.
        mBloodDatasBeens = mDBManneger.queryAssignTimeDatasWithtestLevel(mYear, mMonths, mDay,
                String.valueOf(date1).substring(2), String.valueOf(date2 + 1), String.valueOf(date3), Hours1, Hours2, String.valueOf(myUser),
                "bloodTime asc");

        // With no readings both cache files keep their old contents, so the summary texts below
        // still show what was stored earlier.
        if (mBloodDatasBeens.size() > 0) {
            // 将最新数据写入SharedPrefrence
            BloodDatasBeen newest = mBloodDatasBeens
                    .get(mBloodDatasBeens.size() - 1);
            String Months = String.valueOf(newest.getMonths());
            String Day = String.valueOf(newest.getDay());
            String Hours = String.valueOf(newest.getHours());
            String Minutes = String.valueOf(newest.getMinutes());
            // Pads one-digit parts to two digits, so month 7 is stored as "07" and minute 5 as
            // "05".
            if (Integer.parseInt(Months) < 10) {
                Months = "0" + Months;
            }
            if (Integer.parseInt(Day) < 10) {
                Day = "0" + Day;
            }
            if (Integer.parseInt(Hours) < 10) {
                Hours = "0" + Hours;
            }
            if (Integer.parseInt(Minutes) < 10) {
                Minutes = "0" + Minutes;
            }
            // Clears the file first, then commits the newest reading as strings; the reads below
            // rely on commit, which writes synchronously.
            SharedPreferences.Editor mspData = getActivity().getSharedPreferences(
                    "shownewdata", Context.MODE_PRIVATE).edit();
            mspData.clear();
            mspData.putString("Year",
                    String.valueOf(newest.getYear()));
            mspData.putString("Months", Months);
            mspData.putString("Day", Day);
            mspData.putString("Hours", Hours);
            mspData.putString("Minutes", Minutes);
            mspData.putString("Sys",
                    String.valueOf(newest.getSys()));
            mspData.putString("Dia",
                    String.valueOf(newest.getDia()));
            mspData.putString("PR",
                    String.valueOf(newest.getPR()));
            mspData.putString("ArrhythmiaLogo",
                    String.valueOf(newest.getArrhythmiaLogo()));
            mspData.commit();

            // 将最大高压写入SharedPrefrence
            int mhightSys = 0;
            // Scans every reading; because the test is a strict less-than, the earliest of several
            // equal maxima is kept, and readings with Sys 0 are never stored since the maximum
            // starts at 0.
            for (int j = 0; j < mBloodDatasBeens.size(); j++) {
                BloodDatasBeen showdatas = mBloodDatasBeens.get(j);
                String hightMonths = String.valueOf(showdatas.getMonths());
                String hightDay = String.valueOf(showdatas.getDay());
                String hightHours = String.valueOf(showdatas.getHours());
                String hightMinutes = String.valueOf(showdatas.getMinutes());
                if (Integer.parseInt(hightMonths) < 10) {
                    hightMonths = "0" + hightMonths;
                }
                if (Integer.parseInt(hightDay) < 10) {
                    hightDay = "0" + hightDay;
                }
                if (Integer.parseInt(hightHours) < 10) {
                    hightHours = "0" + hightHours;
                }
                if (Integer.parseInt(hightMinutes) < 10) {
                    hightMinutes = "0" + hightMinutes;
                }
                // Each new maximum clears and rewrites the showhightdata file, so after the loop
                // it holds only the highest reading.
                if (mhightSys < showdatas.getSys()) {
                    mhightSys = showdatas.getSys();
                    SharedPreferences.Editor mspData2 = getActivity().getSharedPreferences(
                            "showhightdata", Context.MODE_PRIVATE).edit();
                    mspData2.clear();
                    mspData2.putString("hightGroups",
                            String.valueOf(showdatas.getGroups()));
                    mspData2.putString("hightTestLevel",
                            String.valueOf(showdatas.getTestLevel()));
                    mspData2.putString("hightArrhythmiaLogo",
                            String.valueOf(showdatas.getArrhythmiaLogo()));
                    mspData2.putString("hightYear",
                            String.valueOf(showdatas.getYear()));
                    mspData2.putString("hightMonths", hightMonths);
                    mspData2.putString("hightDay", hightDay);
                    mspData2.putString("hightHours", hightHours);
                    mspData2.putString("hightMinutes", hightMinutes);
                    mspData2.putString("hightSys",
                            String.valueOf(showdatas.getSys()));
                    mspData2.putString("hightDia",
                            String.valueOf(showdatas.getDia()));
                    mspData2.putString("hightPR",
                            String.valueOf(showdatas.getPR()));
                    mspData2.commit();
                }
            }
        }

        // One slot per reading for systolic, diastolic and pulse series, date labels and time
        // labels; an empty list gives empty arrays.
        int Data1[] = new int[mBloodDatasBeens.size()];
        int Data2[] = new int[mBloodDatasBeens.size()];
        int Data3[] = new int[mBloodDatasBeens.size()];
        XLabel = new String[mBloodDatasBeens.size()];
        String[] DataTime = new String[mBloodDatasBeens.size()];
        for (int j = 0; j < mBloodDatasBeens.size(); j++) {
            // Any failure reading an item fills that slot with zeros, a blank label and 00:00
            // instead of stopping the chart.
            try {
                BloodDatasBeen showdatas = mBloodDatasBeens.get(j);
                Data1[j] = showdatas.getSys();
                Data2[j] = showdatas.getDia();
                Data3[j] = showdatas.getPR();
                // Builds labels such as 2025-7-3: the four-digit year is rebuilt by putting 20 in
                // front of the stored two-digit year, and month and day are not padded.
                XLabel[j] = "20" + showdatas.getYear() + "-"
                        + showdatas.getMonths() + "-"
                        + showdatas.getDay();

                String dataOfHours = String.valueOf(showdatas.getHours());
                String dataOfMinutes = String.valueOf(showdatas.getMinutes());
                if (showdatas.getHours() < 10) {
                    dataOfHours = "0" + dataOfHours;
                }
                if (showdatas.getMinutes() < 10) {
                    dataOfMinutes = "0" + dataOfMinutes;
                }
                DataTime[j] = dataOfHours + ":" + dataOfMinutes;
            } catch (Exception e) {
                Log.e("mBloodDatasBeens.get(j)", "数据不足七条");
                Data1[j] = 0;
                Data2[j] = 0;
                Data3[j] = 0;
                XLabel[j] = " ";
                DataTime[j] = "00:00";
            }

        }
        // Reads back the cached readings; "00" is the default when a file is empty, so the values
        // parse to 0.
        SharedPreferences mspt = getActivity().getSharedPreferences("shownewdata",
                Context.MODE_PRIVATE);
        SharedPreferences mspt2 = getActivity().getSharedPreferences("showhightdata",
                Context.MODE_PRIVATE);
        int newSys = Integer.parseInt(mspt.getString("Sys", "00"));
        int hightSys = Integer.parseInt(mspt2.getString("hightSys", "00"));
        int newDia = Integer.parseInt(mspt.getString("Dia", "00"));
        int hightDia = Integer.parseInt(mspt2.getString("hightDia", "00"));

        // 血压单位更改
        if (mprefs.getString("unit", "mmgh").equals("mmgh")) {// 显示MMgh
            // The default unit mmgh shows mmHg values as stored; any other stored unit takes the
            // kPa branch.
            tvShowNewData1.setText(String.valueOf(newSys) + "/"
                    + mspt.getString("Dia", "00") + "mmHg ");
            tvShowNewData2.setText(mspt.getString("Months", "00")
                    + getString(R.string.year)
                    + mspt.getString("Day", "00") + getString(R.string.day));
            tvShowNewData3.setText(mspt.getString("Hours", "00") + ":"
                    + mspt.getString("Minutes", "00"));
            tvShowHightData1.setText(String.valueOf(hightSys) + "/"
                    + mspt2.getString("hightDia", "00") + "mmHg ");
            tvShowHightData2.setText(mspt2.getString("hightMonths", "00")
                    + getString(R.string.year)
                    + mspt2.getString("hightDay", "00") + getString(R.string.day));
            tvShowHightData3.setText(mspt2.getString("hightHours", "00") + ":"
                    + mspt2.getString("hightMinutes", "00"));

        } else {// 显示Kpa
            // Converts to kPa by dividing by 7.5 and rounding to one place: 120 gives 16.0 and 80
            // gives 10.7.
            tvShowNewData1.setText(String.valueOf(MathExtend.round(
                    newSys / 7.5, 1))
                    + "/"
                    + String.valueOf(MathExtend.round(
                    newDia / 7.5, 1))
                    + "kPa ");
            // 最新时间显示：
            tvShowNewData2.setText(mspt.getString("Months", "00")
                    + getString(R.string.year)
                    + mspt.getString("Day", "00") + getString(R.string.day));
            tvShowNewData3.setText(mspt.getString("Hours", "00") + ":"
                    + mspt.getString("Minutes", "00"));
            // 最高血压：
            tvShowHightData1
                    .setText(String.valueOf(MathExtend.round(
                            hightSys / 7.5, 1))
                            + "/"
                            + String.valueOf(MathExtend.round(
                            hightDia / 7.5, 1))
                            + "kPa ");
            // 最高时间显示：
            tvShowHightData2.setText(mspt2.getString("hightMonths", "00")
                    + getString(R.string.year)
                    + mspt2.getString("hightDay", "00") + getString(R.string.day));
            tvShowHightData3.setText(mspt2.getString("hightHours", "00") + ":"
                    + mspt2.getString("hightMinutes", "00"));
        }
        // Picks the Y range from the highest systolic value: above 210 adds 240 and 270, 181 to
        // 210 adds 240, otherwise the range stops at 210.
        if (hightSys > 210) {
            yLabel = new String[]{"30", "60", "90", "120", "150", "180",
                    "210", "240", "270"};
        } else if (hightSys > 180 && hightSys <= 210) {
            yLabel = new String[]{"30", "60", "90", "120", "150", "180",
                    "210", "240"};
        } else {
            yLabel = new String[]{"30", "60", "90", "120", "150", "180", "210"};
        }

        // The data and color lists are matched by index: systolic, then pulse, then diastolic.
        List<int[]> data = new ArrayList<int[]>();
        List<Integer> color = new ArrayList<Integer>();
        data.add(Data1);
        color.add(R.color.color13);
        data.add(Data3);
        color.add(R.color.black);
        data.add(Data2);
        color.add(R.color.normal);

        // The chart is looked up here, not in initViews, and is skipped when the view is gone.
        if (getView() != null) {
            CustomCurveChart mCustomCurveChart = (CustomCurveChart) getView().findViewById(R.id.customCurveChart);
            mCustomCurveChart.setInfo(XLabel, yLabel, DataTime, data, color, true);
        }


    }

    // 获取天气数据后的天气数据分离
    private void getDailydata() {
        // Keeps only the first result and its first day; an empty result list sets dailyResults to
        // null so no location or day is taken.
        if (dailyWeatherBeen != null) {
            try {
                dailyResults = dailyWeatherBeen.getResults().get(0);
            } catch (Exception e) {
                Logger.e("dailyWeatherBeen.getResults().get(0); 数据为空");
                dailyResults = null;
            }

            if (dailyResults != null) {
                dailyLocation = dailyResults.getLocation();
                List<DailyWeatherBeen.Daily> daily = dailyResults.getDaily();
                try {
                    // An empty day list throws here; the catch leaves daily1 as it was, null until
                    // some reply has a day.
                    daily1 = daily.get(0);
                } catch (Exception e) {

                }
            }

        }
    }

    // 获取生活建议数据后的数据分离
    private void getLifedata() {
        // The guards stop an empty or missing result list from throwing; a null suggestion leaves
        // dressing and sport as they were.
        if (lifeSuggestionBeen != null && lifeSuggestionBeen.getResults() != null
                && !lifeSuggestionBeen.getResults().isEmpty()) {
            lifeResults = lifeSuggestionBeen.getResults().get(0);
            if (lifeResults != null)
                suggestion = lifeResults.getSuggestion();
            if (suggestion != null) {
                dressing = suggestion.getDressing();
                sport = suggestion.getSport();

            }


        }
    }

    /**
     * Static because it only builds the action list; any intent with one of these actions reaches
     * mGattUpdateReceiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.galratec.bleblood.model.ACTION_GATT_CONNECTED");
        intentFilter
                .addAction("com.galratec.bleblood.model.ACTION_GATT_DISCONNECTED");
        intentFilter
                .addAction("com.galratec.bleblood.model.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter
                .addAction("com.galratec.bleblood.model.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.galratec.bleblood.model.SCAN_BLE");
        intentFilter.addAction("com.galratec.bleblood.model.CHANGEUI");
        return intentFilter;
    }


    /**
     * Sets the language and location used by both weather URLs; must run before the URLs are built
     * in onActivityCreated.
     */
    private void initRequestDatas() {
        //获取app的语言
        SharedPreferences mprefs = getActivity().getSharedPreferences("Appmessege",
                Context.MODE_PRIVATE);
        // Chinese is chosen when either the stored language label is the Chinese option or
        // ApplicationUtils reports a Chinese device locale; anything else requests English.
        if (mprefs.getString("language", "English ＞").equals("中文 ＞") || ApplicationUtils.isZh(mContext)) {
            language = "zh-Hans";
        } else {
            language = "en";
        }
        //location会根据手机IP进行定位
        location = "ip";
    }


    /**
     * Joins the base address, path and query with no URL encoding, so each value must already be
     * safe in a query string.
     */
    private String getDailyWeatherUrl() {
        return BASE_URL + DAILY_WEATHER +
                "?key=" + MY_KEY +
                "&location=" + location +
                "&language=" + language +
                "&unit=" + unit +
                "&start=" + start +
                "&days=" + days;

    }

    /**
     * Sends only key, location and language; the unit and day range apply to the daily forecast
     * alone.
     */
    private String getLifeSuggestionUrl() {
        return BASE_URL + LIFE_SUGGESTION +
                "?key=" + MY_KEY +
                "&location=" + location +
                "&language=" + language;

    }

    // Get方法请求
    private void volleyGetDatas(String url, final int tag) {
        // Sends a GET through the shared application queue and parses the reply by tag, 1 for the
        // daily forecast and 2 for life suggestions, on the main thread where Volley delivers
        // replies.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson mGson = new Gson();
                // Records that the daily reply arrived before parsing it, so the join below sees
                // it even when this reply has no results.
                if (tag == 1) {
                    tag1 = tag;
                    dailyWeatherBeen = mGson.fromJson(response, DailyWeatherBeen.class);
                    getDailydata();
                }
                if (tag == 2) {
                    tag2 = tag;
                    lifeSuggestionBeen = mGson.fromJson(response, LifeSuggestionBeen.class);
                    getLifedata();
                }

                // Fires once both latches are set; a later reply of either kind sends message 1
                // again and refreshes the views.
                if (tag1 == 1 && tag2 == 2) {
                    handler.sendEmptyMessage(1);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged, so its latch stays unset, message 1 is never
                // sent and the weather area stays disabled.
                Logger.json(String.valueOf(error));

            }
        });
        // The tag lets onDestroyView cancel both requests with one cancelAll call.
        stringRequest.setTag("abcGet");
        MyApplication.getHttpQueue().add(stringRequest);

    }


}
