/*
 * Loads one question and its answers and shows them as the children of a single expanded group.
 * initData or doQuery stores a map holding questionId, and requestHttp posts that id to
 * /app/ask/load.htm. On statusCode 8 the result map replaces the stored map and reloadData
 * rebuilds the rows in the shared list, then notifies the adapter. Pull-to-refresh reruns the same
 * request, while load-more does nothing. The hosting context is cast to KSDoctorDetailActivity so
 * the doctor block can be handed to it.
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
import jalsavel.medical.adapter.seekadvice.KSDoctorDetailAdapter;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.listview.KSBaseListView;

import org.json.JSONObject;

/**
 * 问医生详情列表
 */
public class KSDoctorDetailListView extends KSBaseListView implements ExpandableListView.OnChildClickListener,
		KSBaseListView.IXListViewListener {

	private static final String TAG = "问医生详情列表";
	/**
	 * Holds the caller's query map until a response succeeds, then the server's result map. Later
	 * refreshes therefore read questionId from the result, and reloadData reads doctorInfo, the
	 * question fields and answers from it.
	 */
	private Map<String, Object> data;
	private KSBaseListAdapter adapter;
	/**
	 * The only child list of the adapter's single group, shared by reference with the adapter. It
	 * must be cleared and refilled in place, never replaced, or the adapter would keep showing the
	 * old list.
	 */
	private List<Map<String, Object>> list;

	public KSDoctorDetailListView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		setPullRefreshEnable( true );
		setXListViewListener( this );

		// One empty group map, so every row is a child of group 0, which the constructor expands
		// at the end.
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		Map<String, Object> group = new HashMap<String, Object>();
		groups.add( group );

		List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String, Object>>>();
		list = new ArrayList<Map<String, Object>>();
		childs.add( list );

		adapter = new KSDoctorDetailAdapter( context, groups, childs );
		setAdapter( adapter );
		this.setOnChildClickListener( this );
		this.expandGroup( 0 );
	}

	@Override
	public void onRefresh() {
		requestHttp();
	}

	/**
	 * The whole conversation arrives in one response, so there is no further page to fetch.
	 */
	@Override
	public void onLoadMore() {

	}

	/**
	 * Stores the query map and leaves the first request to the base class's firstLoad.
	 */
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
		// Without network no request is made, so the dialog and refresh state are closed here,
		// because onFinish will not run.
		if ( notNetwork( context ) ) {
			progressDialog.dismiss();
			didFinish();
		} else {
			RequestParams params = new RequestParams();
			params.put( "questionId", KSStringUtil.getString( data.get( "questionId" ) ) );
			KSHttp.post( "/app/ask/load.htm", params, new JsonHttpResponseHandler() {

				public void onSuccess( JSONObject response ) {
					try {
						Map<String, Object> map = KSJson.toMap( response );
						int code = KSStringUtil.getInt( map.get( "statusCode" ) );
						// Only statusCode 8 replaces data and rebuilds the rows; any other code
						// shows an error toast for that code and keeps the rows already shown.
						if ( code == 8 ) {
							data = (Map<String, Object>) map.get( "result" );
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

				// Runs after both success and failure, so the dialog and the refresh state are
				// closed once per request.
				public void onFinish() {
					super.onFinish();
					progressDialog.dismiss();
					didFinish();
				};
			} );

		}

	}

	/**
	 * Flattens the result into ordered rows: the question text, then a pics row if the question
	 * has pics, then one text row and/or one pics row per answer. For example, a question with
	 * pics and two answers, one with text only and one with text and pics, gives 1 + 1 + 1 + 2 = 5
	 * rows.
	 */
	public void reloadData() {
		Map<String, Object> docInfo = (Map<String, Object>) data.get( "doctorInfo" );
		String docId = "";
		String docIcon = "";
		// Without doctorInfo the answer rows carry empty docid and icon values, and the activity's
		// doctor view is not updated.
		if ( docInfo != null ) {
			KSDoctorDetailActivity activity = (KSDoctorDetailActivity) context;
			activity.setDocInfo( docInfo );
			docId = KSStringUtil.getString( docInfo.get( "docId" ) );
			docIcon = KSStringUtil.getString( docInfo.get( "icon" ) );
		}

		list.clear();
		//病情描述
		Map<String, Object> askInfo = new HashMap<String, Object>();
		// Rows with msgType 1 carry content and rows with msgType 2 carry pics. Question rows use
		// answerType 2, while answer rows copy answerType from the server.
		askInfo.put( "msgType", 1 );
		askInfo.put( "answerType", 2 );
		askInfo.put( "answerDate", data.get( "questionDate" ) );
		askInfo.put( "content", data.get( "questionCondition" ) );
		list.add( askInfo );

		//检查报告
		String pics = KSStringUtil.getString( data.get( "pics" ) );
		if ( KSStringUtil.isNotEmpty( pics ) ) {
			Map<String, Object> askInfo2 = new HashMap<String, Object>();
			askInfo2.put( "msgType", 2 );
			askInfo2.put( "answerType", 2 );
			askInfo2.put( "answerDate", data.get( "questionDate" ) );
			askInfo2.put( "pics", pics );
			list.add( askInfo2 );
		}

		// 回答：文字与图片各成一条
		List<Map<String, Object>> datas = (List<Map<String, Object>>) data.get( "answers" );
		List<Map<String, Object>> answers = new ArrayList<Map<String, Object>>();
		// The loop variable shadows the field, so inside the loop data is one answer map, not the
		// whole result.
		for ( Map<String, Object> data : datas ) {
			String time = KSStringUtil.getString( data.get( "answerDate" ) );
			String content = KSStringUtil.getString( data.get( "content" ) );
			String photos = KSStringUtil.getString( data.get( "pics" ) );

			// An answer with both text and pics becomes two rows sharing one time and answerType;
			// an answer with neither adds no row.
			if ( KSStringUtil.isNotEmpty( content ) ) {
				Map<String, Object> obj = new HashMap<String, Object>();
				obj.put( "docid", docId );
				obj.put( "icon", docIcon );
				obj.put( "msgType", 1 );
				obj.put( "answerType", KSStringUtil.getInt( data.get( "answerType" ) ) );
				obj.put( "answerDate", time );
				obj.put( "content", content );
				answers.add( obj );
			}
			if ( KSStringUtil.isNotEmpty( photos ) ) {
				Map<String, Object> obj = new HashMap<String, Object>();
				obj.put( "docid", docId );
				obj.put( "icon", docIcon );
				obj.put( "msgType", 2 );
				obj.put( "answerType", KSStringUtil.getInt( data.get( "answerType" ) ) );
				obj.put( "answerDate", time );
				obj.put( "pics", photos );
				answers.add( obj );
			}
		}

		// Answer rows follow the question rows and keep the server's answer order.
		list.addAll( answers );

		adapter.notifyDataSetChanged();
	}

	/**
	 * Returning false leaves the click unconsumed; tapping a row opens nothing.
	 */
	@Override
	public boolean onChildClick( ExpandableListView parent, View v, int groupPosition, int childPosition, long id ) {
		return false;
	}

}
