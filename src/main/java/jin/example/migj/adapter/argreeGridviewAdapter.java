/*
 * Shows a grid of argreeEntty items, each with its message text and a checked or unchecked icon
 * chosen by its chex flag. getView inflates the layout id given at construction on every call,
 * ignoring any recycled view, and writes into the gridviewMessage and chex fields that all calls
 * share. getItem returns null and getItemId returns 0 for every position, so item data is reached
 * through the public list.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.argreeEntty;

public class argreeGridviewAdapter extends BaseAdapter {

	private TextView gridviewMessage;
	private ImageView chex;
	
	public List<argreeEntty> argreeEntty;
	public Context context;
	private LayoutInflater layoutInflater;
	private int res;
	public argreeGridviewAdapter(Context context,int res,List<argreeEntty> data) {
		this.argreeEntty = data;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.res = res;
	}
	
	@Override
	public int getCount() {
		// Prints the list size to standard output each time the count is asked.
		System.out.println("意见反馈数据测试--》"+argreeEntty.size());
		return argreeEntty.size();
	}


	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = layoutInflater.inflate(res, null);
		gridviewMessage = (TextView) convertView.findViewById(R.id.gridviewMessage);
		chex = (ImageView) convertView.findViewById(R.id.chex);
		if (argreeEntty.get(position).chex) {
			chex.setImageResource(R.mipmap.checked);
		} else {
			chex.setImageResource(R.mipmap.unchecked);
		}
		gridviewMessage.setText(argreeEntty.get(position).message);
		System.out.println("意见反馈数据测试--》"+argreeEntty.get(position).message);
		return convertView;
	}


}
