/*
 * Shows one reply floor of a circle topic with the replies under it, pages those replies from the
 * server, and lets the user post a new reply with text, emoticons and one optional image. initView
 * builds the head floor from the launch data through setData, then doQuery fetches the first page
 * of replies. Pull-down reloads from the start by clearing queryId. Pull-up sends queryId, the
 * reId of the last shown reply, and appends the next page. Taps on the floor or on a reply set
 * reTitle, the "nickname$$userId" reply target. Sending builds the parameters on a worker thread
 * and hands them to a main-thread Handler, which posts them with doSubmit.
 */
package jalsavel.medical.activity.mycircle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Map;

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
import jalsavel.medical.local.KSLocalMemory;

import org.json.JSONObject;

/**
 * 回复界面
 */
public class KSCircleTopicReplyActivity  extends KSBaseActivity implements View.OnClickListener{
	private static final String TAG="回复详情activity";	
	//对象
	private KSEmotionDialog emotionDialog;
	/**
	 * Camera output file returned by KSUIUtil.openCameraActivity. onActivityResult reads it when
	 * the camera request returns and ignores the result if it is null or was never written.
	 */
	private File file;
	//变量 
	private boolean hasMore;
	private String topicId;
	/**
	 * reId of the floor shown at the top. It is sent as reId when fetching replies and as
	 * replyReId when posting, so both requests target the same floor.
	 */
	private String replyId;
	/**
	 * Reply target in the form "nickname$$userId". Null or empty means the post is addressed to
	 * the floor author, whose values are filled in from userInfo at send time.
	 */
	private String reTitle;
	/**
	 * Paging cursor: the reId of the last reply rendered by setReplyReply. It is sent as queryId
	 * so the server continues after it, and requestHttp() clears it for a full reload.
	 */
	private String queryId;
	/**
	 * Local file path of the image attached to the next post; empty means a text-only post.
	 */
	private String path;
	//资源
	private Map<String,Object> userInfo;
	//控件
	private EditText inputEdit;
	/**
	 * Head floor view built by createReplyFloor; its replyreply container receives every page of
	 * replies.
	 */
	private RelativeLayout parentView;
	/**
	 * Its refresh animation is ended in each request's onFinish, or directly when no request is
	 * sent.
	 */
	private PullToRefreshScrollView pullRefreshView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mycircle_topicreply);
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		super.initView();
		try{
			//下拉刷新及上拉加载
			pullRefreshView=(PullToRefreshScrollView)findViewById(R.id.scrollView);
			pullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(KSStringUtil.getCurrentDate());
			// Pull-down reloads the replies from the start; pull-up asks for the next page only if
			// the last response said more exist.
			pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>(){
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(KSStringUtil.getCurrentDate());
					requestHttp();
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(KSStringUtil.getCurrentDate());
					loadMore();
				}
			});
			//设置滚动式样
			if(KSUIUtil.SDK>=9){
				// Over-scroll glow is turned off on API 9 and later; the version check keeps older
				// devices from calling setOverScrollMode.
				pullRefreshView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
			
			setTitleValue(getString(R.string.title_replydetail));
			//回复输入框
			inputEdit=(EditText)findViewById(R.id.input_edit);
			inputEdit.setHint(getString(R.string.hint_sendmsg));
			
			// The head floor must exist before doQuery, because every response adds its replies
			// into parentView.
			setData();
			doQuery();
		}catch(Exception e){
			KSLog.printException(TAG,e);
		}
	}
	
	/**
	 * Reads the floor's author, topic id and reId from the inherited launch data, then builds the
	 * head floor and attaches it. If data is null, nothing is shown and replyId stays null.
	 */
	private void setData(){
		if(data!=null){
			userInfo=(Map<String,Object>)data.get("userInfo");
			topicId=KSStringUtil.getString(data.get("topicId"));
			replyId=KSStringUtil.getString(data.get("reId"));
			//回复内容
			LinearLayout layout=(LinearLayout)findViewById(R.id.reply);
			createReplyFloor(data);
			layout.addView(parentView);
		}
	}

	/**
	 * 获取数据并展示数据
	 * @param result
	 * @param isLoadMore
	 */
	public void reloadData(Map<String,Object> result,boolean isLoadMore){
		// data is replaced by the reply page result, so later reads of data see the page rather
		// than the floor.
		data=result;
		//页数相关
		int totalSize=KSStringUtil.getInt(result.get("total"));
		int pageSize=KSStringUtil.getInt(result.get("pageSize"));
		// Example: total 25 and pageSize 10 set hasMore, so pull-up requests again. Total 10 and
		// pageSize 10 clear it, and pull-up only shows the no-more toast.
		if(totalSize>pageSize){
			hasMore=true;
		}else{
			hasMore=false;
		}
		
		List<Map<String,Object>> replys=(List<Map<String,Object>>)result.get("curPageDatas");
		setReplyReply(replys,isLoadMore);
	}
	
	/**
	 * 初始帖子
	 * @param reply
	 */
	private void createReplyFloor(Map<String,Object> reply){
		// Inflated with no parent so that setData can add it to the reply container itself.
		parentView=(RelativeLayout)getLayoutInflater().inflate(R.layout.customui_topicreply,null);
		
		//去除线
		parentView.findViewById(R.id.line).setVisibility(View.GONE);
		parentView.setBackgroundColor(getResources().getColor((R.color.white)));
		//添加内容监听
		RelativeLayout mainLayout=(RelativeLayout)parentView.findViewById(R.id.main_layout);
		mainLayout.setOnClickListener(this);
		// A null tag tells onClick that the tap addresses the floor author, which clears reTitle.
		mainLayout.setTag(null);
				
		Map<String,Object> userInfo=(Map<String,Object>)reply.get("userInfo");
		
		ImageView pcIcon=(ImageView)parentView.findViewById(R.id.icon);
		pcIcon.setTag(userInfo);
		pcIcon.setOnClickListener(this);
		TextView pcNickName=(TextView)parentView.findViewById(R.id.pc_nickname);
		TextView pcCity=(TextView)parentView.findViewById(R.id.pc_city);
		TextView desc=(TextView)parentView.findViewById(R.id.describe);
		TextView time=(TextView)parentView.findViewById(R.id.time);
		TextView content=(TextView)parentView.findViewById(R.id.content);
		Button button=(Button)parentView.findViewById(R.id.replybutton);
		button.setOnClickListener(this);
		// onClick does not read the button's tag; the button only resets the reply target and
		// opens the keyboard.
		button.setTag(reply);
		
		ImageLoader.getInstance().displayImage(
				KSStringUtil.getImageUrl(userInfo.get("photo")),pcIcon,
				KSUIUtil.getDisplayImageOptions(R.drawable.placeholder_pc));
		
		pcNickName.setText(KSStringUtil.getString(userInfo.get("nickName")));
		pcCity.setText(KSStringUtil.getString(userInfo.get("location")));
		desc.setText(KSStringUtil.getInt(reply.get("floors"))+getString(R.string.comm_floor));
		// Keeps the first 16 characters, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm". A
		// shorter createDate throws, and initView's catch logs it.
		time.setText(KSStringUtil.getString(reply.get("createDate")).substring(0,16));
		
		//表情内容展示
		SpannableStringBuilder spannableString=KSUIUtil.getExpressionStrings(this, KSStringUtil.getString(reply.get("content")));
		content.setText(spannableString);
		
		
		// Same grid layout as showImages, applied to the floor's own pictures.
		String pics=KSStringUtil.getString(reply.get("pics"));
		if(KSStringUtil.isNotEmpty(pics)){
			int curLine,curCell;
			List<String> urls=KSStringUtil.string2List(pics);
			int curIndex=1;
			RelativeLayout imageLayout=(RelativeLayout)parentView.findViewById(R.id.image);
			imageLayout.removeAllViews();
			imageLayout.setVisibility(View.VISIBLE);
			for(String url:urls){
				ImageView imageView=null;
				// Each picture gets a 1-based row and column, and the id is the two digits row
				// then column. Picture 5 has row ceil(5/3)=2, column 5%3=2 and id 22, and sits
				// below 11 and right of 21. Picture 3 has remainder 0, which is turned into column
				// 3.
				curLine=(int) Math.ceil(curIndex/3.0);
				curCell=curIndex%3;
				if(curCell==0){curCell=3;};
				if(curLine==1){//第一条线
					if(curCell==1){
						imageView=newImageView(0,0,url);
					}else{
						int toRightOf=KSStringUtil.getInt(curLine+""+(curCell-1));
						imageView=newImageView(0,toRightOf,url);
					}
				}else{
					int below=KSStringUtil.getInt((curLine-1)+""+"1");
					int toRightOf=KSStringUtil.getInt(curLine+""+(curCell-1));
					imageView=newImageView(below,toRightOf,url);
				}
				
				if(imageView!=null){
					// onClick maps ids 11 to 33 back to list positions 0 to 8. The tag carries the
					// whole pics string, so the photo viewer receives every picture.
					imageView.setId(KSStringUtil.getInt(curLine+""+curCell));
					imageView.setTag(pics);
					
					imageLayout.addView(imageView);
				}
				curIndex++;
			}
		}
	
		// The first page of replies arrives embedded in the floor data and replaces any replies
		// already shown.
		Map<String,Object> replyReply=(Map<String,Object>)reply.get("curReplys");
		if(replyReply!=null){
			List<Map<String,Object>> list=(List<Map<String,Object>>)replyReply.get("curPageDatas");
			setReplyReply(list,false);
		}
	}
	
	/**
	 * 根据用户回复内容
	 * @param replys
	 */
	private void setReplyReply(List<Map<String,Object>> replys,boolean isLoadMore){
		// A fresh page clears the container first, even when the page is empty; load-more pages
		// are appended.
		LinearLayout layout=(LinearLayout)parentView.findViewById(R.id.replyreply);
			if(!isLoadMore){
				layout.removeAllViews();
			}
		if(replys==null||replys.size()==0){
			return ;
		}
		for(Map<String,Object> reply:replys){
			// After the loop, queryId holds the last reply's reId, which is the cursor for the
			// next loadMore.
			queryId=KSStringUtil.getString(reply.get("reId"));
			RelativeLayout l=newReplyReply(reply);
			layout.addView(l);
		}
	}
	
	/**
	 * 初始化帖子回复项
	 * @param reply
	 * @return
	 */
	private RelativeLayout newReplyReply(Map<String,Object> reply){
		RelativeLayout rl=(RelativeLayout)getLayoutInflater().inflate(R.layout.customui_topicreplyreplay, null);
		
		rl.setBackgroundColor(getResources().getColor((R.color.white)));
		
		Map<String,Object> userInfo=(Map<String,Object>)reply.get("userInfo");	
		String nickName1=KSStringUtil.getString(userInfo.get("nickName"));
		String userId1=KSStringUtil.getString(userInfo.get("userId"));
		String nickName2="";
		String reTitle=KSStringUtil.getString(reply.get("reTitle"));
		// reTitle is split on the literal "$$" into the target's nickname and userId. With two
		// parts, if the target userId equals the replier's own, the replier's current nickname is
		// shown. Zero parts or more than two parts leave the target name empty.
		List<String> l=KSStringUtil.string2List(reTitle, "\\$\\$");
		if(l.size()==1){
			nickName2=l.get(0);
		}else if(l.size()==2){
			nickName2=l.get(0);
			String userId2=l.get(1);
			if(userId2.equals(userId1)){
				nickName2=nickName1;
			}
		}
		
		//添加回复内容监听
		RelativeLayout mainLayout=(RelativeLayout)rl.findViewById(R.id.main_layout);
		mainLayout.setOnClickListener(this);
		// Tapping this reply makes the next post address this replier.
		mainLayout.setTag(new String[]{nickName1,userId1});
		
		ImageView pcIcon=(ImageView)rl.findViewById(R.id.icon);
		pcIcon.setTag(userInfo);
		pcIcon.setOnClickListener(this);
		TextView content=(TextView)rl.findViewById(R.id.content);
		TextView time=(TextView)rl.findViewById(R.id.time);
		
		ImageLoader.getInstance().displayImage(
				KSStringUtil.getImageUrl(userInfo.get("photo")),pcIcon,
				KSUIUtil.getDisplayImageOptions(R.drawable.placeholder_pc));
			
		time.setText(KSStringUtil.getString(reply.get("createDate")).substring(0,16));
		
		ForegroundColorSpan spanColor1=new ForegroundColorSpan(getResources().getColor(R.color.green_word));
		ForegroundColorSpan spanColor2=new ForegroundColorSpan(getResources().getColor(R.color.green_word));
		
		int length1=nickName1.length();
		int length2=nickName2.length();
		
		String s=nickName1+" "+getString(R.string.comm_reply)+" "+nickName2+": "+KSStringUtil.getString(reply.get("content"));
		SpannableStringBuilder spanString=KSUIUtil.getExpressionStrings(this, s);
		spanString.setSpan(spanColor1, 0, length1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The second span starts after the name, a space, the reply word and another space. So
		// length1+4 matches when the reply word is two characters: a 3-character name puts the
		// target name at index 7.
		spanString.setSpan(spanColor2, length1+4, length1+4+length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		content.setText(spanString);
		
		String pics=KSStringUtil.getString(reply.get("pics"));
		showImages(rl,pics);
			
		return rl;
	}
	
	/**
	 * 显示图片
	 * @param parentView
	 * @param pics
	 */
	private void showImages(View parentView,String pics){
		// Nothing changes when pics is empty, so the image area keeps the visibility set in its
		// layout.
		if(!KSStringUtil.isEmpty(pics)){
			int curLine,curCell;
			List<String> urls=KSStringUtil.string2List(pics);
			int curIndex=1;
			RelativeLayout imageLayout=(RelativeLayout)parentView.findViewById(R.id.image);
			imageLayout.removeAllViews();
			imageLayout.setVisibility(View.VISIBLE);
			for(String url:urls){
				ImageView imageView=null;
				curLine=(int) Math.ceil(curIndex/3.0);
				curCell=curIndex%3;
				if(curCell==0){curCell=3;};
				if(curLine==1){//第一条线
					if(curCell==1){
						imageView=newImageView(0,0,url);
					}else{
						int toRightOf=KSStringUtil.getInt(curLine+""+(curCell-1));
						imageView=newImageView(0,toRightOf,url);
					}
				}else{
					int below=KSStringUtil.getInt((curLine-1)+""+"1");
					int toRightOf=KSStringUtil.getInt(curLine+""+(curCell-1));
					imageView=newImageView(below,toRightOf,url);
				}
				
				if(imageView!=null){
					imageView.setId(KSStringUtil.getInt(curLine+""+curCell));
					imageView.setTag(pics);
					
					imageLayout.addView(imageView);
				}
				curIndex++;
			}
		}
	}
	
	/**
	 * 创建图片视图
	 * @param below
	 * @param toRightOf
	 * @return
	 */
	private ImageView newImageView(int below,int toRightOf,String url){
		ImageView imageView=new ImageView(this);
		//参数
		int margin=KSUIUtil.dip2px(this,3);
		// Each picture is a 75dp square with a 3dp margin on every side; the same size is passed
		// to getImageUrl.
		int size=KSUIUtil.dip2px(this,75);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(size,size);
		// An anchor id of 0 means no rule is added, so picture 1 sits at the top-left corner.
		if(below!=0){
			params.addRule(RelativeLayout.BELOW, below);
		}
		if(toRightOf!=0){
			params.addRule(RelativeLayout.RIGHT_OF, toRightOf);
		}
		params.setMargins(margin, margin, margin, margin);
		imageView.setLayoutParams(params);
		imageView.setClickable(true);
		// Picture clicks reach the last branch of onClick, which uses the view id as the starting
		// index.
		imageView.setOnClickListener(this);
		imageView.setBackgroundColor(getResources().getColor(R.color.black));
		
		ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(url,size),imageView);
		
		return imageView;
	}
	
	/**
	 * 发送请求
	 */
	public void doQuery(){
		progressDialog.show();
		requestHttp();
	}
	
	/**
	 * 加载更多数据
	 */	
	public void loadMore(){
		// With no more pages, no request is sent, so the refresh gesture is ended here instead of
		// in onFinish.
		if(hasMore){
			requestHttp(true);
		}else{
			KSToast.showNoMoreMessage(KSCircleTopicReplyActivity.this);
			pullRefreshView.onRefreshComplete();
		}
	}
	
	/**
	 * 刷新整个列表
	 */
	public void requestHttp(){
		// Clearing queryId makes the server return the first page. Passing isLoadMore false makes
		// setReplyReply clear the replies already shown.
		queryId=null;
		hasMore=false;
		requestHttp(false);
	}

	/**
	 * 向服务器发送请求
	 * @param isLoadMore:是否加载更多
	 */
	private void requestHttp(final boolean isLoadMore){
		if(notNetwork()){
			// Dismisses the progress dialog and ends the pull gesture because no request will
			// reach onFinish.
			progressDialog.dismiss();
			pullRefreshView.onRefreshComplete();
			return;
		}
		
		RequestParams params=new RequestParams();
		params.put("reId", replyId);
		// queryId is sent only when set, asking for the replies after that reId in ascending reId
		// order.
		if(KSStringUtil.isNotEmpty(queryId)){
			params.put("queryId", queryId);
		}
		params.put("sort", "reId");
		params.put("dir", "asc");
		KSHttp.post("/app/groups/queryreplys.htm",params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject object) {
				try{
					Map<String,Object> map=KSJson.toMap(object);
					int code=KSStringUtil.getInt(map.get("statusCode"));
					// statusCode 8 is handled as success; any other code is passed to
					// showErrorMessage.
					if(code==8){
						Map<String,Object> result=(Map<String,Object>)map.get("result");
						reloadData(result,isLoadMore);
					}else{
						KSToast.showErrorMessage(KSCircleTopicReplyActivity.this, code);
					}
				}catch(Exception e){
					KSToast.showErrorMessage(KSCircleTopicReplyActivity.this,getString(R.string.comm_failure));
					KSLog.printException(TAG,e);
				}
			}
			@Override
			public void onFailure(Throwable e,JSONObject obj) {
				super.onFailure(e,obj);
				KSToast.showErrorMessage(KSCircleTopicReplyActivity.this,getString(R.string.comm_failure));
				KSLog.printException(TAG,e);
			}
			@Override
			public void onFailure(Throwable e,String string) {
				super.onFailure(e,string);
				KSToast.showErrorMessage(KSCircleTopicReplyActivity.this,getString(R.string.comm_failure));
				KSLog.printException(TAG,e);
			}
			@Override
			public void onFinish() {
				// onFinish runs after success or failure, so once a request is sent the dialog and
				// the pull gesture end here.
				super.onFinish();
				progressDialog.dismiss();
				pullRefreshView.onRefreshComplete();
			}
		});
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent intent){
		super.onActivityResult(requestCode,resultCode,intent);
		try{
			// Camera result: the file from openCameraActivity must exist, because a cancelled
			// capture leaves it missing. The media scan broadcast adds the photo to the device's
			// media store.
			if(requestCode==400){//相机
				if(file==null||!file.exists()){
					return ;
				}
				path=file.getPath();
				Uri uri=Uri.parse("file://"+path);
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
				setUploadImage();
			}else if(intent!=null&&requestCode==300){//相册
				Bundle bundle=intent.getExtras();
				if(bundle!=null){
					path=bundle.getString("singlepath");
					setUploadImage();
				}
			}
		}catch(Exception e){
			KSLog.printException(TAG+"===onActivityResult", e);
		}
	}

	/**
	 * 设置单张图片
	 */
	private void setUploadImage(){
		// The capture button also serves as the preview. It shows the chosen image, or the default
		// icon once path is cleared.
		ImageView imageView=(ImageView)findViewById(R.id.input_capture);
		if(KSStringUtil.isNotEmpty(path)){
			ImageLoader.getInstance().displayImage("file://"+path, imageView);
		}else{
			imageView.setImageResource(R.drawable.input_capture);
		}
	}
	
	@Override
	public void onClick(View v){
		int id=v.getId();
		// Avatar tags hold the author's userInfo map, which is passed to the user page.
		if(id==R.id.icon){//用户头像
			Map<String,Object> user=(Map<String,Object>)v.getTag();
			KSUIUtil.openActivity(this,user,KSCircleUserActivity.class);
		}else if(id==R.id.main_layout){//内容
			// Reply rows carry {nickname, userId}, stored as "nickname$$userId" and echoed in the
			// hint. The floor's null tag clears the target instead.
			Object obj=v.getTag();
			if(obj!=null){
				String[] s=(String[])obj;
				reTitle=s[0]+"$$"+s[1];
				inputEdit.setHint(getString(R.string.comm_reply)+" "+s[0]);
			}else{
				reTitle=null;
				inputEdit.setHint(getString(R.string.hint_sendmsg));
			}
			KSUIUtil.showKeyboard(this, inputEdit);
		}else if(id==R.id.replybutton){//回复按钮
			reTitle=null;
			inputEdit.setHint(getString(R.string.hint_sendmsg));
			KSUIUtil.showKeyboard(this, inputEdit);
		}else{//图片，id由行号和列号组成
			// Picture ids encode row and column; ids 11 to 33 map to indexes 0 to 8, and any other
			// id keeps index 0.
			int index=0;
			String pics=KSStringUtil.getString(v.getTag());
			List<String> list=KSStringUtil.string2List(pics);
			switch(id){
				case 11:	index=0;break;
				case 12:	index=1;break;
				case 13:	index=2;break;
				case 21:	index=3;break;
				case 22:	index=4;break;
				case 23:	index=5;break;
				case 31:	index=6;break;
				case 32:	index=7;break;
				case 33:	index=8;break;
			}
			KSUIUtil.openPhotoActivity(this, list, index,false);
		}
	}
	
	/**
	 * 按钮记录处理
	 */
	public void clickHandler(View view){
		// Handles the title bar and input bar buttons; ids not listed here go to the base class.
		switch(view.getId()){
			case R.id.navigationbar_left://左上角
				doClose();
				break;
			case R.id.input_capture://图片按钮
				KSLog.print(TAG+"===图片按钮");
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.comm_picsource));
				builder.setNegativeButton(getString(R.string.comm_cancle), null);
				String[] items=null;
				// The delete entry is offered only when an image is attached, so which == 2 occurs
				// only then.
				if(KSStringUtil.isNotEmpty(path)){
					items=new String[]{getString(R.string.comm_camera),getString(R.string.comm_album),getString(R.string.comm_delete)};
				}else{
					items=new String[]{getString(R.string.comm_camera),getString(R.string.comm_album)};
				}
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						switch(which){
							case 0://相机
								// The returned file is kept so that onActivityResult can find the
								// photo.
								file=KSUIUtil.openCameraActivity(KSCircleTopicReplyActivity.this);
								break;
							case 1://相册
								KSUIUtil.openSingleGalleryActivity(KSCircleTopicReplyActivity.this);
								break;
							case 2:
								if(KSStringUtil.isNotEmpty(path)){
									path=null;
									setUploadImage();
								}
								break;
						}
					}
				});
				builder.create().show();
				break;
			case R.id.input_face://表情按钮
				KSLog.print(TAG+"===表情按钮");
				// The emoticon dialog is built once and reused. Each pick inserts the emoticon's
				// tag text at the cursor position.
				if(emotionDialog==null){
					emotionDialog=new KSEmotionDialog(this){
						public void clickCallback(View v){
							int cursor=inputEdit.getSelectionStart();
							inputEdit.getText().insert(cursor,(CharSequence)v.getTag());
							super.clickCallback(v);
						}};
					emotionDialog.create();
				}
				emotionDialog.show();
				break;
			case R.id.input_send://发送按钮
				KSLog.print(TAG+"===发送按钮");
				if(notNetwork()){
					return;
				}
				// A post needs text or an image. The network check comes first, so no progress
				// dialog is shown for a request that cannot be sent.
				if(KSStringUtil.isEmpty(KSStringUtil.getString(inputEdit.getText()))&&KSStringUtil.isEmpty(path)){
					KSToast.showToastBottom(this, getString(R.string.valid_emptycontentorimage));return;
				}
				if(KSUIUtil.checkLoginUser(this)){
					progressDialog.setMessage(getString(R.string.process_reply));
					progressDialog.show();
					
					// Parameters are built off the main thread and handed to handler, whose
					// callback runs doSubmit on the main thread.
					new Thread(new Runnable(){
						@Override
						public void run(){	
							RequestParams params=new RequestParams();
							params.put("topicId", topicId);
							params.put("userId", KSLocalMemory.getInstance().getUserId());
							params.put("replyReId", replyId);
							params.put("content", KSStringUtil.getString(inputEdit.getText()));
							// With no chosen target, the floor author from userInfo is used.
							// reTitle keeps this value for later posts until a tap changes it.
							if(KSStringUtil.isEmpty(reTitle)){
								reTitle=KSStringUtil.getString(userInfo.get("nickName"))+"$$"+KSStringUtil.getString(userInfo.get("userId"));
							}
							params.put("reTitle",reTitle);
							if(KSStringUtil.isNotEmpty(path)){
								KSHttp.addFile(params,path);
							}
							Message msg=new Message();
							msg.obj=params;
							handler.sendMessage(msg);
						}}).start();
				}
				break;
			default:
				super.clickHandler(view);
				break;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages run on the
	 * main looper.
	 */
	Handler handler=new Handler(new Handler.Callback(){	
		@Override
		public boolean handleMessage(Message msg){
			RequestParams params=(RequestParams)msg.obj;
			doSubmit(params);
			return false;
		}
	});
	
	/**
	 * 发表回复
	 * @param params
	 */
	private void doSubmit(RequestParams params){
		KSHttp.post("/app/groups/addretopic.htm",params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject object) {
				try{
					Map<String,Object> map=KSJson.toMap(object);
					int code=KSStringUtil.getInt(map.get("statusCode"));
					if(code==8){
						KSToast.showSuccessMessage(KSCircleTopicReplyActivity.this, getString(R.string.success_reply));
						path=null;
						inputEdit.setText("");
						setUploadImage();
						// When no further page exists, a load-more request with the current
						// queryId appends the replies after the last one shown. When more pages
						// exist, nothing is reloaded.
						if(KSStringUtil.getBoolean(hasMore)){
							KSLog.print("回复详情activity===回复成功22");
						}else{
							KSLog.print("回复详情activity===回复成功33");
							requestHttp(true);
						}
					}else{
						KSToast.showErrorMessage(KSCircleTopicReplyActivity.this, code);
					}
				}catch(Exception e){
					KSToast.showErrorMessage(KSCircleTopicReplyActivity.this,getString(R.string.error_reply));
					KSLog.printException(TAG,e);
				}
			}
			@Override
			public void onFailure(Throwable e,JSONObject obj) {
				super.onFailure(e,obj);
				KSToast.showErrorMessage(KSCircleTopicReplyActivity.this,getString(R.string.error_reply));
				KSLog.printException(TAG,e);
			}
			@Override
			public void onFailure(Throwable e,String string) {
				super.onFailure(e,string);
				KSToast.showErrorMessage(KSCircleTopicReplyActivity.this,getString(R.string.error_reply));
				KSLog.printException(TAG,e);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
				// Runs after either outcome: temporary upload files are removed and the keyboard
				// is hidden.
				KSFileUtil.deleteUploadFile();
				//隐藏键盘
				KSUIUtil.hideKeyboard(KSCircleTopicReplyActivity.this);
			}
		});
	}
	
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event){
		// Back closes the dialog and finishes the activity on key release; the event is still
		// passed on to the base class.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			doClose();
		}
		
		return super.onKeyUp(keyCode,event);
	}
	
	/**
	 * 关闭当前Activity
	 */
	private void doClose(){
		// The emoticon dialog is cancelled before finish so it does not outlive the activity
		// window.
		if(emotionDialog!=null){
			emotionDialog.cancel();
		}
		finish();
	}
	
}
