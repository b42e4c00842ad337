package com.galratec.bleblood.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.galratec.bleblood.model.FragmentChangeOnListener;

/**
 * Base of the app's screens: keeps the context and the host that switches screens.
 */
public class BaseFragment extends Fragment {
    protected Context mContext;
    protected FragmentChangeOnListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mListener = (FragmentChangeOnListener) context;
    }
}
