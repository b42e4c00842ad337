/*
 * Binds a list of alarm records to list rows, each showing a zero-padded time, a label and an
 * on/off switch. Row views are recycled through a holder kept in the view tag. The on/off state is
 * not taken from the list entry; it is read from the alarm database, where a stored value of 0
 * means on and 1 means off. Tapping the switch flips that stored value, schedules or cancels the
 * system alarm through AlarmManagerUtil, and restyles the row to match.
 */
package com.galratec.bleblood.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratec.alarmmanagerclock.AlarmManagerUtil;
import com.galratec.bleblood.R;
import com.galratec.bleblood.beens.AlertBeen;
import com.galratec.bleblood.db.AlarmDBManager;

import java.util.ArrayList;

public class AlertListViewAdapter  extends BaseAdapter {

    private Context mContext;
    private ArrayList<AlertBeen> mAlertBeenArrayList;
    /**
     * Layout resource id that is inflated for every new row.
     */
    private int itemId;
    private LayoutInflater mInflater;

    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }

    public AlertListViewAdapter(Context context, ArrayList<AlertBeen>
            alertBeenArrayList, int itemId){
        this.mContext=context;
        this.mAlertBeenArrayList=alertBeenArrayList;
        this.itemId=itemId;
        mInflater = getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mAlertBeenArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAlertBeenArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just the positions, so they shift whenever the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AlertBeen alertBeen = (AlertBeen) getItem(position);
        View view=convertView;
        ViewHolder holder = null;
        // A new row is inflated and its child views are looked up only once; a recycled row reuses
        // the holder stored in its tag.
        if(view==null){
            view= LayoutInflater.from(mContext).inflate(itemId,null);
            holder = new ViewHolder();
            holder.alertTime = (TextView) view.findViewById(R.id.item_alert_time);
            holder.alertTag= (TextView) view.findViewById(R.id.item_alert_tag);
            holder.isOpen= (ImageView) view.findViewById(R.id.item_isopen_button);
            holder.alertItem= (LinearLayout) view.findViewById(R.id.alert_item);
            view.setTag(holder);
        }else{
            holder= (ViewHolder) view.getTag();
        }
        // A database manager is created for each bound row, and the click listener below keeps
        // using that same instance.
        final AlarmDBManager alarmDBManager=new AlarmDBManager(mContext);
        boolean alertIsipen;
        // The state is looked up by the alarm id, the key the switch writes under.
        alertIsipen=(alarmDBManager.queryById(
                String.valueOf(alertBeen.getId())).getIsOn() == 0);

        String hourStr = String.valueOf(alertBeen.getHour());
        String minStr = String.valueOf(alertBeen.getMinute());

        // Single digits get a leading zero, so hour 7 and minute 5 show as "07:05"; values of 10
        // or more are left unchanged.
        if (alertBeen.getHour() < 10) {
            hourStr = "0" + hourStr;
        }
        if (alertBeen.getMinute() < 10) {
            minStr = "0" + minStr;
        }
        holder.alertTime.setText(hourStr + ":" + minStr);

        // Only this exact tip text gets the medicine label; any other tip value falls through to
        // the blood-pressure label.
        if(alertBeen.getTips().equals("服药")){
            holder.alertTag.setText(R.string.listview_item_take_medicine);
        }else{
            holder.alertTag.setText(R.string.fragmetn_alert_blood_pressure);
        }

        // A white background with the on switch marks an active alarm; the bg colour with the off
        // switch marks an inactive one.
        if (alertIsipen) {
            holder.alertItem.setBackgroundResource(R.color.write);
            holder.isOpen.setBackgroundResource(R.drawable.switch_on);
        } else {
            holder.alertItem.setBackgroundResource(R.color.bg);
            holder.isOpen.setBackgroundResource(R.drawable.switch_off);
        }


        final ViewHolder finalHolder = holder;
        // The listener is replaced on every bind, so a recycled switch always acts on the item
        // currently shown in that row.
        holder.isOpen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The state is read again from the database instead of using alertIsipen, so
                // repeated taps on the same row keep alternating between off and on.
                if (alarmDBManager.queryById(
                        String.valueOf(alertBeen.getId())).getIsOn() == 0) {/** 关闭 */
                    finalHolder.alertItem.setBackgroundResource(R.color.bg);
                    finalHolder.isOpen.setBackgroundResource(R.drawable.switch_off);
                    AlarmManagerUtil.cancelAlarm(mContext,AlarmManagerUtil.ALARM_ACTION,alertBeen.getId());
                    alarmDBManager.upDataAlarm(1, String.valueOf(alertBeen.getId()));
                } else {/** 打开 */
                    finalHolder.alertItem.setBackgroundResource(R.color.write);
                    finalHolder.isOpen.setBackgroundResource(R.drawable.switch_on);
                    // The alarm is rescheduled with the item's own id, the same id that
                    // cancelAlarm uses, so a later tap can cancel it.
                    AlarmManagerUtil.setAlarm(mContext,
                            alertBeen.getFlag(), alertBeen.getHour(),
                            alertBeen.getMinute(), alertBeen.getId(), alertBeen.getWeek(), alertBeen.getTips(),
                            alertBeen.getSoundOrVibrator());
                    alarmDBManager.upDataAlarm(0, String.valueOf(alertBeen.getId()));
                }
            }
        });
        return view;
    }
    /**
     * Caches a row's child views so findViewById runs only when that row is first inflated.
     */
    class ViewHolder{
        TextView alertTime,alertTag;
        ImageView isOpen;
        LinearLayout alertItem;
    }
}
