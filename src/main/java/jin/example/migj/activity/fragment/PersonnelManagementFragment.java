/*
 * Lists sixteen placeholder entries in a grid and opens PersonnelCompileActivity when one is
 * tapped. onCreateView inflates the grid layout, keeps the host cast to WeiFuActivity, then calls
 * inview to build PersonnelManagementAdapter over initData's list and register the item-click
 * listener. The tapped position and id are ignored, so every cell leads to the same screen.
 */
package jin.example.migj.activity.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jin.example.migj.R;
import jin.example.migj.activity.PersonnelCompileActivity;
import jin.example.migj.activity.WeiFuActivity;
import jin.example.migj.adapter.PersonnelManagementAdapter;

public class PersonnelManagementFragment extends Fragment implements View.OnClickListener {
    private GridView gridView;
    private PersonnelManagementAdapter personnelManagementAdapter;
    private List<Map<String, Object>> mDatas;
    WeiFuActivity weiFuActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_personnemanagemen, container, false);
        // The cast requires the fragment to be hosted by WeiFuActivity; under any other host it
        // throws ClassCastException before the grid is set up.
        weiFuActivity = (WeiFuActivity) getActivity();
        inview(view);
        return view;
    }

    public void inview(View v) {
        gridView = (GridView) v.findViewById(R.id.listView);
        // GridView.setVerticalSpacing takes pixels, so the gap between rows is 35 pixels whatever
        // the screen density.
        gridView.setVerticalSpacing(35);
        //创建适配器
        personnelManagementAdapter = new PersonnelManagementAdapter(getActivity(), initData());
        //添加并且显示
        gridView.setAdapter(personnelManagementAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PersonnelCompileActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Every one of the sixteen maps carries the same single "imageview" entry, so all cells show
     * the same image.
     */
    private List<Map<String, Object>> initData() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("imageview", "http://img3.imgtn.bdimg.com/it/u=1351200827,3135126754&fm=214&gp=0.jpg");
            list.add(map);
        }
        return list;
    }
}
