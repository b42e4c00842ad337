/*
 * Callback that receives the index of the fragment to switch to.
 */
package com.galratec.bleblood.model;

public interface FragmentChangeOnListener {

    public void onFragmentChange( int fragmentIndex);
}
