/*
 * Shows a doctor's profile as three fixed groups, each holding one child row: the introduction,
 * the specialty and the hospital. initData stores the doctor map and calls doQuery, which shows
 * the dialog and calls requestHttp to post docId to /app/doctor/load.htm. On statusCode 8 the
 * result replaces docInfo, and reloadData hands it to the KSDoctorInfoActivity context, refills
 * the child lists and expands the first group. A HeaderView draws a floating group header, which
 * onScroll moves as the list scrolls.
 */
package jalsavel.medical.listview.seekadvice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.seekadvice.KSDoctorInfoActivity;
import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.adapter.KSDetailInfoAdapter;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.listview.HeaderView;
import jalsavel.medical.listview.KSBaseExpandListView;

import org.json.JSONObject;

/**
 * 医生详情列表
 */
public class KSDoctorInfoListView<V> extends KSBaseExpandListView {

	private static final String TAG = "医生详情列表";
	private KSBaseListAdapter adapter;
	/**
	 * Starts as the caller's map and is replaced by the server result. reloadData reads note,
	 * expert and hospital from it.
	 */
	private Map<String, Object> docInfo;
	/**
	 * groups and childs are index-aligned, so the children of group i are childs.get(i). The
	 * adapter keeps these same lists, so reloadData clears and refills them in place.
	 */
	private List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
	private List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String, Object>>>();

	public KSDoctorInfoListView( Context context, AttributeSet attrs ) {
		super( context, attrs );

		// Group titles come from string resources and are set once; only the children change on
		// reload.
		Map<String, Object> group1 = new HashMap<String, Object>();
		group1.put( "title", context.getString( R.string.comm_introduce ) );

		Map<String, Object> group2 = new HashMap<String, Object>();
		group2.put( "title", context.getString( R.string.comm_goodat ) );

		Map<String, Object> group3 = new HashMap<String, Object>();
		group3.put( "title", context.getString( R.string.comm_belonghos ) );

		groups.add( group1 );
		groups.add( group2 );
		groups.add( group3 );
		List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> list3 = new ArrayList<Map<String, Object>>();
		childs.add( list1 );
		childs.add( list2 );
		childs.add( list3 );

		//自定义组头
		headerView = new HeaderView( this, R.layout.listitem_expandheader );
		adapter = new KSDetailInfoAdapter( context, groups, childs );
		this.setAdapter( adapter );
	}

	public void initData( Map<String, Object> docInfo ) {
		this.docInfo = docInfo;
		//重新载入数据
		doQuery();
	}

	/**
	 * Without network it returns before showing the dialog, so nothing needs dismissing and
	 * neither a request nor didFinish follows.
	 */
	public void doQuery() {
		if ( notNetwork( context ) ) {
			return;
		}
		progressDialog.show();
		requestHttp();
	}

	/**
	 * `docInfo` must be set and hold a docId; an empty docId sends no request and closes the
	 * progress dialog.
	 */
	public void requestHttp() {

		RequestParams params = new RequestParams();
		String docId = KSStringUtil.getString( docInfo.get( "docId" ) );
		if ( KSStringUtil.isEmpty( docId ) ) {
			progressDialog.dismiss();
			return;
		}
		params.put( "docId", docId );
		KSHttp.post( "/app/doctor/load.htm", params, new JsonHttpResponseHandler() {

			public void onSuccess( JSONObject response ) {
				try {
					Map<String, Object> map = KSJson.toMap( response );
					int code = KSStringUtil.getInt( map.get( "statusCode" ) );
					// Only statusCode 8 stores the result and rebuilds the rows; any other code
					// shows an error toast and keeps the current content.
					if ( code == 8 ) {
						docInfo = (Map<String, Object>) map.get( "result" );
						//重新加载数据
						reloadData();
					} else {
						//错误提示
						KSToast.showErrorMessage( context, code );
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

			// Runs after both success and failure, closing the dialog and the refresh state.
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
				didFinish();
			};
		} );

	}

	/**
	 * Passes the map to the activity first, then gives each group exactly one child. An empty
	 * note, expert or hospital shows the not-available string instead, so no group is left without
	 * a row.
	 */
	public void reloadData() {
		( (KSDoctorInfoActivity) context ).initViewData( docInfo );
		childs.get( 0 ).clear();
		childs.get( 1 ).clear();
		childs.get( 2 ).clear();

		String introduce = KSStringUtil.getString( docInfo.get( "note" ) );
		String goodat = KSStringUtil.getString( docInfo.get( "expert" ) );
		String belonghos = KSStringUtil.getString( docInfo.get( "hospital" ) );
		if ( KSStringUtil.isEmpty( introduce ) ) {
			introduce = context.getString( R.string.comm_notavai );
		}
		if ( KSStringUtil.isEmpty( goodat ) ) {
			goodat = context.getString( R.string.comm_notavai );
		}
		if ( KSStringUtil.isEmpty( belonghos ) ) {
			belonghos = context.getString( R.string.comm_notavai );
		}

		Map<String, Object> child1 = new HashMap<String, Object>();
		child1.put( "title", introduce );

		Map<String, Object> child2 = new HashMap<String, Object>();
		child2.put( "title", goodat );

		Map<String, Object> child3 = new HashMap<String, Object>();
		child3.put( "title", belonghos );

		childs.get( 0 ).add( child1 );
		childs.get( 1 ).add( child2 );
		childs.get( 2 ).add( child3 );

		// Expands group 0 and tells the floating header it sits on group 0, so the header matches
		// the top of the list after a reload.
		this.expandGroup( 0 );
		headerView.onGroupClick( 0 );

		adapter.notifyDataSetChanged();
	}

	/**
	 * Converts the first visible flat position into a packed group and child position and lets the
	 * header follow it. Any exception is swallowed, so a failed lookup only skips that header
	 * update.
	 */
	@Override
	@SuppressLint ( "WrongCall")
	public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {
		try {
			Long flatPos = getExpandableListPosition( firstVisibleItem );
			int groupPosition = ExpandableListView.getPackedPositionGroup( flatPos );
			// getPackedPositionChild returns -1 when the position is a group header row, so
			// onLayout gets -1 for headers.
			int childPosition = ExpandableListView.getPackedPositionChild( flatPos );
			/*根据坐标信息进行悬浮头部的更新*/
			headerView.onLayout( groupPosition, childPosition );
		} catch (Exception e) {

		}

	}

}
