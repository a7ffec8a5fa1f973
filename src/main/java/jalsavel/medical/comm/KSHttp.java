/*
 * Sends the app's HTTP requests through one shared async client. Relative paths get whichever host
 * the last availability check chose, and each response handler is kept strongly referenced for two
 * minutes. Upload images are shrunk to files before they are attached. doFavour builds on these to
 * toggle a favourite on the server, and on success updates the local favourite store, the icon, a
 * toast and an optional callback. Until setAvail reports the first host down and the second up,
 * every relative path goes to the first host.
 */
package jalsavel.medical.comm;

import android.content.Context;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.customui.KSProgressDialog;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.delegate.KSHttpResult;
import jalsavel.medical.local.KSLocalMemory;

import org.json.JSONObject;

/**
 * 网络请求
 */
public class KSHttp {

	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * async-http holds a response handler only weakly while its answers wait for the main thread, so a
	 * garbage collection could drop them: the handlers of the last two minutes are held here.
	 */
	private static LinkedHashMap<AsyncHttpResponseHandler, Long> inFlight = new LinkedHashMap<AsyncHttpResponseHandler, Long>();

	/**两台服务器是否可用**/
	private static volatile boolean isAvail1 = false;
	private static volatile boolean isAvail2 = false;

	/**
	 * 保存两台服务器的检测结果
	 */
	public static void setAvail(boolean avail1, boolean avail2) {
		// Both fields are volatile, so results written on any thread are seen by the next request.
		isAvail1 = avail1;
		isAvail2 = avail2;
	}

	/**
	 * 获取可用的服务器地址，默认第一台
	 */
	public static String getAvailableHost() {
		// The second host is used only when it answered and the first did not.
		if (!isAvail1 && isAvail2) {
			return KSUrl.URL_HOST2;
		}
		return KSUrl.URL_HOST;
	}

	/**
	 * 获取完整地址，以http开头的地址原样返回
	 */
	public static String getAbsoluteUrl(String url) {
		// Any URL starting with "http", including "https", is used unchanged. Others are appended
		// to the current host with no separator added, so relative paths must carry their own
		// leading slash if the host lacks one.
		if (url.startsWith("http")) {
			return url;
		}
		return getAvailableHost() + url;
	}

	/**
	 * GET请求
	 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// Substituting a default handler gives the client a non-null one; its callbacks leave the
		// response unused.
		if (responseHandler == null) {
			responseHandler = new AsyncHttpResponseHandler();
		}
		// The handler is registered before the request starts, so it is strongly held for the
		// whole time its callbacks can arrive.
		hold(responseHandler);
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * POST请求
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// A null handler makes the client fail, so the result is then simply ignored.
		if (responseHandler == null) {
			responseHandler = new AsyncHttpResponseHandler();
		}
		hold(responseHandler);
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * Synchronized because get and post can be called from any thread and LinkedHashMap is not
	 * thread-safe.
	 */
	private static synchronized void hold(AsyncHttpResponseHandler responseHandler) {
		long now = System.currentTimeMillis();
		// Values iterate in insertion order, oldest first, so pruning stops at the first entry
		// younger than 120000 ms. For example, at now = 300000, entries stamped 100000 and 170000
		// are removed, and the one at 200000 stays and ends the scan.
		Iterator<Long> times = inFlight.values().iterator();
		while (times.hasNext() && now - times.next() > 120000) {
			times.remove();
		}
		inFlight.put(responseHandler, now);
	}

	/**
	 * 添加一张上传图片（压缩后作为image0）
	 */
	public static void addFile(RequestParams params, String path) {
		// The file always has the fixed name image0.jpg in the upload folder. A null result (empty
		// path, undecodable image or write error) adds no field.
		File file = KSUIUtil.getSmallFile(path, "image0.jpg");
		if (file != null) {
			try {
				// If put throws, the error is logged and the request goes on without the image.
				params.put("image0", file);
			} catch (Exception e) {
				KSLog.printException("添加上传图片", e);
			}
		}
	}

	/**
	 * 添加多张上传图片（压缩后作为image0..imageN）
	 */
	public static void addFiles(RequestParams params, List<String> paths) {
		if (paths == null) {
			return;
		}
		// index counts only the files actually added, so part names stay contiguous. If the second
		// of three paths fails, the first and third are sent as image0 and image1, and the third
		// is compressed as image1.jpg.
		int index = 0;
		for (String path : paths) {
			File file = KSUIUtil.getSmallFile(path, "image" + index + ".jpg");
			if (file == null) {
				continue;
			}
			try {
				// As a stream part: the library's file parts leave their closing line out of the
				// Content-Length, which cuts the last of three or more images off the request.
				params.put("image" + index, new FileInputStream(file), file.getName());
				index++;
			} catch (Exception e) {
				KSLog.printException("添加上传图片", e);
			}
		}
	}

	/**
	 * 添加或取消收藏，并切换收藏图标
	 */
	public static void doFavour(Context context, int type, String id, ImageView icon) {
		doFavour(context, type, id, icon, null);
	}

	/**
	 * 添加或取消收藏，成功后回调收藏前的状态（true：原已收藏，现已取消）
	 */
	public static void doFavour(Context context, int type, String id, KSHttpResult result) {
		doFavour(context, type, id, null, result);
	}

	/**
	 * icon and result are both optional; each public overload passes one of them and null for the
	 * other.
	 */
	private static void doFavour(final Context context, final int type, final String id, final ImageView icon, final KSHttpResult result) {
		// The state before the toggle decides between adding and deleting.
		final boolean isFavour = KSLocalMemory.getInstance().isUserFavour(type, id);

		RequestParams params = new RequestParams();
		params.put("userId", KSLocalMemory.getInstance().getUserId());
		// collectType is sent as its decimal text, for example "3" for type 3.
		params.put("collectType", type + "");
		params.put("collectData", id);

		// The dialog text matches the action about to be sent. onFinish dismisses it after either
		// success or failure.
		final KSProgressDialog progressDialog = new KSProgressDialog(context,
				context.getString(isFavour ? R.string.process_disfavour : R.string.process_favour));
		progressDialog.show();

		String url = isFavour ? KSUrl.URL_FAVOUR_DELETE : KSUrl.URL_FAVOUR_ADD;
		post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject object) {
				try {
					Map<String, Object> map = KSJson.toMap(object);
					int code = KSStringUtil.getInt(map.get("statusCode"));
					// Only status code 8 counts as success. Any other code goes to
					// KSToast.showErrorMessage with that code, and the local favourite state and
					// icon stay unchanged.
					if (code == 8) {
						// isFavour was captured before the request, so the branch follows the
						// action that was sent, even if the local state changed while the request
						// was running.
						if (isFavour) {
							KSLocalMemory.getInstance().deleteUserFavour(type, id);
							if (icon != null) {
								icon.setImageResource(R.drawable.navigation_favour_off);
							}
							KSToast.showSuccessMessage(context, context.getString(R.string.success_disfavour));
						} else {
							KSLocalMemory.getInstance().addUserFavour(type, id);
							if (icon != null) {
								icon.setImageResource(R.drawable.navigation_favour_on);
							}
							KSToast.showSuccessMessage(context, context.getString(R.string.success_favour));
						}
						if (result != null) {
							result.requestSuccess(Boolean.valueOf(isFavour));
						}
					} else {
						KSToast.showErrorMessage(context, code);
					}
				} catch (Exception e) {
					KSToast.showErrorMessage(context, context.getString(R.string.comm_failure));
					KSLog.printException("收藏", e);
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject obj) {
				// The two onFailure overloads cover a failure body that parsed as JSON and one
				// that arrived as plain text. Both show the same message and log the error.
				super.onFailure(e, obj);
				KSToast.showErrorMessage(context, context.getString(R.string.comm_failure));
				KSLog.printException("收藏", e);
			}

			@Override
			public void onFailure(Throwable e, String responseString) {
				super.onFailure(e, responseString);
				KSToast.showErrorMessage(context, context.getString(R.string.comm_failure));
				KSLog.printException("收藏", e);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			}
		});
	}
}
