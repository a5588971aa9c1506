/*
 * Binds DeviceEntty devices to layout_lamp rows that show a name and a state image. The shown name
 * is the device's own name, unless an entry in mNameList has a typeId equal to the device's
 * typeIds; then that entry's name is used. Both row views share one click listener supplied
 * through the setter. Each carries the row's DeviceEntty as a tag under R.id.key_recId, so the
 * listener can tell which device was tapped.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.DeviceEntty;

public class LampAdapter extends BaseAdapter {

    private Context mContext;
    private List<DeviceEntty> mList;
    private LayoutInflater mInflater;
    private List<DeviceEntty> mNameList;
    /**
     * Assigned to row views only inside getView, so a listener set after rows are bound reaches
     * them only when they are bound again.
     */
    private View.OnClickListener mOnclickBtnListener;

    public LampAdapter(Context mContext, List<DeviceEntty> mList, List<DeviceEntty> mNameList) {
        this.mContext = mContext;
        this.mList = mList;
        this.mNameList = mNameList;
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
        LampHolder holder;
        if (convertView == null) {
            holder = new LampHolder();
            convertView = mInflater.inflate(R.layout.layout_lamp, parent, false);
            holder.deviceName = (TextView) convertView.findViewById(R.id.name);
            holder.stateImg = (ImageView) convertView.findViewById(R.id.stateImg);
            convertView.setTag(holder);
        } else {
            holder = (LampHolder) convertView.getTag();
        }

        if (mList.size() > 0 && mList != null) {
            DeviceEntty deviceEntty = mList.get(position);
            String typeIds = deviceEntty.getTypeIds();
            String deviceName = deviceEntty.getName();
            holder.deviceName.setText(deviceName);

            // Scans the whole list without stopping, so the last match wins. For example, with
            // typeIds "3" and entries at index 0 and 2 both having typeId "3", the name at index 2
            // is shown. With no match, the device's own name set above stays.
            if (mNameList.size()>0){
                for (int i=0;i<mNameList.size();i++)
                {
                    String appTypeId = mNameList.get(i).getTypeId();
                    if (appTypeId.equals(typeIds)){
                        String appTypeIdName = mNameList.get(i).getName();
                        holder.deviceName.setText(appTypeIdName);
                    }
                }

            }else {
                if (!TextUtils.isEmpty(typeIds)){
                    holder.deviceName.setText(deviceName);
                }
            }

            holder.deviceName.setOnClickListener(mOnclickBtnListener);
            holder.deviceName.setTag(R.id.key_recId, deviceEntty);

            holder.stateImg.setOnClickListener(mOnclickBtnListener);
            holder.stateImg.setTag(R.id.key_recId, deviceEntty);

        }


        return convertView;
    }

    public class LampHolder {
        private TextView deviceName;
        private ImageView stateImg;
    }


    public View.OnClickListener getmOnclickBtnListener() {
        return mOnclickBtnListener;
    }

    public void setmOnclickBtnListener(View.OnClickListener mOnclickBtnListener) {
        this.mOnclickBtnListener = mOnclickBtnListener;
    }
}
