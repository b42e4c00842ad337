/*
 * Feeds an Android list with blood-pressure records and draws each record as one row. The caller's
 * list supplies the rows, and a shared preference picks mmHg or kPa for the readings. Each row's
 * current test level is read from DBManneger and sets its background. The delete-icon click flips
 * that level in the database and recolours the row at once. Recycled rows keep their looked-up
 * child views in a ViewHolder stored as the view tag.
 */
package com.galratec.bleblood.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratec.bleblood.R;
import com.galratec.bleblood.beens.BloodDatasBeen;
import com.galratec.bleblood.db.DBManneger;
import com.galratec.bleblood.utils.MathExtend;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class BloodListViewAdapter extends BaseAdapter {
    /**
     * Layout resource id inflated for every new row; it must contain all the ids looked up in
     * getView.
     */
    private int itemId;
    private Context mContext;
    private LayoutInflater mInflater;
    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }
    /**
     * Row data, kept as the same list object the caller passed in, so count and items follow that
     * list.
     */
    private ArrayList<BloodDatasBeen> mBloodDatasBeens;
    public BloodListViewAdapter(Context context, ArrayList<BloodDatasBeen> bloodDatasBeenArrayList, int itemId) {
        this.mContext = context;
        this.mBloodDatasBeens=  bloodDatasBeenArrayList;
        this.itemId=itemId;
        mInflater = getLayoutInflater();
    }
    @Override
    public int getCount() {
        // The row count comes straight from the list, so an empty list shows no rows.
        return mBloodDatasBeens.size();
    }

    @Override
    public Object getItem(int i) {
        return mBloodDatasBeens.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position is also its id; the record's database id is not used here.
        return i;
    }


    @Override
    public View getView(int i, View view,  final ViewGroup viewGroup) {
        View convertView = null;
        ViewHolder holder = null;
        BloodDatasBeen bloodDatasBeen = (BloodDatasBeen) getItem(i);
        // A null view means no recycled row is available, so a new one is inflated and its
        // children are found once. Otherwise the holder saved in the tag is reused and no lookups
        // are repeated.
        if (view == null) {
            // The layout is inflated with no parent, so it is not attached to the list here.
            convertView = LayoutInflater.from(mContext).inflate(itemId, null);
            holder = new ViewHolder();
            holder.bloodTime1 = (TextView) convertView.findViewById(R.id.blood_time1);
            holder.bloodTime2 = (TextView) convertView.findViewById(R.id.blood_time2);
            holder.bloodSys=(TextView)convertView.findViewById(R.id.blood_sys);
            holder.bloodDia=(TextView)convertView.findViewById(R.id.blood_dia);
            holder.bloodPR=(TextView)convertView.findViewById(R.id.blood_pr);
            holder.bloodPressure=(TextView)convertView.findViewById(R.id.blood_pressure);
            holder.bloodIsArry=(ImageView)convertView.findViewById(R.id.blood_isArry);
            holder.bloodDel=(ImageView)convertView.findViewById(R.id.blood_del);
            holder.linearLayout=(LinearLayout)convertView.findViewById(R.id.linearlayout);
            convertView.setTag(holder);
        } else {
            convertView = view;
            holder = (ViewHolder)convertView.getTag();
        }

        // The unit is read again for every row, so a changed preference shows on the next redraw.
        // Any stored value other than "mmgh", or the "mmgh" default, takes the kPa branch.
        SharedPreferences sp = mContext.getSharedPreferences("Appmessege", Context.MODE_PRIVATE);
        String unit = sp.getString("unit", "mmgh");
        if (unit.equals("mmgh"))
        {
            holder.bloodSys.setText(String.valueOf(bloodDatasBeen.getSys()));
            holder.bloodDia.setText(String.valueOf(bloodDatasBeen.getDia()));
            holder.bloodPR.setText(String.valueOf(bloodDatasBeen.getPR()));
            // The last column is the difference of the two readings, e.g. 120 and 80 give 40.
            holder.bloodPressure.setText(String.valueOf(bloodDatasBeen.getSys()-bloodDatasBeen.getDia()));

        }else {//kPa
            // Dividing by 7.5 turns mmHg into kPa, and MathExtend.round is asked for one decimal
            // place, e.g. 120 becomes 16.0. Pulse rate stays unconverted in both branches.
            Logger.d("数据输出保留一位小数：",String.valueOf(MathExtend.round(bloodDatasBeen.getSys() /7.5, 1)));

            holder.bloodSys.setText(String.valueOf(MathExtend.round(bloodDatasBeen.getSys() /7.5, 1)));
            holder. bloodDia.setText(String.valueOf(MathExtend.round(bloodDatasBeen.getDia()/7.5,1)));
            holder.bloodPR.setText(String.valueOf(bloodDatasBeen.getPR()));
            // The difference is found in mmHg first and converted after, e.g. (120 - 80) / 7.5 is
            // about 5.33, passed to round with one place.
            holder.bloodPressure.setText(String.valueOf(MathExtend.round((bloodDatasBeen.getSys()-bloodDatasBeen.getDia())/7.5,1)));

        }

        String months = String.valueOf(bloodDatasBeen.getMonths());
        String day = String.valueOf(bloodDatasBeen.getDay());
        String hours= String.valueOf(bloodDatasBeen.getHours());
        String minutes= String.valueOf(bloodDatasBeen.getMinutes());//保留两位
        // Each one-digit field gets a leading zero, so month 3 and day 7 show as 03-07 and hour 9
        // and minute 5 show as 09:05.
        if(bloodDatasBeen.getMonths()<10){
            months="0"+months;
        }

        if(bloodDatasBeen.getDay()<10){
            day="0"+day;
        }


        if(bloodDatasBeen.getHours()<10){
            hours="0"+hours;
        }

        if(bloodDatasBeen.getMinutes()<10){
            minutes="0"+minutes;
        }
        holder.bloodTime1.setText(String.valueOf(bloodDatasBeen.getYear())+"-"+months+"-"+day);
        holder.bloodTime2.setText(hours+":"+minutes);
        // Only a flag of exactly 0x01 shows the heart icon. Every other value sets a colour
        // resource instead, which also clears the icon left by a recycled row.
        if (bloodDatasBeen.getArrhythmiaLogo() == 0x01) {
            holder.bloodIsArry.setImageResource(R.mipmap.blood_tab_fragment_heart);
        } else {
            holder.bloodIsArry.setImageResource(R.color.big_white);
        }
        // The anonymous listener below needs a final copy of the holder, so the clicked row's own
        // views are recoloured.
        final ViewHolder holder2=holder;

        DBManneger dbManneger = new DBManneger(mContext);
       // The test level comes from a fresh database lookup by the record's id, not from the list
       // item. Level 1 gives the content1 background, and any other level gives the plain one.
       int   currentTestLevel = dbManneger.queryById(String.valueOf(bloodDatasBeen.getId())).getTestLevel();
        if(String.valueOf(currentTestLevel).equals("1")){
            holder.linearLayout.setBackgroundResource(R.drawable.fragment_blood_textshape_content1);
            holder.bloodSys. setBackgroundResource(R.drawable.fragment_blood_textshape_content1);
            holder.bloodDia.setBackgroundResource(R.drawable.fragment_blood_textshape_content1);
            holder.bloodPR.setBackgroundResource(R.drawable.fragment_blood_textshape_content1);
            holder.bloodPressure.setBackgroundResource(R.drawable.fragment_blood_textshape_content1);
            holder.bloodIsArry.setBackgroundResource(R.drawable.fragment_blood_textshape_content1);
            holder.bloodDel.setBackgroundResource(R.drawable.fragment_blood_textshape_content1);

        }else{
            holder.linearLayout. setBackgroundResource(R.drawable.fragment_blood_textshape_content);
            holder.bloodSys. setBackgroundResource(R.drawable.fragment_blood_textshape_content);
            holder.bloodDia.setBackgroundResource(R.drawable.fragment_blood_textshape_content);
            holder.bloodPR.setBackgroundResource(R.drawable.fragment_blood_textshape_content);
            holder.bloodPressure.setBackgroundResource(R.drawable.fragment_blood_textshape_content);
            holder.bloodIsArry.setBackgroundResource(R.drawable.fragment_blood_textshape_content);
            holder.bloodDel.setBackgroundResource(R.drawable.fragment_blood_textshape_content);

        }
        // Toggles the record's test level and updates the row background accordingly
        holder.bloodDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The record is read again when the click happens, so the toggle starts from the
                // level stored now, not the level seen when the row was drawn.
                DBManneger dbManneger = new DBManneger(mContext);
                BloodDatasBeen blood = dbManneger.queryById(String.valueOf(bloodDatasBeen.getId()));
                Logger.e("当前id:"+blood.getId()+"测试级别："+blood.getTestLevel());
                // A stored level of 1 is written back as "0", and any other level is written as
                // "1". The row's views then get the background that matches the new level without
                // a redraw.
                if(String.valueOf(blood.getTestLevel()).equals("1")){
                    String updateId = String.valueOf(blood.getId());
                    String updateTestLevel = "0";
                    dbManneger.upDateMyblood(updateTestLevel,updateId);

                    Logger.i("改变后的id1:"+updateId+"测试级别："+updateTestLevel);
                    holder2.linearLayout. setBackgroundResource(R.drawable.fragment_blood_textshape_content);
                    holder2.bloodSys. setBackgroundResource(R.drawable.fragment_blood_textshape_content);
                    holder2.bloodDia.setBackgroundResource(R.drawable.fragment_blood_textshape_content);
                    holder2.bloodPR.setBackgroundResource(R.drawable.fragment_blood_textshape_content);
                    holder2.bloodPressure.setBackgroundResource(R.drawable.fragment_blood_textshape_content);
                    holder2.bloodIsArry.setBackgroundResource(R.drawable.fragment_blood_textshape_content);
                    holder2.bloodDel.setBackgroundResource(R.drawable.fragment_blood_textshape_content);
                }else{
                    String updateId = String.valueOf(blood.getId());
                    String updateTestLevel = "1";
                    dbManneger.upDateMyblood(updateTestLevel,updateId);
                    Logger.i("改变后的id2:"+updateId+"测试级别："+updateTestLevel);
                    holder2.linearLayout.setBackgroundResource(R.drawable.fragment_blood_textshape_content1);
                    holder2.bloodSys. setBackgroundResource(R.drawable.fragment_blood_textshape_content1);
                    holder2.bloodDia.setBackgroundResource(R.drawable.fragment_blood_textshape_content1);
                    holder2.bloodPR.setBackgroundResource(R.drawable.fragment_blood_textshape_content1);
                    holder2.bloodPressure.setBackgroundResource(R.drawable.fragment_blood_textshape_content1);
                    holder2.bloodIsArry.setBackgroundResource(R.drawable.fragment_blood_textshape_content1);
                    holder2.bloodDel.setBackgroundResource(R.drawable.fragment_blood_textshape_content1);
                }


            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views and is saved as the row's tag when the row is first inflated.
     */
    class ViewHolder {
        TextView bloodTime1;
        TextView bloodTime2;
        TextView bloodSys;
        TextView bloodDia;
        TextView bloodPR;
        TextView bloodPressure;
        ImageView bloodIsArry;
        ImageView bloodDel;
        LinearLayout linearLayout;
    }

}
