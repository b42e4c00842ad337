/*
 * Stand-in for the blood-pressure monitor, a Bluetooth LE device that a run under Robolectric does
 * not have. It plays a device with the Blood Pressure Service 0x1810 through Robolectric's
 * Bluetooth shadows: a run creates it before the app's BluetoothLeService starts, gives it
 * readings with reading(); it switches Bluetooth on, advertises the service to LE scans, accepts
 * the app's connection, offers the service with its Blood Pressure Measurement 0x2A35
 * characteristic, and each time the app enables indications sends every reading it holds, each
 * encoded as a 0x2A35 record (time stamp, pulse rate and measurement status).
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class MonitorStub {

    private static final UUID SERVICE = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    private static final UUID MEASUREMENT = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final List<byte[]> records = new ArrayList<>();

    public MonitorStub(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(gatt -> accept(device, gatt));
        // advertising data: flags, then the complete list of 16-bit services (0x1810)
        ScanRecord advert = ScanRecord.parseFromBytes(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x10, 0x18});
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, advert, -50, 0));
    }

    /** Holds a reading taken at the given time; irregular sets the irregular-pulse status bit. */
    public MonitorStub reading(int sys, int dia, int pulse, Calendar time, boolean irregular) {
        ByteBuffer record = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
        record.put((byte) 0x16); // mmHg; time stamp, pulse rate and status present
        record.putShort((short) sys).putShort((short) dia).putShort((short) ((sys + 2 * dia) / 3));
        record.putShort((short) time.get(Calendar.YEAR)).put((byte) (time.get(Calendar.MONTH) + 1))
                .put((byte) time.get(Calendar.DAY_OF_MONTH)).put((byte) time.get(Calendar.HOUR_OF_DAY))
                .put((byte) time.get(Calendar.MINUTE)).put((byte) time.get(Calendar.SECOND));
        record.putShort((short) pulse).putShort((short) (irregular ? 0x04 : 0));
        records.add(record.array());
        return this;
    }

    private void accept(BluetoothDevice device, BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        measurement.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(measurement);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(measurement);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
                    for (byte[] record : records) {
                        measurement.setValue(record);
                        app.onCharacteristicChanged(g, measurement);
                    }
                }
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(device)
                .simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }
}
