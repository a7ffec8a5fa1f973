/*
 * Lists the questions of one department in a single expanded group, newest question id first, with
 * pull-to-refresh and paged load-more. requestHttp(isLoadMore) posts deptId as typeId, plus a page
 * number, to /app/ask/query.htm. On statusCode 8, reloadData records total and curPage from the
 * result and either replaces or extends the shared child list. hasMore compares the rows held with
 * the server total and decides both whether onLoadMore sends a request and whether the footer
 * shows. Tapping a row opens KSDoctorDetailActivity with that row's map.
 */
package jalsavel.medical.listview.seekadvice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.seekadvice.KSDoctorDetailActivity;
import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.adapter.seekadvice.KSDoctorListAdapter;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.listview.KSBaseListView;

import org.json.JSONObject;

/**
 * 问医生列表
 */
public class KSDoctorListView extends KSBaseListView implements ExpandableListView.OnChildClickListener,
		KSBaseListView.IXListViewListener {

	private static final String TAG = "问医生列表";
	private Map<String, Object> data;
	private KSBaseListAdapter adapter;
	private List<Map<String, Object>> list;
	/**
	 * The server's total row count and the last page loaded, both taken from the latest successful
	 * result. Both start at 0, so hasMore is false until the first response arrives.
	 */
	private int totalSize;
	private int curPage;

	public KSDoctorListView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		setPullRefreshEnable( true );
		setPullLoadEnable( true );
		setXListViewListener( this );

		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		Map<String, Object> group = new HashMap<String, Object>();
		groups.add( group );

		List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String, Object>>>();
		list = new ArrayList<Map<String, Object>>();
		childs.add( list );

		adapter = new KSDoctorListAdapter( context, groups, childs );
		setAdapter( adapter );
		this.setOnChildClickListener( this );
		this.expandGroup( 0 );
	}

	@Override
	public void onRefresh() {
		requestHttp();
	}

	/**
	 * When every row is already held, no request runs onFinish, so this shows the no-more toast
	 * and calls didFinish itself.
	 */
	@Override
	public void onLoadMore() {
		if ( hasMore() ) {
			requestHttp( true );
		} else {
			KSToast.showNoMoreMessage( this.context );
			didFinish();
		}
	}

	/**
	 * For example, a total of 25 with 20 rows held gives true; after page 2 adds 5 rows, 25 < 25
	 * gives false.
	 */
	public boolean hasMore() {
		return list.size() < totalSize;
	}

	public void initData( Map<String, Object> data ) {
		this.data = data;
		firstLoad();
	}

	public void doQuery( Map<String, Object> data ) {
		this.data = data;
		progressDialog.show();
		requestHttp();
	}

	public void requestHttp() {
		requestHttp( false );
	}

	/**
	 * A refresh always asks for page 1, and load-more asks for curPage + 1, so page 3 follows
	 * curPage 2. isLoadMore is final because the response handler reads it later.
	 */
	public void requestHttp( final boolean isLoadMore ) {
		if ( notNetwork( context ) ) {
			progressDialog.dismiss();
			didFinish();
		} else {
			RequestParams params = new RequestParams();
			params.put( "typeId", KSStringUtil.getString( data.get( "deptId" ) ) );
			params.put( "sort", "questionId" );
			params.put( "dir", "desc" );
			if ( isLoadMore ) {
				params.put( "curPage", KSStringUtil.getString( curPage + 1 ) );
			} else {
				params.put( "curPage", "1" );
			}

			KSHttp.post( "/app/ask/query.htm", params, new JsonHttpResponseHandler() {

				public void onSuccess( JSONObject response ) {
					try {
						Map<String, Object> map = KSJson.toMap( response );
						int code = KSStringUtil.getInt( map.get( "statusCode" ) );
						if ( code == 8 ) {
							Map<String, Object> result = (Map<String, Object>) map.get( "result" );
							//重新加载数据
							reloadData( result, isLoadMore );
						} else {
							//错误提示
							KSToast.showErrorMessage( context, code );
						}
						//显示是否还有更多
						if ( hasMore() ) {
							// This check runs for every status code, so after an error the footer
							// still matches the rows already held.
							showFooterView();
						} else {
							hideFooterView();
						}
					} catch (Exception e) {
						//错误提示
						KSToast.showErrorMessage( context, context.getResources().getString( R.string.comm_failure ) );
						KSLog.printException( TAG, e );
					}
				};

				public void onFailure( Throwable e, JSONObject errorResponse ) {
					super.onFailure( e, errorResponse );
					//错误提示
					KSToast.showErrorMessage( context, context.getResources().getString( R.string.comm_failure ) );
					KSLog.printException( TAG, e );
				};

				public void onFailure( Throwable e, String response ) {
					super.onFailure( e, response );
					//错误提示
					KSToast.showErrorMessage( context, context.getResources().getString( R.string.comm_failure ) );
					KSLog.printException( TAG, e );
				};

				public void onFinish() {
					super.onFinish();
					progressDialog.dismiss();
					didFinish();
				};
			} );

		}

	}

	/**
	 * A refresh clears the list before adding, so page 1 replaces everything, while load-more
	 * appends. checkData is then told whether any row is held after the merge.
	 */
	public void reloadData( Map<String, Object> result, boolean isLoadMore ) {
		totalSize = KSStringUtil.getInt( result.get( "total" ) );
		curPage = KSStringUtil.getInt( result.get( "curPage" ) );

		List<Map<String, Object>> datas = (List<Map<String, Object>>) result.get( "curPageDatas" );

		if ( !isLoadMore ) {
			list.clear();
		}
		list.addAll( datas );
		adapter.notifyDataSetChanged();
		checkData( list.size() > 0 );
	}

	/**
	 * Opens the detail screen with the row's map taken from the adapter; returning false leaves
	 * the click unconsumed.
	 */
	@Override
	public boolean onChildClick( ExpandableListView parent, View v, int groupPosition, int childPosition, long id ) {
		// 跳转到问题详情
		Map<String, Object> obj = (Map<String, Object>) adapter.getChild( groupPosition, childPosition );
		KSUIUtil.openActivity( context, obj, KSDoctorDetailActivity.class );
		return false;
	}

}
