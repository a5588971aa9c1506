/*
 * Displays a detail page with a back button and a tappable image. Tapping the image opens
 * PhotoviewActivity, which receives a fixed image URL in the "mapName" extra.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jin.example.migj.R;

public class PastDueActivity extends Activity implements View.OnClickListener {
    LinearLayout bill_back;
    ImageView iv_photoview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_due);
        inview();
    }
    /**
     * Binds both views and routes their clicks to onClick; it must run after setContentView or
     * findViewById returns null.
     */
    public void inview(){
        bill_back=(LinearLayout)findViewById(R.id.bill_back);
        iv_photoview=(ImageView)findViewById(R.id.iv_photoview);
        bill_back.setOnClickListener(this);
        iv_photoview.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bill_back:
                finish();
                break;
            case R.id.iv_photoview:
                Intent intent1=new Intent(PastDueActivity.this,PhotoviewActivity.class);
                // The key "mapName" must match the one PhotoviewActivity reads with
                // getStringExtra.
                String mapName="https://gss0.bdstatic.com/94o3dSag_xI4khGkpoWK1HF6hhy/baike/c0=baike116,5,5,116,38/sign=7ff9d9483ffae6cd18b9a3336eda6441/eac4b74543a98226272e13588082b9014b90ebe6.jpg";
                intent1.putExtra("mapName",mapName);
                startActivity(intent1);
                break;
        }
    }
}
