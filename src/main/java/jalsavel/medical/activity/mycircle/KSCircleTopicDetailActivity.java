/*
 * Shows one discussion topic: a header with title and counts, the opening post, and a paged list
 * of reply floors, each floor with its own nested sub-replies and a grid of up to nine images.
 * Replies come from /app/groups/queryreplys.htm in one of three ways, and all three share curPage,
 * totalPage, hasMore, queryId and isShowTopic. A reset load draws page 1, a load-more appends
 * after the queryId cursor, and a page jump or its backward walk uses an explicit page number. A
 * new reply is built on a worker thread, passed to the main thread through a Handler, and posted
 * to /app/groups/addretopic.htm, after which the list is refreshed according to the sort order and
 * paging state.
 */
package jalsavel.medical.activity.mycircle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.KSShareListener;
import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSFileUtil;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSEmotionDialog;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.delegate.KSHttpResult;
import jalsavel.medical.local.KSLocalMemory;

import org.json.JSONObject;

/**
 * 话题详情
 */
public class KSCircleTopicDetailActivity extends KSBaseActivity implements View.OnClickListener {

	private static final String TAG = "话题详情activity";
	
	/**
	 * Pulling down calls requestHttp(), which either resets or walks back one page. Pulling up
	 * calls loadMore(), which appends the next replies.
	 */
	private PullToRefreshScrollView pullRefreshView;
	
	private TextView tab1;
	private TextView tab2;
	
	private EditText inputEdit;
	
	/**
	 * The popup, its view, adapter and rows are built together on the first tap of the right
	 * navigation image and reused after that. Row 0 of popupData is the favour label, which the
	 * favour callback and loginSuccess rewrite in place.
	 */
	private PopupWindow operWindow;
	private View operView;
	private SimpleAdapter operAdapter;
	private List<Map<String,Object>> popupData;
	
	private KSEmotionDialog emotionDialog;
	/**
	 * The camera output file returned by openCameraActivity. onActivityResult reads it back for
	 * request code 400.
	 */
	private File file;
	
	/**
	 * The page-jump dialog and its content view are built once and then only refreshed by
	 * setGoPageView.
	 */
	private AlertDialog goPageDialog;
	private View goPageView;
	
	/**
	 * Controls whether a pull-up sends a request. reloadData sets it from total against pageSize,
	 * and goPageData sets it from curPage against totalPage.
	 */
	private boolean hasMore;
	/**
	 * When true, replies are requested with dir=desc, so the newest replies come first.
	 */
	private boolean isReverse;
	/**
	 * When true, and a user map is present, every reply query adds that user's userId as a filter.
	 */
	private boolean isOnly;
	
	/**
	 * Set to true by reloadData. Set to false once a page jump or backward walk lands on a page
	 * above 1. requestHttp() reads it with curPage to choose between walking back a page and
	 * reloading from the start.
	 */
	private boolean isShowTopic;
	
	/**
	 * The page the view currently starts from or has reached. A load-more raises it, a backward
	 * walk lowers it, and a jump sets it from the dialog.
	 */
	private int curPage;
	/**
	 * Read from the server only on a reset load, when queryId is empty, and on every page jump.
	 * Load-mores leave it unchanged.
	 */
	private int totalPage;
	/**
	 * Whose replies the second tab shows. It comes from the launch data when given, otherwise from
	 * the logged-in user in local memory.
	 */
	private Map<String,Object> user;
	/**
	 * The reId of the last reply appended by setReply(list, boolean). It is sent as a cursor so a
	 * load-more returns the replies after it. It is cleared on every reset load.
	 */
	private String queryId;
	private String topicId;
	/**
	 * Local file path of the image to attach to the next reply. It is null or empty when there is
	 * no attachment.
	 */
	private String path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before the base onCreate runs, so any view lookup made during
        // that call finds this layout.
        setContentView(R.layout.mycircle_topicdetail);
        super.onCreate(savedInstanceState);
    }
	
	@SuppressLint("NewApi")
	protected void initView(){
        // The inherited data map still holds the launch values here. The title and opening post
        // are first drawn from it, and are redrawn when the server result replaces it in
        // reloadData.
        super.initView();
        
	    try{
			pullRefreshView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
			pullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(KSStringUtil.getCurrentDate());
			pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
				public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(KSStringUtil.getCurrentDate());
					requestHttp();
				}
				public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(KSStringUtil.getCurrentDate());
					loadMore();
				}
			});
			// setOverScrollMode exists only from API level 9, hence the version check.
			if (KSUIUtil.SDK >= 9) {
				pullRefreshView.getRefreshableView().setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
			}
			
			tab1 = (TextView) findViewById(R.id.comm_tab1);
			tab2 = (TextView) findViewById(R.id.comm_tab2);
			
			tab1.setText(getString(R.string.comm_all));
			tab2.setText(getString(R.string.comm_only));
			
			ImageView operImage = (ImageView) findViewById(R.id.navigationbar_right_image);
			operImage.setImageResource(R.drawable.navigation_oper);
			
			inputEdit = (EditText) findViewById(R.id.input_edit);
			inputEdit.setHint(getString(R.string.hint_sendmsg));
			
			topicId = KSStringUtil.getString(data.get("topicId"));
			
			user = (Map<String,Object>) data.get("userInfo");
			if (user == null){
				user = KSLocalMemory.getInstance().getUserInfo();
			}
			
			// Without a topicId nothing is drawn or requested, and the screen stays empty.
			if (!KSStringUtil.isEmpty(topicId)){
				setTopicTitle();
				setTopicContent();
				doQuery();
			}
		}catch(Exception e){
			KSLog.printException(TAG, e);
		}
	}
	
	/**
	 * Handles a reset load (isLoadMore false) and a load-more (true). The result replaces data, so
	 * the header fields reflect the latest response. For example, total 25 with pageSize 10 sets
	 * hasMore to true, while total 10 with pageSize 10 sets it to false.
	 */
	public void reloadData(Map<String,Object> result,boolean isLoadMore){
		data = result;
		Map<String,Object> pageInfo = (Map<String, Object>) data.get("curReplys");
		
		int totalSize = KSStringUtil.getInt(pageInfo.get("total"));
		int pageSize = KSStringUtil.getInt(pageInfo.get("pageSize"));
		
		if (totalSize>pageSize){
			hasMore = true;
		}else{
			hasMore = false;
		}
		
		// queryId is still null here on a reset load, because setReply runs below. totalPage is
		// therefore taken only from a first-page response and kept through later load-mores.
		if (KSStringUtil.isEmpty(queryId)){
			totalPage = KSStringUtil.getInt(pageInfo.get("totalPage"));
		}
		
		List<Map<String,Object>> replys = (List<Map<String, Object>>) pageInfo.get("curPageDatas");
		// A reset load redraws the header and opening post and replaces the list. A load-more only
		// counts one more page and appends.
		if (!isLoadMore){
			setTopicTitle();
			setTopicContent();
		}else{
			curPage ++;
		}
		
		setReply(replys,isLoadMore);
		isShowTopic = true;
	}
	
	/**
	 * Applies the result of a page jump. The list is replaced, not appended, and setReply moves
	 * queryId to the last reply of this page, so a later load-more continues from there. For
	 * example, curPage 2 with totalPage 5 keeps hasMore true, while curPage 5 sets it to false.
	 */
	public void goPageData(Map<String,Object> result){
		data = result;
		Map<String,Object> pageInfo = (Map<String, Object>) data.get("curReplys");
		totalPage = KSStringUtil.getInt(pageInfo.get("totalPage"));
		if (curPage < totalPage){
			hasMore = true;
		}else{
			hasMore = false;
		}
		
		List<Map<String,Object>> replys = (List<Map<String, Object>>) pageInfo.get("curPageDatas");
		
		KSLog.print(TAG+"===跳页 curPage:"+curPage+"  totalPage:"+totalPage);
		// Page 1 shows the header and opening post. Any later page hides them and clears
		// isShowTopic, so the next pull-down walks back through requestForward instead of
		// resetting.
		if (curPage==1){
			showTopicTitle();
			showTopicContent();
			setReply(replys,false);
		}else{
			hideTopicTitle();
			hideTopicContent();
			setReply(replys,false);
			isShowTopic = false;
		}
		
		// The scroll is posted so it runs after the new reply views are laid out. Otherwise the
		// view could keep its old offset.
		pullRefreshView.getRefreshableView().post(new Runnable() {
            @Override
            public void run() {
            	pullRefreshView.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
            }
        });
	}
	
	private void showTopicTitle(){
		((RelativeLayout)findViewById(R.id.content1)).setVisibility(View.VISIBLE);
	}
	
	private void showTopicContent(){
		((RelativeLayout)findViewById(R.id.content2)).setVisibility(View.VISIBLE);
	}
	
	private void hideTopicTitle(){
		((RelativeLayout)findViewById(R.id.content1)).setVisibility(View.GONE);
	}
	
	private void hideTopicContent(){
		((RelativeLayout)findViewById(R.id.content2)).setVisibility(View.GONE);
	}
	
	/**
	 * Fills the header from data's title, replyNum and readNum, and forces it visible.
	 */
	private void setTopicTitle(){
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.content1);
		rl.setVisibility(View.VISIBLE);
		
		TextView title = (TextView) rl.findViewById(R.id.title);
		TextView huifu = (TextView) rl.findViewById(R.id.huifu);
		TextView liulan = (TextView) rl.findViewById(R.id.liulan);
		title.setText(KSStringUtil.getString(data.get("title")));
		huifu.setText(getString(R.string.form_huifu)+KSStringUtil.getString(data.get("replyNum")));
		liulan.setText(getString(R.string.form_liulan)+KSStringUtil.getString(data.get("readNum")));
	}
	
	/**
	 * Draws the opening post only when data carries a userInfo map; otherwise the block keeps its
	 * previous state. Only the first 16 characters of createDate are shown, so the value must be
	 * at least that long.
	 */
	private void setTopicContent(){
		Map<String,Object> userInfo = (Map<String, Object>) data.get("userInfo");
		if (userInfo!=null){
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.content2);
			rl.setVisibility(View.VISIBLE);
			
			ImageView pcIcon = (ImageView) rl.findViewById(R.id.icon);
			pcIcon.setTag(userInfo);
			pcIcon.setOnClickListener(this);
			TextView pcNickName = (TextView) rl.findViewById(R.id.pc_nickname);
			TextView pcCity = (TextView) rl.findViewById(R.id.pc_city);
			TextView desc = (TextView) rl.findViewById(R.id.describe);
			TextView time = (TextView) rl.findViewById(R.id.time);
			TextView content = (TextView) rl.findViewById(R.id.content);
			
			ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(userInfo.get("photo")), pcIcon, KSUIUtil.getDisplayImageOptions(R.drawable.placeholder_pc));
			
			pcNickName.setText(KSStringUtil.getString(userInfo.get("nickName")));
			pcCity.setText(KSStringUtil.getString(userInfo.get("location")));
			desc.setText(getString(R.string.comm_louzhu));
			time.setText(KSStringUtil.getString(data.get("createDate")).substring(0,16));
			SpannableStringBuilder spannableString = KSUIUtil.getExpressionStrings(this, KSStringUtil.getString(data.get("content")));
			content.setText(spannableString);
			
			String pics = KSStringUtil.getString(data.get("pics"));
			// The image grid is looked up from the activity's content root rather than from the
			// content2 block.
			showImages(findViewById(android.R.id.content),pics);		
		}
	}
	
	/**
	 * Used for reset loads, load-mores and page jumps. The list is cleared first unless appending,
	 * so an empty result on a reset load leaves no replies on screen. Each added floor overwrites
	 * queryId, so after the loop it holds the reId of the last reply, which the next load-more
	 * uses as its cursor.
	 */
	private void setReply(List<Map<String,Object>> replys,boolean isLoadMore){
		LinearLayout layout = (LinearLayout) findViewById(R.id.reply);
		if (!isLoadMore){
			layout.removeAllViews();
		}
		
		if (replys==null || replys.size()==0){
			return;
		}
		
		for(Map<String,Object> reply:replys){
			queryId = KSStringUtil.getString(reply.get("reId"));
			
			RelativeLayout l = newReplyFloor(reply);
			layout.addView(l);
		}
		
	}
	
	/**
	 * Prepends an earlier page above the replies already shown. Reversing and then inserting each
	 * at index 0 restores server order: [a,b,c] is reversed to [c,b,a], and inserting c, then b,
	 * then a at the top gives a,b,c. The caller's list is reversed in place, and queryId is left
	 * alone so load-more still continues from the bottom.
	 */
	private void setReply(List<Map<String,Object>> replys){
		LinearLayout layout = (LinearLayout) findViewById(R.id.reply);
		if (replys==null || replys.size()==0){
			return;
		}
		
		Collections.reverse(replys);
		for(Map<String,Object> reply:replys){
			RelativeLayout l = newReplyFloor(reply);
			layout.addView(l, 0);
		}
		
	}
	
	/**
	 * Appends sub-reply rows under one floor. When more exist than were sent, the last row's more
	 * button shows the count and opens the floor. For example, total 5 with 3 rows shown gives
	 * "更多2条评论↓".
	 */
	private void setReplyReply(View parentView, Map<String,Object> tag, List<Map<String,Object>> replys,int remain){
		LinearLayout layout = (LinearLayout) parentView.findViewById(R.id.replyreply);
		
		if (replys==null || replys.size()==0){
			return;
		}
		
		RelativeLayout lastLayout = null;
		for(Map<String,Object> reply:replys){
			RelativeLayout l = newReplyReply(reply,tag);
			layout.addView(l);
			lastLayout = l;
		}
		
		if (remain>0 && lastLayout!=null){
			Button more = (Button) lastLayout.findViewById(R.id.more);
			more.setVisibility(View.VISIBLE);
			more.setText("更多"+remain+"条评论↓");
			more.setOnClickListener(this);
			more.setTag(tag);
		}
	}
	
	/**
	 * Inflates one floor. Both the floor body and the reply button carry the reply map as their
	 * tag, so either opens the floor's reply screen through onClick. The avatar carries the
	 * poster's userInfo, which opens that user's page.
	 */
	private RelativeLayout newReplyFloor(Map<String,Object> reply){
		RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.customui_topicreply, null);
		
		RelativeLayout mainLayout = (RelativeLayout) rl.findViewById(R.id.main_layout);
		mainLayout.setOnClickListener(this);
		mainLayout.setTag(reply);
		
		Map<String,Object> userInfo = (Map<String, Object>) reply.get("userInfo");
		ImageView pcIcon = (ImageView) rl.findViewById(R.id.icon);
		pcIcon.setTag(userInfo);
		pcIcon.setOnClickListener(this);
		
		TextView pcNickName = (TextView) rl.findViewById(R.id.pc_nickname);
		TextView pcCity = (TextView) rl.findViewById(R.id.pc_city);
		TextView desc = (TextView) rl.findViewById(R.id.describe);
		TextView time = (TextView) rl.findViewById(R.id.time);
		TextView content = (TextView) rl.findViewById(R.id.content);
		
		Button button = (Button) rl.findViewById(R.id.replybutton);
		button.setOnClickListener(this);
		button.setTag(reply);
		
		ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(userInfo.get("photo")), pcIcon,KSUIUtil.getDisplayImageOptions(R.drawable.placeholder_pc));

		pcNickName.setText(KSStringUtil.getString(userInfo.get("nickName")));
		pcCity.setText(KSStringUtil.getString(userInfo.get("location")));
		// The floor label is the server's floor number followed by the floor suffix string.
		desc.setText(KSStringUtil.getInt(reply.get("floors"))+getString(R.string.comm_floor));
		time.setText(KSStringUtil.getString(reply.get("createDate")).substring(0,16));
		SpannableStringBuilder spannableString = KSUIUtil.getExpressionStrings(this, KSStringUtil.getString(reply.get("content")));
		content.setText(spannableString);
		
		String pics = KSStringUtil.getString(reply.get("pics"));
		showImages(rl,pics);
		
		// remain is the server total minus the rows sent, so the more button appears only when the
		// server returned fewer than it counts. curPageDatas must be present whenever curReplys
		// is.
		Map<String,Object> replyReply = (Map<String, Object>) reply.get("curReplys");
		if (replyReply!=null){
			int total = KSStringUtil.getInt(replyReply.get("total"));
			List<Map<String,Object>> list = (List<Map<String, Object>>) replyReply.get("curPageDatas");
			int remain = total - list.size();
			setReplyReply(rl,reply,list,remain);
		}	
		
		return rl;
		
	}

	/**
	 * Builds one sub-reply row. Its body is tagged with the parent floor's map, not its own, so
	 * tapping it opens the whole floor.
	 */
	private RelativeLayout newReplyReply(Map<String,Object> reply,Map<String,Object> tag){
		RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.customui_topicreplyreplay, null);
		
		RelativeLayout mainLayout = (RelativeLayout) rl.findViewById(R.id.main_layout);
		mainLayout.setOnClickListener(this);
		mainLayout.setTag(tag);
		
		Map<String,Object> userInfo = (Map<String, Object>) reply.get("userInfo");
		
		String nickName1 = KSStringUtil.getString(userInfo.get("nickName"));
		String userId1 = KSStringUtil.getString(userInfo.get("userId"));
		String nickName2 = "";
		String reTitle = KSStringUtil.getString(reply.get("reTitle"));
		// reTitle is split on the literal "$$" (escaped because the splitter takes a regex). With
		// one part it is the addressee's name. With two parts it is the name plus the userId. When
		// that userId equals the replier's own, the replier's current nickName is used instead.
		List<String> l = KSStringUtil.string2List(reTitle,"\\$\\$");
		if (l.size()==1){
			nickName2 = l.get(0);
		}else if (l.size()==2){
			nickName2 = l.get(0);
			String userId2 = l.get(1);
			if (userId2.equals(userId1)){
				nickName2 = nickName1;
			}
		}
		
		ImageView pcIcon = (ImageView) rl.findViewById(R.id.icon);
		pcIcon.setTag(userInfo);
		pcIcon.setOnClickListener(this);
		TextView content = (TextView) rl.findViewById(R.id.content);
		TextView time = (TextView) rl.findViewById(R.id.time);
		
		ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(userInfo.get("photo")), pcIcon, KSUIUtil.getDisplayImageOptions(R.drawable.placeholder_pc));

		time.setText(KSStringUtil.getString(reply.get("createDate")).substring(0,16));

		// Two separate span objects are needed because one span instance can be attached only once
		// to the text.
		ForegroundColorSpan spanColor1 = new ForegroundColorSpan(getResources().getColor(R.color.green_word));
		ForegroundColorSpan spanColor2 = new ForegroundColorSpan(getResources().getColor(R.color.green_word));
		
		int length1 = nickName1.length();
		int length2 = nickName2.length();
		
		SpannableStringBuilder spanString = KSUIUtil.getExpressionStrings(this, nickName1+" "+getString(R.string.comm_reply)+" "+nickName2+": "+KSStringUtil.getString(reply.get("content")));
		spanString.setSpan(spanColor1, 0, length1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The second name is assumed to start length1+4 into the text, which holds only when the
		// comm_reply string plus its two spaces is four characters long. With nickName1 "Ann", the
		// first span covers 0 to 3 and the second starts at 7.
		spanString.setSpan(spanColor2, length1+4, length1+4+length2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		content.setText(spanString);
		
		String pics = KSStringUtil.getString(reply.get("pics"));
		showImages(rl,pics);
		
		return rl;
		
	}
	
	/**
	 * Lays out one image per URL in rows of three, giving each an id made of its row digit then
	 * its column digit. For example, the 5th URL has row ceil(5/3)=2 and column 5%3=2, so its id
	 * is 22; it sits below 11 and right of 21. Every image is tagged with the whole pics string so
	 * onClick can rebuild the list. Positions past nine get ids such as 41, which onClick's switch
	 * does not list, so they open at index 0.
	 */
	private void showImages(View parentView,String pics){
		if (KSStringUtil.isEmpty(pics)){
			return;
		}
		
		List<String> urls = KSStringUtil.string2List(pics);
		
		int curIndex = 1;
		
		RelativeLayout imageLayout = (RelativeLayout) parentView.findViewById(R.id.image);
		imageLayout.removeAllViews();
		imageLayout.setVisibility(View.VISIBLE);
		
		for (String url:urls){
			int curLine = (int) Math.ceil(curIndex/3.0);
			// A remainder of 0 means the third column, so it is mapped to 3.
			int curCell = curIndex%3;
			
			if (curCell==0){
				curCell = 3;
			}
			
			ImageView imageView = null;
			
			if (curLine==1){
				if (curCell==1){
					imageView = newImageView(0,0,url);
				}else{
					int toRightOf = KSStringUtil.getInt(curLine+""+(curCell-1));
					imageView = newImageView(0,toRightOf,url);
				}
			}else{
				// Every row after the first is placed below the first cell of the row above. The
				// right-of anchor uses the previous cell in the same row.
				int below = KSStringUtil.getInt((curLine-1)+""+1);
				int toRightOf = KSStringUtil.getInt(curLine+""+(curCell-1));
				imageView = newImageView(below,toRightOf,url);
			}
			if (imageView!=null){
				imageView.setId(KSStringUtil.getInt(curLine+""+curCell));
				imageView.setTag(pics);
				
				imageLayout.addView(imageView);
			}
			
			curIndex++;
		}
		
	}
	
	/**
	 * Creates a 75dp square with 3dp margins. A zero argument adds no rule, which is how the first
	 * cell of the first row stays at the top left. The image URL is requested at the same pixel
	 * size.
	 */
	private ImageView newImageView(int below,int toRightOf,String url){
		ImageView imageView = new ImageView(KSCircleTopicDetailActivity.this);
	
		int margin = KSUIUtil.dip2px(this, 3);
		int size = KSUIUtil.dip2px(this, 75);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		
		if (below!=0){
			params.addRule(RelativeLayout.BELOW, below);
		}
		
		if (toRightOf!=0){
			params.addRule(RelativeLayout.RIGHT_OF, toRightOf);
		}

		params.setMargins(margin, margin, margin, margin);
		imageView.setLayoutParams(params);
		
		imageView.setClickable(true);
		imageView.setOnClickListener(this);
		imageView.setBackgroundColor(getResources().getColor(R.color.black));
		ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(url, size),imageView);
		
		return imageView;
	}
	
	/**
	 * Entry point for the first load, tab switches and sort changes. With curPage at 1,
	 * requestHttp() always takes its reset branch.
	 */
	public void doQuery(){
		curPage = 1;// a new query (tab, sort) reloads from page 1, also after a page jump
		progressDialog.setMessage(getString(R.string.process_loading));
		progressDialog.show();
		
		requestHttp();
	}
	
	/**
	 * When nothing is left, the pull gesture must be ended here, since no request will run to end
	 * it in onFinish.
	 */
	public void loadMore(){
		if (hasMore){
			requestHttp(true);
		}else{
			KSToast.showNoMoreMessage(KSCircleTopicDetailActivity.this);
			pullRefreshView.onRefreshComplete();
		}
	}
	
	/**
	 * Pull-down entry. On a jumped-to page above 1 with the header hidden, it fetches the page
	 * before instead. Otherwise it clears the cursor and paging state and reloads from the first
	 * page.
	 */
	public void requestHttp(){
		if (curPage>1 && !isShowTopic){
			requestForward();
		}else{
			queryId = null;
			hasMore = false;
			curPage = 1;
			totalPage = 1;
			requestHttp(false);
		}
	}
	
	/**
	 * Posts the reply query. The server applies the queryId cursor only when one is set, which is
	 * true for load-mores after at least one page. A statusCode of 8 is the only result passed on
	 * to reloadData; any other code shows an error toast. onFinish runs after success or failure
	 * and always closes the progress dialog and the pull gesture.
	 */
	private void requestHttp(final boolean isLoadMore){
		if (notNetwork()){
			progressDialog.dismiss();
			pullRefreshView.onRefreshComplete();// no request ends the pull gesture
			return;
		}
		
		RequestParams params = new RequestParams();
		
		params.put("topicId", topicId);
		
		if (isOnly && user!=null){
			params.put("userId", KSStringUtil.getString(user.get("userId")));
		}
		
		if (KSStringUtil.isNotEmpty(queryId)){
			params.put("queryId", queryId);
		}
		
		if (isReverse){
			params.put("sort", "reId");
			params.put("dir", "desc");
		}else{
			params.put("sort", "reId");
			params.put("dir", "asc");
		}
		
		KSHttp.post("/app/groups/queryreplys.htm", params, new JsonHttpResponseHandler() {
			public void onSuccess(JSONObject object) {
				try {
					Map<String,Object> map = KSJson.toMap(object);
					int code = KSStringUtil.getInt(map.get("statusCode"));
					if (code==8){
						Map<String,Object> result = (Map<String, Object>) map.get("result");
						reloadData(result,isLoadMore);
					}else{
						KSToast.showErrorMessage(KSCircleTopicDetailActivity.this, code);
					}
				} catch (Exception e) {
					KSToast.showErrorMessage(KSCircleTopicDetailActivity.this, getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}
			}
			@Override
			public void onFailure(Throwable e, JSONObject obj) {
				super.onFailure(e, obj);
				KSToast.showErrorMessage(KSCircleTopicDetailActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}
			@Override
			public void onFailure(Throwable e, String message) {
				super.onFailure(e, message);
				KSToast.showErrorMessage(KSCircleTopicDetailActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
				pullRefreshView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Fetches the page number set by the jump dialog, without queryId, so the server returns that
	 * whole page. On no network it returns before the progress dialog is shown, so there is
	 * nothing to dismiss. It never starts from a pull gesture, so onFinish does not end one.
	 */
	private void requestGoPage(){
		if (notNetwork()){
			return;
		}
		
		progressDialog.setMessage(getString(R.string.process_gopage));
		progressDialog.show();
		
		RequestParams params = new RequestParams();
		
		params.put("topicId", topicId);
		
		if (isOnly && user!=null){
			params.put("userId", KSStringUtil.getString(user.get("userId")));
		}
		
		if (isReverse){
			params.put("sort", "reId");
			params.put("dir", "desc");
		}else{
			params.put("sort", "reId");
			params.put("dir", "asc");
		}
		
		params.put("curPage", curPage+"");
		
		KSHttp.post("/app/groups/queryreplys.htm", params, new JsonHttpResponseHandler() {
			public void onSuccess(JSONObject object) {
				try {
					Map<String,Object> map = KSJson.toMap(object);
					int code = KSStringUtil.getInt(map.get("statusCode"));
					if (code==8){
						Map<String,Object> result = (Map<String, Object>) map.get("result");
						goPageData(result);
					}else{
						KSToast.showErrorMessage(KSCircleTopicDetailActivity.this, code);
					}
				} catch (Exception e) {
					KSToast.showErrorMessage(KSCircleTopicDetailActivity.this, getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}
			}
			@Override
			public void onFailure(Throwable e, JSONObject obj) {
				super.onFailure(e, obj);
				KSToast.showErrorMessage(KSCircleTopicDetailActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}
			@Override
			public void onFailure(Throwable e, String message) {
				super.onFailure(e, message);
				KSToast.showErrorMessage(KSCircleTopicDetailActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			}
		});
	}
	
	/**
	 * Walks back one page: it requests curPage-1, and curPage is lowered only on success, so a
	 * failed request keeps the current position. For example, from a jump to page 3, one pull-down
	 * loads page 2 above the current replies and keeps the header hidden. A second loads page 1
	 * and shows the header. isShowTopic stays false, but curPage 1 makes the next pull-down a full
	 * reset.
	 */
	private void requestForward(){
		if (notNetwork()){
			progressDialog.dismiss();
			pullRefreshView.onRefreshComplete();// no request ends the pull gesture
			return;
		}
		
		RequestParams params = new RequestParams();
		
		params.put("topicId", topicId);
		
		if (isOnly && user!=null){
			params.put("userId", KSStringUtil.getString(user.get("userId")));
		}
		
		if (isReverse){
			params.put("sort", "reId");
			params.put("dir", "desc");
		}else{
			params.put("sort", "reId");
			params.put("dir", "asc");
		}
		
		params.put("curPage", (curPage-1)+"");
		
		KSHttp.post("/app/groups/queryreplys.htm", params, new JsonHttpResponseHandler() {
			public void onSuccess(JSONObject object) {
				try {
					Map<String,Object> map = KSJson.toMap(object);
					int code = KSStringUtil.getInt(map.get("statusCode"));
					if (code==8){
						curPage --;
						Map<String,Object> result = (Map<String, Object>) map.get("result");
						Map<String,Object> pageInfo = (Map<String, Object>) result.get("curReplys");
						
						List<Map<String,Object>> replys = (List<Map<String, Object>>) pageInfo.get("curPageDatas");
						
						if (curPage==1){
							showTopicTitle();
							showTopicContent();
							
							setReply(replys);
						}else{
							hideTopicTitle();
							hideTopicContent();
							
							setReply(replys);
							
							isShowTopic = false;
						}
					}else{
						KSToast.showErrorMessage(KSCircleTopicDetailActivity.this, code);
					}
				} catch (Exception e) {
					KSToast.showErrorMessage(KSCircleTopicDetailActivity.this, getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}
			}
			@Override
			public void onFailure(Throwable e, JSONObject obj) {
				super.onFailure(e, obj);
				KSToast.showErrorMessage(KSCircleTopicDetailActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}
			@Override
			public void onFailure(Throwable e, String message) {
				super.onFailure(e, message);
				KSToast.showErrorMessage(KSCircleTopicDetailActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
				pullRefreshView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Puts topicId into the given map, which is the same map tagged on the view, and opens the
	 * floor reply screen with it.
	 */
	private void goReplyReply(Map<String,Object> obj){
		KSLog.print(TAG+"===打开楼层具体回复界面");
		
		obj.put("topicId", topicId);
		
		KSUIUtil.openActivity(this, obj, KSCircleTopicReplyActivity.class);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		try{
			// 400: camera, 300: gallery
			if (requestCode==400){
				// The photo is announced to the media scanner so it appears in the gallery, and is
				// then shown as the pending attachment.
				if (file!=null && file.exists()){
					path = file.getPath();
					Uri uri = Uri.parse("file://" + path);
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					
					setUploadImage();
				}
			}else if (intent!=null && requestCode==300){
				Bundle bundle = intent.getExtras();
				if(bundle != null){
					// The gallery screen returns its choice in the "singlepath" extra.
					path = bundle.getString("singlepath");
					setUploadImage();
				}
			}
		}catch(Exception e){
			KSLog.printException(TAG+"===onActivityResult", e);
		}
		
	}
	
	/**
	 * Shows the pending attachment from path, or the default capture icon when there is none. This
	 * is also how a removed attachment is cleared.
	 */
	private void setUploadImage(){
		ImageView imageView = (ImageView) findViewById(R.id.input_capture);
		if (KSStringUtil.isNotEmpty(path)){
			ImageLoader.getInstance().displayImage("file://"+path, imageView);
		}else{
			imageView.setImageResource(R.drawable.input_capture);
		}
	}
	
	/**
	 * Routes taps on views built in this class by their id and tag. Avatars open the user's page,
	 * and floor bodies, reply buttons and more buttons open the floor. Any other id is taken as a
	 * grid image.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id==R.id.icon){
			Map<String,Object> user = (Map<String, Object>) v.getTag();
			KSUIUtil.openActivity(this, user, KSCircleUserActivity.class);
		}else if (id==R.id.main_layout){
			Map<String,Object> obj = (Map<String, Object>) v.getTag();
			goReplyReply(obj);
		}else if (id==R.id.replybutton){
			Map<String,Object> obj = (Map<String, Object>) v.getTag();
			goReplyReply(obj);
		}else if (id==R.id.more){
			Map<String,Object> obj = (Map<String, Object>) v.getTag();
			goReplyReply(obj);
		}else{
			// The ids 11..33 set in showImages map back to positions 0..8 in the pics list.
			String pics = KSStringUtil.getString(v.getTag());
			List<String> list = KSStringUtil.string2List(pics);
			int index = 0;
			switch(id){
				case 11:
					index = 0;
					break;
				case 12:
					index = 1;
					break;
				case 13:
					index = 2;
					break;
				case 21:
					index = 3;
					break;
				case 22:
					index = 4;
					break;
				case 23:
					index = 5;
					break;
				case 31:
					index = 6;
					break;
				case 32:
					index = 7;
					break;
				case 33:
					index = 8;
					break;
			}
			KSUIUtil.openPhotoActivity(this,list , index, false);
		}
	}
	
	@Override
	public void clickHandler(View view) {
		try{
			int id = view.getId();
			switch(id){
			case R.id.navigationbar_left:
				doClose();
				break;
			case R.id.navigationbar_right_image:
				KSLog.print(TAG+"===操作按钮");
				KSUIUtil.hideKeyboard(this);
				
				// The first tap builds and shows the popup. Later taps toggle it, calling
				// notifyDataSetChanged before showing again so labels changed meanwhile, such as
				// by the favour callback, appear.
				if (operWindow == null) {
			        operView = getLayoutInflater().inflate(R.layout.customui_popup, null);
			        operWindow = new PopupWindow(operView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
			        operWindow.setBackgroundDrawable(new ColorDrawable(0));
			        operWindow.setAnimationStyle(R.style.popup_oper);
			        operWindow.setOutsideTouchable(true);
			        operWindow.showAtLocation(view,Gravity.RIGHT | Gravity.TOP,  0, KSUIUtil.dip2px(this,70));  
			        operWindow.update();
			        
			        ListView listView = (ListView) operView.findViewById(R.id.listView);
			        popupData = new ArrayList<Map<String,Object>>();
			        
			        Map<String,Object> map = new HashMap<String,Object>();
			        // The first row's label depends on whether the topic is already in the user's
			        // favourites in local memory.
			        boolean isFavour = KSLocalMemory.getInstance().isUserFavour(1, topicId);
			        if (isFavour){
			        	map.put("title", getString(R.string.oper_disfavour));
			        }else{
			        	map.put("title", getString(R.string.oper_favour));
			        }
			        map.put("image", R.drawable.oper_favour);
			        popupData.add(map);
			        
					map = new HashMap<String,Object>();
					map.put("title", getString(R.string.oper_share));
			        map.put("image", R.drawable.oper_share);
					popupData.add(map);
					
					map = new HashMap<String,Object>();
					map.put("title", getString(R.string.oper_gopage));
			        map.put("image", R.drawable.oper_gopage);
					popupData.add(map);
					
					map = new HashMap<String,Object>();
					map.put("title", getString(R.string.oper_sortdesc));
			        map.put("image", R.drawable.oper_sort);
					popupData.add(map);
					
					operAdapter = new SimpleAdapter(this, popupData, R.layout.listitem_popup, new String[] { "title","image" }, new int[] { R.id.title, R.id.image });
		            listView.setAdapter(operAdapter);
		            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> av, View v, final int position, long id) {
							if (operWindow.isShowing()) {  
					             operWindow.dismiss();
							}
							
							Map<String,Object> item = (Map<String, Object>) operAdapter.getItem(position);
							
							// These positions follow the order in which the four rows were added
							// to popupData.
							switch(position){
								case 0:
									KSLog.print(TAG+"===收藏、取消收藏");
									// The favour request runs only with a network connection and a
									// logged-in user. The callback rewrites only the label, which
									// is refreshed on the next opening of the popup.
									if (!notNetwork() && KSUIUtil.checkLoginUser(KSCircleTopicDetailActivity.this)){
										KSHttp.doFavour(KSCircleTopicDetailActivity.this, 1, topicId, new KSHttpResult() {
											public void requestSuccess(Object result) {
												boolean isFavour = KSStringUtil.getBoolean(result);
												Map<String,Object> item = popupData.get(0);
												if (isFavour){
													item.put("title", getString(R.string.oper_favour));
												}else{
													item.put("title", getString(R.string.oper_disfavour));
												}
											}
										});
									}
									
									break;
								case 1:
									KSLog.print(TAG+"===分享");
									ShareContent mPageContent = new ShareContent(getString(R.string.comm_share),KSStringUtil.getString(data.get("title")),"http://share.example/");
									SocialShare.getInstance(KSCircleTopicDetailActivity.this,KSLocalMemory.getInstance().getBaiduShareKey())
										.show(getWindow().getDecorView(), mPageContent,SocialShare.UIWidgetStyle.DEFAULT, new KSShareListener(KSCircleTopicDetailActivity.this)); 
									break;
								case 2:
									KSLog.print(TAG+"===跳页");
									
									// On the first use it builds the dialog, shows it, and then
									// swaps in goPageView as the window content. Showing the
									// dialog first is needed so getWindow().setContentView has a
									// created window to act on.
									if (goPageView==null){
										goPageView = getLayoutInflater().inflate(R.layout.customui_gopage, null);
										goPageDialog = new AlertDialog.Builder(KSCircleTopicDetailActivity.this).create();
								        goPageDialog.setView(LayoutInflater.from(KSCircleTopicDetailActivity.this).inflate(R.layout.customui_gopage, null));
								        goPageDialog.show();
										goPageView.getBackground().setAlpha(150);
										
										setGoPageView();
										
										Button cancle = (Button) goPageView.findViewById(R.id.cancel);
										Button confirm = (Button) goPageView.findViewById(R.id.confirm);
										
										cancle.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												goPageDialog.dismiss();
												KSUIUtil.hideKeyboard(KSCircleTopicDetailActivity.this);
											}
										});
										
										confirm.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												EditText page = (EditText) goPageView.findViewById(R.id.pager);
												
												// The typed page is clamped into range: 0 becomes 1,
												// and with totalPage 4 an entry of 9 becomes 4.
												curPage = KSStringUtil.getInt(page.getText());
												
												if (curPage==0){
													curPage  = 1;
												}
												
												if (curPage>totalPage){
													curPage  = totalPage;
												}
												
												goPageDialog.dismiss();
												KSUIUtil.hideKeyboard(KSCircleTopicDetailActivity.this);
												requestGoPage();
											}
										});
							
										goPageDialog.getWindow().setContentView(goPageView);
									}else{
										setGoPageView();
										
										goPageDialog.show();
									}
									break;
								case 3:
									KSLog.print(TAG+"===排序查看");
									
									// Flips the order. The label then names the order the next tap
									// switches to, and the list reloads from page 1.
									isReverse = !isReverse;
									if(isReverse){
										item.put("title", getString(R.string.oper_sortasc));
									}else{
										item.put("title", getString(R.string.oper_sortdesc));
									}
									curPage  = 1;
									
									doQuery();
									break;
							}
						}
					});
		        }else{
		        	if (operWindow.isShowing()) {  
			            operWindow.dismiss(); 
		        	}else{
		        		operAdapter.notifyDataSetChanged();
		        		operWindow.showAtLocation(view,Gravity.RIGHT | Gravity.TOP,  0, KSUIUtil.dip2px(this,70));  
		    	        operWindow.update();
		        	}
		        }
				
				break;
			// The two tabs switch between all replies and only the chosen user's replies, each
			// reloading from page 1.
			case R.id.comm_tab1:
				tab1.setBackgroundResource(R.drawable.icon_title_leftselected);
				tab2.setBackgroundResource(R.drawable.icon_title_right);
				
				isOnly = false;
				
				doQuery();
				break;
			case R.id.comm_tab2:
				tab1.setBackgroundResource(R.drawable.icon_title_left);
				tab2.setBackgroundResource(R.drawable.icon_title_rightselected);
				
				isOnly = true;
				
				doQuery();
				break;
			case R.id.input_capture:
				KSLog.print(TAG+"===图片按钮");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);//先得到构造器 
				
				builder.setTitle(getString(R.string.comm_picsource));
				builder.setNegativeButton(getString(R.string.comm_cancle), null);
				
				String[] items = null;
				// The delete choice is offered only when an image is attached, so which 2 appears
				// only in that case.
				if (KSStringUtil.isNotEmpty(path)){
					items = new String[] { getString(R.string.comm_camera), getString(R.string.comm_album), getString(R.string.comm_delete)};   
				}else{
					items = new String[] { getString(R.string.comm_camera), getString(R.string.comm_album)};   
				}
				builder.setItems(items, new DialogInterface.OnClickListener() { 
		            public void onClick(DialogInterface dialog, int which) { 
		            	switch(which){
		    				case 0:
		    					file = KSUIUtil.openCameraActivity(KSCircleTopicDetailActivity.this);
		    					break;
		    				case 1:
		    					KSUIUtil.openSingleGalleryActivity(KSCircleTopicDetailActivity.this);
		    					break;
		    				case 2:
		    					if (KSStringUtil.isNotEmpty(path)){
		    						path = null;
		    						setUploadImage();
		    					}
		    					break;
		    			}
		            } 
		        });
				
				builder.create().show();
				
				break;
			case R.id.input_face:
				KSLog.print(TAG+"===表情按钮");
				// Built once. Each picked emotion inserts its tag text at the cursor of the input
				// box.
				if (emotionDialog == null) {
					emotionDialog = new KSEmotionDialog(this) {
						public void clickCallback(View v) {
							int cursor = inputEdit.getSelectionStart();
							inputEdit.getText().insert(cursor,(CharSequence) v.getTag());
							super.clickCallback(v);
						}
					};
					emotionDialog.create();
				}
				emotionDialog.show();
				break;
			case R.id.input_send:
				KSLog.print(TAG+"===发送按钮");
				
				// Without a network the send does nothing further. The empty branch exists only to
				// keep the checks below from running.
				if (notNetwork()){
					
				}else if (KSStringUtil.isEmpty(KSStringUtil.getString(inputEdit.getText())) && KSStringUtil.isEmpty(path)){
					KSToast.showToastBottom(KSCircleTopicDetailActivity.this, getString(R.string.valid_emptycontentorimage));
					return;
				}else if (KSUIUtil.checkLoginUser(this)){
					progressDialog.setMessage(getString(R.string.process_reply));
					progressDialog.show();
					
					// The request params, including the attached file at path, are built off the
					// main thread. The Handler then returns them to the main thread, where
					// doSubmit posts them.
					new Thread(new Runnable() {
						public void run() {
							RequestParams params = new RequestParams();
							params.put("topicId", topicId);
							params.put("userId", KSLocalMemory.getInstance().getUserId());
							params.put("content", KSStringUtil.getString(inputEdit.getText()));
							if (KSStringUtil.isNotEmpty(path)){
								KSHttp.addFile(params, path);
							}
							
							Message msg = new Message();
							msg.obj = params;
							handler.sendMessage(msg);
						}
					}).start();
				}
				
				break;
			default:
				super.clickHandler(view);
				break;
			}
		}catch(Exception e){
			KSLog.printException(TAG, e);
		}
	}
	
	/**
	 * Clamps curPage to totalPage, shows it with the caret at the end, and writes the position as
	 * curPage/totalPage, for example "2/5".
	 */
	private void setGoPageView(){
		EditText page = (EditText) goPageView.findViewById(R.id.pager);
		TextView count = (TextView) goPageView.findViewById(R.id.count);
	
		if (curPage>totalPage){
			curPage = totalPage;
		}
		
		page.setText(curPage+"");
		page.setSelection(page.length());
		count.setText(curPage+"/"+totalPage);	
	}

	/**
	 * Posts a new reply. On statusCode 8 it clears the text and attachment, then refreshes the
	 * list as described below. onFinish runs on success or failure and always closes the progress
	 * dialog, deletes the upload file and hides the keyboard.
	 */
	private void doSubmit(RequestParams params){
		KSHttp.post("/app/groups/addretopic.htm", params, new JsonHttpResponseHandler() {
			public void onSuccess(JSONObject object) {
				try {
					Map<String,Object> map = KSJson.toMap(object);
					int code = KSStringUtil.getInt(map.get("statusCode"));
					if (code==8){
						KSToast.showSuccessMessage(KSCircleTopicDetailActivity.this, getString(R.string.success_reply));
						path = null;
						inputEdit.setText("");
						setUploadImage();
						
						// With descending order the new reply belongs at the top, so everything
						// reloads from page 1, also after a page jump. While more pages remain, the
						// new reply is beyond what is loaded, so nothing is fetched. Otherwise
						// load-more appends it after queryId.
						if (isReverse){
							KSLog.print(TAG+"===回复成功11");
							curPage = 1;
							requestHttp();
						}else if (hasMore){
							KSLog.print(TAG+"===回复成功22");
						}else{
							KSLog.print(TAG+"===回复成功33");
							requestHttp(true);
						}
					}else{
						KSToast.showErrorMessage(KSCircleTopicDetailActivity.this, code);
					}
				} catch (Exception e) {
					KSToast.showErrorMessage(KSCircleTopicDetailActivity.this, getString(R.string.error_reply));
					KSLog.printException(TAG, e);
				}
			}
			@Override
			public void onFailure(Throwable e, JSONObject obj) {
				super.onFailure(e, obj);
				KSToast.showErrorMessage(KSCircleTopicDetailActivity.this, getString(R.string.error_reply));
				KSLog.printException(TAG, e);
			}
			@Override
			public void onFailure(Throwable e, String message) {
				super.onFailure(e, message);
				KSToast.showErrorMessage(KSCircleTopicDetailActivity.this, getString(R.string.error_reply));
				KSLog.printException(TAG, e);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
				KSFileUtil.deleteUploadFile();
				KSUIUtil.hideKeyboard(KSCircleTopicDetailActivity.this);
			}
		});
		
	}
	
	/**
	 * Created with the activity on the main thread, so doSubmit and its callbacks run there.
	 * Returning false also lets Handler's own handleMessage run.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			RequestParams params = (RequestParams) msg.obj;
			doSubmit(params);
			return false;
		}
	});
	
	/**
	 * After a login the favour state can differ, so the first popup row's label is recomputed.
	 * This happens only if the popup has already been built.
	 */
	protected void loginSuccess(){
		if (popupData!=null){
			Map<String,Object> map = popupData.get(0);
	        boolean isFavour = KSLocalMemory.getInstance().isUserFavour(1, topicId);
	        if (isFavour){
	        	map.put("title", getString(R.string.oper_disfavour));
	        }else{
	        	map.put("title", getString(R.string.oper_favour));
	        }
		}
	}
	
	/**
	 * Back closes the emotion dialog before the activity finishes, and the key event is still
	 * passed to the base class.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK){
			doClose();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private void doClose(){
		if (emotionDialog!=null){
			emotionDialog.cancel();
		}
		
		finish();
	}

}
