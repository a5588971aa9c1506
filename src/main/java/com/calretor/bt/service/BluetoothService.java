/*
 * Connects to a lock over BLE and exchanges command frames with it. connect opens the GATT link,
 * and the callback then discovers services, enables notifications through the descriptor write,
 * and sets writer once that write succeeds. sendOrder writes at once when writer is set, and
 * otherwise keeps a single pending order that onDescriptorWrite sends later. Notifications go to
 * read, which checks the frame and removes the key using OrderService.keys, OrderService.setLock
 * and OrderService.getRentLog. It then reports the reply as a broadcast, and every failure path
 * ends in failed, which drops the pending order.
 */
package com.calretor.bt.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calretor.bt.util.BaseTool;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 蓝牙锁通讯：按MAC地址连接锁（BLE），发现服务后打开锁的通知特征值的通知，再把指令（帧见 BaseTool）写入锁的写特征值。
 * 连接、发现服务或写入失败时发送 error 广播（extra error=1）。
 * <p>
 * 锁的应答从通知特征值到来，帧同指令帧：
 * <pre>
 *   A5 | 命令码(1，所应答指令的命令码) | 长度N(1) | 数据(N) | 校验(1，命令码、长度、数据各字节之和的低8位)
 *   数据 = 结果(1字节，00成功，其他失败) + 内容
 * </pre>
 * 数据逐字节与密钥（OrderService.keys）循环异或；配置锁端的应答（OrderService.setLock）不带密钥。
 * 查询开关锁记录的应答，内容为若干条记录，每条 = 管理账号4字节ASCII（按用户编号查询时 OrderService.getRentLog，
 * 为用户编号5字节ASCII） + 时间6字节（年后两位 月 日 时 分 秒）。
 * 应答以 answer 广播发出：command 命令码(int)，result 结果（"00"成功），data 内容（十六进制），
 * 查询记录时另有 log（每条"账号 yyyy-MM-dd HH:mm:ss"）。帧头、长度或校验不对的帧发 error 广播（error=1）。
 */
public class BluetoothService {
    /**
     * Broadcast action for every failure: a bad address, a missing permission, a refused GATT
     * call, a failed write or a malformed reply. Its error extra is always the string "1".
     */
    public static String error = "com.calretor.bt.service.error";
    /**
     * Broadcast action sent once for each well-formed reply that read decodes.
     */
    public static String answer = "com.calretor.bt.service.answer";
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    //客户端特征值配置描述符，写入后锁才发通知
    public static final UUID CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Used both to open the GATT connection and to send every broadcast.
     */
    private Context context;
    /**
     * Null before connect, after close, and when connectGatt threw because the permission was
     * missing, since close ran first.
     */
    private BluetoothGatt gatt;
    /**
     * Set only after the notification descriptor write succeeds, so sendOrder uses it as the ready
     * flag. It is cleared on disconnect and on close.
     */
    private BluetoothGattCharacteristic writer;
    /**
     * Holds one order only: a second sendOrder before the link is ready replaces the first, and
     * failed clears it.
     */
    private String pending;//连接完成前待发送的指令

    public BluetoothService(Context context) {
        this.context = context;
    }

    /** 连接MAC地址对应的锁 */
    public void connect(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter or a malformed MAC is rejected before close runs, so an invalid call
        // leaves the current link open.
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            failed();
            return;
        }
        // Releases any previous link so only one GATT client is held, and resets writer so new
        // orders queue until the new link is ready.
        close();
        try {
            // autoConnect false asks for a direct connection. Progress arrives in callback.
            gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, callback);
        } catch (SecurityException e) {//未授予蓝牙权限（Android 12+）
            failed();
        }
    }

    /** 发送指令（十六进制字符串），未连接好时连接后发送 */
    public void sendOrder(String order) {
        // Without connect, or after close, there is no link to wait for, so the order is dropped
        // and the error broadcast is sent.
        if (gatt == null) {
            failed();
        } else if (writer == null) {
            pending = order;
        } else {
            write(order);
        }
    }

    /**
     * Drops the link and the ready flag but keeps pending. An order queued now is written only if
     * a later connection reaches onDescriptorWrite.
     */
    public void close() {
        if (gatt != null) {
            gatt.close();
        }
        gatt = null;
        writer = null;
    }

    private void write(String order) {
        // The order is the hex string built by BaseTool, turned back into raw bytes for the
        // characteristic.
        writer.setValue(BaseTool.toBytes(order));
        // A false return means the request was not queued, for example while another GATT
        // operation is still running. The result of a queued write arrives in
        // onCharacteristicWrite.
        if (!gatt.writeCharacteristic(writer)) {
            failed();
        }
    }

    /** 读锁的应答帧，发 answer 广播；帧不对时发 error 广播 */
    private void read(byte[] f) {
        // Sums command, length and data exactly as received, before the key is removed, which
        // matches BaseTool.frame summing the XORed bytes.
        int sum = 0;
        for (int i = 1; f != null && i < f.length - 1; i++) {
            sum += f[i] & 0xFF;
        }
        // The shortest valid frame is 5 bytes: header, command, length, one result byte and the
        // checksum. For example, A5 0A 01 00 0B passes because length 1 equals 5-4 and
        // 0x0A+0x01+0x00 = 0x0B.
        if (f == null || f.length < 5 || (f[0] & 0xFF) != 0xA5 || (f[2] & 0xFF) != f.length - 4
                || (sum & 0xFF) != (f[f.length - 1] & 0xFF)) {
            failed();
            return;
        }
        boolean keyed = !OrderService.setLock;//配置锁端的应答不带密钥，读到后复位setLock
        // Cleared before decoding, so the flag applies to exactly one reply.
        OrderService.setLock = false;
        // The length check above guarantees the data is f[2] bytes, that is f.length-4.
        byte[] data = new byte[f.length - 4];
        for (int i = 0; i < data.length; i++) {
            // Data byte i uses key entry i%8, parsed from two hex digits, the same cycle
            // BaseTool.frame applies. XOR with the same byte twice restores the plain value.
            data[i] = (byte) (keyed ? f[i + 3] ^ Integer.parseInt(OrderService.keys[i % 8], 16) : f[i + 3]);
        }
        // hex always has at least two characters, because data holds at least the result byte.
        String hex = OrderService.bytesToHexString(data).toUpperCase();
        Intent intent = new Intent(answer).putExtra("command", f[1] & 0xFF)
                .putExtra("result", hex.substring(0, 2)).putExtra("data", hex.substring(2));
        // Comparing a byte with an int works here because both log command codes are below 0x80
        // and keep their value as signed bytes.
        if (f[1] == BaseTool.QUERY_LOG_MANAGER || f[1] == BaseTool.QUERY_LOG_USER) {
            // Width of the account field in each record: 5 bytes while OrderService.getRentLog is
            // set, otherwise 4. The flag is not reset here.
            int width = OrderService.getRentLog ? 5 : 4;
            ArrayList<String> log = new ArrayList<>();
            // Records start after the result byte, at index 1, and are width+6 bytes long; a
            // trailing partial record is skipped. With width 4 and 21 data bytes, records start at
            // 1 and 11, and the loop stops at 21 because 31 > 21.
            for (int i = 1; i + width + 6 <= data.length; i += width + 6) {
                // Each time byte prints as two decimal digits (0x0C prints as 12), and the year
                // byte gets a literal 20 in front. The account bytes become text in the platform
                // charset.
                log.add(String.format("%s 20%02d-%02d-%02d %02d:%02d:%02d", new String(data, i, width),
                        data[i + width], data[i + width + 1], data[i + width + 2],
                        data[i + width + 3], data[i + width + 4], data[i + width + 5]));
            }
            intent.putStringArrayListExtra("log", log);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Shared failure path: it logs, forgets the queued order so it is never sent later, and
     * broadcasts the error action.
     */
    private void failed() {
        Log.e("anji", "蓝牙发送失败");
        pending = null;
        context.sendBroadcast(new Intent(error).putExtra("error", "1"));
    }

    private BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Characteristics can only be looked up once service discovery has finished.
                if (!g.discoverServices()) {
                    failed();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Clearing writer makes later orders queue instead of writing to a lost link. An
                // order already waiting is reported as failed.
                writer = null;
                if (pending != null) {
                    failed();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // Each lookup is guarded, so a lock without the service, the write characteristic or
            // the descriptor ends in failed rather than a NullPointerException.
            BluetoothGattService service = g.getService(SERVICE_UUID);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
            BluetoothGattDescriptor config = notify == null ? null : notify.getDescriptor(CONFIG_UUID);
            // setCharacteristicNotification only enables delivery on this side; the lock starts
            // notifying after the descriptor write below.
            if (service == null || service.getCharacteristic(WRITE_UUID) == null || config == null
                    || !g.setCharacteristicNotification(notify, true)) {
                failed();
                return;
            }
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The result of this write arrives in onDescriptorWrite.
            if (!g.writeDescriptor(config)) {
                failed();
            }
        }

        /** 通知打开后才可写指令 */
        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                failed();
                return;
            }
            // getService is not null here, because writeDescriptor was only reached after the
            // service and the write characteristic were found.
            writer = g.getService(SERVICE_UUID).getCharacteristic(WRITE_UUID);
            if (pending != null) {
                String order = pending;
                // Cleared before writing so the same order is not sent again by a later descriptor
                // write.
                pending = null;
                write(order);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Each notification is decoded as one whole frame.
            read(c.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // A write that the stack accepted but that did not complete also ends in the error
            // broadcast.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                failed();
            }
        }
    };
}
