/*
 * Shows a list of rooms as one text row each, labelling each row with the building name and room
 * number from the list given at construction. getView inflates a row only when the ListView offers
 * no recycled view. It keeps the row's TextView in a SuiteHolder stored as the view's tag, so
 * reused rows skip the lookup.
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
import jin.example.migj.entty.RoomEntty;

public class MySuiteListAdapter extends BaseAdapter{
    private Context mContext;
    private LayoutInflater mInflater;
    private List<RoomEntty> mList;

    public MySuiteListAdapter(Context context, List<RoomEntty> list){
        this.mContext=context;
        this.mList=list;
        mInflater=LayoutInflater.from(mContext);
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
        // Row ids equal positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuiteHolder holder=null;
        if(convertView==null){
            holder=new SuiteHolder();
            convertView=mInflater.inflate(R.layout.layout_suitelist,parent,false);
            holder.suiteName=(TextView)convertView.findViewById(R.id.suiteName);
            convertView.setTag(holder);
        }else{
            holder=(SuiteHolder)convertView.getTag();
        }
        RoomEntty roomEntty=mList.get(position);
        // A row for building "A" and room "101" reads "A-101". The label is set on every call, so
        // a recycled row never keeps the previous item's text.
        holder.suiteName.setText(roomEntty.getBuildingName()+"-"+roomEntty.getRoomNum());
        return convertView;
    }

    public class SuiteHolder{
        private TextView suiteName;
    }
}
