/*
 * Holds state shared across the whole process. onCreate runs first: it stores the application as
 * the static context, builds one Volley request queue, creates a disconnected BleBeen and starts
 * BluetoothLeService. Other code then reads or replaces these values through the static getters
 * and setters, so each of them is null until onCreate has run.
 */
package com.galratec.bleblood;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.galratec.bleblood.beens.BleBeen;
import com.galratec.bleblood.beens.DataShowBeen;
import com.galratec.bleblood.model.BluetoothLeService;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {

    /**
     * This field is public and not final, so any code can reassign it directly as well as read it
     * through getHttpQueue.
     */
    public static RequestQueue queue;
    private static Application context;

    private static DataShowBeen dataShowBeen;
    private static BleBeen bleBeen;

    @Override
    public void onCreate() {

        super.onCreate();
        context = this;
        queue = Volley.newRequestQueue(getApplicationContext());
        bleBeen = new BleBeen();
        // isConnected is a boxed Boolean, so without this call it would stay null, and unboxing a
        // null Boolean throws.
        bleBeen.setConnected(false);
        startService(new Intent(this, BluetoothLeService.class));

    }

    public static RequestQueue getHttpQueue(){
        return queue;
    }

    /**
     * The DataShowBeen stays null until its setter is called; the BleBeen exists from the start,
     * disconnected. Callers get the same shared instance.
     */
    public static DataShowBeen getDataShowBeen() {
        return dataShowBeen;
    }

    public static void setDataShowBeen(DataShowBeen dataShowBeen) {
        MyApplication.dataShowBeen = dataShowBeen;
    }

    public static BleBeen getBLeBeen() {
        return bleBeen;
    }

    public static void setBleBeen(BleBeen bleBeen) {
        MyApplication.bleBeen = bleBeen;
    }


    public static Context getContext() {
        return context;
    }
}
