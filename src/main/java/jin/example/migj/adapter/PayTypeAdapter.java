/*
 * Lists payment methods with an icon, a name and a check mark, and tracks one selected row in
 * selectedIndex. The owner picks a row with setSelectedIndex and swaps the whole data set with
 * Result, which also triggers a redraw. A row is checked when its position equals selectedIndex or
 * when its entity's click__status flag is set. Drawing a checked row clears that flag, so getView
 * can change the selection and the result depends on the order in which rows are drawn.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.PayTypeEntty;

public class PayTypeAdapter extends BaseAdapter {
    private List<PayTypeEntty> paytypelists=new ArrayList<>();
    private LayoutInflater mInflater=null;
    /**
     * -1 means nothing is selected yet; the first checked row drawn while it is -1 becomes the
     * selection.
     */
    int selectedIndex = -1;
    private Context context;
    static class ViewHolder {
        public ImageView typeImg;
        public TextView typeName;
        public ImageView typeChecked;
    }

    public PayTypeAdapter(Context context, List<PayTypeEntty> paytypelists){
        this.paytypelists=paytypelists;
        mInflater = LayoutInflater.from(context);
        this.context=context;
    }

    @Override
    public int getCount() {
        return paytypelists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entity, so callers must look the entity up in their
        // own list.
        return position;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void Result(List<PayTypeEntty> paytypelists) {
        this.paytypelists = paytypelists;
        notifyDataSetChanged();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        PayTypeEntty payTypeEntty = paytypelists.get(position);
        if(convertView==null){
            holder = new ViewHolder();
            // Inflating with a null parent means the root's layout parameters from XML are not
            // applied.
            convertView = mInflater.inflate(R.layout.layout_pay_type_list_item,null);
            holder.typeImg=(ImageView)convertView.findViewById(R.id.typeImg);
            holder.typeName=(TextView)convertView.findViewById(R.id.typeName);
            holder.typeChecked=(ImageView)convertView.findViewById(R.id.typeChecked);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        holder.typeName.setText(payTypeEntty.name);
        Log.i("payTypeEntty.type","payTypeEntty.type:"+payTypeEntty.type);
        // The icon is chosen by the exact, case-sensitive type string, and any unlisted value,
        // including an empty one, gets the default icon. A null type makes the switch throw
        // NullPointerException.
        switch (payTypeEntty.type){
            case "weixin":
                holder.typeImg.setImageDrawable(context.getResources().getDrawable(R.mipmap.wechat));
                break;
            case "xianxia":
                holder.typeImg.setImageDrawable(context.getResources().getDrawable(R.mipmap.offline));
                break;
            case "e":
                holder.typeImg.setImageDrawable(context.getResources().getDrawable(R.mipmap.tenants_ezhang));
                break;
            case "alipay":
                holder.typeImg.setImageDrawable(context.getResources().getDrawable(R.mipmap.alipay));
                break;
            default:
                holder.typeImg.setImageDrawable(context.getResources().getDrawable(R.mipmap.tenants_xianxia));
                break;
        }
        // Example: with selectedIndex 2, row 2 is checked, and row 0 is checked too if its flag is
        // still set, since either condition leads to the else branch.
        if (selectedIndex != position&&!payTypeEntty.click__status) {
            holder.typeChecked.setImageDrawable(context.getResources().getDrawable(R.mipmap.tenants_no));
        } else {
            // On the first draw the flag becomes the selection, unless a row is already chosen, and
            // is cleared. After that, only selectedIndex keeps the row checked.
            if (selectedIndex == -1) selectedIndex = position;
            payTypeEntty.click__status=false;

            holder.typeChecked.setImageDrawable(context.getResources().getDrawable(R.mipmap.tenants_yes));
        }
        return convertView;
    }




}
