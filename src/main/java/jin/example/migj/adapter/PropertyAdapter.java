/*
 * Lists notices, each row showing a message, a short time text, a status label and a category icon
 * with its label. The entity list is public and may be replaced or filled by the owner; the
 * one-argument constructor starts with an empty list. getView inflates a new row on every call and
 * stores the found views in adapter fields. The next call overwrites those fields, so they only
 * refer to the row drawn most recently.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.PropertyEntty;

public class PropertyAdapter extends BaseAdapter {
    private TextView property_mesage_tetle;
    private ImageView bull;
    private TextView property_time;
    private TextView property_notice_status;
    private TextView property_notice_style;
    /**
     * Starts empty, so getCount returns 0 until the owner assigns or fills the list.
     */
    public List<PropertyEntty> propertyEntties = new ArrayList<>();
    public Context context;

    public PropertyAdapter(Context context) {
        super();
        this.context = context;
    }

    public PropertyAdapter(Context context, List<PropertyEntty> propertyEntties) {
        super();
        this.context = context;
        this.propertyEntties = propertyEntties;
    }

    @Override
    public int getCount() {
        return propertyEntties.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the entity.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.property_item, parent , false);
        property_mesage_tetle =(TextView) view.findViewById(R.id.property_mesage_tetle);
        property_time = (TextView) view.findViewById(R.id.property_time);
        property_notice_status=(TextView) view.findViewById(R.id.property_notice_status);
        bull = (ImageView) view.findViewById(R.id.bull);
        property_notice_style =(TextView) view.findViewById(R.id.property_notice_style);
        property_mesage_tetle.setText(propertyEntties.get(position).message);
        // Shows characters 5 through 10 of the time string; a string shorter than 11 characters
        // throws StringIndexOutOfBoundsException.
        property_time.setText(propertyEntties.get(position).time.substring(5,11));
        // A status of "1" shows the label, and any other value hides it with INVISIBLE, which
        // keeps its space in the row. A null status throws here.
        if (propertyEntties.get(position).status.equals("1")){
            property_notice_status.setVisibility(View.VISIBLE);
        }else {
            property_notice_status.setVisibility(View.INVISIBLE);
        }
        // A stytle of "1" picks notice_control_2 with the label 物管, and every other value,
        // including an empty one, gets notice_system_2 with 系统.
        if (propertyEntties.get(position).stytle.equals("1")){
            bull.setImageResource(R.mipmap.notice_control_2);
            property_notice_style.setText("物管");
        }else {
            bull.setImageResource(R.mipmap.notice_system_2);
            property_notice_style.setText("系统");
        }

        return view;
    }
}
