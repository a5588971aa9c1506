/*
 * Asks for fine and coarse location, plus BLUETOOTH_CONNECT on Android 12 and later, gathering
 * only the ones not yet granted and requesting them in a single call.
 */
package jin.example.migj.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AdUtil {
    /**
     * The activity's onRequestPermissionsResult receives this value as the request code.
     */
    private static final int REQUEST_BT = 10;

    /**
     * 6.0以上申请蓝牙锁需要的权限（定位；12以上还有蓝牙连接），已有的不再申请
     */
    public static void getBtPermission(Activity activity) {
        // Below Android 6.0 permissions are granted at install, so nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> perms = new ArrayList<String>();
        perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
        perms.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            perms.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        List<String> need = new ArrayList<String>();
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                need.add(p);
            }
        }
        // When everything is already granted no request is made and no result callback follows.
        if (!need.isEmpty()) {
            ActivityCompat.requestPermissions(activity, need.toArray(new String[need.size()]), REQUEST_BT);
        }
    }
}
