/*
 * Lock tab that shows the chosen suite from preferences, opens the suite list, and sends an
 * open-door command over Bluetooth. onCreate builds one BluetoothService and an OrderService and
 * registers LockReceiver for the service's error and answer broadcasts; onDestroy releases all
 * three. openDoor connects to the stored MAC and then passes the stored user, building, suite and
 * key to OrderService, which reads the connection from its static bluetoothService field. The
 * outcome comes back as a broadcast to LockReceiver.
 */
package jin.example.migj.activity.news.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calretor.bt.service.BluetoothService;
import com.calretor.bt.service.OrderService;
import com.calretor.bt.util.BaseTool;

import jin.example.migj.R;
import jin.example.migj.activity.news.MySuiteListActivity;
import jin.example.migj.http.SharedPreferencesMgr;

/**
 * 开锁tab：显示选中的套间（MySuiteListActivity写的偏好），选择套间，蓝牙开门
 */
public class LockNewFragment extends BackHandledFragment implements View.OnClickListener {
    private View mView;
    private TextView mSuiteText;
    private BluetoothService mBluetoothService;
    private LockReceiver mLockReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both services are built from the application context, not the activity.
        Context context = getActivity().getApplicationContext();
        mBluetoothService = new BluetoothService(context);
        // 注册OrderService的广播（本tab一次，onDestroy注销），错误广播从它的context发出
        new OrderService(context);
        mLockReceiver = new LockReceiver();
        IntentFilter filter = new IntentFilter(BluetoothService.error);
        filter.addAction(BluetoothService.answer);
        // From Android 13 a registration flag can be passed; RECEIVER_NOT_EXPORTED keeps
        // broadcasts sent by other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mLockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mLockReceiver, filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_lock, container, false);
        mSuiteText = (TextView) mView.findViewById(R.id.lock_suite_text);
        mView.findViewById(R.id.lock_choose_btn).setOnClickListener(this);
        mView.findViewById(R.id.lock_open_btn).setOnClickListener(this);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 选过套间后回到这里时刷新
        String suiteName = SharedPreferencesMgr.getString("suiteName", "");
        // Without a suite the label asks for one; otherwise it shows building_code-suiteName, so
        // building A01 and suite 302 give 当前套间：A01-302.
        if (suiteName.equals("")) {
            mSuiteText.setText("请选择套间");
        } else {
            mSuiteText.setText("当前套间：" + SharedPreferencesMgr.getString("building_code", "") + "-" + suiteName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock_choose_btn:
                startActivity(new Intent(getActivity(), MySuiteListActivity.class));
                break;
            case R.id.lock_open_btn:
                openDoor();
                break;
        }
    }

    /**
     * 连接套间的门锁，发开门指令（连上后才发出）；数据不对或连接失败时收到错误广播
     */
    private void openDoor() {
        // Only the suite name is checked here; the MAC, user code and key are passed on as stored.
        if (SharedPreferencesMgr.getString("suiteName", "").equals("")) {
            Toast.makeText(getActivity(), "请先选择套间", Toast.LENGTH_SHORT).show();
            return;
        }
        // connect is called before OpenDoor; per the method comment, the command goes out once the
        // link is up.
        mBluetoothService.connect(SharedPreferencesMgr.getString("blue_mac", ""));
        // OrderService reads the connection from this static field, so it must be set before
        // OpenDoor is called.
        OrderService.bluetoothService = mBluetoothService;
        // 楼栋号、房间号各6位，用户编号5位，密钥16位十六进制，由OrderService检查
        OrderService.OpenDoor(SharedPreferencesMgr.getString("user_code", ""),
                SharedPreferencesMgr.getString("building_code", ""),
                SharedPreferencesMgr.getString("suiteName", ""),
                SharedPreferencesMgr.getString("blue_key", ""));
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes back, so the host always handles it.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown mirrors onCreate: the Bluetooth link, OrderService's receiver, and this
        // fragment's receiver registered on the same activity.
        mBluetoothService.close();
        //注销广播
        OrderService.unReceiver();
        getActivity().unregisterReceiver(mLockReceiver);
    }

    /**
     * 锁对开门指令的应答；开门出错：error 0 门锁数据不对，1 连接、发送失败或应答帧不对
     */
    class LockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An answer is acted on only for the OPEN_USER command, and a missing command extra
            // reads as 0; result "00" shows success and anything else failure. Error values other
            // than "0" and "1" show nothing.
            if (BluetoothService.answer.equals(intent.getAction())) {
                if (intent.getIntExtra("command", 0) == BaseTool.OPEN_USER) {
                    Toast.makeText(getActivity(), "00".equals(intent.getStringExtra("result")) ? "开门成功" : "开门失败",
                            Toast.LENGTH_SHORT).show();
                }
            } else if ("0".equals(intent.getStringExtra("error"))) {
                Toast.makeText(getActivity(), "门锁数据有误", Toast.LENGTH_SHORT).show();
            } else if ("1".equals(intent.getStringExtra("error"))) {
                Toast.makeText(getActivity(), "连接门锁失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
