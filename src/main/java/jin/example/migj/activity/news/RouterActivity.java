/*
 * Shows this app's version and four version strings fetched from the server, and can ask the Wi-Fi
 * gateway to restart. getData posts an empty body, always decrypts the reply with AESCrypt, stores
 * four strings and sends 200 to the handler. For a restart, getewayIpL first sets Scoketip. conn
 * then opens a TCP socket on a background thread and sends 0. The handler calls send, which writes
 * Key, reports 1, waits for one reply line and closes. socket and in are set by conn's thread and
 * then used by send's thread, in that order.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;

import jin.example.migj.R;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.util.AESCrypt;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterActivity extends Activity{

    private TextView mRouter1,mRouter2,mRouter3,mRouter4,mVersionName;
    private String smart_light_ver,opkg_update1,opkg_update2,firmware_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router);

        mRouter1 = (TextView) findViewById(R.id.router1);
        mRouter2 = (TextView) findViewById(R.id.router2);
        mRouter3 = (TextView) findViewById(R.id.router3);
        mRouter4 = (TextView) findViewById(R.id.router4);
        mVersionName = (TextView) findViewById(R.id.versionName);

        // Looks up the package info of this app's own package to read its version name.
        PackageInfo packageInfo = getPackageInfo(this);
        mVersionName.setText(packageInfo.versionName);
        getData();
    }
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            // versionName is filled in whatever flag is passed, so GET_CONFIGURATIONS only adds
            // configuration data the screen does not use.
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    public void onBack(View view) {
        finish();
    }

    public void getData(){
        try {
            HttpUtils.doPostAsyn("http://admin.app.example/api/ver/smart_home_update","", handler, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    // Unlike the other screens, this reply is always decrypted and never checked
                    // for plain JSON first. A decryption failure leaves resultString null, and
                    // nothing is shown.
                    String resultString = null;
                    try {
                        AESCrypt aesCrypt = new AESCrypt();
                        resultString = aesCrypt.decrypt(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultString = null;
                    }
                    if(resultString != null) {
                        Message message = new Message();
                        try {
                            JSONObject jsonObject = new JSONObject(resultString);
                            // getString throws when a key is missing, so 200 is sent only when all
                            // four keys are present. Otherwise the exception is logged and the
                            // views keep their layout text.
                            smart_light_ver = jsonObject.getString("smart_light_ver");
                            opkg_update1 = jsonObject.getString("opkg_update1");
                            opkg_update2 = jsonObject.getString("opkg_update2");
                            firmware_version = jsonObject.getString("firmware_version");
                            message.what = 200;
                            handler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public  Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // 0 means the socket connected and triggers send; 1 means the restart command was
            // written; 3 means the connection failed; 200 means the version strings are ready.
            switch (msg.what) {
                case 0:
                    send();
                    break;
                case 1:
                    Toast.makeText(RouterActivity.this, "路由正在重启，请稍等！", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(RouterActivity.this, "连接失败！", Toast.LENGTH_LONG).show();
                    break;
                case 200:
                    mRouter1.setText(smart_light_ver);
                    mRouter2.setText(opkg_update1);
                    mRouter3.setText(opkg_update2);
                    mRouter4.setText(firmware_version);
                    break;
            }
        }

    };
    /**
     * getewayIpL runs synchronously, so Scoketip is set before the thread started by conn reads
     * it.
     */
    public void onRestartRouter(View view) {
        getewayIpL();
        conn();
    }
    
    
    private Socket socket;
    /**
     * Fixed TCP port of the restart service. The bytes of Key are the whole command sent over it.
     */
    private int Scoketpo = 6666;
    private String Scoketip = "";
    private BufferedReader in = null;
    private String Key = "YOUR_ROUTER_REBOOT_KEY";

    /**
     * Takes the gateway from the current Wi-Fi DHCP lease and formats it as dotted text.
     */
    public void getewayIpL() {  //当使用wifi的时候，获取网关
        WifiManager  wifiManager = (WifiManager) this.getApplicationContext()
                .getSystemService(WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        Scoketip=long2ip(dhcpInfo.gateway);
        if (Scoketip == "") {
            Scoketip = "192.168.11.1";
        }
    }
    /**
     * Reads the lowest byte as the first octet. For example, 0x0100A8C0 gives 192.168.0.1. Each
     * octet is masked with 0xff after shifting, so a sign-extended negative int still yields
     * values from 0 to 255.
     */
    public static String long2ip(long ip) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf((int) (ip & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));

        return sb.toString();
    }

    public void conn() {
        new Thread() {

            @Override
            public void run() {
                try {
                    // The Socket constructor blocks until it connects or throws, which is why this
                    // runs off the main thread. UnknownHostException is caught before the general
                    // IOException, and both report code 3.
                    socket = new Socket(Scoketip, Scoketpo); // 创建Socket
                    socket.isConnected();
                    in = new BufferedReader(new InputStreamReader(socket.getInputStream())); // 使用in来得到服务端的数据。
                    // send is triggered only by this message, which guarantees that socket and in
                    // are set before they are used.
                    handler.sendEmptyMessage(0);
                } catch (UnknownHostException e) {
                    System.out.println("连接失败");
                    handler.sendEmptyMessage(3);
                    e.printStackTrace();
                } catch (IOException e) {
                    System.out.println("错误失败");
                    handler.sendEmptyMessage(3);
                    e.printStackTrace();
                }
            }
        }.start();

    }

    public void send() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // getBytes uses the platform's default charset.
                    byte[] arrayOfByte = Key.getBytes(); // 得到该编码下默认的字节数组。发送的时候，也需要发送字节数组
                    socket.getOutputStream().write(arrayOfByte, 0, arrayOfByte.length); // 发送重启指令到服务端
                    handler.sendEmptyMessage(1);
                        try {
                            // Waits for one reply line and discards it before closing. A read
                            // failure is logged and the socket is still closed, but a failed write
                            // skips the close.
                            in.readLine();

                        } catch (Exception e) {
                            e.printStackTrace();  
                        }
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

}
