package jalsavel.medical.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jalsavel.medical.R;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSProgressDialog;
import jalsavel.medical.customui.KSToast;

/**
 * 列表基类：下拉刷新、加载更多
 * <li>下拉刷新：列表在顶部时向下拖动，松开时超过头部高度则进入刷新状态并调用 onRefresh
 * <li>加载更多：showFooterView 之后，点击底部或滑动到底部调用 onLoadMore
 * <li>子类收到数据后调用 didFinish 结束刷新/加载状态
 */
public class KSBaseListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private final static float OFFSET_RADIO = 1.8f;// 拖动的阻力

	protected Context context;

	protected KSProgressDialog progressDialog;

	/** 分组悬浮头，由子类创建 */
	protected HeaderView headerView;

	private IXListViewListener listener;

	private boolean pullRefreshEnable = false;

	private boolean pullLoadEnable = false;

	private boolean refreshing = false;

	private boolean loadingMore = false;

	private boolean footerShown = false;

	private float lastY = -1;

	private int scrollState = SCROLL_STATE_IDLE;

	// 下拉刷新头
	private View refreshContent;
	private TextView refreshHint;
	private ProgressBar refreshProgress;
	private int refreshHeight;

	// 加载更多
	private View footerContent;
	private TextView footerHint;
	private ProgressBar footerProgress;
	private TextView emptyHint;

	public KSBaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		progressDialog = new KSProgressDialog(context, context.getString(R.string.process_loading));
		// 分组箭头由各adapter自己画
		setGroupIndicator(null);
		super.setOnScrollListener(this);

		refreshHeight = KSUIUtil.dip2px(context, 60);
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		refreshContent = header.findViewById(R.id.xlistview_header_content);
		refreshHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		refreshProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		addHeaderView(header, null, false);

		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		emptyHint = (TextView) footer.findViewById(R.id.xlistview_empty_textview);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * 下拉刷新 开关（默认关闭）
	 */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setRefreshHeight(0);
		}
	}

	/**
	 * 加载更多 开关（默认关闭）；底部在 showFooterView 之后才显示
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (!enable) {
			hideFooterView();
		}
	}

	/**
	 * 首次加载：显示刷新状态并调用 onRefresh
	 */
	protected void firstLoad() {
		firstLoad(0);
	}

	/**
	 * 首次加载：延迟 delay 毫秒后显示刷新状态并调用 onRefresh
	 */
	protected void firstLoad(int delay) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefresh();
			}
		}, delay);
	}

	/**
	 * 结束刷新、加载更多状态
	 */
	protected void didFinish() {
		refreshing = false;
		loadingMore = false;
		setRefreshHeight(0);
		refreshHint.setText(R.string.xlistview_header_hint_normal);
		refreshProgress.setVisibility(View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerProgress.setVisibility(View.GONE);
	}

	/**
	 * 没有数据时显示提示
	 */
	protected void checkData(boolean hasData) {
		emptyHint.setVisibility(hasData ? View.GONE : View.VISIBLE);
	}

	/**
	 * 网络不可用时提示并返回true
	 */
	protected boolean notNetwork(Context context) {
		boolean ret = false;
		if (!KSUIUtil.isNetworkConnected(context)) {
			ret = true;
			KSToast.showNoNetworkMessage(context);
		}
		return ret;
	}

	/**
	 * 显示加载更多
	 */
	protected void showFooterView() {
		footerShown = true;
		footerContent.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏加载更多（没有更多数据）
	 */
	protected void hideFooterView() {
		footerShown = false;
		footerContent.setVisibility(View.GONE);
	}

	private void startRefresh() {
		if (refreshing || listener == null) {
			return;
		}
		refreshing = true;
		setRefreshHeight(refreshHeight);
		refreshHint.setText(R.string.process_loading);
		refreshProgress.setVisibility(View.VISIBLE);
		listener.onRefresh();
	}

	private void startLoadMore() {
		if (!pullLoadEnable || !footerShown || loadingMore || refreshing || listener == null) {
			return;
		}
		loadingMore = true;
		footerHint.setText(R.string.process_loading);
		footerProgress.setVisibility(View.VISIBLE);
		listener.onLoadMore();
	}

	private int getRefreshHeight() {
		return refreshContent.getLayoutParams().height;
	}

	private void setRefreshHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = refreshContent.getLayoutParams();
		lp.height = height;
		refreshContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// 在顶部下拉
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (getRefreshHeight() > 0 || deltaY > 0)) {
				setRefreshHeight(getRefreshHeight() + (int) (deltaY / OFFSET_RADIO));
				if (getRefreshHeight() > refreshHeight) {
					refreshHint.setText(R.string.xlistview_header_hint_ready);
				} else {
					refreshHint.setText(R.string.xlistview_header_hint_normal);
				}
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pullRefreshEnable && !refreshing && getRefreshHeight() > 0) {
				// 超过头部高度则刷新，否则收回
				if (getRefreshHeight() > refreshHeight) {
					startRefresh();
				} else {
					setRefreshHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 用户滑动到底部时加载更多
		if (scrollState != SCROLL_STATE_IDLE && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}

}
