/*
 * Shows each BillEntty's repairName in the name TextView of a layout_billrecord row. Rows are
 * recycled through a ChatHolder stored as the view's tag, so the TextView is looked up once per
 * inflated view.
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
import jin.example.migj.entty.BillEntty;

public class BillRecordAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<BillEntty> mList;

    public BillRecordAdapter(Context context, List<BillEntty> mList) {
        this.mContext = context;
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
        ChatHolder holder;
        if (convertView == null) {
            holder = new ChatHolder();
            // Inflating with a null parent means layout attributes on the layout's root are not
            // applied.
            convertView = mInflater.inflate(R.layout.layout_billrecord, null);

            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ChatHolder) convertView.getTag();
        }
        String repairName = mList.get(position).repairName;
        // An empty or null repairName skips setText, leaving whatever text the recycled view
        // already shows.
        if (!TextUtils.isEmpty(repairName)){
            holder.name.setText(repairName);
        }
        return convertView;
    }

    private class ChatHolder {
        private TextView name;
    }
}
