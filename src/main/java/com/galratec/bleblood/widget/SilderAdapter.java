/*
 * Displays a list of alarm reminders, one row per AlertBeen, and lets the user delete them.
 * getView puts each row's inflated layout inside a SliderView and caches its child views in a
 * ViewHolder kept as the slider's tag. It then writes the zero-padded time and a label, and wires
 * up two ways to delete: a delete icon that asks for confirmation, and a holder view that deletes
 * at once. Either way, the alarm is cancelled by id, the database row is deleted by id, the entry
 * is removed from the shared list and the list view is refreshed.
 */
package com.galratec.bleblood.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratec.alarmmanagerclock.AlarmManagerUtil;
import com.galratec.bleblood.R;
import com.galratec.bleblood.beens.AlertBeen;
import com.galratec.bleblood.db.AlarmDBManager;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * 适配器
 */
public class SilderAdapter extends BaseAdapter {


    private Context mContext;
    /**
     * Stored as the caller's own list reference, so deletions here also remove entries from the
     * caller's list.
     */
    private ArrayList<AlertBeen> mAlertBeenArrayList;
    /**
     * Layout resource inflated as the content of each new row.
     */
    private int itemId;
    private LayoutInflater mInflater;

    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }
    /**
     * 构造函数
     * @param context
     * @param alarmClockArrayList
     * @param itemId
     */
    public SilderAdapter(Context context, ArrayList<AlertBeen> alarmClockArrayList,
                         int itemId) {
        mContext = context;
        mAlertBeenArrayList = alarmClockArrayList;
        this.itemId = itemId;
        mInflater = getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mAlertBeenArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return mAlertBeenArrayList.get(i);
    }

    /**
     * The position doubles as the id, so ids of later rows shift down by one after a removal.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final AlertBeen alertBeen = (AlertBeen) getItem(position);
        // A non-null convertView is expected to be a SliderView returned by an earlier call of
        // this method.
        SliderView sliderView = (SliderView) convertView;
        ViewHolder holder;
        // Only a new row gets inflated and wrapped; a recycled row reuses the holder stored in its
        // tag.
        if (sliderView == null) {
            View itemView = LayoutInflater.from(mContext).inflate(itemId, null);
            sliderView = new SliderView(mContext);
            sliderView.setContentView(itemView);
            // The holder finds its delete container through the SliderView, while the three child
            // views below are looked up in the inflated item layout.
            holder = new ViewHolder(sliderView);
            sliderView.setTag(holder);
            holder.showDelete = (ImageView) itemView.findViewById(R.id.show_del);
            holder.alertEditTime = (TextView) itemView.findViewById(R.id.alert_edit_time);
            holder.alertEditTag = (TextView) itemView.findViewById(R.id.alert_edit_tag);
        } else {
            holder = (ViewHolder) sliderView.getTag();
        }
        // Called on every bind, for recycled and new rows alike, before the row data is written.
        sliderView.shrink();
        String hour = String.valueOf(alertBeen.getHour());
        String minute = String.valueOf(alertBeen.getMinute());
        // Pads single digits, so hour 7 and minute 5 show as 07:05, while 12 and 30 stay as 12:30.
        if (alertBeen.getHour() < 10) {
            hour = "0" + hour;
        }
        if (alertBeen.getMinute() < 10) {
            minute = "0" + minute;
        }
        holder.alertEditTime.setText(hour + ":" + minute);
        // Only the exact tips text 服药 gets the medicine label; any other tips value shows the
        // blood-pressure label.
        if (alertBeen.getTips().equals("服药")) {
            holder.alertEditTag.setText(R.string.listview_item_take_medicine);
        } else {
            holder.alertEditTag.setText(R.string.fragmetn_alert_blood_pressure);
        }
        // Set again on every bind so the listener captures this row's current AlertBeen and
        // position.
        holder.showDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.i("点击删除闹钟");
                final  MaterialDialog mMaterialDialog = new MaterialDialog(mContext);
                mMaterialDialog.setCanceledOnTouchOutside(true);
                mMaterialDialog.setMessage(mContext.getString(R.string.alart_del_tip));
                mMaterialDialog.setPositiveButton(mContext.getString(R.string.pop_alart_del), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancels the scheduled alarm first, then deletes the stored record, then
                        // removes the list entry and refreshes; the dialog closes only after all
                        // of these.
                        AlarmManagerUtil.cancelAlarm(mContext,
                                AlarmManagerUtil.ALARM_ACTION, alertBeen
                                        .getId());
                        AlarmDBManager alarmDBManager = new AlarmDBManager(mContext);
                        alarmDBManager.deleteById(String
                                .valueOf(alertBeen.getId()));
                        mAlertBeenArrayList.remove(position);
                        SilderAdapter.this.notifyDataSetChanged();
                        mMaterialDialog.dismiss();
                    }
                });
                // Cancel only closes the dialog and changes nothing.
                mMaterialDialog.setNegativeButton(mContext.getString(R.string.pop_alart_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });
                mMaterialDialog.show();
            }
        });

        // Stores the bind-time position as the tag; the click handler reads it back to choose
        // which entry to remove.
        holder.deleteHolder.setTag(position);
        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentView = (int) v.getTag();
                AlarmManagerUtil.cancelAlarm(mContext,
                        AlarmManagerUtil.ALARM_ACTION, alertBeen
                                .getId());
                // Unlike the icon path, this deletes at once with no confirmation dialog.
                AlarmDBManager alarmDBManager = new AlarmDBManager(mContext);
                alarmDBManager.deleteById(String
                        .valueOf(alertBeen.getId()));
                mAlertBeenArrayList.remove(currentView);
                SilderAdapter.this.notifyDataSetChanged();
            }
        });
        return sliderView;
    }

    /**
     * Caches the looked-up child views so a recycled row does not search its view tree again.
     */
    class ViewHolder {
        ViewGroup deleteHolder;
        ImageView showDelete;
        TextView alertEditTime;
        TextView alertEditTag;

        ViewHolder(View view) {
            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }
}
