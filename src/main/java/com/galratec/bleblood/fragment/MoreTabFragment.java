/*
 * Runs the settings tab. It lets the user choose which of two users and which pressure unit is
 * active, pick a contact from the phone's contacts, switch the app language, and open the about,
 * knowledge and feedback screens. initViews reads the saved "user", "unit" and "name" values from
 * the "Appmessege" preferences into the toggles and labels before it attaches the listeners.
 * onCheckedChanged writes changes back and sends CHANGEUI broadcasts tagged for other tabs. A
 * receiver, registered in onActivityCreated and unregistered in onDestroyView, syncs the user
 * toggle and the Bluetooth icon again on CHANGEUI.
 */
package com.galratec.bleblood.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galratec.bleblood.MyApplication;
import com.galratec.bleblood.R;
import com.galratec.bleblood.activity.AboutActivity;
import com.galratec.bleblood.activity.BloodKnowledgeActivity;
import com.galratec.bleblood.activity.SplashActivity;
import com.galratec.bleblood.beens.BleBeen;
import com.galratec.bleblood.utils.ApplicationUtils;
import com.galratec.bleblood.utils.ToastUtil;
import com.orhanobut.logger.Logger;

import java.util.Locale;

public class MoreTabFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ImageView titleLeft;
    private ImageView titleRight;
    private TextView titleText;
    private TextView chooseLanguage;
    private TextView tvLanguage, tvContactName;
    private LinearLayout viewAbout, viewContact,viewFeedback , viewBloodKnowledge;
    /**
     * Unchecked means user 1 and mmHg; checked means user 2 and kPa, matching the strings stored
     * in preferences.
     */
    private ToggleButton tbUser, tbUnit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here (false) because the fragment manager adds the returned
        // view to the container itself.
        return inflater.inflate(R.layout.fragment_more_tab, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews needs getView(), which exists only after onCreateView has returned the
        // inflated layout.
        initViews();
        // Each registration here is matched by the unregister in onDestroyView, so each view
        // lifetime holds exactly one registration of the receiver.
        getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // relies on the registration in onActivityCreated having run for this view.
        getActivity().unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; only the views wired in initViews reach this
        // method.
        switch (v.getId()) {
            case R.id.btn_language:
                popWindowLanguage();
                break;
            case R.id.view_about:
                Intent aboutIntent = new Intent(mContext, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.view_blood_knowledge:
                Intent knowledgeIntent = new Intent(mContext, BloodKnowledgeActivity.class);
                startActivity(knowledgeIntent);
                break;
            case R.id.view_contact://联系人
                // ACTION_PICK on the contacts URI returns the chosen contact's content URI to
                // onActivityResult under request code 1.
                Intent mContacts = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(mContacts,1);//选择联系人后在 onActivityResult 中处理
                break;
            case R.id.view_feedback:// 意见反馈
                // Any exception while building or launching the mail intent is turned into the
                // can_not_find toast instead of a crash.
                try {
                    Uri uri = Uri.parse("mailto:feedback@vendor.example");
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    it.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.emila_title)); // 主题
                    it.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.emila_context)); // 内容
                    startActivity(Intent.createChooser(it, mContext.getString(R.string.title_title)));
                }catch (Exception e){
                    ToastUtil.showToast(mContext,mContext.getString(R.string.can_not_find));
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the contact pick, is handled. resultCode is not checked, so a
        // cancelled pick arrives with null data, data.getData() throws, and the catch shows the
        // not_choose_contact toast.
        if (requestCode==1){
            //处理返回的data,获取选择的联系人信息
            Cursor cursor = null, phone = null;
            try{
                Uri uri=data.getData();
                cursor=getActivity().getContentResolver().query(uri,null,null,null,null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The display name and _ID come from the first row of the picked contact; the
                    // _ID then selects that contact's rows in the phone table.
                    String contact = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    phone = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null); // 取得该联系人电话号码的光标
                    if(phone != null){
                        // Only the first phone row is used. If the contact has no number,
                        // moveToFirst returns false, getString throws, and the catch shows the
                        // toast, so nothing is saved.
                        phone.moveToFirst();
                    }
                    if(phone != null){
                        String phoneNumberr = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); // 取得联系人电话号码
                        // "phonenum" and "name" go into the same "Appmessege" file that initViews
                        // reads "name" from; commit writes synchronously before the label and
                        // toast update.
                        SharedPreferences shared = getActivity().getSharedPreferences("Appmessege", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = shared.edit();
                        edit.putString("phonenum",phoneNumberr);//将手机号码保存起来
                        edit.putString("name",contact);//将姓名保存起来
                        edit.commit();
                        tvContactName.setText(contact);
                        ToastUtil.showToast(mContext, mContext.getString(R.string.setcontact_succeed));
                        Logger.i("选中的手机号码：",phoneNumberr);
                    }
                }
            }catch (Exception e){
                ToastUtil.showToast(mContext,mContext.getString(R.string.not_choose_contact));
            }finally {
                // Both cursors are closed however the pick ends, also with no rows or a throw.
                if(phone!=null){
                    phone.close();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    private void initViews() {
        // Returns early when onCreateView produced no view, leaving every view field null.
        if (getView() == null) {
            return;
        }
        titleLeft = (ImageView) getView().findViewById(R.id.title_left);
        titleRight = (ImageView) getView().findViewById(R.id.title_right);
        titleText = (TextView) getView().findViewById(R.id.title_text);
        chooseLanguage = (TextView) getView().findViewById(R.id.btn_language);
        tvLanguage = (TextView) getView().findViewById(R.id.tv_language);

        viewContact = (LinearLayout) getView().findViewById(R.id.view_contact);
        viewBloodKnowledge = (LinearLayout) getView().findViewById(R.id.view_blood_knowledge);
        viewAbout = (LinearLayout) getView().findViewById(R.id.view_about);
        viewFeedback = (LinearLayout) getView().findViewById(R.id.view_feedback);
        tbUser = (ToggleButton) getView().findViewById(R.id.tb_user);
        tbUnit = (ToggleButton) getView().findViewById(R.id.tb_unit);
        tvContactName = (TextView) getView().findViewById(R.id.tv_contacts_name);
        SharedPreferences shared = getActivity().getSharedPreferences("Appmessege", Context.MODE_PRIVATE);
        Logger.i("当前用户：", shared.getString("user", "")+ shared.getString("unit", ""));
        // A missing "user" key defaults to "user1", so on first launch the toggle starts unchecked
        // as user 1.
        if (shared.getString("user", "user1").equals("user1")) {
            tbUser.setChecked(false);
            tbUser.setText(R.string.fragment_more_user1);
        } else {
            tbUser.setChecked(true);
            tbUser.setText(R.string.fragment_more_user2);
        }
        // Only the exact value "mmgh" (also the default) means mmHg; any other stored value, such
        // as the "kpa" written by onCheckedChanged, shows kPa.
        if (shared.getString("unit", "mmgh").equals("mmgh")) {
            tbUnit.setChecked(false);
            tbUnit.setText(" \t mmHg");
        } else {
            tbUnit.setChecked(true);
            tbUnit.setText("kPa");
        }
        //点击事件
        chooseLanguage.setOnClickListener(this);
        viewContact.setOnClickListener(this);
        viewAbout.setOnClickListener(this);
        viewBloodKnowledge.setOnClickListener(this);
        viewFeedback.setOnClickListener(this);
        tbUser.setOnCheckedChangeListener(this);
        tbUnit.setOnCheckedChangeListener(this);


        textView = (TextView) getView().findViewById(R.id.text_view);

        // Any exception while reading the connection state is swallowed, leaving the title icon as
        // the layout defines it.
        try {
            BleBeen mBleBeen = MyApplication.getBLeBeen();
            isConnected = mBleBeen.getConnected();
            if (isConnected) {
                titleRight.setImageResource(R.mipmap.title_ble2);
            } else {
                titleRight.setImageResource(R.mipmap.title_ble1);
            }
        } catch (Exception e) {

        }
        titleText.setText(R.string.title_more);
        titleLeft.setVisibility(View.INVISIBLE);
        // The language label follows the locale that ApplicationUtils reports for the current
        // context, not the stored "language" value.
        if (ApplicationUtils.isEN(mContext)) {
            chooseLanguage.setText("English ＞");
        } else {
            chooseLanguage.setText("中文 ＞");
        }
        // Shows an empty label until a contact has been picked and saved.
        tvContactName.setText(shared.getString("name", ""));
    }

    private void popWindowLanguage() {
        // Inflated with no parent because the PopupWindow supplies its own window.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_language, null);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // 得到屏幕的尺寸
        Point size = new Point();
        display.getSize(size);
        // 弹窗宽度为屏幕宽度的三分之一
        int width = size.x / 3;
        // Passing true makes the popup focusable; the background drawable set next lets an outside
        // touch dismiss it along with setOutsideTouchable.
        final PopupWindow popWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);

        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // Dims the host window to 80% opacity while the popup shows; the dismiss listener sets it
        // back to 1.
        params.alpha = 0.8f;//设置透明度
        getActivity().getWindow().setAttributes(params);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });

        // Shown below tvLanguage, shifted 650 pixels to the right of its left edge.
        popWindow.showAsDropDown(tvLanguage, 650, 0);

        TextView chinese = (TextView) contentView.findViewById(R.id.btn_chinese);
        chinese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes the locale on the shared Resources configuration, so later string
                // lookups in the process use Chinese.
                Configuration config = getResources().getConfiguration();
                config.locale = Locale.SIMPLIFIED_CHINESE;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                chooseLanguage.setText(R.string.fragment_more_chinese);
                // restart only starts SplashActivity and calls finish, which takes effect later,
                // so the getActivity calls that follow still reach the host activity.
                restart();
                Logger.i("语言切换：", "切换到中文");
                SharedPreferences shared = getActivity().getSharedPreferences("Appmessege", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = shared.edit();
                // Stores the display label, not a locale code, under "language".
                edit.putString("language", "中文 ＞");
                edit.commit();
                popWindow.dismiss();
            }
        });
        TextView english = (TextView) contentView.findViewById(R.id.btn_english);
        english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the Chinese button, with English as the locale and as the
                // stored label.
                Configuration config = getResources().getConfiguration();
                config.locale = Locale.ENGLISH;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                chooseLanguage.setText(R.string.fragment_more_english);
                restart();
                Logger.i("语言切换：", "切换到english");
                SharedPreferences shared = getActivity().getSharedPreferences("Appmessege", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = shared.edit();
                edit.putString("language", "English ＞");
                edit.commit();
                popWindow.dismiss();
            }
        });

    }

    /**
     * 切换语言的时候重启APP
     */
    private void restart() {
        // Launching SplashActivity and finishing the host makes the screens build again with the
        // updated locale.
        Intent it = new Intent(getActivity(), SplashActivity.class);
        getActivity().startActivity(it);
        getActivity().finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 修改user edit
        SharedPreferences shared = getActivity().getSharedPreferences("Appmessege", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        // These two preference files are cleared only when the user changes, not when the unit
        // changes.
        SharedPreferences.Editor showhightdata = getActivity().getSharedPreferences("showhightdata", Context.MODE_PRIVATE).edit();
        SharedPreferences.Editor shownewdata = getActivity().getSharedPreferences("shownewdata", Context.MODE_PRIVATE).edit();
        switch (buttonView.getId()) {
            case R.id.tb_unit:
                if (isChecked) {
                    tbUnit.setText("kPa");
                    // The value "kpa" is read back by initViews only as "not mmgh".
                    edit.putString("unit", "kpa");
                } else {
                    tbUnit.setText("  mmHg");
                    edit.putString("unit", "mmgh");
                }
                break;
            case R.id.tb_user:
                Logger.i("蓝牙连接状态：" + MyApplication.getBLeBeen().getConnected());
                if (isChecked) {
                    tbUser.setText(R.string.fragment_more_user2);
                    edit.putString("user", "user2");
                } else {
                    tbUser.setText(R.string.fragment_more_user1);
                    edit.putString("user", "user1");
                }
                // clear() empties each file, and apply() saves it asynchronously.
                showhightdata.clear();
                shownewdata.clear();
                showhightdata.apply();
                shownewdata.apply();

                // 暂时禁用切换，1秒后由 handler 重新启用
                tbUser.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(1);
                    }
                }).start();
                // The REQUESTDATA broadcast is sent only on a user switch, not on a unit change.
                Intent intent = new Intent("com.galratec.bleblood.model.REQUESTDATA");
                getActivity().sendBroadcast(intent);
                break;
        }
        // Committed before the broadcasts below so their receivers read the new "user" and "unit"
        // values.
        edit.commit();
        // Home, records and statistics reload in the unit and for the user just saved.
        for (String tag : new String[]{"upMainTabFragment", "upBloodTabFragment", "upstatFragment"}) {
            // This fragment's own receiver also gets each CHANGEUI. The stored value matches the
            // toggle it just came from, so setChecked changes nothing and no new callback or
            // broadcast follows.
            getActivity().sendBroadcast(new Intent("com.galratec.bleblood.model.CHANGEUI").putExtra("tag", tag));
        }
    }

    // 收到 CHANGEUI 广播时刷新用户选择和蓝牙连接图标
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The "tag" extra is not checked, so every CHANGEUI broadcast refreshes this tab
            // whatever tab it names.
            if ("com.galratec.bleblood.model.CHANGEUI".equals(action)) {
                SharedPreferences shared = getActivity().getSharedPreferences("Appmessege", Context.MODE_PRIVATE);
                // A missing "user" key means user 1, as in initViews. Because the listener is
                // attached by now, setChecked calls onCheckedChanged whenever the checked state
                // actually changes.
                if (shared.getString("user", "user1").equals("user1")) {
                    tbUser.setChecked(false);
                    tbUser.setText(R.string.fragment_more_user1);
                } else {
                    tbUser.setChecked(true);
                    tbUser.setText(R.string.fragment_more_user2);
                }
                // As in initViews, any exception while reading the connection state is swallowed
                // and the icon is left unchanged.
                try {
                    BleBeen mBleBeen = MyApplication.getBLeBeen();
                    boolean isConnected = mBleBeen.getConnected();
                    if (isConnected) {
                        titleRight.setImageResource(R.mipmap.title_ble2);
                    } else {
                        titleRight.setImageResource(R.mipmap.title_ble1);
                    }
                } catch (Exception e) {

                }
            }

        }
    };

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                tbUser.setEnabled(true);
            }
        }
    };
    /**
     * Written only in initViews; the receiver uses its own local copy.
     */
    private Boolean isConnected;
    private TextView textView;

    /**
     * Builds a new filter on each call; only CHANGEUI among these actions changes anything in this
     * fragment.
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
