/*
 * Shows a person's details with a back button, a photo and an edit entry. Tapping the photo opens
 * PhotoviewActivity with a fixed image URL in the "mapName" extra. Tapping the edit entry opens
 * RedactCompileActivity with no extras.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jin.example.migj.R;

public class PersonnelCompileActivity extends Activity implements View.OnClickListener {
    LinearLayout bill_back,ll_compile;
    ImageView iv_photoview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weifu_compile);
        inview();
    }
    /**
     * Must run after setContentView, because it looks up the three views in the
     * activity_weifu_compile layout and sends their clicks to onClick.
     */
    public void inview(){
        bill_back=(LinearLayout)findViewById(R.id.bill_back);
        iv_photoview=(ImageView)findViewById(R.id.iv_photoview);
        ll_compile=(LinearLayout)findViewById(R.id.ll_compile);
        bill_back.setOnClickListener(this);
        iv_photoview.setOnClickListener(this);
        ll_compile.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bill_back://左上角返回
                finish();
                break;
            case R.id.iv_photoview://人员照片
                Intent intent1=new Intent(PersonnelCompileActivity.this,PhotoviewActivity.class);
                String mapName="https://gss0.bdstatic.com/94o3dSag_xI4khGkpoWK1HF6hhy/baike/c0=baike116,5,5,116,38/sign=7ff9d9483ffae6cd18b9a3336eda6441/eac4b74543a98226272e13588082b9014b90ebe6.jpg";
                intent1.putExtra("mapName",mapName);
                startActivity(intent1);
                break;
            case R.id.ll_compile:
                // No extras are passed, so RedactCompileActivity gets no data about which person
                // is being edited.
                Intent intent=new Intent(PersonnelCompileActivity.this,RedactCompileActivity.class);
                startActivity(intent);
                break;
        }
    }
}
