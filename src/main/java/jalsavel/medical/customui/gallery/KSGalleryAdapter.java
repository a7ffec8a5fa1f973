package jalsavel.medical.customui.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import jalsavel.medical.R;

/**
 * 相册图片列表
 */
public class KSGalleryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<KSGallery> data = new ArrayList<KSGallery>();
	private boolean isActionMultiplePick;
	/**最多可选张数，0为不限**/
	private int maxNum;

	public KSGalleryAdapter(Context context, int maxNum) {
		this.inflater = LayoutInflater.from(context);
		this.maxNum = maxNum;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public KSGallery getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setMultiplePick(boolean isMultiplePick) {
		this.isActionMultiplePick = isMultiplePick;
	}

	/**
	 * 全选或全不选，全选时最多选maxNum张
	 */
	public void selectAll(boolean selection) {
		int count = 0;
		for (KSGallery item : data) {
			if (item.isSeleted) {
				count++;
			}
		}
		for (KSGallery item : data) {
			if (!selection) {
				item.isSeleted = false;
			} else if (!item.isSeleted && (maxNum <= 0 || count < maxNum)) {
				item.isSeleted = true;
				count++;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 已选的图片
	 */
	public ArrayList<KSGallery> getSelected() {
		ArrayList<KSGallery> selected = new ArrayList<KSGallery>();
		for (KSGallery item : data) {
			if (item.isSeleted) {
				selected.add(item);
			}
		}
		return selected;
	}

	public void addAll(ArrayList<KSGallery> files) {
		data.clear();
		data.addAll(files);
		notifyDataSetChanged();
	}

	/**
	 * 切换选中状态，已选满maxNum张时不能再选
	 */
	public void changeSelection(View view, int position) {
		KSGallery item = data.get(position);
		if (!item.isSeleted && maxNum > 0 && getSelected().size() >= maxNum) {
			return;
		}
		item.isSeleted = !item.isSeleted;
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.imgSelected.setVisibility(item.isSeleted ? View.VISIBLE : View.GONE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_gallery, parent, false);
			holder = new ViewHolder();
			holder.imgQueue = (ImageView) convertView.findViewById(R.id.gallery_image);
			holder.imgSelected = (ImageView) convertView.findViewById(R.id.gallery_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		KSGallery item = data.get(position);
		ImageLoader.getInstance().displayImage("file://" + item.sdcardPath, holder.imgQueue);
		// The tick is shown only when picking several photos.
		if (isActionMultiplePick && item.isSeleted) {
			holder.imgSelected.setVisibility(View.VISIBLE);
		} else {
			holder.imgSelected.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView imgQueue;
		ImageView imgSelected;
	}
}
