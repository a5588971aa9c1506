/*
 * Binds ChatEntty messages to layout_chat rows. Each row holds both a left and a right bubble, and
 * only one is shown according to the entry's flag. Both texts and the send time come from the
 * entry. The avatar in the right bubble is loaded from a URL stored under info_thumb_url in
 * SharedPreferencesMgr, falling back to a bundled icon. Views are cached per inflated row in a
 * ChatHolder kept as the row's tag.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import jin.example.migj.R;
import jin.example.migj.entty.ChatEntty;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.view.CircleImageView;

public class ChatAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<ChatEntty> mList;

    public ChatAdapter(Context context, List<ChatEntty> mList) {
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
            // Inflating with a null parent means root layout attributes of layout_chat are not
            // applied.
            convertView = mInflater.inflate(R.layout.layout_chat, null);
            holder.avatarImg = (CircleImageView) convertView.findViewById(R.id.rightAvatarImg);
            holder.text_left = (TextView) convertView.findViewById(R.id.text_left);
            holder.text_right = (TextView) convertView.findViewById(R.id.text_right);
            holder.left = (LinearLayout) convertView.findViewById(R.id.left);
            holder.right = (RelativeLayout) convertView.findViewById(R.id.right);
            holder.sendTime = (TextView) convertView.findViewById(R.id.sendTime);
            convertView.setTag(holder);
        } else {
            holder = (ChatHolder) convertView.getTag();
        }
        ChatEntty entty = mList.get(position);
        // Flag "1" shows only the left bubble; any other value, such as "2", shows only the right
        // one. The flag must be non-null, since equals is called on it.
        String flag = entty.getFlag();//1:左侧 2：右侧
        if (flag.equals("1")){
            holder.left.setVisibility(View.VISIBLE);
            holder.right.setVisibility(View.GONE);
        }else {
            holder.left.setVisibility(View.GONE);
            holder.right.setVisibility(View.VISIBLE);
        }

        String leftContent = entty.getLeftContent();
        // Empty content leaves the bubble's current text unchanged instead of clearing it.
        if (!TextUtils.isEmpty(leftContent)){
            holder.text_left.setText(leftContent);
        }
        String sendTime = entty.getChatTime();
        holder.sendTime.setText(sendTime);
        String rightContent = entty.getRightContent();
        if (!TextUtils.isEmpty(rightContent)){
            holder.text_right.setText(rightContent);
        }


        //头像
        if (!SharedPreferencesMgr.getString("info_thumb_url", "").equals("")) {
            String avatarString = SharedPreferencesMgr.getString("info_thumb_url", "");
            ImageLoader.getInstance().displayImage(avatarString, holder.avatarImg);
        } else {

            holder.avatarImg.setImageResource(R.mipmap.fault_icon_peo_60);
        }

        return convertView;
    }

    private class ChatHolder {
        private TextView text_left, text_right, sendTime;
        private LinearLayout left;
        private RelativeLayout right;
        private CircleImageView avatarImg;
    }
}
