/*
 * Backs a list whose rows use the item_pastdue layout, one row per map in the list passed to the
 * constructor. The adapter keeps that same list reference, so the owner must call
 * notifyDataSetChanged after changing it. getView builds a row only when the list offers no
 * recycled view, and stores a ViewHolder as the view's tag.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.Map;

import jin.example.migj.R;

public class PastDueAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<Map<String, Object>> mDatas;
    DisplayImageOptions options;

    public PastDueAdapter(Context context, List<Map<String, Object>> list) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mDatas = list;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //代码优化，复用convertView
        Map<String, Object> data = mDatas.get(position);
        if (convertView == null) {
            // Passing parent with attachToRoot false lets the layout's root take its size rules
            // from the list, while the list itself adds the row.
            convertView = mInflater.inflate(R.layout.item_pastdue, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.iv_item_community = (ImageView) convertView.findViewById(R.id.iv_item_community);
            convertView.setTag(viewHolder);
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private final class ViewHolder {
        TextView textview;
        ImageView iv_item_community;

    }
}
