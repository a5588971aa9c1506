/*
 * Shows each string in mImagePathList as one image cell of a grid, loading it through Universal
 * Image Loader's shared instance. It also holds an ImageOnClickListener that callers set and read
 * back through the accessor pair.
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

public class FaultPhotoGridViewAdapter extends BaseAdapter {
    private ImageOnClickListener mImageOnClickListener;

    /**
     * Callback for an add action; it takes no arguments.
     */
    public static interface ImageOnClickListener {
        public void onAddClick();
    }


    private ArrayList<String> mImagePathList;
    private Context mContext;
    private LayoutInflater mInflater;

    public FaultPhotoGridViewAdapter(Context mContext, ArrayList<String> mImagePathList) {
        this.mContext = mContext;
        this.mImagePathList = mImagePathList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a fresh cell on every call and ignores convertView, so no view or holder is
        // reused between positions.
        PhotoHolder holder = new PhotoHolder();
        convertView = mInflater.inflate(R.layout.layout_image, parent, false);
        holder.photoImg = (ImageView) convertView.findViewById(R.id.itemPhotoImageView);
        ImageLoader.getInstance().displayImage(mImagePathList.get(position), holder.photoImg);
        return convertView;
    }

    public class PhotoHolder {
        private ImageView photoImg;
    }

    public ImageOnClickListener getImageOnClickListener() {
        return mImageOnClickListener;
    }

    public void setImageOnClickListener(ImageOnClickListener mImageOnClickListener) {
        this.mImageOnClickListener = mImageOnClickListener;
    }
}
