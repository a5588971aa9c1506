/*
 * Shows a rental suite's details and lets the tenant bind to it. The intent carries either a JSON
 * string with a suite id or a suite code. initData asks the server for the suite details, and the
 * callback fills roomEntty and sends message 200, so the handler calls showUi on the main thread.
 * Pressing the binding view posts the suite id, the toggle-derived frist value and the stored id
 * and token. On success the handler tags the JPush registration with the returned building id and
 * opens the bill screen. Every response is AES-decrypted before parsing, and every outcome reaches
 * the UI as a message code through the one handler.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.HashSet;
import java.util.Set;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.activity.news.BillActivity;
import jin.example.migj.entty.RoomEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;
import jin.example.migj.view.CustomDialog1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定套间
 *
 */
public class BindingRoomActivity extends Activity implements View.OnClickListener{
	
	private TextView binding;
	private LinearLayout binding_back;
	/**
	 * Shared by all requests: shown before postRoome and postBinding send, and dismissed by the
	 * handler cases that end them.
	 */
	private ProgressDialog pd;
	/**
	 * Created in initData only when an extra is present, filled by the postRoome callback, and
	 * read for roomId by postBinding; with neither extra it stays null and showUi draws nothing.
	 */
	private RoomEntty roomEntty;
	private TextView binding_roomnum,binding_type,binding_mianji,binding_rent,
	binding_peizhi,binding_endtime,binding_starttime,binding_ya;
	/**
	 * Takes precedence over roomCode in both initData and onClick: when it is non-null, roomCode
	 * is ignored even if bindingStr is empty.
	 */
	private String bindingStr =""; //扫描到的字符串
	/**
	 * Written on the callback side just before a message is sent, then shown as toast text by the
	 * handler.
	 */
	private String tip;
	private RelativeLayout binding_layou;
	private View binding_layous;
	private ToggleButton mTogBtn;
	/**
	 * 2 while the toggle is checked and 1 when unchecked; sent as "remark" by postBinding and as
	 * "check" by postCode.
	 */
	private int frist=2;
	/**
	 * Gains the building id after each successful binding and is passed whole to JPush as the tag
	 * set.
	 */
	Set<String> tage=new HashSet<String>();
	private String roomCode ="";//手动扫描订单码data
	
	private TextView nextPayText; //下月交租
	
	private RelativeLayout nextPay_layou;
	private View nextPayLine;
	
	/**
	 * Holds is_perfect from the details response; it stays null until that response arrives, so
	 * confirming earlier blocks binding with the incomplete-information toast.
	 */
	private String isPerfect; //是否完善
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GjApplication.getInstance().addActivity(this);
		SharedPreferencesMgr.init(this, "preference");
		Intent intent= getIntent();
		bindingStr = intent.getStringExtra("bindingStr");
		roomCode = intent.getStringExtra("bindingCode");
		// The dialog must exist before initData, because postRoome calls pd.show.
		pd = new ProgressDialog(this,
				ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage(getResources().getString(R.string.Is_the_registered));
		// Fetching before setContentView works because results arrive as handler messages, which
		// the main looper runs only after onCreate returns and the views are found.
		initData();
		initView();
	}
	/**
	 * 展现数据
	 */
	private void showUi(){
		if(roomEntty!=null){
			binding_roomnum.setText(roomEntty.roomNum);
			binding_type.setText(roomEntty.roomType);
			binding_mianji.setText(roomEntty.roomMj);
			binding_rent.setText(roomEntty.roomRent);
			binding_peizhi.setText(roomEntty.roomPeiz);
			binding_ya.setText(roomEntty.roomYa);
			binding_starttime.setText(roomEntty.lease_start_time);
			binding_endtime.setText(roomEntty.lease_end_time);
			
			nextPayText.setText(roomEntty.nextPay);
		}
	}
	private void initData(){
		// For example, bindingStr {"suites_id":12} gives roomId 12 and a request by id; a missing
		// key makes optInt return 0, which sends postRoome down the code branch with an empty
		// code.
		if(bindingStr !=null){
			if(!bindingStr.equals("")){
				roomEntty = new RoomEntty();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(bindingStr);
					roomEntty.roomId = jsonObject.optInt("suites_id");
					postRoome(roomEntty.roomId,"");//获取信息
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if(roomCode !=null&&!roomCode.equals("")){
			roomEntty = new RoomEntty();
			postRoome(0,roomCode);
		}
	}
	/**
	 * 初始化布局
	 */
	private void initView() {
		setContentView(R.layout.activity_bindingroom);
		mTogBtn=(ToggleButton)findViewById(R.id.binding_frist);
		
		binding_back=(LinearLayout)findViewById(R.id.binding_back);
		
		
		binding_roomnum=(TextView)findViewById(R.id.binding_roomnum);
		binding_type=(TextView)findViewById(R.id.binding_type);
		binding_mianji=(TextView)findViewById(R.id.binding_mianji);
		binding_rent=(TextView)findViewById(R.id.binding_rent);
		binding_peizhi=(TextView)findViewById(R.id.binding_peizhi);
		binding=(TextView)findViewById(R.id.binding);
		binding_ya=(TextView)findViewById(R.id.binding_ya);
		binding_starttime=(TextView)findViewById(R.id.binding_starttime);
		binding_endtime=(TextView)findViewById(R.id.binding_endtime);
		binding_layou=(RelativeLayout)findViewById(R.id.binding_layou);
		binding_layous=findViewById(R.id.binding_layous);
		
		nextPayText = (TextView) findViewById(R.id.nextPayText);
		nextPay_layou = (RelativeLayout) findViewById(R.id.nextPay_layou);
		nextPayLine = findViewById(R.id.nextPayLine);
		
		binding.setOnClickListener(this);
		binding_back.setOnClickListener(this);
		
		//通过判断toggleButton的checked属性来获得toggleButton的当前开关状态   
       mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){  
           @Override  
           public void onCheckedChanged(CompoundButton buttonView,  
                   boolean isChecked) {  
               // Checked shows the next-payment row and the binding_layou and binding_layous
               // views; unchecked hides them. The value recorded in frist goes out with the
               // binding request.
               if (isChecked) {                 
            	   frist=2;
            	   binding_layou.setVisibility(View.VISIBLE);
            	   binding_layous.setVisibility(View.VISIBLE);
            	   
            	   nextPay_layou.setVisibility(View.VISIBLE);
            	   nextPayLine.setVisibility(View.VISIBLE);
               } else {   
            	   frist=1;
		           binding_layou.setVisibility(View.GONE);
            	   binding_layous.setVisibility(View.GONE); 
            	   
            	   nextPay_layou.setVisibility(View.GONE);
            	   nextPayLine.setVisibility(View.GONE);
               }   
           }  
       });  
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.binding_back:
			finish();
		
			break;
		case R.id.binding:
			// The scanned-string path binds at once, with no confirmation dialog and no isPerfect
			// check.
			if(bindingStr !=null){
				if(!bindingStr.equals("")){
					postBinding();
				}
			} else if(roomCode !=null&&!roomCode.equals("")){
				CustomDialog1.Builder builder = new CustomDialog1.Builder(
						BindingRoomActivity.this);
				builder.setMessage("确定是首次入住吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								
								// Binding by code needs a confirmed dialog and an is_perfect value
								// that is present and not "0".
								if(isPerfect == null || isPerfect.equals("0")){ //信息不全
									Toast.makeText(BindingRoomActivity.this, "套间信息不完善!", Toast.LENGTH_SHORT).show();
								}else{
									postBinding();
								}
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				
			}
			break;
		}
		
	}
	//信息
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			// Details arrived, and roomEntty is already filled by the callback.
			case 200://房间信息
				pd.dismiss();
				showUi();
				break;
			// Invalid or rejected suite: the screen closes after the toast.
			case 201://异常
				pd.dismiss();
				Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Only this exact success text closes the screen; any other reply leaves it open.
			case 211://套间码申请
				Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
				if(tip.equals("申请绑定套间成功,请等待房东审核")){
					finish();
				}
				break;
			
			// Binding refused: the screen stays so the user can retry.
			case 101://套间绑定异常
				pd.dismiss();
				Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
				break;
			case 100://套间绑定成功回调
				pd.dismiss();
				// Tags are set before leaving, while roomBuilding_id has just been stored by the
				// callback.
				setBuildingTags();
				Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
				startActivity(new Intent(BindingRoomActivity.this, BillActivity.class));
				finish();
				break;
			// Sent when decrypting a response throws.
			case -101:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接超时，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	//请求房间信息
	private void postRoome(int roomId,String code) {
		boolean isNetConnect = Network.checkNetWork(getApplicationContext());
		if (!isNetConnect) {
			Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
			return;
		}
		// For example, roomId 12 gives "id=<stored id>&suites_id=12", and roomId 0 with code ABC
		// gives "id=<stored id>&code=ABC". This request is form-encoded, unlike the JSON bodies
		// used elsewhere.
		String postData="";
		if(roomId!=0){
			postData = "id="+SharedPreferencesMgr.getString("id", "")+"&suites_id="+roomEntty.roomId;
		}else{
			postData = "id="+SharedPreferencesMgr.getString("id", "")+"&code="+code;
		}
		pd.show();
		try {
			HttpUtils.doPostAsyn("https://app.rental.example/tenant.php/home/rent/code_data", postData, handler,new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(String result) {
					String text = null;
					try {
						// A decryption failure becomes message -101, and the callback returns
						// without parsing.
						text = new AESCrypt().decrypt(result);
					} catch (Exception e) {
					
						e.printStackTrace();
						handler.sendEmptyMessage(-101);
						return;
					}//进行解密
				
					Message mes=new Message();
					if (!result.equals("")) {
						try {
							// A decrypted body of the literal text "null" means no suite matched
							// the request.
							if(text.equals("null")){
								tip="套间码不合格";
								mes.what = 201;
							}else{
								JSONObject jsonObject=new JSONObject(text);
								if(jsonObject!=null){
									mes.what = 200;
									roomEntty.roomMj = jsonObject.optString("suites_square");
									roomEntty.roomNum = jsonObject.optString("suites_number");
									roomEntty.roomPeiz = jsonObject.optString("suites_configure");
									roomEntty.roomRent= jsonObject.optString("suites_rent");
									roomEntty.roomType= jsonObject.optString("suites_type");
									roomEntty.roomCy= jsonObject.optString("term");
									roomEntty.roomYa= jsonObject.optString("pressure");
									// Overwrites roomId with the server's suite id, which is how a
									// code lookup gets the id that postBinding later sends.
									roomEntty.roomId = jsonObject.optInt("suites_id");
									
									roomEntty.nextPay = jsonObject.optString("next_month_deposit");
									roomEntty.lease_start_time = jsonObject.optString("lease_start_time");
									roomEntty.lease_end_time = jsonObject.optString("lease_end_time");
									
									isPerfect = jsonObject.optString("is_perfect");
									
								}else{
									tip =  jsonObject.optString("result");
									mes.what = 201;
								}
							}
							handler.sendMessage(mes);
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
	//套间绑定
	private void postBinding() {
		boolean isNetConnect = Network.checkNetWork(getApplicationContext());
		if (!isNetConnect) {
			Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
			return;
		}
		pd.show();
		try {
			// The body holds the user id, suite id, toggle state as remark, and the stored token.
			JSONObject jsonObject=new JSONObject();

			jsonObject.put("id", SharedPreferencesMgr.getString("id", ""));
			jsonObject.put("suites_id",roomEntty.roomId);
			jsonObject.put("remark", frist);
			jsonObject.put("token", SharedPreferencesMgr.getString("token", ""));//令牌
			
			HttpUtils.doPostAsyn("https://app.rental.example/index.php/bang/contract", jsonObject.toString(), handler,new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(String result) {
					String text = null;
					try {
						text = new AESCrypt().decrypt(result);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-101);
						return;
					}//进行解密
					System.out.println("绑定套间返回数据--》"+result+"ccccccccccc:"+text);
					Message mes=new Message();
					if (!result.equals("")) {
						try {
							JSONObject jsonObject=new JSONObject(text);
							
							// Only "success" leads to message 100. Any other status takes its
							// toast text from "result" and leads to 101.
							if(jsonObject.optString("status").equals("success")){
								JSONObject jsonObject1=jsonObject.optJSONObject("result");
								mes.what = 100;
								// The id is stored first and then read back from preferences to
								// build the tag, so setBuildingTags sees the same value.
								SharedPreferencesMgr.setString("roomBuilding_id", jsonObject1.optString("building_id"));//小区id
								tip =jsonObject1.optString("tip");
								tage.add(SharedPreferencesMgr.getString("roomBuilding_id", ""));
							}else{
								tip =  jsonObject.optString("result");
								mes.what = 101;
							}
							handler.sendMessage(mes);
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
	/**
	 * 极光推送初始化并设置小区标签
	 */
	private void setBuildingTags(){
		
		// Tags are set only when a building id has been stored. The alias the callback receives is
		// saved when the result code is 0.
		JPushInterface.init(getApplicationContext());
		//设置标签
		if(!SharedPreferencesMgr.getString("roomBuilding_id", "").equals("")){
			
			JPushInterface.setTags(getApplicationContext(), tage, new TagAliasCallback() {
				
				@Override
				public void gotResult(int code, String alias, Set<String> tags) {
					if(code==0){
						
						System.out.println("极光推送用户设置别名成功");
						SharedPreferencesMgr.setString("alias", alias);
					}
				}
			});
		}
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	        
	        // Pause and resume are forwarded to JPush so it follows this screen's lifecycle.
	        JPushInterface.onResume(this);
	    }
	    
	    @Override
	    protected void onPause() {
	        super.onPause();
	        JPushInterface.onPause(this);
	    }
	
	private void postCode(){
		boolean isNetConnect = Network.checkNetWork(this);
		
		if (!isNetConnect) {
			Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Sends the suite code, the tenant id and the toggle state as check. The reply's "result"
		// text becomes the toast shown by handler case 211.
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("code", roomCode);
			jsonObject.put("tenant_user_id",SharedPreferencesMgr.getString("id", ""));
			jsonObject.put("check",frist);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			HttpUtils.doPostAsyn("https://app.rental.example/index.php/bang/contract_code", jsonObject.toString(), handler,new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(String result) {
					String text = null;
					try {
						text = new AESCrypt().decrypt(result);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-101);
						return;
					}//进行解密
					
					Message mes=new Message();
					if (!result.equals("")) {
						try {
							JSONObject jsonObject=new JSONObject(text);
							
							if(jsonObject!=null){
								jsonObject.optString("status");
								tip=jsonObject.optString("result");
								mes.what = 211;
							}
							handler.sendMessage(mes);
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
}
