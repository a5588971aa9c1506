/*
 * Receives WeChat's replies. onCreate hands the launching intent to the WeChat API, which calls
 * onReq or onResp on this activity. Every path finishes the activity. On a failed response it
 * shows a toast and reopens the screen chosen by the static status field.
 */
package jin.example.migj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import jin.example.migj.GjApplication;
import jin.example.migj.activity.LoginActivity;
import jin.example.migj.activity.PersonMageActivity;

/**
 * 微信回调界面：收微信授权的应答
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    // 1：个人资料里绑定微信，0：登录页微信登录
    public static int status = 0;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the app id held in LoginActivity; handleIntent returns false when the intent
        // carries no WeChat message.
        api = WXAPIFactory.createWXAPI(this, LoginActivity.WX_APP_ID, false);
        // 不是微信的应答时直接关闭
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the activity only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            // 拒绝或取消授权：回到发起的界面
            Toast.makeText(getApplicationContext(), "微信授权失败", Toast.LENGTH_SHORT).show();
            if (status == 1) {
                // 个人资料还开着就直接回去
                if (!GjApplication.getInstance().hasActivity(PersonMageActivity.class)) {
                    startActivity(new Intent(this, PersonMageActivity.class));
                }
            } else {
                // 登录页发出请求后已经关闭了
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
        // 授权成功：没有用授权码登录或绑定的接口，只关闭
        status = 0;
        // status is reset before every close, success or failure, so a later reply takes the login
        // path unless the caller sets it to 1 again.
        finish();
    }
}
