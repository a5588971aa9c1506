/*
 * Shows the same detail form as the compile screen: tapping the back row finishes the host
 * activity and tapping the photo opens PhotoviewActivity. onCreateView inflates the layout and
 * hands its root to inview, which binds both views and registers this fragment as their one click
 * listener.
 */
package jin.example.migj.activity.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jin.example.migj.R;
import jin.example.migj.activity.PhotoviewActivity;

public class RedactFragment extends Fragment implements View.OnClickListener {
    LinearLayout bill_back;
    ImageView iv_photoview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_weifu_compile, container, false);
        inview(view);
        return view;
    }

    /**
     * Both lookups rely on the inflated layout containing these ids; a missing id yields null and
     * the listener call below would throw.
     */
    public void inview(View v) {
        bill_back = (LinearLayout) v.findViewById(R.id.bill_back);
        iv_photoview = (ImageView) v.findViewById(R.id.iv_photoview);
        bill_back.setOnClickListener(this);
        iv_photoview.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bill_back) {
            getActivity().finish();
        } else if (id == R.id.iv_photoview) {
            Intent intent = new Intent(getActivity(), PhotoviewActivity.class);
            // The image address travels to PhotoviewActivity under the "mapName" extra key.
            intent.putExtra("mapName", "https://gss0.bdstatic.com/94o3dSag_xI4khGkpoWK1HF6hhy/baike/c0=baike116,5,5,116,38/sign=7ff9d9483ffae6cd18b9a3336eda6441/eac4b74543a98226272e13588082b9014b90ebe6.jpg");
            startActivity(intent);
        }
    }
}
