/*
 * Validates lock-management and door-opening requests and sends each one as an order string over a
 * shared Bluetooth service. Every static request method runs the same steps: reject empty fields,
 * check exact lengths, check the 16-character hex key, then check any extra values. On the first
 * failure it broadcasts the shared error Intent with extra "error" set to "0" and stops without
 * sending. On success it writes the values into BaseTool's static fields, builds the order with a
 * BaseTool method and passes it to bluetoothService.sendOrder, so bluetoothService must be set
 * before any request is made. Constructing an instance registers a "renter" receiver that sends an
 * add-tenant order, and unReceiver removes it; the helpers at the end format dates, hex-encode
 * user numbers and test digit strings.
 */
package com.calretor.bt.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calretor.bt.util.BaseTool;
import com.calretor.bt.util.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Extends Service, but every request method is static and uses only the static fields, so requests
 * can be made without an instance; constructing one is needed only to register the "renter"
 * receiver.
 */
public class OrderService extends Service {
    /**
     * Holds the application context when the class loads and is replaced by each constructor call;
     * every error broadcast and unReceiver use whatever context it holds at the moment of the
     * call.
     */
    public static Context context = MyApplication.getContext();
    /**
     * Scratch space with eight slots, shared by all requests: each key check splits the
     * 16-character key into eight two-character pieces stored here, so every request overwrites
     * it, and a piece that fails to parse leaves the later slots holding the previous call's
     * pieces.
     */
    public static String[] keys = new String[8];
    /**
     * Must be assigned elsewhere before the request methods run, since they call sendOrder on it
     * directly; only the "renter" receiver checks it for null.
     */
    public static BluetoothService bluetoothService;
    /**
     * Set to true by ConfigLock just before its order is built and sent; nothing in this class
     * sets it back to false.
     */
    public static boolean setLock = false;//配置锁端标识
    /**
     * One Intent shared by every failure path; each failure puts the same "error" extra of "0" on
     * it and broadcasts it, so repeated failures just overwrite that extra with the same value.
     */
    public static Intent intent = new Intent(BluetoothService.error);//错误
    public static boolean enterRenter = false;
    /**
     * Set by queryLockOperate to match the most recent query: true when a 5-character user number
     * was given, false when a 4-character manager account was given.
     */
    public static boolean getRentLog = false;//是否按用户编号查询记录
    //Context.RECEIVER_NOT_EXPORTED（API 33）
    private static final int RECEIVER_NOT_EXPORTED = 0x4;
    //收到 renter 广播时下发添加租客指令
    static BroadcastReceiver receiver = new BroadcastReceiver() {
        // Handles each "renter" broadcast by sending the order from BaseTool.addUserPermission;
        // unlike AddUser, no BaseTool fields are written here before that call.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("anji", "收到");
            if (intent.getAction().equals("renter")) {
                String order = BaseTool.addUserPermission();
                // When bluetoothService has not been assigned yet, the broadcast is dropped and
                // nothing is sent.
                if (null != bluetoothService) {
                    bluetoothService.sendOrder(order);
                }
            }
        }
    };

    /**
     * Writes the static context through the instance, so the most recently constructed instance
     * decides which context all static methods broadcast and unregister with; the receiver is
     * registered right away.
     */
    public OrderService(Context context) {
        this.context = context;
        initReceiver();
    }


    /**
     * Registers the shared static receiver for the single action "renter" on the current static
     * context; every registration needs a matching unReceiver call.
     */
    public void initReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("renter");
        // From API 33 the receiver is registered with the not-exported flag, so broadcasts from
        // other apps cannot reach it; older releases have no flags argument, so the two-argument
        // overload is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);//注册广播
        } else {
            context.registerReceiver(receiver, filter);//注册广播
        }
    }

    /**
     * Unregisters through the context currently held in the static field; Android throws
     * IllegalArgumentException when the receiver is not registered with that context, so call it
     * once for each registration and before the context is replaced.
     */
    public static void unReceiver() {
        context.unregisterReceiver(receiver);//注销广播
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * Returning null means any attempt to bind to this service is refused.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 开锁端-配置锁端
     *
     * @param managerNum    管理账号
     * @param buildingNum   楼栋号
     * @param roomNum       房间号
     * @param identify      锁标识注释
     * @param bluetoothName 蓝牙广播名
     * @param date          时间（更新时间），格式：yyyy-MM-dd HH:mm:ss
     */
    public static void ConfigLock(String managerNum, String buildingNum, String roomNum, String identify,
                                  String bluetoothName, Date date) {
        // dateToString returns an empty string when formatting fails, so an unformattable date is
        // rejected here together with the empty text fields.
        if ("".equals(managerNum) || "".equals(buildingNum) || "".equals(roomNum)
                || "".equals(identify) || "".equals(bluetoothName) || "".equals(dateToString(date))) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        // Only lengths are checked, not content: "12a4" passes as a manager account because it has
        // four characters.
        if (managerNum.length() != 4) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (buildingNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (roomNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (identify.length() < 6 || identify.length() > 12) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (bluetoothName.length() < 4 || bluetoothName.length() > 12) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }

        // The flag is raised before the order is built, so it is already true when sendOrder runs.
        setLock = true;
        //指令
        BaseTool.managerNum = managerNum;//管理账号
        // Building and room numbers are joined into one 12-character value, e.g. "000101" and
        // "000302" give "000101000302".
        BaseTool.apartmentNumN = buildingNum + roomNum;//房间号
        BaseTool.identify = identify;//锁标识
        BaseTool.bluetoothBroadName = bluetoothName;//蓝牙广播名
        BaseTool.date = dateToString(date);//更新时间
        // The BaseTool fields are all written above before the order string is built from
        // BaseTool, and the result goes straight to the shared bluetoothService.
        String order = BaseTool.setLock();
        bluetoothService.sendOrder(order);
    }

    /**
     * 开锁端-清除所有租客权限
     * @param managerNum 管理账号
     * @param buildingNum 楼栋号
     * @param roomNum 房间号
     * @param key 密钥
     */
    public static void DeleteAllUser(String managerNum, String buildingNum, String roomNum, String key) {
        // Follows the same validation sequence as ConfigLock, but takes a key instead of lock
        // details and no user number.
        if ("".equals(managerNum) || "".equals(buildingNum)
                || "".equals(roomNum) || "".equals(key)) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (managerNum.length() != 4) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (buildingNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (roomNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        // A valid key has exactly 16 characters; i steps 0, 2, … 14, so the loop makes eight pairs
        // and j counts those that parse, e.g. "00112233445566ff" fills keys[0]="00" through
        // keys[7]="ff".
        if (!"".equals(key)) {
            if (key.length() != 16) {
                intent.putExtra("error", "0");
                context.sendBroadcast(intent);
                return;
            } else {
                int j = 0;
                for (int i = 0; i < key.length(); i = i + 2) {
                    keys[j] = key.substring(i, i + 2);
                    try {
                        // The parsed value is discarded; the call only checks that the pair is
                        // hexadecimal, so a pair such as "g1" throws, is caught, logs the error
                        // and rejects the request.
                        Integer.parseInt(keys[j], 16);
                        j++;
                    } catch (Exception e) {
                        Log.e("anjiss", "错误:" + e.toString());
                        intent.putExtra("error", "0");
                        context.sendBroadcast(intent);
                        return;
                    }
                }
            }
        }
        //指令
        BaseTool.managerNum = managerNum;
        BaseTool.apartmentNumN = buildingNum + roomNum;
        // BaseTool receives the whole 16-character key string, not the pieces stored in keys.
        BaseTool.key = key;
        String order = BaseTool.deleteAllUserPermission();
        bluetoothService.sendOrder(order);
    }

    /**
     * 开锁端-添加租客
     *
     * @param managerNum  管理账号
     * @param userNum     用户编号
     * @param startTime   租客权限开始时间，格式为：yyyy-MM-dd HH:mm:ss
     * @param endTime     租客权限结束时间，格式为：yyyy-MM-dd HH:mm:ss
     * @param isOpen      授权时是否开门
     * @param buildingNum 楼栋号
     * @param roomNum     房间号
     * @param key         密钥
     */
    public static void AddUser(String managerNum, String userNum, Date startTime, Date endTime,
                               boolean isOpen, String buildingNum, String roomNum, String key) {
        // The two dates count as missing when dateToString returns an empty string for them; the
        // user number must then be exactly five characters.
        if ("".equals(managerNum) || "".equals(userNum) || "".equals(buildingNum)
                || "".equals(roomNum) || "".equals(key)
                || "".equals(dateToString(startTime)) || "".equals(dateToString(endTime))) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (managerNum.length() != 4) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (userNum.length() != 5) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (buildingNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (roomNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (!"".equals(key)) {
            if (key.length() != 16) {
                intent.putExtra("error", "0");
                context.sendBroadcast(intent);
                return;
            } else {
                int j = 0;
                for (int i = 0; i < key.length(); i = i + 2) {
                    keys[j] = key.substring(i, i + 2);
                    try {
                        Integer.parseInt(keys[j], 16);
                        j++;
                    } catch (Exception e) {
                        Log.e("anjiss", "错误:" + e.toString());
                        intent.putExtra("error", "0");
                        context.sendBroadcast(intent);
                        return;
                    }
                }
            }
        }
        //指令
        BaseTool.managerNum = managerNum;
        // The user number is sent as the hex of its bytes, e.g. "12345" becomes "3132333435", ten
        // characters for a five-digit number.
        BaseTool.userNum = stringToHexstring(userNum);
        BaseTool.apartmentNumN = buildingNum + roomNum;
        BaseTool.key = key;
        // Both times are formatted as yyyy-MM-dd HH:mm:ss before being stored in BaseTool.
        BaseTool.startTime = dateToString(startTime);
        BaseTool.endTime = dateToString(endTime);
        // isOpen only chooses the builder: addUserAndOpenPermission when true, addUserPermission
        // when false; the BaseTool fields written above are the same in both cases.
        if (isOpen) {
            String order = BaseTool.addUserAndOpenPermission();
            bluetoothService.sendOrder(order);
        } else {
            String order = BaseTool.addUserPermission();
            bluetoothService.sendOrder(order);
        }
    }

    /**
     * 开锁端-更新租客
     *
     * @param managerNum  管理账号
     * @param userNum     用户编号
     * @param startTime   租客权限开始时间，格式为：yyyy-MM-dd HH:mm:ss
     * @param endTime     租客权限结束时间，格式为：yyyy-MM-dd HH:mm:ss
     * @param isOpen      授权时是否开门
     * @param buildingNum 楼栋号
     * @param roomNum     房间号
     * @param key         密钥
     */
    public static void UpdateUser(String managerNum, String userNum, Date startTime, Date endTime,
                                  boolean isOpen, String buildingNum, String roomNum, String key) {
        // Runs the same validation as AddUser and writes the same BaseTool fields; only the
        // builders differ, reletAndOpenPermission or reletPermission.
        if ("".equals(managerNum) || "".equals(userNum) || "".equals(buildingNum)
                || "".equals(roomNum) || "".equals(key)
                || "".equals(dateToString(startTime)) || "".equals(dateToString(endTime))) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (managerNum.length() != 4) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (userNum.length() != 5) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (buildingNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (roomNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (!"".equals(key)) {
            if (key.length() != 16) {
                intent.putExtra("error", "0");
                context.sendBroadcast(intent);
                return;
            } else {
                int j = 0;
                for (int i = 0; i < key.length(); i = i + 2) {
                    keys[j] = key.substring(i, i + 2);
                    try {
                        Integer.parseInt(keys[j], 16);
                        j++;
                    } catch (Exception e) {
                        Log.e("anjiss", "错误:" + e.toString());
                        intent.putExtra("error", "0");
                        context.sendBroadcast(intent);
                        return;
                    }
                }
            }
        }
        //指令
        BaseTool.managerNum = managerNum;
        BaseTool.userNum = stringToHexstring(userNum);
        BaseTool.apartmentNumN = buildingNum + roomNum;
        BaseTool.key = key;
        BaseTool.startTime = dateToString(startTime);
        BaseTool.endTime = dateToString(endTime);
        // isOpen picks between the two relet builders exactly as AddUser picks between its add
        // builders.
        if (isOpen) {
            String order = BaseTool.reletAndOpenPermission();
            bluetoothService.sendOrder(order);
        } else {
            String order = BaseTool.reletPermission();
            bluetoothService.sendOrder(order);
        }
    }

    /**
     * 开锁端-删除租客
     * @param managerNum  管理账号
     * @param userNum     用户编号
     * @param buildingNum 楼栋号
     * @param roomNum     房间号
     * @param key         密钥
     */
    public static void DeleteUser(String managerNum, String userNum, String buildingNum,
                                  String roomNum, String key) {
        // Validates the same way as AddUser but takes no dates; the user number is hex-encoded
        // before the delete order is built.
        if ("".equals(managerNum) || "".equals(userNum) || "".equals(buildingNum)
                || "".equals(roomNum) || "".equals(key)) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (managerNum.length() != 4) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (userNum.length() != 5) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (buildingNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (roomNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (!"".equals(key)) {
            if (key.length() != 16) {
                intent.putExtra("error", "0");
                context.sendBroadcast(intent);
                return;
            } else {
                int j = 0;
                for (int i = 0; i < key.length(); i = i + 2) {
                    keys[j] = key.substring(i, i + 2);
                    try {
                        Integer.parseInt(keys[j], 16);
                        j++;
                    } catch (Exception e) {
                        Log.e("anjiss", "错误:" + e.toString());
                        intent.putExtra("error", "0");
                        context.sendBroadcast(intent);
                        return;
                    }
                }
            }
        }
        //指令
        BaseTool.managerNum = managerNum;
        BaseTool.userNum = stringToHexstring(userNum);
        BaseTool.apartmentNumN = buildingNum + roomNum;
        BaseTool.key = key;
        // No dates or open flag are written for a delete, so the BaseTool date fields keep
        // whatever earlier requests stored.
        String order = BaseTool.deleteUserPermission();
        bluetoothService.sendOrder(order);
    }

    /**
     * 开锁端-获取锁详细信息
     * @param managerNum  管理账号
     * @param buildingNum 楼栋号
     * @param roomNum     房间号
     * @param key         密钥
     */
    public static void GetLockInfo(String managerNum, String buildingNum,
                                   String roomNum, String key) {
        // Needs only the manager account, building, room and key; passes through the same length
        // and hex checks as the other manager requests.
        if ("".equals(managerNum) || "".equals(buildingNum) || "".equals(roomNum) || "".equals(key)) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (managerNum.length() != 4) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (buildingNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (roomNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (!"".equals(key)) {
            if (key.length() != 16) {
                intent.putExtra("error", "0");
                context.sendBroadcast(intent);
                return;
            } else {
                int j = 0;
                for (int i = 0; i < key.length(); i = i + 2) {
                    keys[j] = key.substring(i, i + 2);
                    try {
                        Integer.parseInt(keys[j], 16);
                        j++;
                    } catch (Exception e) {
                        Log.e("anjiss", "错误:" + e.toString());
                        intent.putExtra("error", "0");
                        context.sendBroadcast(intent);
                        return;
                    }
                }
            }
        }
        //指令
        BaseTool.managerNum = managerNum;
        BaseTool.apartmentNumN = buildingNum + roomNum;
        BaseTool.key = key;
        // The built order is logged before it is sent, so the exact string can be read in the log.
        String order = BaseTool.queryBaseInfo();
        Log.e("anji", "order:" + order);
        bluetoothService.sendOrder(order);
    }

    /**
     * 开锁端-设置时间
     * @param managerNum 管理账号
     * @param date 时间（更新时间），格式：yyyy-MM-dd HH:mm:ss
     * @param buildingNum 楼栋号
     * @param roomNum 房间号
     * @param key 密钥
     */
    public static void SetLockTime(String managerNum, Date date, String buildingNum,
                                   String roomNum, String key) {
        // The new lock time arrives as a Date and must format successfully; it is formatted again
        // below in the same yyyy-MM-dd HH:mm:ss pattern.
        if ("".equals(managerNum) || "".equals(buildingNum) || "".equals(roomNum)
                || "".equals(key) || "".equals(dateToString(date))) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (managerNum.length() != 4) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (buildingNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (roomNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (!"".equals(key)) {
            if (key.length() != 16) {
                intent.putExtra("error", "0");
                context.sendBroadcast(intent);
                return;
            } else {
                int j = 0;
                for (int i = 0; i < key.length(); i = i + 2) {
                    keys[j] = key.substring(i, i + 2);
                    try {
                        Integer.parseInt(keys[j], 16);
                        j++;
                    } catch (Exception e) {
                        Log.e("anjiss", "错误:" + e.toString());
                        intent.putExtra("error", "0");
                        context.sendBroadcast(intent);
                        return;
                    }
                }
            }
        }
        //指令
        BaseTool.managerNum = managerNum;
        BaseTool.apartmentNumN = buildingNum + roomNum;
        BaseTool.key = key;
        // Stored in the same BaseTool.date field that ConfigLock writes, then setLockTimes builds
        // the order.
        BaseTool.date = dateToString(date);
        String order = BaseTool.setLockTimes();
        bluetoothService.sendOrder(order);
    }
    /**
     * 用户端开启信号
     *
     * @param userOrManagerNum 用户编号或管理账号，如果是管理账号是4位数，用户编号是5位数
     * @param buildingNum      楼栋号
     * @param roomNum          房间号
     * @param key              密钥
     */
    public static void OpenDoor(String userOrManagerNum, String buildingNum, String roomNum, String key) {
        // One parameter carries either identity: its length decides which kind it is, 4 characters
        // for a manager account or 5 for a user number.
        if ("".equals(userOrManagerNum) || "".equals(buildingNum) || "".equals(roomNum)
                || "".equals(key)) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        // Any length other than 4 or 5 is rejected here, so the branch below always has exactly
        // one path to take.
        if (userOrManagerNum.length() != 4 && userOrManagerNum.length() != 5) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (buildingNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (roomNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (!"".equals(key)) {
            if (key.length() != 16) {
                intent.putExtra("error", "0");
                context.sendBroadcast(intent);
                return;
            } else {
                int j = 0;
                for (int i = 0; i < key.length(); i = i + 2) {
                    keys[j] = key.substring(i, i + 2);
                    try {
                        Integer.parseInt(keys[j], 16);
                        j++;
                    } catch (Exception e) {
                        Log.e("anjiss", "错误:" + e.toString());
                        intent.putExtra("error", "0");
                        context.sendBroadcast(intent);
                        return;
                    }
                }
            }
        }
        //指令
        BaseTool.apartmentNumN = buildingNum + roomNum;
        BaseTool.key = key;

        // The manager path writes only BaseTool.managerNum and the user path writes only
        // BaseTool.userNum, so the field of the other kind keeps its value from earlier requests.
        if (null != userOrManagerNum && !"".equals(userOrManagerNum)) {
            if (userOrManagerNum.length() == 4) {
                BaseTool.managerNum = userOrManagerNum;
                String order = BaseTool.openLockManager();
                bluetoothService.sendOrder(order);
            } else if (userOrManagerNum.length() == 5) {
                // The user number is hex-encoded as in AddUser before openLockUser builds the
                // order.
                BaseTool.userNum = stringToHexstring(userOrManagerNum);
                String order = BaseTool.openLockUser();
                bluetoothService.sendOrder(order);
            }

        }
    }

    //用户端添加门卡
    public static void AddOpenCard(String userNum, String buildingNum, String roomNum, String key, String index) {
        // Adds a card slot for a user; index is a decimal string naming the slot and is checked
        // before the key.
        if ("".equals(userNum) || "".equals(buildingNum) || "".equals(roomNum)
                || "".equals(key) || "".equals(index)) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (userNum.length() != 5) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (buildingNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (roomNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        // isNumeric runs first so that parseInt only sees digit characters; the range is
        // inclusive, so "0" and "20" pass while "21" is rejected, and "-1" already fails isNumeric
        // because '-' is not a digit.
        if (!isNumeric(index)) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (Integer.parseInt(index) < 0 || Integer.parseInt(index) > 20) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (!"".equals(key)) {
            if (key.length() != 16) {
                intent.putExtra("error", "0");
                context.sendBroadcast(intent);
                return;
            } else {
                int j = 0;
                for (int i = 0; i < key.length(); i = i + 2) {
                    keys[j] = key.substring(i, i + 2);
                    try {
                        Integer.parseInt(keys[j], 16);
                        j++;
                    } catch (Exception e) {
                        Log.e("anjiss", "错误:" + e.toString());
                        intent.putExtra("error", "0");
                        context.sendBroadcast(intent);
                        return;
                    }
                }
            }
        }
        //指令
        BaseTool.apartmentNumN = buildingNum + roomNum;
        BaseTool.key = key;
        BaseTool.userNum = stringToHexstring(userNum);
        // The index is passed to addLockCard as the original string, so "07" stays "07" rather
        // than becoming "7".
        String order = BaseTool.addLockCard(index);
        bluetoothService.sendOrder(order);
    }

    //用户端清空门卡信息
    public static void DeleteOpenCard(String userNum, String buildingNum, String roomNum, String key) {
        // Same checks as AddOpenCard without the index; cleanLockCard builds the order from the
        // fields written below.
        if ("".equals(userNum) || "".equals(buildingNum) || "".equals(roomNum) || "".equals(key)) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (userNum.length() != 5) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (buildingNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (roomNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (!"".equals(key)) {
            if (key.length() != 16) {
                intent.putExtra("error", "0");
                context.sendBroadcast(intent);
                return;
            } else {
                int j = 0;
                for (int i = 0; i < key.length(); i = i + 2) {
                    keys[j] = key.substring(i, i + 2);
                    try {
                        Integer.parseInt(keys[j], 16);
                        j++;
                    } catch (Exception e) {
                        Log.e("anjiss", "错误:" + e.toString());
                        intent.putExtra("error", "0");
                        context.sendBroadcast(intent);
                        return;
                    }
                }
            }
        }
        //指令
        BaseTool.apartmentNumN = buildingNum + roomNum;
        BaseTool.key = key;
        BaseTool.userNum = stringToHexstring(userNum);
        String order = BaseTool.cleanLockCard();
        bluetoothService.sendOrder(order);
    }

    //用户端清除密码
    public static void DeleteOpenPassword(String userNum, String buildingNum, String roomNum, String key) {
        // Same validation and BaseTool fields as DeleteOpenCard; only the builder, cleanLockPsw,
        // differs.
        if ("".equals(userNum) || "".equals(buildingNum) || "".equals(roomNum) || "".equals(key)) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (userNum.length() != 5) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (buildingNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (roomNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (!"".equals(key)) {
            if (key.length() != 16) {
                intent.putExtra("error", "0");
                context.sendBroadcast(intent);
                return;
            } else {
                int j = 0;
                for (int i = 0; i < key.length(); i = i + 2) {
                    keys[j] = key.substring(i, i + 2);
                    try {
                        Integer.parseInt(keys[j], 16);
                        j++;
                    } catch (Exception e) {
                        Log.e("anjiss", "错误:" + e.toString());
                        intent.putExtra("error", "0");
                        context.sendBroadcast(intent);
                        return;
                    }
                }
            }
        }
        //指令
        BaseTool.apartmentNumN = buildingNum + roomNum;
        BaseTool.key = key;
        BaseTool.userNum = stringToHexstring(userNum);
        String order = BaseTool.cleanLockPsw();
        bluetoothService.sendOrder(order);
    }

    //用户端设置或修改密码
    public static void SetOpenPassword(String userNum, String buildingNum, String roomNum, String key, String openPassword) {
        // Takes the new password as a string; besides the shared checks it must be exactly six
        // digit characters.
        if ("".equals(userNum) || "".equals(buildingNum) || "".equals(roomNum)
                || "".equals(key) || "".equals(openPassword)) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (userNum.length() != 5) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (buildingNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (roomNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        // Both checks apply: "012345" passes, "12345a" fails isNumeric, and "1234567" fails the
        // length check.
        if (!isNumeric(openPassword)) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (openPassword.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (!"".equals(key)) {
            if (key.length() != 16) {
                intent.putExtra("error", "0");
                context.sendBroadcast(intent);
                return;
            } else {
                int j = 0;
                for (int i = 0; i < key.length(); i = i + 2) {
                    keys[j] = key.substring(i, i + 2);
                    try {
                        Integer.parseInt(keys[j], 16);
                        j++;
                    } catch (Exception e) {
                        Log.e("anjiss", "错误:" + e.toString());
                        intent.putExtra("error", "0");
                        context.sendBroadcast(intent);
                        return;
                    }

                }
            }
        }
        //指令
        BaseTool.apartmentNumN = buildingNum + roomNum;
        BaseTool.key = key;
        BaseTool.userNum = stringToHexstring(userNum);
        // The password is stored exactly as given, without the hex encoding applied to the user
        // number.
        BaseTool.lockPsw = openPassword;
        String order = BaseTool.addOrChangeLockPsw();
        // The order is logged before it is sent.
        Log.e("anji", "order:" + order);
        bluetoothService.sendOrder(order);
    }

    /**
     * 查询开关锁管理类记录
     *
     * @param managerOrUserNum 管理账号或用户编号，如果是管理账号是4位数，如果是用户编号是5位数
     * @param buildingNum      楼栋号
     * @param roomNum          房间号
     * @param key              密钥
     * @param startTime        查询区间时间（开始）格式：yyyy-MM-dd HH:mm:ss
     * @param endTime          查询区间时间（结束）格式：yyyy-MM-dd HH:mm:ss
     * @param pageNum          页码
     */
    public static void queryLockOperate(String managerOrUserNum, String buildingNum, String roomNum, String key, String startTime, String endTime, String pageNum) {
        // Unlike the other requests, the time range arrives as strings, and pageNum is a decimal
        // string.
        if ("".equals(managerOrUserNum) || "".equals(buildingNum) || "".equals(roomNum) || "".equals(key)
                || "".equals(startTime) || "".equals(endTime) || "".equals(pageNum)) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (managerOrUserNum.length() != 4 && managerOrUserNum.length() != 5) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (buildingNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (roomNum.length() != 6) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        // pageNum must be all digits and at least zero, so "0" is accepted as a page.
        if (!isNumeric(pageNum)) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        } else if (Integer.parseInt(pageNum) < 0) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        // Both times are logged after conversion by BaseTool.stringTo, and an empty result for
        // either one rejects the request as an unreadable time.
        Log.e("anjiss", "数据:" + BaseTool.stringTo(startTime));
        Log.e("anjiss", "数据:" + BaseTool.stringTo(endTime));
        // Only the conversion result is checked; the builders below receive the original startTime
        // and endTime strings.
        if ("".equals(BaseTool.stringTo(startTime)) || "".equals(BaseTool.stringTo(endTime))) {
            intent.putExtra("error", "0");
            context.sendBroadcast(intent);
            return;
        }
        if (!"".equals(key)) {
            if (key.length() != 16) {
                intent.putExtra("error", "0");
                context.sendBroadcast(intent);
                return;
            } else {
                int j = 0;
                for (int i = 0; i < key.length(); i = i + 2) {
                    keys[j] = key.substring(i, i + 2);
                    try {
                        Integer.parseInt(keys[j], 16);
                        j++;
                    } catch (Exception e) {
                        Log.e("anjiss", "错误:" + e.toString());
                        intent.putExtra("error", "0");
                        context.sendBroadcast(intent);
                        return;
                    }
                }
            }
        }

        //指令
        BaseTool.apartmentNumN = buildingNum + roomNum;
        BaseTool.key = key;

        // As in OpenDoor, the length checked above selects exactly one branch, and each branch
        // writes only its own identity field in BaseTool.
        if (null != managerOrUserNum && !"".equals(managerOrUserNum)) {
            if (managerOrUserNum.length() == 4) {
                // The flag is set before the order is sent, so it already reflects this query by
                // the time sendOrder runs.
                getRentLog = false;
                BaseTool.managerNum = managerOrUserNum;
                String order = BaseTool.queryLockOperateG(startTime, endTime, pageNum);
                bluetoothService.sendOrder(order);
            } else if (managerOrUserNum.length() == 5) {
                getRentLog = true;
                BaseTool.userNum = stringToHexstring(managerOrUserNum);
                String order = BaseTool.queryLockOperateU(startTime, endTime, pageNum);
                bluetoothService.sendOrder(order);
            }
        }
    }

    /**
     * 将Date转换为 yyyy-MM-dd HH:mm:ss，失败时返回空字符串
     */
    public static String dateToString(Date date) {
        // Returns an empty string when formatting throws, for example for a null Date, and callers
        // treat that empty result as a missing field.
        SimpleDateFormat dateFormat = null;
        String dateStr = "";
        try {
            // A new formatter is made on each call, so no SimpleDateFormat instance is shared
            // between threads; it uses the default locale and time zone, and the pattern always
            // gives 19 characters with a 24-hour clock.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateStr = dateFormat.format(date);
        } catch (Exception e) {
            Log.e("anjiss", "错误:" + e.toString());
        }
        return dateStr;
    }

    /**
     * 字符串转十六进制
     */
    public static String stringToHexstring(String instr) {
        // getBytes uses the platform default charset; ASCII digits are one byte each, so "12345"
        // gives bytes 0x31 to 0x35 and the result "3132333435".
        byte[] bytes = instr.getBytes();
        return bytesToHexString(bytes);
    }

    /**
     * 字节数组转16进制字符串
     *
     * @param src 目标数组
     * @return 转换结果，数组为空时返回null
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // A null or empty array gives null rather than an empty string, so an empty input string
        // passed through stringToHexstring also yields null.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a signed byte into 0..255, so byte -1 becomes 255 and prints
            // as "ff" instead of a negative number.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Values below 16 print as one hex digit, so a leading '0' is added: 10 gives "0a",
            // which keeps every byte at exactly two characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 判断字符串是否全部由数字字符组成
     *
     * @param str 目标字符串
     * @return 是否是数字
     */
    public static boolean isNumeric(String str) {
        // An empty string skips the loop and returns true; Character.isDigit also accepts digits
        // from other Unicode scripts, not only '0' to '9'.
        for (int i = 0; i < str.length(); i++) {
            // Every character checked is printed to standard output, one per line.
            System.out.println(str.charAt(i));
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
