/*
 * Shows one image, fetched from a URL through the shared Universal Image Loader instance, in a
 * single-image layout.
 */
package jin.example.migj.activity.news.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import jin.example.migj.R;

@SuppressLint("ValidFragment")
public class PictrueFragment extends Fragment {

     private String imageUrl;

     /**
      * The system calls this no-argument constructor when it rebuilds the fragment; if it is used
      * directly without an imageUrl argument, getArguments() is null in onCreateView.
      */
     public PictrueFragment() {
     }
     
     @SuppressLint("ValidFragment") 
   	 public PictrueFragment(String imageUrl) {
		 super();
		 this.imageUrl = imageUrl;
		 Bundle args = new Bundle();
		 args.putString("imageUrl", imageUrl);
		 setArguments(args);
   	 }
     

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    View view = LayoutInflater.from(getActivity()).inflate(R.layout.scale_pic_item, null);
	    // A fragment the system rebuilds has only its arguments, not the constructor's URL.
	    imageUrl = getArguments().getString("imageUrl");
	    initView(view);
		return view;
	}

	private void initView(View view) {
		ImageView imageView = (ImageView) view.findViewById(R.id.scale_pic_item);
 	    // displayImage loads asynchronously and sets the image on the view once it is ready.
 	    ImageLoader.getInstance().displayImage(imageUrl, imageView);
	}


}
