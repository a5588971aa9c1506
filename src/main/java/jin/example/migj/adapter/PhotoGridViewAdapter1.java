/*
 * Drives the same add-button photo grid but lets the user remove photos. Each photo cell shows a
 * delete icon that reports its position through onDeleteClick, while the cell at the list's last
 * index shows the camera icon and reports onAddClick. Both callbacks go to the listener from
 * setImageOnClickListener and are dropped when none is set. The adapter never edits the path list,
 * so the caller must change it and call notifyDataSetChanged.
 */
package jin.example.migj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import jin.example.migj.R;

public class PhotoGridViewAdapter1 extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> mImagePathList;
    private ImageOnClickListener mImageOnClickListener;

    public PhotoGridViewAdapter1(Context context, ArrayList<String> list) {
        this.mContext = context;
        this.mImagePathList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // With 4 entries only positions 0 to 2 appear, each a photo with a delete icon, and no add
        // cell is drawn.
        if (mImagePathList.size() == 4)//如果已经挑了4张图了就不要显示加号
            return mImagePathList.size() - 1;
        return mImagePathList.size();
    }

    @Override
    public Object getItem(int position) {
        return mImagePathList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class PhotoHolder {
        private ImageView photoImg;
        private ImageView deleteImg;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        PhotoHolder holder = new PhotoHolder();
        // Inflating a fresh view on each call means every cell's visibility and listeners start
        // from the layout's defaults, so no state carries over between cells.
        convertView = mInflater.inflate(R.layout.layout_image, parent, false);
        holder.photoImg = (ImageView) convertView.findViewById(R.id.itemPhotoImageView);
        holder.deleteImg = (ImageView) convertView.findViewById(R.id.deleteImageView);
        if (mImagePathList.size() == position + 1) {
            // The add cell gets no delete icon, so onDeleteClick can only come from photo cells.
            holder.deleteImg.setVisibility(View.GONE);
            holder.photoImg.setImageResource(R.mipmap.photograph);
            holder.photoImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mImageOnClickListener != null)
                        mImageOnClickListener.onAddClick();//去添加图片
                }
            });
        } else {
            holder.deleteImg.setVisibility(View.VISIBLE);
            holder.deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mImageOnClickListener != null)
                        mImageOnClickListener.onDeleteClick(position);//删除图片
                }
            });
            ImageLoader.getInstance().displayImage(mImagePathList.get(position), holder.photoImg);
        }

        return convertView;
    }

    public interface ImageOnClickListener {
        void onAddClick();

        void onDeleteClick(int position);
    }

    public ImageOnClickListener getImageOnClickListener() {
        return mImageOnClickListener;
    }

    public void setImageOnClickListener(ImageOnClickListener mImageOnClickListener) {
        this.mImageOnClickListener = mImageOnClickListener;
    }
}
