/*
 * Test rule that stands in for the door lock. before() connects a fresh BluetoothService to a fake
 * device and plays the lock's GATT service so the service subscribes to notifications. It then
 * points OrderService at that service. Tests call OrderService and read what was written with
 * lastOrder, inject replies with answer or notify, and read results from the app's broadcasts
 * through lastAnswer and errors. Frames are 0xA5, command, data length, data, then a one-byte sum
 * of command, length and data.
 */
package com.calretor.bt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;

import com.calretor.bt.service.BluetoothService;
import com.calretor.bt.service.OrderService;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Plays the door lock with Robolectric's Bluetooth shadows and decodes the orders it receives. */
public class LockRule extends ExternalResource {
    /**
     * The fake lock's address; connect, the shadow lookup and notifyConnection must all use the
     * same one.
     */
    public static final String MAC = "00:11:22:AA:BB:CC";
    /**
     * Sixteen hex digits, read as eight bytes that are XORed, cycling, with the data of keyed
     * frames.
     */
    public static final String KEY = "0123456789ABCDEF";

    public Application app;
    public BluetoothService bluetooth;
    public BluetoothGatt gatt;

    @Override
    protected void before() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        bluetooth = new BluetoothService(app);
        bluetooth.connect(MAC);
        // The gatt that connect opened on the shadow device; only the first one is used.
        gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        play();
        // After play, the latest write must be the notification-enable value, showing the service
        // subscribed once the lock's services were found.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        OrderService.setLock = false;//static: as the app starts
        OrderService.bluetoothService = bluetooth;
        // Constructed only after bluetoothService is set; the instance itself is not kept.
        new OrderService(app);
    }

    /** Gives the gatt the lock's service (write and notify characteristics) and connects it. */
    public void play() {
        // The write characteristic takes orders. The notify characteristic has a config descriptor
        // and is allowed to notify, so the service can subscribe. notifyConnection comes last,
        // after the services exist.
        BluetoothGattService service = new BluetoothGattService(BluetoothService.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothService.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BluetoothService.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(BluetoothService.CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(MAC);
    }

    /** The lock answers: frames the keyed (or plain) data of this command and notifies it. */
    public void answer(int command, String data, boolean keyed) {
        // Example: answer(0x01, "01", false) gives a five-byte frame A5 01 01 01 03, where the
        // last byte is 0x01 + 1 + 0x01.
        byte[] f = new byte[data.length() / 2 + 4];
        f[0] = (byte) 0xA5;
        f[1] = (byte) command;
        f[2] = (byte) (f.length - 4);
        // The checksum adds the length and the data bytes as sent, after keying, and keeps the low
        // byte.
        int sum = command + f[2];
        for (int i = 0; i < f.length - 4; i++) {
            int b = Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
            // Data byte i is XORed with key byte i mod 8, taken from the two hex digits at i % 8 *
            // 2.
            f[i + 3] = (byte) (keyed ? b ^ Integer.parseInt(KEY.substring(i % 8 * 2, i % 8 * 2 + 2), 16) : b);
            sum += f[i + 3] & 0xFF;
        }
        f[f.length - 1] = (byte) sum;
        notify(f);
    }

    public void notify(byte[] frame) {
        BluetoothGattCharacteristic c = gatt.getService(BluetoothService.SERVICE_UUID)
                .getCharacteristic(BluetoothService.NOTIFY_UUID);
        c.setValue(frame);
        // The callback is called directly, as the device would call it. The main looper is idled
        // so broadcasts posted from it go out before the test checks.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last answer broadcast. */
    public Intent lastAnswer() {
        Intent last = null;
        // Scans every broadcast sent so far and keeps the last one with the answer action, or null
        // if there was none.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (BluetoothService.answer.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    /** The last order written, null if only the notifications were enabled. */
    public byte[] written() {
        byte[] written = shadowOf(gatt).getLatestWrittenBytes();
        // Compared by reference, so only that exact array, the subscribe write, counts as no
        // order.
        return written == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE ? null : written;
    }

    /** Checks the frame around the last order and returns "command:data" with the data un-keyed, as hex. */
    public String lastOrder(boolean keyed) {
        byte[] f = written();
        // Header and length must match before decoding. The sum then covers the bytes from the
        // command up to the one before the checksum, and only bytes from index 3 on are data.
        assertEquals(0xA5, f[0] & 0xFF);
        assertEquals(f.length - 4, f[2] & 0xFF);
        int sum = 0;
        StringBuilder data = new StringBuilder();
        for (int i = 1; i < f.length - 1; i++) {
            sum += f[i] & 0xFF;
            int b = f[i] & 0xFF;
            if (i >= 3 && keyed) {
                // The key index counts from the first data byte, so data byte 9 uses key byte 1.
                b ^= Integer.parseInt(KEY.substring((i - 3) % 8 * 2, (i - 3) % 8 * 2 + 2), 16);
            }
            if (i >= 3) {
                data.append(String.format("%02X", b));
            }
        }
        assertEquals(sum & 0xFF, f[f.length - 1] & 0xFF);
        // Example: a keyed order with command 0x0A whose data decodes to 30303031 returns
        // "0A:30303031".
        return String.format("%02X:", f[1]) + data;
    }

    /**
     * Each character becomes two uppercase hex digits of its code; hex("0001") is "30303031".
     */
    public static String hex(String ascii) {
        StringBuilder sb = new StringBuilder();
        for (char c : ascii.toCharArray()) {
            sb.append(String.format("%02X", (int) c));
        }
        return sb.toString();
    }

    /** The error values broadcast on BluetoothService.error so far. */
    public List<String> errors() {
        // Idled first, so errors posted to the main thread are broadcast before counting.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> errors = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (BluetoothService.error.equals(i.getAction())) {
                errors.add(i.getStringExtra("error"));
            }
        }
        return errors;
    }
}
