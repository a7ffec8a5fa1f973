/*
 * Static helpers shared by the screens. They cover starting activities with a serialized "data"
 * map and an optional login check, taking or picking photos with fixed request codes, shrinking
 * images into upload files for KSHttp, replacing emotion codes with images in text, and small
 * device queries such as network, keyguard, keyboard and screen size. The request codes are
 * matched by the screens' onActivityResult handlers, so they must stay distinct from one another.
 */
package jalsavel.medical.comm;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jalsavel.medical.KSAnimation;
import jalsavel.medical.R;
import jalsavel.medical.activity.personcenter.KSLoginActivity;
import jalsavel.medical.customui.gallery.Action;
import jalsavel.medical.customui.gallery.KSGalleryActivity;
import jalsavel.medical.local.KSLocalMemory;
import jalsavel.medical.viewpager.KSShowPhotoActivity;

/**
 * 界面工具类
 */
public class KSUIUtil {
	/**系统版本**/
	public static int SDK = Build.VERSION.SDK_INT;

	/**文字滚动动画**/
	public static KSAnimation ksAnimation = new KSAnimation();

	/**请求码：拍照、单张相册、多张相册（界面的onActivityResult按这些请求码判断）**/
	private static final int REQUEST_CAMERA = 400;
	private static final int REQUEST_SINGLE_GALLERY = 300;
	private static final int REQUEST_MULTIPLE_GALLERY = 200;
	/**其他界面和图片预览的请求码，不能与上面三个相同**/
	private static final int REQUEST_OTHER = 1;

	/**上传图片的最大边长**/
	private static final int SMALL_SIZE = 800;

	/**表情：图片，文字代码**/
	public static Object[][] emotions = {
		{ R.drawable.emotion_01, "[微笑]" },
		{ R.drawable.emotion_02, "[大笑]" },
		{ R.drawable.emotion_03, "[害羞]" },
		{ R.drawable.emotion_04, "[眨眼]" },
		{ R.drawable.emotion_05, "[流泪]" },
		{ R.drawable.emotion_06, "[生气]" },
		{ R.drawable.emotion_07, "[惊讶]" },
		{ R.drawable.emotion_08, "[难过]" },
		{ R.drawable.emotion_09, "[可爱]" },
		{ R.drawable.emotion_10, "[再见]" },
		{ R.drawable.emotion_11, "[赞]" },
		{ R.drawable.emotion_12, "[爱心]" }
	};

	/**
	 * 把文字中的表情代码替换成表情图片
	 */
	public static SpannableStringBuilder getExpressionStrings(Context context, String text) {
		// Spans are placed on the builder while indexes are searched in the original text. They
		// line up because the builder's characters never change; only spans are added.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// Each image is 20 dp square. At density 2.0 that is 40 px (20 × 2 + 0.5, truncated).
		int size = dip2px(context, 20);
		for (Object[] emotion : emotions) {
			String tag = (String) emotion[1];
			int start = text.indexOf(tag);
			while (start != -1) {
				// Each match gets its own Drawable with its own bounds. The search resumes after
				// the tag, so two adjacent copies of a code get two separate images.
				Drawable drawable = context.getResources().getDrawable((Integer) emotion[0]);
				drawable.setBounds(0, 0, size, size);
				builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, start + tag.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = text.indexOf(tag, start + tag.length());
			}
		}
		return builder;
	}

	/**
	 * 打开界面，data作为"data"参数传入
	 */
	public static void openActivity(Context context, Map<String, Object> data, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		if (data != null) {
			// The map must be Serializable, as the HashMaps built by KSJson are; otherwise this
			// cast throws.
			intent.putExtra("data", (Serializable) data);
		}
		// A start from a non-Activity context, such as the application or a service, needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 打开界面，needLogin为true时未登录则打开登录界面
	 */
	public static void openActivity(Context context, Map<String, Object> data, Class<?> cls, boolean needLogin) {
		// When checkLoginUser returns false it has already opened the login screen, so the
		// requested screen is simply not opened.
		if (needLogin && !checkLoginUser(context)) {
			return;
		}
		openActivity(context, data, cls);
	}

	/**
	 * 打开界面并等待返回结果
	 */
	public static void openActivityForResult(Context context, Map<String, Object> data, Class<?> cls) {
		// The context must be an Activity. Every screen opened this way shares request code
		// REQUEST_OTHER.
		Intent intent = new Intent(context, cls);
		if (data != null) {
			intent.putExtra("data", (Serializable) data);
		}
		((Activity) context).startActivityForResult(intent, REQUEST_OTHER);
	}

	/**
	 * 打开界面并等待返回结果，needLogin为true时未登录则打开登录界面
	 */
	public static void openActivityForResult(Context context, Map<String, Object> data, Class<?> cls, boolean needLogin) {
		if (needLogin && !checkLoginUser(context)) {
			return;
		}
		openActivityForResult(context, data, cls);
	}

	/**
	 * 关闭界面并返回结果，data不为空时作为"data"参数返回
	 */
	public static void finishActivityForResult(Context context, Map<String, Object> data, int resultCode) {
		Activity activity = (Activity) context;
		// The receivers test the intent for null before the result code, so one is always sent.
		Intent intent = new Intent();
		if (data != null) {
			intent.putExtra("data", (Serializable) data);
		}
		// The result must be set before finish for it to reach the calling screen.
		activity.setResult(resultCode, intent);
		activity.finish();
	}

	/**
	 * 打开界面并关闭其上的界面，已打开的界面收到onNewIntent
	 */
	public static void openActivityForClear(Context context, Map<String, Object> data, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		if (data != null) {
			intent.putExtra("data", (Serializable) data);
		}
		// CLEAR_TOP finishes the screens above an existing instance. With SINGLE_TOP, that
		// instance is kept and receives onNewIntent instead of being recreated.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 检查是否登录，未登录则打开登录界面
	 */
	public static boolean checkLoginUser(Context context) {
		// Being logged in means KSLocalMemory holds user info. Without it, this check opens the
		// login screen as a side effect.
		if (KSLocalMemory.getInstance().getUserInfo() != null) {
			return true;
		}
		openActivity(context, null, KSLoginActivity.class);
		return false;
	}

	/**
	 * 发送广播
	 */
	public static void sendBroadcast(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the result is null, which is reported as not connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 是否锁屏
	 */
	public static boolean isInKeyguard(Context context) {
		KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return manager.inKeyguardRestrictedInputMode();
	}

	/**
	 * 隐藏键盘
	 */
	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			hideKeyboard(activity, view);
		}
	}

	/**
	 * 隐藏键盘
	 */
	public static void hideKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 显示键盘
	 */
	public static void showKeyboard(Activity activity, EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 全屏，在setContentView之前调用
	 */
	public static void hideStatusBar(Activity activity) {
		// The window feature must be requested before any content is added, which is why callers
		// must run this before setContentView.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * dp转像素
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 7 dp at density
		// 1.5 gives 10.5 + 0.5 = 11.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 把控件画成图片（控件可以未显示）
	 */
	public static Bitmap getBitmapFromView(View view) {
		// UNSPECIFIED lets the view take its natural size, so it can be rendered without being
		// attached. A view that measures to zero width or height makes createBitmap throw.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * 图片显示配置，加载中、空地址、失败时显示resId
	 */
	public static DisplayImageOptions getDisplayImageOptions(int resId) {
		// RGB_565 uses half the memory per pixel of ARGB_8888 and drops transparency.
		// IN_SAMPLE_INT downsamples by whole-number factors.
		return new DisplayImageOptions.Builder()
				.showStubImage(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 获取MAC地址
	 */
	public static String getMac(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return KSStringUtil.getString(wifi.getConnectionInfo().getMacAddress());
	}

	/**
	 * 压缩图片到上传目录，失败返回null
	 */
	public static File getSmallFile(String path, String name) {
		if (KSStringUtil.isEmpty(path)) {
			return null;
		}
		FileOutputStream out = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the image size and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sampleSize = 1;
			int maxSide = Math.max(options.outWidth, options.outHeight);
			// The sample size doubles until the longest side is at most 800. For a 3000 px side,
			// 3000/1 and 3000/2 are too large and 3000/4 = 750 fits, giving a sample size of 4.
			while (maxSide / sampleSize > SMALL_SIZE) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			// For an unreadable file, the first pass leaves outWidth and outHeight at -1, the loop
			// never runs, and this decode returns null.
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				return null;
			}
			File file = KSFileUtil.createFile(KSFileUtil.UPLOADPATH + name);
			out = new FileOutputStream(file);
			// The image is saved as JPEG at quality 80, and the bitmap is recycled only after it
			// has been written.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			bitmap.recycle();
			return file;
		} catch (Exception e) {
			KSLog.printException("压缩图片 " + path, e);
			return null;
		} finally {
			// The stream is closed on every path, including the early returns and exceptions, and
			// errors while closing are ignored.
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 拍照，返回照片文件（拍照成功后才存在）
	 */
	public static File openCameraActivity(Activity activity) {
		// The file is returned before any photo exists; the caller keeps it and reads the image
		// after the REQUEST_CAMERA result arrives.
		File file = new File(KSFileUtil.getCameraPath());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
		return file;
	}

	/**
	 * 相册选择单张图片，返回"singlepath"
	 */
	public static void openSingleGalleryActivity(Activity activity) {
		Intent intent = new Intent(activity, KSGalleryActivity.class);
		intent.setAction(Action.ACTION_PICK);
		activity.startActivityForResult(intent, REQUEST_SINGLE_GALLERY);
	}

	/**
	 * 相册选择多张图片，返回"allpath"
	 */
	public static void openMultipleGalleryActivity(Activity activity, List<String> curPaths, int maxNum) {
		Intent intent = new Intent(activity, KSGalleryActivity.class);
		intent.setAction(Action.ACTION_MULTIPLE_PICK);
		// curPaths must not be null, because the ArrayList copy constructor throws on null.
		intent.putStringArrayListExtra("curpaths", new ArrayList<String>(curPaths));
		intent.putExtra("maxnum", maxNum);
		activity.startActivityForResult(intent, REQUEST_MULTIPLE_GALLERY);
	}

	/**
	 * 图片预览，canDelete为true时可删除并返回结果300
	 */
	public static void openPhotoActivity(Context context, List<String> urls, int curIndex, boolean canDelete) {
		// The context must be an Activity. This uses REQUEST_OTHER, like openActivityForResult.
		Intent intent = new Intent(context, KSShowPhotoActivity.class);
		intent.putStringArrayListExtra("data", new ArrayList<String>(urls));
		intent.putExtra("curIndex", curIndex);
		intent.putExtra("candelete", canDelete);
		((Activity) context).startActivityForResult(intent, REQUEST_OTHER);
	}

	/**
	 * 拨打电话
	 */
	public static void openCallPhone(Context context, String phone) {
		// ACTION_CALL places the call at once rather than opening the dialer, and needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
