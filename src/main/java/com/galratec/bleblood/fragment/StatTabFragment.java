/*
 * Runs the statistics tab. It hosts StatFragment1 and StatFragment2 as two swipeable pages of a
 * ViewPager, and two indicator images mark which page is current. Each time a page is selected, it
 * highlights the matching indicator and sends a CHANGEUI broadcast tagged "upstatFragment".
 */
package com.galratec.bleblood.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galratec.bleblood.R;
import com.galratec.bleblood.widget.FragmentPagerAdapter;

import java.util.ArrayList;

public class StatTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private ImageView leftView,rightView;

    private ViewPager mPager;
    private ArrayList<Fragment> mFragmentList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stat_tab, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // A new list and new page fragments are created on each onActivityCreated; the adapter
        // uses the activity's support fragment manager, not a child manager.
        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(new StatFragment1());
        mFragmentList.add(new StatFragment2());

        leftView = (ImageView) getView().findViewById(R.id.left_view);
        rightView = (ImageView) getView().findViewById(R.id.right_view);

        mPager = (ViewPager) getView().findViewById(R.id.pager);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(
                getActivity().getSupportFragmentManager(), mFragmentList);
        mPager.setAdapter(adapter);

        // 添加页面切换时的监听
        mPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 highlights the left indicator; any other position, here only page 1, highlights
        // the right one.
        if (position == 0) {
            leftView.setImageResource(R.mipmap.current_view);
            rightView.setImageResource(R.mipmap.uncurrent_view);
        } else {
            leftView.setImageResource(R.mipmap.uncurrent_view);
            rightView.setImageResource(R.mipmap.current_view);
        }
        // Sent on every page selection with the same tag MoreTabFragment uses.
        Intent upstatFragment = new Intent("com.galratec.bleblood.model.CHANGEUI");
        upstatFragment.putExtra("tag", "upstatFragment");
        getActivity().sendBroadcast(upstatFragment);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

}
