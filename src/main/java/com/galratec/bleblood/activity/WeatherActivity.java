/*
 * Shows the current weather, a three-day forecast and dressing and sport suggestions, fetched from
 * a weather web API in three GET requests. Each resume shows a blocking progress dialog and calls
 * requestWeather, which staggers the three requests through the main-thread handler.
 * volleyGetDatas parses each response with Gson into its bean and sets one bit in answers. When
 * all three bits are set, initDatas posts three readers that pick the first result of each bean
 * into fields; the last sends message 1, whose handler dismisses the dialog and runs addDatas to
 * fill the views. A failed request finishes the activity, and onStop cancels tagged requests and
 * clears the handler queue.
 */
package com.galratec.bleblood.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratec.bleblood.MyApplication;
import com.galratec.bleblood.R;
import com.galratec.bleblood.beens.DailyWeatherBeen;
import com.galratec.bleblood.beens.LifeSuggestionBeen;
import com.galratec.bleblood.beens.WeatherBeen;
import com.galratec.bleblood.utils.ApplicationUtils;
import com.galratec.bleblood.utils.ToastUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.List;

public class WeatherActivity extends BaseActivity {

	/**
	 * Taken from the weather.url system property when it is set, otherwise the default host; all
	 * three endpoint URLs begin with it.
	 */
	private final String BASE_URL = System.getProperty("weather.url", "https://api.thinkpage.cn/v3");//-Dweather.url points at a stand-in
	/**
	 * Sent as the key query parameter in all three endpoint URLs.
	 */
	private static final String MY_KEY = "YOUR_API_KEY";
	private static final String MY_ID = "YOUR_APP_ID";
	/**
	 * These three paths are used twice: to build the URLs and, in onResponse, to tell which
	 * endpoint a response came from, so they must stay distinct from each other.
	 */
	private static final String NOW_WEATHER = "/weather/now.json";
	private static final String DAILY_WEATHER = "/weather/daily.json";
	private static final String LIFE_SUGGESTION = "/life/suggestion.json";

	/**
	 * titleUser and titleBle are hidden in initView; ivBigmap shows the icon for the current
	 * weather code.
	 */
	private ImageView titleUser, titleBle,ivBigmap;
	private ImageView ivDaily1, ivDaily2, ivDaily3;
	private TextView titleText, titleLeftText, tvCity, tvNow1, tvNow2, tvNow3,
			tvNow4;
	private TextView tvDaily1, tvDaily1_1, tvDaily2, tvDaily2_2, tvDaily3,
			tvDaily3_3;
	private TextView tv_Dressing, tv_Sport;
	private ProgressDialog dialog;

	/**
	 * location and language are overwritten in initRequestDatas before any URL is built; unit,
	 * start and days keep these values.
	 */
	private String location = "shenzhen";
	private String language = "zh-Hans";
	private String unit = "c";
	private String start = "0";
	private String days = "5";
	/**
	 * The three response holders start as empty objects; each is replaced when its own endpoint's
	 * response arrives (see volleyGetDatas).
	 */
	private WeatherBeen weatherBeen = new WeatherBeen();
	private DailyWeatherBeen dailyWeatherBeen = new DailyWeatherBeen();
	private LifeSuggestionBeen lifeSuggestionBeen = new LifeSuggestionBeen();
	/** Responses of the current round so far (1 now, 2 daily, 4 life); the readers start at 7. */
	private int answers;

	/**
	 * The pieces below are picked out of the beans by the initDatas readers and read by addDatas;
	 * each keeps its last value when a reader cannot replace it.
	 */
	WeatherBeen.Results results = new WeatherBeen.Results();
	WeatherBeen.Location location1 = new WeatherBeen.Location();
	WeatherBeen.Now now = new WeatherBeen.Now();

	DailyWeatherBeen.DailyResults dailyResults = new DailyWeatherBeen.DailyResults();
	DailyWeatherBeen.DailyLocation dailyLocation = new DailyWeatherBeen.DailyLocation();

	/**
	 * Unlike the other pieces these three start as null, so addDatas cannot fill the screen until
	 * a daily response with at least three entries has been read.
	 */
	DailyWeatherBeen.Daily daily1, daily2, daily3;
	LifeSuggestionBeen.LifeResults lifeResults = new LifeSuggestionBeen.LifeResults();
	LifeSuggestionBeen.Suggestion suggestion = new LifeSuggestionBeen.Suggestion();
	LifeSuggestionBeen.Dressing dressing = new LifeSuggestionBeen.Dressing();
	LifeSuggestionBeen.Sport sport = new LifeSuggestionBeen.Sport();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather);
		// Views are bound here, before onResume starts the first requests, so message 1 always
		// finds them.
		initView();
		// 初始化请求数据
		initRequestDatas();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The dialog cannot be cancelled and is dismissed by message 1 on the handler, once all
		// three responses have been read, or when a request fails. One left from an earlier
		// resume is dismissed first.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new ProgressDialog(this);// 创建进度条实例
		dialog.setMessage(getString(R.string.dialog_show));
		// With cancelling turned off the Back key cannot close the dialog while requests are
		// running.
		dialog.setCancelable(false);
		dialog.show();
		// Runs on every resume, so returning to the screen fetches all three endpoints again.
		requestWeather();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The tag must match the one set in volleyGetDatas, or pending requests keep running after
		// the activity stops. Delayed requests and readers are dropped too; onResume starts anew.
		MyApplication.getHttpQueue().cancelAll("abcGet");
		// A null token removes every pending runnable and message: the delayed daily and life
		// requests, any posted readers and a queued message 1.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Binds the layout views and sets up the title bar; the left text becomes the back control and
	 * the two title icons are made INVISIBLE, which hides them but keeps their layout space.
	 */
	private void initView() {
		titleUser = (ImageView) findViewById(R.id.title_left);
		titleBle = (ImageView) findViewById(R.id.title_right);
		titleText = (TextView) findViewById(R.id.title_text);
		titleLeftText = (TextView) findViewById(R.id.title_left_text);
		titleLeftText.setVisibility(View.VISIBLE);
		titleLeftText.setText("＜");
		titleLeftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvNow1 = (TextView) findViewById(R.id.tv_now_temperature);
		tvNow2 = (TextView) findViewById(R.id.tv_now_high_low);
		tvNow3 = (TextView) findViewById(R.id.tv_now_text);
		tvNow4 = (TextView) findViewById(R.id.tv_now_wind_direction);
		this.ivBigmap=(ImageView) findViewById(R.id.iv_big_map);
		tvDaily1 = (TextView) findViewById(R.id.tv_daily_day1);
		tvDaily1_1 = (TextView) findViewById(R.id.tv_daily_day1_1);
		tvDaily2 = (TextView) findViewById(R.id.tv_daily_day2);
		tvDaily2_2 = (TextView) findViewById(R.id.tv_daily_day2_2);
		tvDaily3 = (TextView) findViewById(R.id.tv_daily_day3);
		tvDaily3_3 = (TextView) findViewById(R.id.tv_daily_day3_3);
		ivDaily1 = (ImageView) findViewById(R.id.iv_daily_day1);
		ivDaily2 = (ImageView) findViewById(R.id.iv_daily_day2);
		ivDaily3 = (ImageView) findViewById(R.id.iv_daily_day3);
		tv_Dressing = (TextView) findViewById(R.id.tv_dressing);
		tv_Sport = (TextView) findViewById(R.id.tv_sport);
		titleText.setText(R.string.title_weather);
		titleUser.setVisibility(View.INVISIBLE);
		titleBle.setVisibility(View.INVISIBLE);
	}

	// 线程设置界面信息

	private Handler handler = new Handler() {
		// The handler is created on the main thread when the activity is constructed, so
		// handleMessage runs there and may touch views. The readers in initDatas are posted to it
		// too.
		@Override
		public void handleMessage(Message msg) {
			// Only message 1 is handled. The dialog is dismissed before addDatas because addDatas
			// may finish the activity.
			if (msg.what == 1) {
				if (dialog != null) {
					dialog.dismiss();
				}
				addDatas();
			}
		}

	};

	/**
	 * Fills every view from the picked pieces. The guard needs all seven to be non-null;
	 * location1, now, dressing and sport start as empty objects but may be set to null by the
	 * readers, and daily1 to daily3 start as null.
	 */
	private void addDatas() {
		if (location1 != null && daily1 != null && daily2 != null
				&& daily3 != null && dressing != null && sport != null
				&& now != null) {

			// When the current-weather location has no name, the city falls back to the daily
			// endpoint's location name.
			if (location1.getName() != null) {
				tvCity.setText(location1.getName());
			} else {
				tvCity.setText(dailyLocation.getName());
			}
			// The code string picks the mipmap w plus that code, for "0" to "38" and "99"; any
			// other code, such as "40", matches no branch and the image keeps what it showed
			// before. Each code matches at most one branch, so at most one image is set.
			if (now.getCode() != null) {
				if(now.getCode().equals("0")){
					ivBigmap.setImageResource(R.mipmap.w0);
				}
				if(now.getCode().equals("1")){
					ivBigmap.setImageResource(R.mipmap.w1);
				}
				if(now.getCode().equals("2")){
					ivBigmap.setImageResource(R.mipmap.w2);
				}
				if(now.getCode().equals("3")){
					ivBigmap.setImageResource(R.mipmap.w3);
				}
				if(now.getCode().equals("4")){
					ivBigmap.setImageResource(R.mipmap.w4);
				}
				if(now.getCode().equals("5")){
					ivBigmap.setImageResource(R.mipmap.w5);
				}
				if(now.getCode().equals("6")){
					ivBigmap.setImageResource(R.mipmap.w6);
				}
				if(now.getCode().equals("7")){
					ivBigmap.setImageResource(R.mipmap.w7);
				}
				if(now.getCode().equals("8")){
					ivBigmap.setImageResource(R.mipmap.w8);
				}
				if(now.getCode().equals("9")){
					ivBigmap.setImageResource(R.mipmap.w9);
				}
				if(now.getCode().equals("10")){
					ivBigmap.setImageResource(R.mipmap.w10);
				}
				if(now.getCode().equals("11")){
					ivBigmap.setImageResource(R.mipmap.w11);
				}
				if(now.getCode().equals("12")){
					ivBigmap.setImageResource(R.mipmap.w12);
				}
				if(now.getCode().equals("13")){
					ivBigmap.setImageResource(R.mipmap.w13);
				}
				if(now.getCode().equals("14")){
					ivBigmap.setImageResource(R.mipmap.w14);
				}
				if(now.getCode().equals("15")){
					ivBigmap.setImageResource(R.mipmap.w15);
				}
				if(now.getCode().equals("16")){
					ivBigmap.setImageResource(R.mipmap.w16);
				}
				if(now.getCode().equals("17")){
					ivBigmap.setImageResource(R.mipmap.w17);
				}
				if(now.getCode().equals("18")){
					ivBigmap.setImageResource(R.mipmap.w18);
				}
				if(now.getCode().equals("19")){
					ivBigmap.setImageResource(R.mipmap.w19);
				}
				if(now.getCode().equals("20")){
					ivBigmap.setImageResource(R.mipmap.w20);
				}
				if(now.getCode().equals("21")){
					ivBigmap.setImageResource(R.mipmap.w21);
				}
				if(now.getCode().equals("22")){
					ivBigmap.setImageResource(R.mipmap.w22);
				}
				if(now.getCode().equals("23")){
					ivBigmap.setImageResource(R.mipmap.w23);
				}
				if(now.getCode().equals("24")){
					ivBigmap.setImageResource(R.mipmap.w24);
				}
				if(now.getCode().equals("25")){
					ivBigmap.setImageResource(R.mipmap.w25);
				}
				if(now.getCode().equals("26")){
					ivBigmap.setImageResource(R.mipmap.w26);
				}
				if(now.getCode().equals("27")){
					ivBigmap.setImageResource(R.mipmap.w27);
				}
				if(now.getCode().equals("28")){
					ivBigmap.setImageResource(R.mipmap.w28);
				}
				if(now.getCode().equals("29")){
					ivBigmap.setImageResource(R.mipmap.w29);
				}
				if(now.getCode().equals("30")){
					ivBigmap.setImageResource(R.mipmap.w30);
				}
				if(now.getCode().equals("31")){
					ivBigmap.setImageResource(R.mipmap.w31);
				}
				if(now.getCode().equals("32")){
					ivBigmap.setImageResource(R.mipmap.w32);
				}
				if(now.getCode().equals("33")){
					ivBigmap.setImageResource(R.mipmap.w33);
				}
				if(now.getCode().equals("34")){
					ivBigmap.setImageResource(R.mipmap.w34);
				}
				if(now.getCode().equals("35")){
					ivBigmap.setImageResource(R.mipmap.w35);
				}
				if(now.getCode().equals("36")){
					ivBigmap.setImageResource(R.mipmap.w36);
				}
				if(now.getCode().equals("37")){
					ivBigmap.setImageResource(R.mipmap.w37);
				}
				if(now.getCode().equals("38")){
					ivBigmap.setImageResource(R.mipmap.w38);
				}
				if(now.getCode().equals("99")){
					ivBigmap.setImageResource(R.mipmap.w99);
				}
			}
			// The ℃ sign is fixed text; it matches unit=c in the request URLs.
			tvNow1.setText(now.getTemperature() + "℃");
			// Today's range comes from the first daily forecast entry, not from the
			// current-weather response: low "22" and high "30" give "22~30℃".
			tvNow2.setText(daily1.getLow() + "~" + daily1.getHigh() + "℃");
			tvNow3.setText(now.getText());
			// Direction and scale are joined with no separator, followed by the weather_wind
			// string.
			tvNow4.setText(daily1.getWind_direction() + daily1.getWind_scale()
					+ getString(R.string.weather_wind));

			tvDaily1.setText(daily1.getDate());
			// The first forecast day uses the same code-to-mipmap mapping, with its daytime code.
			if (daily1.getCode_day() != null) {
				if(daily1.getCode_day().equals("0")){
					ivDaily1.setImageResource(R.mipmap.w0);
				}
				if(daily1.getCode_day().equals("1")){
					ivDaily1.setImageResource(R.mipmap.w1);
				}
				if(daily1.getCode_day().equals("2")){
					ivDaily1.setImageResource(R.mipmap.w2);
				}
				if(daily1.getCode_day().equals("3")){
					ivDaily1.setImageResource(R.mipmap.w3);
				}
				if(daily1.getCode_day().equals("4")){
					ivDaily1.setImageResource(R.mipmap.w4);
				}
				if(daily1.getCode_day().equals("5")){
					ivDaily1.setImageResource(R.mipmap.w5);
				}
				if(daily1.getCode_day().equals("6")){
					ivDaily1.setImageResource(R.mipmap.w6);
				}
				if(daily1.getCode_day().equals("7")){
					ivDaily1.setImageResource(R.mipmap.w7);
				}
				if(daily1.getCode_day().equals("8")){
					ivDaily1.setImageResource(R.mipmap.w8);
				}
				if(daily1.getCode_day().equals("9")){
					ivDaily1.setImageResource(R.mipmap.w9);
				}
				if(daily1.getCode_day().equals("10")){
					ivDaily1.setImageResource(R.mipmap.w10);
				}
				if(daily1.getCode_day().equals("11")){
					ivDaily1.setImageResource(R.mipmap.w11);
				}
				if(daily1.getCode_day().equals("12")){
					ivDaily1.setImageResource(R.mipmap.w12);
				}
				if(daily1.getCode_day().equals("13")){
					ivDaily1.setImageResource(R.mipmap.w13);
				}
				if(daily1.getCode_day().equals("14")){
					ivDaily1.setImageResource(R.mipmap.w14);
				}
				if(daily1.getCode_day().equals("15")){
					ivDaily1.setImageResource(R.mipmap.w15);
				}
				if(daily1.getCode_day().equals("16")){
					ivDaily1.setImageResource(R.mipmap.w16);
				}
				if(daily1.getCode_day().equals("17")){
					ivDaily1.setImageResource(R.mipmap.w17);
				}
				if(daily1.getCode_day().equals("18")){
					ivDaily1.setImageResource(R.mipmap.w18);
				}
				if(daily1.getCode_day().equals("19")){
					ivDaily1.setImageResource(R.mipmap.w19);
				}
				if(daily1.getCode_day().equals("20")){
					ivDaily1.setImageResource(R.mipmap.w20);
				}
				if(daily1.getCode_day().equals("21")){
					ivDaily1.setImageResource(R.mipmap.w21);
				}
				if(daily1.getCode_day().equals("22")){
					ivDaily1.setImageResource(R.mipmap.w22);
				}
				if(daily1.getCode_day().equals("23")){
					ivDaily1.setImageResource(R.mipmap.w23);
				}
				if(daily1.getCode_day().equals("24")){
					ivDaily1.setImageResource(R.mipmap.w24);
				}
				if(daily1.getCode_day().equals("25")){
					ivDaily1.setImageResource(R.mipmap.w25);
				}
				if(daily1.getCode_day().equals("26")){
					ivDaily1.setImageResource(R.mipmap.w26);
				}
				if(daily1.getCode_day().equals("27")){
					ivDaily1.setImageResource(R.mipmap.w27);
				}
				if(daily1.getCode_day().equals("28")){
					ivDaily1.setImageResource(R.mipmap.w28);
				}
				if(daily1.getCode_day().equals("29")){
					ivDaily1.setImageResource(R.mipmap.w29);
				}
				if(daily1.getCode_day().equals("30")){
					ivDaily1.setImageResource(R.mipmap.w30);
				}
				if(daily1.getCode_day().equals("31")){
					ivDaily1.setImageResource(R.mipmap.w31);
				}
				if(daily1.getCode_day().equals("32")){
					ivDaily1.setImageResource(R.mipmap.w32);
				}
				if(daily1.getCode_day().equals("33")){
					ivDaily1.setImageResource(R.mipmap.w33);
				}
				if(daily1.getCode_day().equals("34")){
					ivDaily1.setImageResource(R.mipmap.w34);
				}
				if(daily1.getCode_day().equals("35")){
					ivDaily1.setImageResource(R.mipmap.w35);
				}
				if(daily1.getCode_day().equals("36")){
					ivDaily1.setImageResource(R.mipmap.w36);
				}
				if(daily1.getCode_day().equals("37")){
					ivDaily1.setImageResource(R.mipmap.w37);
				}
				if(daily1.getCode_day().equals("38")){
					ivDaily1.setImageResource(R.mipmap.w38);
				}
				if(daily1.getCode_day().equals("99")){
					ivDaily1.setImageResource(R.mipmap.w99);
				}
			}
			// Day one's text is set even when its code is null; days two and three set theirs only
			// inside the code check.
			tvDaily1_1.setText(daily1.getText_day() + "\n" + daily1.getLow()
					+ "~" + daily1.getHigh() + "℃");

			tvDaily2.setText(daily2.getDate());
			// A null daytime code for day two skips both its icon and its text, so both keep their
			// earlier contents.
			if (daily2.getCode_day() != null) {
				if(daily2.getCode_day().equals("0")){
					ivDaily2.setImageResource(R.mipmap.w0);
				}
				if(daily2.getCode_day().equals("1")){
					ivDaily2.setImageResource(R.mipmap.w1);
				}
				if(daily2.getCode_day().equals("2")){
					ivDaily2.setImageResource(R.mipmap.w2);
				}
				if(daily2.getCode_day().equals("3")){
					ivDaily2.setImageResource(R.mipmap.w3);
				}
				if(daily2.getCode_day().equals("4")){
					ivDaily2.setImageResource(R.mipmap.w4);
				}
				if(daily2.getCode_day().equals("5")){
					ivDaily2.setImageResource(R.mipmap.w5);
				}
				if(daily2.getCode_day().equals("6")){
					ivDaily2.setImageResource(R.mipmap.w6);
				}
				if(daily2.getCode_day().equals("7")){
					ivDaily2.setImageResource(R.mipmap.w7);
				}
				if(daily2.getCode_day().equals("8")){
					ivDaily2.setImageResource(R.mipmap.w8);
				}
				if(daily2.getCode_day().equals("9")){
					ivDaily2.setImageResource(R.mipmap.w9);
				}
				if(daily2.getCode_day().equals("10")){
					ivDaily2.setImageResource(R.mipmap.w10);
				}
				if(daily2.getCode_day().equals("11")){
					ivDaily2.setImageResource(R.mipmap.w11);
				}
				if(daily2.getCode_day().equals("12")){
					ivDaily2.setImageResource(R.mipmap.w12);
				}
				if(daily2.getCode_day().equals("13")){
					ivDaily2.setImageResource(R.mipmap.w13);
				}
				if(daily2.getCode_day().equals("14")){
					ivDaily2.setImageResource(R.mipmap.w14);
				}
				if(daily2.getCode_day().equals("15")){
					ivDaily2.setImageResource(R.mipmap.w15);
				}
				if(daily2.getCode_day().equals("16")){
					ivDaily2.setImageResource(R.mipmap.w16);
				}
				if(daily2.getCode_day().equals("17")){
					ivDaily2.setImageResource(R.mipmap.w17);
				}
				if(daily2.getCode_day().equals("18")){
					ivDaily2.setImageResource(R.mipmap.w18);
				}
				if(daily2.getCode_day().equals("19")){
					ivDaily2.setImageResource(R.mipmap.w19);
				}
				if(daily2.getCode_day().equals("20")){
					ivDaily2.setImageResource(R.mipmap.w20);
				}
				if(daily2.getCode_day().equals("21")){
					ivDaily2.setImageResource(R.mipmap.w21);
				}
				if(daily2.getCode_day().equals("22")){
					ivDaily2.setImageResource(R.mipmap.w22);
				}
				if(daily2.getCode_day().equals("23")){
					ivDaily2.setImageResource(R.mipmap.w23);
				}
				if(daily2.getCode_day().equals("24")){
					ivDaily2.setImageResource(R.mipmap.w24);
				}
				if(daily2.getCode_day().equals("25")){
					ivDaily2.setImageResource(R.mipmap.w25);
				}
				if(daily2.getCode_day().equals("26")){
					ivDaily2.setImageResource(R.mipmap.w26);
				}
				if(daily2.getCode_day().equals("27")){
					ivDaily2.setImageResource(R.mipmap.w27);
				}
				if(daily2.getCode_day().equals("28")){
					ivDaily2.setImageResource(R.mipmap.w28);
				}
				if(daily2.getCode_day().equals("29")){
					ivDaily2.setImageResource(R.mipmap.w29);
				}
				if(daily2.getCode_day().equals("30")){
					ivDaily2.setImageResource(R.mipmap.w30);
				}
				if(daily2.getCode_day().equals("31")){
					ivDaily2.setImageResource(R.mipmap.w31);
				}
				if(daily2.getCode_day().equals("32")){
					ivDaily2.setImageResource(R.mipmap.w32);
				}
				if(daily2.getCode_day().equals("33")){
					ivDaily2.setImageResource(R.mipmap.w33);
				}
				if(daily2.getCode_day().equals("34")){
					ivDaily2.setImageResource(R.mipmap.w34);
				}
				if(daily2.getCode_day().equals("35")){
					ivDaily2.setImageResource(R.mipmap.w35);
				}
				if(daily2.getCode_day().equals("36")){
					ivDaily2.setImageResource(R.mipmap.w36);
				}
				if(daily2.getCode_day().equals("37")){
					ivDaily2.setImageResource(R.mipmap.w37);
				}
				if(daily2.getCode_day().equals("38")){
					ivDaily2.setImageResource(R.mipmap.w38);
				}
				if(daily2.getCode_day().equals("99")){
					ivDaily2.setImageResource(R.mipmap.w99);
				}
				tvDaily2_2.setText(daily2.getText_day() + "\n" + daily2.getLow()
						+ "~" + daily2.getHigh() + "℃");
			}
			tvDaily3.setText(daily3.getDate());
			// Day three follows the same rule as day two: no code means no icon and no text
			// update.
			if (daily3.getCode_day() != null) {
				if(daily3.getCode_day().equals("0")){
					ivDaily3.setImageResource(R.mipmap.w0);
				}
				if(daily3.getCode_day().equals("1")){
					ivDaily3.setImageResource(R.mipmap.w1);
				}
				if(daily3.getCode_day().equals("2")){
					ivDaily3.setImageResource(R.mipmap.w2);
				}
				if(daily3.getCode_day().equals("3")){
					ivDaily3.setImageResource(R.mipmap.w3);
				}
				if(daily3.getCode_day().equals("4")){
					ivDaily3.setImageResource(R.mipmap.w4);
				}
				if(daily3.getCode_day().equals("5")){
					ivDaily3.setImageResource(R.mipmap.w5);
				}
				if(daily3.getCode_day().equals("6")){
					ivDaily3.setImageResource(R.mipmap.w6);
				}
				if(daily3.getCode_day().equals("7")){
					ivDaily3.setImageResource(R.mipmap.w7);
				}
				if(daily3.getCode_day().equals("8")){
					ivDaily3.setImageResource(R.mipmap.w8);
				}
				if(daily3.getCode_day().equals("9")){
					ivDaily3.setImageResource(R.mipmap.w9);
				}
				if(daily3.getCode_day().equals("10")){
					ivDaily3.setImageResource(R.mipmap.w10);
				}
				if(daily3.getCode_day().equals("11")){
					ivDaily3.setImageResource(R.mipmap.w11);
				}
				if(daily3.getCode_day().equals("12")){
					ivDaily3.setImageResource(R.mipmap.w12);
				}
				if(daily3.getCode_day().equals("13")){
					ivDaily3.setImageResource(R.mipmap.w13);
				}
				if(daily3.getCode_day().equals("14")){
					ivDaily3.setImageResource(R.mipmap.w14);
				}
				if(daily3.getCode_day().equals("15")){
					ivDaily3.setImageResource(R.mipmap.w15);
				}
				if(daily3.getCode_day().equals("16")){
					ivDaily3.setImageResource(R.mipmap.w16);
				}
				if(daily3.getCode_day().equals("17")){
					ivDaily3.setImageResource(R.mipmap.w17);
				}
				if(daily3.getCode_day().equals("18")){
					ivDaily3.setImageResource(R.mipmap.w18);
				}
				if(daily3.getCode_day().equals("19")){
					ivDaily3.setImageResource(R.mipmap.w19);
				}
				if(daily3.getCode_day().equals("20")){
					ivDaily3.setImageResource(R.mipmap.w20);
				}
				if(daily3.getCode_day().equals("21")){
					ivDaily3.setImageResource(R.mipmap.w21);
				}
				if(daily3.getCode_day().equals("22")){
					ivDaily3.setImageResource(R.mipmap.w22);
				}
				if(daily3.getCode_day().equals("23")){
					ivDaily3.setImageResource(R.mipmap.w23);
				}
				if(daily3.getCode_day().equals("24")){
					ivDaily3.setImageResource(R.mipmap.w24);
				}
				if(daily3.getCode_day().equals("25")){
					ivDaily3.setImageResource(R.mipmap.w25);
				}
				if(daily3.getCode_day().equals("26")){
					ivDaily3.setImageResource(R.mipmap.w26);
				}
				if(daily3.getCode_day().equals("27")){
					ivDaily3.setImageResource(R.mipmap.w27);
				}
				if(daily3.getCode_day().equals("28")){
					ivDaily3.setImageResource(R.mipmap.w28);
				}
				if(daily3.getCode_day().equals("29")){
					ivDaily3.setImageResource(R.mipmap.w29);
				}
				if(daily3.getCode_day().equals("30")){
					ivDaily3.setImageResource(R.mipmap.w30);
				}
				if(daily3.getCode_day().equals("31")){
					ivDaily3.setImageResource(R.mipmap.w31);
				}
				if(daily3.getCode_day().equals("32")){
					ivDaily3.setImageResource(R.mipmap.w32);
				}
				if(daily3.getCode_day().equals("33")){
					ivDaily3.setImageResource(R.mipmap.w33);
				}
				if(daily3.getCode_day().equals("34")){
					ivDaily3.setImageResource(R.mipmap.w34);
				}
				if(daily3.getCode_day().equals("35")){
					ivDaily3.setImageResource(R.mipmap.w35);
				}
				if(daily3.getCode_day().equals("36")){
					ivDaily3.setImageResource(R.mipmap.w36);
				}
				if(daily3.getCode_day().equals("37")){
					ivDaily3.setImageResource(R.mipmap.w37);
				}
				if(daily3.getCode_day().equals("38")){
					ivDaily3.setImageResource(R.mipmap.w38);
				}
				if(daily3.getCode_day().equals("99")){
					ivDaily3.setImageResource(R.mipmap.w99);
				}
				tvDaily3_3.setText(daily3.getText_day() + "\n" + daily3.getLow()
						+ "~" + daily3.getHigh() + "℃");
			}

			// Both briefs must be present to show the suggestions. Otherwise a new round of all
			// three requests starts and a toast is shown, while the screen stays open with its
			// earlier suggestion text.
			if (dressing.getBrief() != null && sport.getBrief() != null) {
				tv_Dressing.setText(dressing.getBrief() + "."
						+ dressing.getDetails());
				tv_Sport.setText(sport.getBrief() + "." + sport.getDetails());
			} else {
				requestWeather();
				ToastUtil.showToast(this, getString(R.string.illegal_data));
			}
		} else {
			// This request is started just before finish(), so onStop cancels it as the screen
			// closes.
			requestWeather();
			Logger.e("数据错误，需要重新请求");
			ToastUtil.showToast(this, getString(R.string.can_not_find_datas));
			finish();
		}
	}

	/**
	 * Chinese is chosen when the stored "language" preference equals "中文 ＞" exactly, including the
	 * full-width mark, or when ApplicationUtils.isZh returns true; with nothing stored the default
	 * "English ＞" gives English unless isZh is true.
	 */
	private void initRequestDatas() {
		if (getSharedPreferences("Appmessege", MODE_PRIVATE).getString(
				"language", "English ＞").equals("中文 ＞")
				|| ApplicationUtils.isZh(this)) {
			language = "zh-Hans";
		} else {
			language = "en";
		}
		// Replaces the default "shenzhen"; onCreate runs this before onResume, so every request
		// uses this value.
		location = "ip";
	}

	/**
	 * Builds, for example, BASE_URL + "/weather/now.json?key=" + MY_KEY +
	 * "&location=ip&language=en&unit=c".
	 */
	private String getNowWeatherUrl() {
		return BASE_URL + NOW_WEATHER + "?key=" + MY_KEY + "&location="
				+ location + "&language=" + language + "&unit=" + unit;
	}

	/**
	 * Asks for five days starting at day 0, but addDatas reads only the first three entries.
	 */
	private String getDailyWeatherUrl() {
		return BASE_URL + DAILY_WEATHER + "?key=" + MY_KEY + "&location="
				+ location + "&language=" + language + "&unit=" + unit
				+ "&start=" + start + "&days=" + days;
	}

	/**
	 * Unlike the two weather URLs, this one carries no unit parameter.
	 */
	private String getLifeSuggestionUrl() {
		return BASE_URL + LIFE_SUGGESTION + "?key=" + MY_KEY + "&location="
				+ location + "&language=" + language;
	}

	/**
	 * Issues one GET request tagged "abcGet". The response is parsed by Gson into the bean of the
	 * endpoint it came from; the response that completes a round of all three endpoints starts
	 * the readers.
	 */
	private void volleyGetDatas(final String url) {

		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						// Only one of the three paths occurs in a given URL, so one branch runs: a
						// daily response, for example, turns answers 0 into 2.
						if (url.contains(NOW_WEATHER)) {
							// Gson returns null for an empty body, which is why the readers check
							// each bean for null.
							weatherBeen = gson.fromJson(response, WeatherBeen.class);
							answers |= 1;
						}
						if (url.contains(DAILY_WEATHER)) {
							dailyWeatherBeen = gson.fromJson(response, DailyWeatherBeen.class);
							answers |= 2;
						}
						if (url.contains(LIFE_SUGGESTION)) {
							lifeSuggestionBeen = gson.fromJson(response, LifeSuggestionBeen.class);
							answers |= 4;
						}
						// Bits are OR-ed, so the order of arrival does not matter: now, daily,
						// life gives 1, 3, 7, and the readers start only at 7. A second response
						// from the same endpoint sets its bit again and does not count twice.
						if (answers == 7) {
							initDatas();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failure on any one of the three requests closes the screen; onStop
						// then cancels the requests still pending.
						Logger.json(String.valueOf(error));
						dialog.dismiss();
						finish();
					}
				});
		// This tag is what onStop cancels by.
		request.setTag("abcGet");
		MyApplication.getHttpQueue().add(request);
	}

	// 依次延时发出实时天气、每日天气、生活建议三个请求
	private void requestWeather() {
		// The current-weather request goes out at 0 ms, the daily request at 2500 ms and the
		// life-suggestion request at 3200 ms, posted to the handler so that onStop drops them.
		// The readers in initDatas start once all three endpoints of this round have answered.
		answers = 0;
		// answers is reset just above, before the first request of the round is added.
		volleyGetDatas(getNowWeatherUrl());
		// Sent through the handler rather than straight to the queue, so
		// removeCallbacksAndMessages in onStop drops it if the screen stops first.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				volleyGetDatas(getDailyWeatherUrl());
			}
		}, 2500);

		// This request goes out 700 ms after the daily one.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				volleyGetDatas(getLifeSuggestionUrl());
			}
		}, 3200);
	}

	/** 解析请求返回的数据，最后通知界面更新 */
	private void initDatas() {
		// Runs once all three endpoints have answered; the readers are posted to the handler in
		// order, on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A missing or empty result list triggers a full second round of all three
				// requests, whose responses start these readers again.
				if (weatherBeen != null && weatherBeen.getResults() != null
						&& !weatherBeen.getResults().isEmpty()) {
					// Only the first result is used. When it is null, location1 and now keep their
					// earlier values.
					results = weatherBeen.getResults().get(0);
					if (results != null) {
						location1 = results.getLocation();
						now = results.getNow();
					}
				} else {
					Logger.e("数据错误，需要重新请求");
					// This new round resets answers, but the two readers already posted still run
					// and the third still sends message 1, so addDatas runs with the earlier
					// location1 and now.
					requestWeather();
				}

			}
		});

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (dailyWeatherBeen != null) {
					try {
						// A null or empty result list throws here; the catch turns either case
						// into a null dailyResults, and daily1 to daily3 keep their earlier
						// values.
						dailyResults = dailyWeatherBeen.getResults().get(0);
					} catch (Exception e) {
						Logger.e("dailyWeatherBeen.getResults().get(0); 数据为空");
						dailyResults = null;
					}
					if (dailyResults != null) {
						dailyLocation = dailyResults.getLocation();
						List<DailyWeatherBeen.Daily> dailys = dailyResults
								.getDaily();
						try {
							// Entries are assigned one by one until one is missing: with only two
							// entries, daily1 and daily2 are replaced and daily3 keeps its earlier
							// value, which is null in the first round, so addDatas takes its else
							// branch.
							daily1 = dailys.get(0);
							daily2 = dailys.get(1);
							daily3 = dailys.get(2);
						} catch (Exception e) {
							Logger.e("数据错误，需要重新请求");
						}
					}
				} else {
					Logger.e("数据错误，需要重新请求");
				}
			}
		});

		handler.post(new Runnable() {
			@Override
			public void run() {
				// This is the last reader, so it is the one that triggers the UI update.
				if (lifeSuggestionBeen != null && lifeSuggestionBeen.getResults() != null
						&& !lifeSuggestionBeen.getResults().isEmpty()) {
					// Only the first result is used; when it is null, suggestion keeps its earlier
					// value.
					lifeResults = lifeSuggestionBeen.getResults().get(0);
					if (lifeResults != null) {
						suggestion = lifeResults.getSuggestion();
					}
					if (suggestion != null) {
						// Either getter may return null, and a null dressing or sport makes
						// addDatas take its else branch, which starts a new round and finishes the
						// activity.
						dressing = suggestion.getDressing();
						sport = suggestion.getSport();
					}
				}
				// Sent with or without a result list: it dismisses the progress dialog, and
				// addDatas re-requests what is missing.
				handler.sendEmptyMessage(1);// 发送 更新界面的 触发请求
			}
		});

	}

}
