/*
 * Runs the Bluetooth side of the app. The scan finds a monitor, the scan callback connects, and on
 * connection the GATT callback stores mGatt, updates the shared BleBeen and starts service
 * discovery. A MEASURE or REQUESTDATA broadcast then either rescans, when there is no link, or
 * enables indications. Each indicated record passes through decode and onReading into the database
 * and out to the screens. mGatt is the state shared across all these callbacks: null means no
 * link.
 */
package com.galratec.bleblood.model;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.ParcelUuid;

import com.galratec.bleblood.MyApplication;
import com.galratec.bleblood.beens.BleBeen;
import com.galratec.bleblood.beens.BloodDatasBeen;
import com.galratec.bleblood.db.DBManneger;
import com.orhanobut.logger.Logger;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Owns the Bluetooth LE link to the blood-pressure monitor (Blood Pressure Service 0x1810): finds
 * it by a scan, connects, keeps the shared BleBeen and tells the screens by CHANGEUI broadcasts.
 * On MEASURE and REQUESTDATA it enables the Blood Pressure Measurement (0x2A35) indications, on
 * which the monitor sends its readings; each new one is stored once.
 */
public class BluetoothLeService extends Service {

    /**
     * Each 16-bit Bluetooth SIG number is expanded on the standard Bluetooth base UUID; 0x2902 is
     * the Client Characteristic Configuration descriptor that switches indications on.
     */
    public static final UUID BP_SERVICE = uuid16(0x1810);
    public static final UUID BP_MEASUREMENT = uuid16(0x2A35);
    public static final UUID CLIENT_CONFIG = uuid16(0x2902);
    private static final String ACTION = "com.galratec.bleblood.model.";

    private BluetoothGatt mGatt;
    private DBManneger mDBManneger;

    /**
     * %04x pads the number to four hex digits, so 0x1810 gives
     * 00001810-0000-1000-8000-00805f9b34fb.
     */
    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDBManneger = new DBManneger(this);
        IntentFilter filter = new IntentFilter(ACTION + "MEASURE");
        filter.addAction(ACTION + "REQUESTDATA");
        registerReceiver(mRequestReceiver, filter);
        // The receiver is registered before the first scan, so a request that arrives during
        // scanning simply scans again while mGatt is still null.
        scan();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mRequestReceiver);
        if (mGatt != null) {
            // Closing releases the GATT client the link holds.
            mGatt.close();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service only runs when started; binding to it is not supported.
        return null;
    }

    /** Looks for a device that advertises the Blood Pressure Service; the link stays down without Bluetooth. */
    private void scan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or with Bluetooth off, nothing starts; a later MEASURE or REQUESTDATA
        // retries because mGatt is still null.
        if (adapter != null && adapter.isEnabled()) {
            ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BP_SERVICE)).build();
            adapter.getBluetoothLeScanner().startScan(Collections.singletonList(filter),
                    new ScanSettings.Builder().build(), mScanCallback);
        }
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Scanning stops at the first matching device, and the null check keeps a result that
            // arrives late from opening a second connection.
            BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(this);
            if (mGatt == null) {
                // autoConnect false asks for a direct connection attempt; mGatt is set at once, so
                // a request that arrives before the connection completes does not scan again.
                mGatt = result.getDevice().connectGatt(BluetoothLeService.this, false, mGattCallback);
            }
        }
    };

    private final BroadcastReceiver mRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mGatt == null) {
                scan();
            } else {
                requestReadings(mGatt);
            }
        }
    };

    /** Enabling the indications asks the monitor to send the readings it holds. */
    private void requestReadings(BluetoothGatt gatt) {
        // getService returns null until service discovery has finished, or when the device lacks
        // the service; the request is then dropped without a retry.
        BluetoothGattService service = gatt.getService(BP_SERVICE);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic measurement = service.getCharacteristic(BP_MEASUREMENT);
        // This only turns on local delivery; writing ENABLE_INDICATION_VALUE to the descriptor is
        // what tells the monitor to start sending.
        gatt.setCharacteristicNotification(measurement, true);
        BluetoothGattDescriptor config = measurement.getDescriptor(CLIENT_CONFIG);
        config.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        gatt.writeDescriptor(config);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BleBeen bleBeen = MyApplication.getBLeBeen();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mGatt = gatt;
                bleBeen.setConnected(true);
                bleBeen.setDeviceAddress(gatt.getDevice().getAddress());
                // Discovery must finish before requestReadings can find the Blood Pressure
                // Service.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // After a drop the client is closed and the scan begins again, so the service
                // reconnects without a new request.
                gatt.close();
                mGatt = null;
                bleBeen.setConnected(false);
                scan();
            }
            // This broadcast carries no tag, so the tag-filtering screens ignore it; it goes out
            // on every state change, connecting ones included.
            sendBroadcast(new Intent(ACTION + "CHANGEUI"));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (BP_MEASUREMENT.equals(characteristic.getUuid())) {
                onReading(decode(characteristic.getValue(), chosenUser()));
            }
        }
    };

    /**
     * Gives 1 when the preference is missing or equals user1, and 2 for any other stored value.
     */
    private int chosenUser() {
        return getSharedPreferences("Appmessege", Context.MODE_PRIVATE)
                .getString("user", "user1").equals("user1") ? 1 : 2;
    }

    /** Stores a reading the database doesn't hold yet and shows it on home, records and statistics. */
    private void onReading(BloodDatasBeen reading) {
        if (reading == null) {
            return;
        }
        String user = String.valueOf(reading.user);
        String sys = String.valueOf(reading.getSys());
        String dia = String.valueOf(reading.getDia());
        String pr = String.valueOf(reading.getPR());
        String arrhythmia = String.valueOf(reading.getArrhythmiaLogo());
        // A stored reading with the same time, user, diastolic and pulse is skipped, so a monitor
        // that resends its memory each time indications are enabled does not create duplicates.
        if (mDBManneger.queryBytime(reading.bloodTime, user, dia, pr)) {
            Logger.i("reading already stored: " + reading.bloodTime);
            return;
        }
        mDBManneger.addOne(user, "0", "0", arrhythmia, reading.bloodTime,
                String.valueOf(reading.getYear()), String.valueOf(reading.getMonths()),
                String.valueOf(reading.getDay()), String.valueOf(reading.getHours()),
                String.valueOf(reading.getMinutes()), sys, dia, pr);
        BleBeen bleBeen = MyApplication.getBLeBeen();
        bleBeen.setSys(sys);
        bleBeen.setDia(dia);
        bleBeen.setPr(pr);
        bleBeen.setArrhythmiaLogo(arrhythmia);
        // Home gets the values in the extras, while records and statistics reload from the
        // database, which already holds the new row.
        sendBroadcast(new Intent(ACTION + "CHANGEUI").putExtra("tag", "upMainTabFragment")
                .putExtra("Sys", sys).putExtra("Dia", dia).putExtra("PR", pr)
                .putExtra("ArrhythmiaLogo", arrhythmia));
        sendBroadcast(new Intent(ACTION + "CHANGEUI").putExtra("tag", "upBloodTabFragment"));
        sendBroadcast(new Intent(ACTION + "CHANGEUI").putExtra("tag", "upstatFragment"));
    }

    /**
     * Decodes one Blood Pressure Measurement record as its flags say: bit 0 kPa (converted to
     * mmHg), bit 1 time stamp (else now), bit 2 pulse rate, bit 3 user id (else the app's user),
     * bit 4 measurement status, whose bit 2 marks an irregular pulse. Returns null when systolic
     * or diastolic is not a number.
     */
    public static BloodDatasBeen decode(byte[] value, int appUser) {
        // value[0] is a signed byte, but only the low five bits are tested, so the sign does not
        // matter.
        int flags = value[0];
        // 1 kPa is about 7.5 mmHg; for example, 16.0 kPa becomes 120 after rounding.
        float toMmHg = (flags & 0x01) != 0 ? 7.5f : 1f;
        float sys = sfloat(value, 1);
        float dia = sfloat(value, 3);
        if (Float.isNaN(sys) || Float.isNaN(dia)) {
            return null;
        }
        BloodDatasBeen reading = new BloodDatasBeen();
        reading.setSys(Math.round(sys * toMmHg));
        reading.setDia(Math.round(dia * toMmHg));
        // After the one-byte flags come three SFLOATs (systolic, diastolic and mean arterial
        // pressure), so the optional fields start at offset 7 and the mean is skipped.
        int i = 7;
        Calendar time = Calendar.getInstance();
        if ((flags & 0x02) != 0) {
            // The time stamp is a little-endian year, then a month counted from 1 (Calendar counts
            // from 0), day, hour, minute and seconds; seconds are not read, but the seven bytes
            // are still skipped.
            time.set(uint16(value, i), value[i + 2] - 1, value[i + 3], value[i + 4], value[i + 5]);
            i += 7;
        }
        reading.setYear(time.get(Calendar.YEAR) % 100);
        reading.setMonths(time.get(Calendar.MONTH) + 1);
        reading.setDay(time.get(Calendar.DAY_OF_MONTH));
        reading.setHours(time.get(Calendar.HOUR_OF_DAY));
        reading.setMinutes(time.get(Calendar.MINUTE));
        reading.setBloodTime(String.format(Locale.US, "%d-%02d-%02d-%02d-%02d", time.get(Calendar.YEAR),
                reading.getMonths(), reading.getDay(), reading.getHours(), reading.getMinutes()));
        if ((flags & 0x04) != 0) {
            reading.setPR(Math.round(sfloat(value, i)));
            i += 2;
        }
        reading.setUser(appUser);
        if ((flags & 0x08) != 0) {
            reading.setUser(value[i] & 0xff);
            i++;
        }
        // Only the low byte of the status field is read; without flag 0x10 the arrhythmia mark
        // stays 0.
        if ((flags & 0x10) != 0 && (value[i] & 0x04) != 0) {
            reading.setArrhythmiaLogo(1);
        }
        return reading;
    }

    /**
     * Little-endian: bytes 0x10 then 0x27 give 0x2710, which is 10000.
     */
    private static int uint16(byte[] value, int offset) {
        return (value[offset] & 0xff) | (value[offset + 1] & 0xff) << 8;
    }

    /** IEEE-11073 16-bit float: 4-bit signed exponent, 12-bit signed mantissa; NaN, NRes, +-INF give NaN. */
    static float sfloat(byte[] value, int offset) {
        int raw = uint16(value, offset);
        // These raw values all have exponent 0 and are the reserved special codes, so they are
        // caught before the arithmetic.
        if (raw >= 0x07fe && raw <= 0x0802) {
            return Float.NaN;
        }
        // Worked example: raw 0xF4B0 has mantissa 0x4B0, which is 1200, and exponent 0xF, which
        // becomes -1, so the result is 120.0.
        int mantissa = raw & 0x0fff;
        if (mantissa >= 0x0800) {
            mantissa -= 0x1000;
        }
        int exponent = raw >> 12;
        if (exponent >= 8) {
            exponent -= 16;
        }
        return (float) (mantissa * Math.pow(10, exponent));
    }
}
