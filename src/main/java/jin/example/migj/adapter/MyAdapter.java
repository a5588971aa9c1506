/*
 * Shows a list of strings, one per spiner_item_layout row, in that row's tv_name TextView. A
 * ViewHolder is cached as each row's tag.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jin.example.migj.R;

public class MyAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> mList;

    public MyAdapter(Context context, List<String> mList) {
        mContext = context;
        this.mList = mList;
        mInflater = LayoutInflater.from(mContext);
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the layout's root layout attributes are not
            // applied.
            convertView = mInflater.inflate(R.layout.spiner_item_layout, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text comes from getItem, which returns the list element; each element must be non-null,
        // since toString is called on it.
        holder.tvName.setText(getItem(position).toString());
        return convertView;
    }

    private class ViewHolder {
        private TextView tvName;
    }
}
