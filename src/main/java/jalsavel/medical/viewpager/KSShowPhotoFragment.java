/*
 * Builds one page of the photo viewer. It makes a zoomable PhotoView spanning the full width and
 * loads the image through the shared ImageLoader, from either a local file or a server address.
 * Tapping the photo closes the viewer.
 */
package jalsavel.medical.viewpager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import jalsavel.medical.comm.KSStringUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint("ValidFragment")
public class KSShowPhotoFragment extends Fragment{
	private String url;

	public KSShowPhotoFragment(){
	}

	public KSShowPhotoFragment(String url){
		this.url = url;
		// Kept in the arguments too: a fragment that the system makes again gets them back.
		Bundle args = new Bundle();
		args.putString("url", url);
		setArguments(args);
	}

	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Full width; the height follows the image.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		url = getArguments().getString("url");
		PhotoView imageView = new PhotoView(getActivity());
		imageView.setLayoutParams(layoutParams);
		imageView.setClickable(true);
		if (url.startsWith("/")){// a photo on the device (its absolute path), else one on the server
			ImageLoader.getInstance().displayImage("file://".concat(url), imageView);
		}else{
			ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(url), imageView);
		}
		// The cast means this fragment must be hosted by KSShowPhotoActivity. A tap on the photo
		// closes the viewer through its doClose.
		imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {    
			@Override
			public void onPhotoTap(View view, float x, float y) {
				((KSShowPhotoActivity)getActivity()).doClose();
			}});

		return imageView;
	}
}
