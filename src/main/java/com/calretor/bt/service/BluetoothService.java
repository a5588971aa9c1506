package com.calretor.bt.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calretor.bt.util.BaseTool;

import java.util.UUID;

/**
 * 蓝牙锁通讯：按MAC地址连接锁（BLE），发现服务后把指令写入锁的写特征值。
 * 连接、发现服务或写入失败时发送 error 广播（extra error=1）。
 */
public class BluetoothService {
    public static String error = "com.calretor.bt.service.error";
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    private Context context;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writer;
    private String pending;//连接完成前待发送的指令

    public BluetoothService(Context context) {
        this.context = context;
    }

    /** 连接MAC地址对应的锁 */
    public void connect(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            failed();
            return;
        }
        close();
        gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, callback);
    }

    /** 发送指令（十六进制字符串），未连接好时连接后发送 */
    public void sendOrder(String order) {
        if (gatt == null) {
            failed();
        } else if (writer == null) {
            pending = order;
        } else {
            write(order);
        }
    }

    public void close() {
        if (gatt != null) {
            gatt.close();
        }
        gatt = null;
        writer = null;
    }

    private void write(String order) {
        writer.setValue(BaseTool.toBytes(order));
        if (!gatt.writeCharacteristic(writer)) {
            failed();
        }
    }

    private void failed() {
        Log.e("anji", "蓝牙发送失败");
        pending = null;
        context.sendBroadcast(new Intent(error).putExtra("error", "1"));
    }

    private BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (!g.discoverServices()) {
                    failed();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                writer = null;
                if (pending != null) {
                    failed();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            writer = service == null ? null : service.getCharacteristic(WRITE_UUID);
            if (writer == null) {
                failed();
            } else if (pending != null) {
                String order = pending;
                pending = null;
                write(order);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                failed();
            }
        }
    };
}
