package com.galratec.alarmmanagerclock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

/**
 * Alarm screen started with "msg" and "flag" extras; it keeps ringing and/or vibrating until a
 * dialog button is pressed, Back cancels the dialog or the screen is destroyed.
 */
public class ClockAlarmActivity extends Activity {

	private Vibrator vibrator;
	//设置默认语言
	private String mMessage = "服药";
	private String alarmTip = "提示";
	private String btConfirm = "确定";
	private MediaPlayer mediaPlayer;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("ClockAlarmActivity:", "ClockAlarmActivity 正对闹钟做出相应");

		/**
		 * 得到并处理闹钟数据
		 */
		setContentView(R.layout.activity_clock_alarm);

		//得到数据，接收到广播中传过来的数据
		Intent intent = getIntent();
		String msg = intent.getStringExtra("msg");
		// A missing "flag" extra reads as 0, so the alarm vibrates only; values other than 0, 1 or
		// 2 start neither sound nor vibration.
		final int flag = intent.getIntExtra("flag", 0);
		showDialogInBroadcastReceiver(msg, flag);

	}

	/**
	 * Localises the alarm text, starts the ringtone and/or vibration and shows the alarm dialog
	 *
	 * @param msg
	 * @param flag 0 = vibrate, 1 = sound, 2 = both
	 */
	private void showDialogInBroadcastReceiver(String msg, final int flag) {
		mMessage = msg;

		//根据语言设置设备进行播报语言的设置
		SharedPreferences sp = getSharedPreferences("Appmessege", MODE_PRIVATE);
		// The stored language must match exactly, including the full-width "＞". Any message other
		// than "服药" is shown as the measurement text.
		if (sp.getString("language", "").equals("English ＞")) {
			// 英文
			if (mMessage.equals("服药")){
				mMessage = "Medicine";
			} else {
				mMessage = "Measurement";
			}
			alarmTip = "Remind";
			btConfirm = "Confirm";

		} else if (sp.getString("language", "").equals("中文 ＞")) {
			// 中文
			if (mMessage.equals("服药")){
				mMessage = "服药";
			} else {
				mMessage = "血压测量";
			}
			alarmTip = "提示";
			btConfirm = "确定";

		} else {
			// 系统默认
			if (mMessage.equals("服药")){
				mMessage = getString(R.string.medicine);
			} else {
				mMessage = getString(R.string.measurement);
			}
			alarmTip = getString(R.string.alarm_tips);
			btConfirm = getString(R.string.confirm);

		}

		//铃声
			if (flag == 1 || flag == 2) {
				// Looping sound plays until a dialog button or onDestroy stops and releases it.
				mediaPlayer = MediaPlayer.create(this, R.raw.in_call_alarm);
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			}
			//震动
			if (flag == 0 || flag == 2) {
				//获取系统震动服务
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				//震动频率，震动时长 dong--tingtingtrng--dong--------tingtingting----------
				long[] pattern = {100,10,100,600};
				// Off 100 ms, on 10 ms, off 100 ms, on 600 ms; repeat index 0 loops the whole
				// pattern until cancel().
				vibrator.vibrate(pattern, 0);//从pattern的索引下标为0的地方开始
			}

		final SimpleDialog dialog = new SimpleDialog(this, R.style.Theme_dialog);
		dialog.show();
		dialog.setTitle(alarmTip);
		dialog.setMessage(mMessage);
		dialog.bt_confirm.setText(btConfirm);
		dialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.bt_confirm == v || dialog.bt_cancel == v) {
					// flag is final, so these checks pick the same branches that started sound or
					// vibration.
					if (flag == 1 || flag == 2) {
						mediaPlayer.stop();
						mediaPlayer.release();
					}
					if (flag == 0 || flag == 2) {
						vibrator.cancel();
					}
					dialog.dismiss();
					finish();
				}

			}
		});
		// Back cancels the dialog: the screen closes and onDestroy stops the sound and vibration.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// release() also stops the sound; release and cancel are harmless after a dialog button.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

}
