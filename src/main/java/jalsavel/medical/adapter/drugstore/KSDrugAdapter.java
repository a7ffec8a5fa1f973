/*
 * Fills the child rows of an expandable list with drug entries. Each child is a map that is read
 * for the name, producer, prescription and medicare flags and a picture key. The row shows these
 * as two text lines, two labelled buttons and a loaded image. Rows are recycled through a holder
 * kept in the view's tag, and the producer prefix is fetched once and reused for every row.
 */
package jalsavel.medical.adapter.drugstore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.comm.KSStringUtil;

public class KSDrugAdapter extends KSBaseListAdapter {

	/**
	 * Label placed before the producer name on every row; read from resources once here instead of
	 * on each bind.
	 */
	private String drugFirms;

	public KSDrugAdapter(Context context, List<Map<String, Object>> groups, List<List<Map<String, Object>>> childs) {
		super(context, groups, childs);
		drugFirms = context.getString(R.string.drug_firms);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are cached in a holder; a recycled row reuses that holder, so every view below
		// must be set again on each call or the previous row's values would remain.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_drug, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.text = (TextView) convertView.findViewById(R.id.name);
			viewHolder.tip = (TextView) convertView.findViewById(R.id.tip);
			viewHolder.recipe = (Button) convertView.findViewById(R.id.recipe);
			viewHolder.medicare = (Button) convertView.findViewById(R.id.medicare);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 商品数据
		Map<String, Object> product = (Map<String, Object>) getChild(groupPosition, childPosition);
		viewHolder.text.setText(KSStringUtil.getString(product.get("drugName")));
		viewHolder.tip.setText(drugFirms + KSStringUtil.getString(product.get("producer")));
		boolean isRecipe = KSStringUtil.getBoolean(product.get("isPrescription"));
		boolean isMedicare = KSStringUtil.getBoolean(product.get("isMedicare"));
		// The "no" labels are the defaults, and a flag only switches its label when
		// KSStringUtil.getBoolean returns true; for example isPrescription true and isMedicare
		// false give drug_recipe and drug_nomedicare.
		int recipe = R.string.drug_norecipe;
		if(isRecipe){
			recipe = R.string.drug_recipe;
		}
		int medicare = R.string.drug_nomedicare;
		if(isMedicare){
			medicare = R.string.drug_medicare;
		}
		viewHolder.recipe.setText(recipe);
		viewHolder.medicare.setText(medicare);

		// The picture key is turned into a URL and handed to the shared ImageLoader singleton,
		// which places the image into the recycled icon view.
		ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(product.get("drugPic")), viewHolder.icon);
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView text;
		TextView tip;
		Button recipe;
		Button medicare;
	}
}
