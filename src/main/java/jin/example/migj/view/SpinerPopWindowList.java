/*
 * A drop-down PopupWindow that lists the given items by their string form through MyAdapter and
 * hands item clicks straight to the caller's listener; the caller shows it and dismisses it.
 */
package jin.example.migj.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.adapter.MyAdapter;

/**
 * 下拉选择框：在某个控件下方弹出列表，点一项交给调用者的OnItemClickListener；列表项用MyAdapter
 */
public class SpinerPopWindowList<T> extends PopupWindow {

    public SpinerPopWindowList(Context context, List<T> list, AdapterView.OnItemClickListener clickListener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a fully transparent background, so a touch outside
        // the list can close the window.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        ListView listView = (ListView) view.findViewById(R.id.spiner_listview);
        // 每项显示它的toString()
        List<String> names = new ArrayList<String>();
        for (T item : list) {
            // String.valueOf turns a null item into "null". Positions passed to the listener
            // follow the order of list.
            names.add(String.valueOf(item));
        }
        listView.setAdapter(new MyAdapter(context, names));
        listView.setOnItemClickListener(clickListener);
    }
}
