/*
 * Lists Wi-Fi entries, each row showing suite, houses, network name and password from a WiFiEntty,
 * and copies that row's password to the system clipboard when its password area is tapped. getView
 * reuses recycled rows through a WiFiHolder kept in the view tag, rewrites all four texts, then
 * attaches a fresh click listener that holds the password read back from the row.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.WiFiEntty;

/**
 * Wi-Fi密码为WI-Fi名称，位置
 */
public class WiFiPwdAdapter extends BaseAdapter {

	private Context mContext;

	private List<WiFiEntty> mList;

	private LayoutInflater mInflater;

	public WiFiPwdAdapter(Context context, List<WiFiEntty> list) {
		this.mContext = context;
		this.mList = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WiFiHolder holder = null;
		if (convertView == null) {
			holder = new WiFiHolder();
			// Passing the parent with attach set to false lets the row take layout params from the
			// list without being added to it here.
			convertView = mInflater.inflate(R.layout.layout_wifi, parent, false);
			holder.suitetv = (TextView) convertView.findViewById(R.id.suiteText);
			holder.housestv = (TextView) convertView.findViewById(R.id.housesText);
			holder.wifiNametv = (TextView) convertView.findViewById(R.id.wifiName);
			holder.wifiPwdtv = (TextView) convertView.findViewById(R.id.wifiPwd);
			holder.pwdLayout = (LinearLayout) convertView.findViewById(R.id.pwdLayout);
			convertView.setTag(holder);
		} else {
			holder = (WiFiHolder) convertView.getTag();
		}
		WiFiEntty wiFiEntty = mList.get(position);
		String suite = wiFiEntty.getSuite();
		// Each empty or null value writes an empty string, so a recycled row never keeps a
		// previous entry's text.
		if (!TextUtils.isEmpty(suite)) {
			holder.suitetv.setText(suite);
		} else {
			holder.suitetv.setText("");
		}
		String houses = wiFiEntty.getHouses();
		if (!TextUtils.isEmpty(houses)) {
			holder.housestv.setText(houses);
		} else {
			holder.housestv.setText("");
		}
		String wifiname = wiFiEntty.getWifiName();
		if (!TextUtils.isEmpty(wifiname)) {
			holder.wifiNametv.setText(wifiname);
		} else {
			holder.wifiNametv.setText("");
		}
		String wifiPwd = wiFiEntty.getWifiPwd();
		if (!TextUtils.isEmpty(wifiPwd)) {
			holder.wifiPwdtv.setText(wifiPwd);
		} else {
			holder.wifiPwdtv.setText("");
		}
		// Read back from the view, not the entity. When the password is empty, the row shows and
		// copies an empty text.
		final String pwdText = holder.wifiPwdtv.getText().toString();
		final String nameText = holder.wifiNametv.getText().toString();

		// A new listener replaces the old one on every call, so a reused row copies the password
		// of its current position, not of the entry it first showed.
		holder.pwdLayout.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				int sdkver = Build.VERSION.SDK_INT;
				// Above Honeycomb the android.content clipboard is used, otherwise the older
				// android.text one; the second test is the exact opposite of the first, so one
				// branch always runs, and both show the same toast.
				if (sdkver > Build.VERSION_CODES.HONEYCOMB) {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext
							.getSystemService(mContext.CLIPBOARD_SERVICE);
					clipboard.setText(pwdText);
					Toast.makeText(mContext, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
				} else if (sdkver <= Build.VERSION_CODES.HONEYCOMB) {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext
							.getSystemService(mContext.CLIPBOARD_SERVICE);
					clipboard.setText(pwdText);
					Toast.makeText(mContext, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's views so findViewById runs once per inflated row.
	 */
	public class WiFiHolder {
		private TextView suitetv; // 单元
		private TextView housestv; // 楼层
		private TextView wifiNametv; // Wi-Fi名称
		private TextView wifiPwdtv; // Wi-Fi密码
		private LinearLayout pwdLayout;
	}
}
