/*
 * Shows repair entries from a list of RoomEntty in a list view, picking one of two row layouts by
 * the flag string given to the constructor. getView inflates a row only when no recycled view is
 * passed, keeps its TextViews in a ViewHolder set as the view's tag, and on every call copies the
 * repair name, day and, for one flag value, the order number from the entry at that position.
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

public class RepairedAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<RoomEntty> mList;

	private Context mContext;
	
	private String mFlag;
	
	public RepairedAdapter(Context context, List<RoomEntty> lists, String flag) {
		this.mContext = context;
		this.mList = lists;
		this.mFlag = flag;
		this.mInflater = LayoutInflater.from(mContext);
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
		// The row id is just the position, so ids follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The history layout has no order number view, so orderNumberText stays null in
			// holders made on this path.
			if (mFlag.equals("DeclarationHistoryActivity")) { //报修历史
				convertView = mInflater.inflate(R.layout.layout_repairedhistory, null);
			}else{ //报修记录
				convertView = mInflater.inflate(R.layout.layout_repaired, null);
				viewHolder.orderNumberText = (TextView) convertView.findViewById(R.id.orderNumberText);
			}
			viewHolder.repairedNameText = (TextView) convertView
					.findViewById(R.id.repairedNameText);
			viewHolder.repairedDayText = (TextView) convertView.findViewById(R.id.repairedDayText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		RoomEntty roomEntty = mList.get(position);
		String name = roomEntty.getRepairedName();
		if(!TextUtils.isEmpty(name)){
			viewHolder.repairedNameText.setText(name);
		}
		
		String day =	roomEntty.getRepairDay();
		if(!TextUtils.isEmpty(day)){
			viewHolder.repairedDayText.setText(day);
		}
		
		// Only this flag value fills the order number; any other flag besides the history one
		// inflates the record layout but leaves that field as inflated.
		if (mFlag.equals("DeclarationRecordActivity")) {
			String order =	roomEntty.getOrderNumber();
			if(!TextUtils.isEmpty(order)){
				viewHolder.orderNumberText.setText(order);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView repairedNameText; // 报修名称
		private TextView repairedDayText; // 报修时间
		private TextView orderNumberText; // 报修单号
	}
}
