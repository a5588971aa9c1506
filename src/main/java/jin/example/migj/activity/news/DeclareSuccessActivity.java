/*
 * Counts down on screen, then moves to DeclarationRecordActivity. The first tick runs 1 s after
 * onCreate and shows "2S", then "1S", then "0S" a second apart; after "0S" recLen is -1, so the
 * runnable cancels its own next post, starts the record screen and finishes. onDestroy cancels a
 * countdown that has not yet finished.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import jin.example.migj.R;

//报修提交成功
public class DeclareSuccessActivity extends Activity {
	
	private int recLen = 2;
	private TextView txtView;
	
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {   
	    @Override    
	    public void run() {   
	        //handler自带方法实现定时器   
	        txtView.setText(recLen + "S");  
	        recLen--;  
	        handler.postDelayed(this,1000);
	        if(recLen == -1){   
	            handler.removeCallbacks(runnable);
	            Intent intent = new Intent(DeclareSuccessActivity.this,DeclarationRecordActivity.class);
	            startActivity(intent);
	            finish();
	        }   
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_declaresuccess);			
		txtView = (TextView)findViewById(R.id.txttime);
		handler.postDelayed(runnable, 1000);
	}
	
	@Override
	public void onDestroy() {
		// recLen above -1 means navigation has not happened, so the pending tick is removed to
		// stop it running after the activity is gone.
		if(recLen>-1){
		   handler.removeCallbacks(runnable);
		   finish();
		}
		super.onDestroy();
	}
	
}
