/*
 * Shows a paged list of recommended apps fetched with a POST, where pulling down reloads page 1
 * and pulling up loads the next page. doHttp sends the page number. Its response handler reads
 * curPage and totalPage from the reply, then replaces the adapter rows on page 1 or appends them
 * otherwise. It also switches the list so that pull-up is allowed only while pages remain. The
 * refresh listener and the response handler share curPage and hasMore, so queryNextPage depends on
 * the curPage stored by the last accepted response. Each row's button opens its link with
 * ACTION_VIEW.
 */
package jalsavel.medical.activity.personcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.UserImageLoadingListener;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSViewHolder;

import org.json.JSONObject;

public class MyRecommendActivity extends KSBaseActivity {
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Page number last reported by the server; it stays 0 until a response is accepted, so a
	 * next-page query before that asks for page 1.
	 */
	private int curPage;
	/**
	 * True while the server's curPage is below its totalPage; it decides whether pull-up is
	 * enabled.
	 */
	private boolean hasMore;
	/** 服务器地址与端口 */  
	private String HOST = "http://recommend-host.example:84";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initView() {
		setContentView(R.layout.pc_recommend);
		super.initView();
		setTitleValue("精品推荐");
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);  
        // Starts with pull-down only; pull-up is turned on once a response reports more pages.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);  
        mListView = mPullToRefreshListView.getRefreshableView();  
        mPullToRefreshListView  
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {  
                    public void onPullDownToRefresh(  
                            PullToRefreshBase<ListView> refreshView) {  
                    	queryFirstPage();
                    }  
                    public void onPullUpToRefresh(  
                            PullToRefreshBase<ListView> refreshView) {  
                    	queryNextPage();
                    }  
                }); 
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        // Without network no first query is made, but the user can still pull down to load.
        if(!notNetwork()){//有网络
        	queryFirstPage();
        }
	}
	/** 查询第一页 */
	private void queryFirstPage(){
		RequestParams params = new RequestParams();
		params.put("curPage", "1");
		doHttp(params);
	}
	/** 查询下一页 */
	private void queryNextPage(){
		RequestParams params = new RequestParams();
		// For example, after the server reported curPage 2 this sends "3".
		params.put("curPage", (curPage + 1)+"");
		doHttp(params);
	}
	private void doHttp(RequestParams params){
		String url = new StringBuilder(HOST).append("/tongue/my/recommends.htm").toString();
		KSHttp.post(url, params, new JsonHttpResponseHandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try{
					KSLog.print("精品推荐==查询 object:"+response);
					Map<String,Object> map = KSJson.toMap(response);
					// Only status code 8 updates paging and rows; any other code keeps curPage,
					// hasMore and the list, and the mode below is set from the previous hasMore.
					if(KSStringUtil.getInt(map.get("statusCode"))==8){
						Map<String,Object> result = (Map<String,Object>)map.get("result");
						curPage = KSStringUtil.getInt(result.get("curPage"));
						int totalPage = KSStringUtil.getInt(result.get("totalPage"));
						// For example, curPage 2 of totalPage 3 gives true and mode BOTH, while
						// curPage 3 of 3 gives false and pull-down only.
						hasMore = curPage<totalPage;
						List<Map<String,Object>> datas = (List<Map<String,Object>>)result.get("curPageDatas");
						// Page 1 replaces the rows so a pull-down refresh does not duplicate them;
						// later pages are appended.
						if(curPage==1){
							mAdapter.setDatas(datas);
						}else{
							mAdapter.addDatas(datas);
						}
					}
					if(hasMore){
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); 
					}else{
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); 
					}
				}catch (Exception e) {
				}finally{
					// Runs even when parsing throws, so the refresh indicator always stops after a
					// success callback.
					mPullToRefreshListView.onRefreshComplete();
				}
			}
			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				super.onFailure(error, errorResponse);
				// Both failure callbacks also end the refresh; otherwise the spinner would keep
				// showing.
				mPullToRefreshListView.onRefreshComplete();
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				mPullToRefreshListView.onRefreshComplete();
			}
		});
	}
	/**
	 * Adapter over row maps read by the keys appName, appImage, appDesc and appLink.
	 */
	private class MyAdapter extends BaseAdapter{
		private List<Map<String,Object>> datas = new ArrayList<Map<String,Object>>();
		public void setDatas(List<Map<String, Object>> datas) {
			this.datas = datas;
			this.notifyDataSetChanged();
		}
		public void addDatas(List<Map<String, Object>> datas) {
			// Appends into whichever list setDatas last stored.
			this.datas.addAll(datas);
			this.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return datas.size();
		}
		@Override
		public Object getItem(int index) {
			return datas.get(index);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String,Object> obj = datas.get(position);
			final String title = KSStringUtil.getString(obj.get("appName"));
			String image = KSStringUtil.getString(obj.get("appImage"));
			// A path containing no "http" is joined to HOST with a slash, e.g. "img/a.png" becomes
			// HOST + "/img/a.png".
			if(image.indexOf("http")<0){
				image = new StringBuilder(HOST).append("/").append(image).toString();
			}
			String remark = KSStringUtil.getString(obj.get("appDesc"));
			final String link = KSStringUtil.getString(obj.get("appLink"));
			// A recycled row is reused, and inflation happens only when none is given.
			if(convertView == null){
				convertView = LayoutInflater.from(MyRecommendActivity.this).inflate(R.layout.listitem_pc_recommend, parent, false);
			}      
			ImageView imageView = (ImageView)KSViewHolder.get(convertView, R.id.imageView);
			TextView textTitle = (TextView)KSViewHolder.get(convertView, R.id.textTitle);
			TextView textDesc = (TextView)KSViewHolder.get(convertView, R.id.textDesc);
			Button buttonDown = (Button)KSViewHolder.get(convertView, R.id.buttonDown);
			ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(image), imageView, KSUIUtil.getDisplayImageOptions(R.drawable.placeholder_food), new UserImageLoadingListener());
			textTitle.setText(title);
			textDesc.setText(remark);
			
			// The listener is set on every bind so that a recycled row opens the link of its
			// current item; an empty link does nothing.
			buttonDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(!KSStringUtil.isEmpty(link)){
						Intent i= new Intent(Intent.ACTION_VIEW, Uri.parse(link));   
						startActivity(i);
					}
				}
			});
			return convertView;
		}
	}
}
