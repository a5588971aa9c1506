package jin.example.migj.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import jin.example.migj.R;

/**
 * 下拉选择框：在某个控件下方弹出列表，点一项交给调用者的OnItemClickListener
 */
public class SpinerPopWindowList<T> extends PopupWindow {

    private LayoutInflater mInflater;
    private List<T> mList;

    public SpinerPopWindowList(Context context, List<T> list, AdapterView.OnItemClickListener clickListener) {
        super(context);
        mInflater = LayoutInflater.from(context);
        mList = list;
        View view = mInflater.inflate(R.layout.spiner_window_layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        ListView listView = (ListView) view.findViewById(R.id.spiner_listview);
        listView.setAdapter(new SpinerAdapter());
        listView.setOnItemClickListener(clickListener);
    }

    private class SpinerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.spiner_window_item, parent, false);
            }
            // 每项显示它的toString()
            ((TextView) convertView.findViewById(R.id.spiner_item_text)).setText(String.valueOf(mList.get(position)));
            return convertView;
        }
    }
}
