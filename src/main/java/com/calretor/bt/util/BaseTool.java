/*
 * Builds lock command frames as uppercase hex strings. The caller first fills the static fields,
 * then calls one builder per command code. Each builder joins hex-encoded fields, and frame adds
 * the room number, applies the key XOR when asked, and wraps the result with header, command,
 * length and checksum. Helpers turn text into ASCII hex (ascii, text), numbers into fixed-width
 * hex (hex) and times into six bytes (stringTo); toBytes turns hex back into bytes for
 * BluetoothService. The inputs are shared statics, so they must be set and the order built without
 * another caller changing them in between.
 */
package com.calretor.bt.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 锁指令生成。OrderService 校验参数后写入下面的静态字段，再调用对应方法得到一条指令（十六进制字符串）。
 * <p>
 * 指令帧：
 * <pre>
 *   A5 | 命令码(1) | 长度N(1) | 数据(N) | 校验(1)
 *   数据 = 房间号(12字节ASCII，楼栋号6位+房间号6位) + 该指令的字段
 *   校验 = 命令码、长度、数据各字节之和的低8位
 * </pre>
 * 字段：管理账号 4字节ASCII；用户编号 5字节（OrderService 已转成10位十六进制）；
 * 时间 6字节 年(后两位) 月 日 时 分 秒；开门密码 6字节ASCII；门卡序号 1字节；页码 2字节（高位在前）；
 * 锁标识、蓝牙广播名 各为 长度(1) + ASCII。
 * 带密钥的指令，数据部分逐字节与8字节密钥（16位十六进制）循环异或；配置锁端指令不带密钥。
 */
public class BaseTool {
    /**
     * Every builder reads the current values, so a value from an earlier order is reused unless it
     * is overwritten.
     */
    public static String managerNum = "";//管理账号
    public static String apartmentNumN = "";//房间号（楼栋号+房间号）
    public static String identify = "";//锁标识
    public static String bluetoothBroadName = "";//蓝牙广播名
    /**
     * Read by setLock and setLockTimes in the yyyy-MM-dd HH:mm:ss form that stringTo parses.
     */
    public static String date = "";//时间
    /**
     * Turned into bytes by toBytes and cycled over the data: 16 hex digits give 8 key bytes.
     */
    public static String key = "";//密钥
    /**
     * Inserted into frames unchanged, so it must already be an even-length hex string.
     */
    public static String userNum = "";//用户编号（十六进制）
    public static String startTime = "";//租客权限开始时间
    public static String endTime = "";//租客权限结束时间
    public static String lockPsw = "";//开门密码

    /**
     * The command code is the byte after A5 in both orders and replies. BluetoothService matches
     * 0x10 and 0x11 to parse log records.
     */
    public static final int SET_LOCK = 0x01;
    public static final int DELETE_ALL_USER = 0x02;
    public static final int ADD_USER = 0x03;
    public static final int ADD_USER_OPEN = 0x04;
    public static final int RELET = 0x05;
    public static final int RELET_OPEN = 0x06;
    public static final int DELETE_USER = 0x07;
    public static final int QUERY_INFO = 0x08;
    public static final int SET_TIME = 0x09;
    public static final int OPEN_MANAGER = 0x0A;
    public static final int OPEN_USER = 0x0B;
    public static final int ADD_CARD = 0x0C;
    public static final int CLEAN_CARD = 0x0D;
    public static final int CLEAN_PSW = 0x0E;
    public static final int SET_PSW = 0x0F;
    public static final int QUERY_LOG_MANAGER = 0x10;
    public static final int QUERY_LOG_USER = 0x11;

    /** 配置锁端 */
    public static String setLock() {
        // The only builder without the key. identify and bluetoothBroadName are length-prefixed,
        // and managerNum is fixed-width.
        return frame(SET_LOCK, ascii(managerNum) + text(identify) + text(bluetoothBroadName) + stringTo(date), false);
    }

    /** 清除所有租客权限 */
    public static String deleteAllUserPermission() {
        return frame(DELETE_ALL_USER, ascii(managerNum), true);
    }

    /** 添加租客 */
    public static String addUserPermission() {
        return frame(ADD_USER, userTimes(), true);
    }

    /** 添加租客并开门 */
    public static String addUserAndOpenPermission() {
        return frame(ADD_USER_OPEN, userTimes(), true);
    }

    /** 续租 */
    public static String reletPermission() {
        return frame(RELET, userTimes(), true);
    }

    /** 续租并开门 */
    public static String reletAndOpenPermission() {
        return frame(RELET_OPEN, userTimes(), true);
    }

    /** 删除租客 */
    public static String deleteUserPermission() {
        return frame(DELETE_USER, ascii(managerNum) + userNum, true);
    }

    /** 获取锁详细信息 */
    public static String queryBaseInfo() {
        return frame(QUERY_INFO, ascii(managerNum), true);
    }

    /** 设置时间 */
    public static String setLockTimes() {
        return frame(SET_TIME, ascii(managerNum) + stringTo(date), true);
    }

    /** 管理员开门 */
    public static String openLockManager() {
        return frame(OPEN_MANAGER, ascii(managerNum), true);
    }

    /** 租客开门 */
    public static String openLockUser() {
        return frame(OPEN_USER, userNum, true);
    }

    /** 添加门卡 */
    public static String addLockCard(String index) {
        // index is parsed as decimal and masked to one byte, so 300 becomes 0x2C; non-numeric text
        // throws NumberFormatException.
        return frame(ADD_CARD, userNum + hex(Integer.parseInt(index), 1), true);
    }

    /** 清空门卡 */
    public static String cleanLockCard() {
        return frame(CLEAN_CARD, userNum, true);
    }

    /** 清除开门密码 */
    public static String cleanLockPsw() {
        return frame(CLEAN_PSW, userNum, true);
    }

    /** 设置或修改开门密码 */
    public static String addOrChangeLockPsw() {
        return frame(SET_PSW, userNum + ascii(lockPsw), true);
    }

    /** 按管理账号查询开关锁记录 */
    public static String queryLockOperateG(String start, String end, String page) {
        // page takes two bytes with the high byte first, so page 3 becomes 0003.
        return frame(QUERY_LOG_MANAGER, ascii(managerNum) + stringTo(start) + stringTo(end)
                + hex(Integer.parseInt(page), 2), true);
    }

    /** 按用户编号查询开关锁记录 */
    public static String queryLockOperateU(String start, String end, String page) {
        return frame(QUERY_LOG_USER, userNum + stringTo(start) + stringTo(end)
                + hex(Integer.parseInt(page), 2), true);
    }

    /**
     * 时间 yyyy-MM-dd HH:mm:ss 转为指令中的6字节（十六进制），无法解析时返回空字符串
     */
    public static String stringTo(String time) {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Strict parsing rejects values such as month 13 instead of rolling them into the next
        // year.
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date d = time == null ? null : format.parse(time, position);
        // Text after a valid time also counts as unparseable, because the parse must consume the
        // whole string.
        if (d == null || position.getIndex() != time.length()) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Calendar months start at 0, hence the +1. For example, 23:59:07 gives the last three
        // bytes 17 3B 07.
        return hex(c.get(Calendar.YEAR) % 100, 1) + hex(c.get(Calendar.MONTH) + 1, 1)
                + hex(c.get(Calendar.DAY_OF_MONTH), 1) + hex(c.get(Calendar.HOUR_OF_DAY), 1)
                + hex(c.get(Calendar.MINUTE), 1) + hex(c.get(Calendar.SECOND), 1);
    }

    /**
     * An unparseable start or end time adds nothing, so the frame becomes 6 bytes shorter rather
     * than failing.
     */
    private static String userTimes() {
        return ascii(managerNum) + userNum + stringTo(startTime) + stringTo(endTime);
    }

    /** 组帧：房间号 + 字段，按需用密钥异或，再加帧头、命令码、长度和校验 */
    private static String frame(int command, String fields, boolean withKey) {
        // The room number is always the first data field and is XORed along with the rest.
        byte[] data = toBytes(ascii(apartmentNumN) + fields);
        if (withKey) {
            byte[] k = toBytes(key);
            for (int i = 0; i < data.length; i++) {
                // Key bytes repeat every k.length bytes, so with an 8-byte key, data byte 8 uses
                // key byte 0 again.
                data[i] ^= k[i % k.length];
            }
        }
        // The checksum covers command, length and the data after XOR. For example, command 0x08
        // with data 10 F5 gives 8+2+16+245 = 271, whose low byte is 0x0F, so the frame is A5 08 02
        // 10 F5 0F.
        int sum = command + data.length;
        StringBuilder order = new StringBuilder("A5").append(hex(command, 1)).append(hex(data.length, 1));
        for (byte b : data) {
            sum += b & 0xFF;
            order.append(hex(b & 0xFF, 1));
        }
        return order.append(hex(sum & 0xFF, 1)).toString();
    }

    private static String text(String s) {
        // The prefix is the character count, which equals the byte count only for ASCII text.
        return hex(s.length(), 1) + ascii(s);
    }

    private static String ascii(String s) {
        StringBuilder sb = new StringBuilder();
        // getBytes uses the platform default charset.
        for (byte b : s.getBytes()) {
            sb.append(hex(b & 0xFF, 1));
        }
        return sb.toString();
    }

    private static String hex(int value, int bytes) {
        // Masks the value to the given width, then pads it with zeros on the left: hex(10,1) is 0A
        // and hex(5,2) is 0005.
        String s = Integer.toHexString(value & ((1 << (bytes * 8)) - 1)).toUpperCase();
        while (s.length() < bytes * 2) {
            s = "0" + s;
        }
        return s;
    }

    /** 十六进制字符串转字节数组 */
    public static byte[] toBytes(String hex) {
        // An odd trailing digit is ignored. Each pair is parsed in base 16, so a non-hex pair
        // throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
