/*
 * Lists RoomEntty floors, showing each entry's suites_layer value in the name TextView of a
 * layout_floor row. Views are cached in a FloorHolder kept as the row's tag.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.RoomEntty;

public class FloorAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<RoomEntty> mList;

    public FloorAdapter(Context mContext, List<RoomEntty> mList) {
        this.mContext = mContext;
        this.mList = mList;
        mInflater = LayoutInflater.from(this.mContext);
    }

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        FloorHolder holder;
        if (convertView == null) {
            holder = new FloorHolder();
            // Inflating with a null parent means root layout attributes of layout_floor are not
            // applied.
            convertView = mInflater.inflate(R.layout.layout_floor, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (FloorHolder) convertView.getTag();
        }

        String suites_layer = mList.get(position).suites_layer;
        // An empty or null suites_layer skips setText, leaving the recycled view's existing text.
        if (!TextUtils.isEmpty(suites_layer)) {
            holder.name.setText(suites_layer);
        }
        return convertView;
    }


    private class FloorHolder {
        private TextView name;
    }
}
