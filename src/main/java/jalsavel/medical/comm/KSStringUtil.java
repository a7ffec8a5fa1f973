/*
 * Null-tolerant helpers that turn strings or arbitrary objects into text, numbers and booleans,
 * returning "", 0 or false instead of throwing. They also provide a shared Timer, current-time
 * strings, image URL building, and delimiter-based list splitting and joining. Each Object
 * overload first goes through getString(Object), which maps null to "" and trims toString(), then
 * delegates to the String overload. ISDEVMODE is read by KSLog to decide whether output reaches
 * logcat.
 */
package jalsavel.medical.comm;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * 字符串工具类
 */
@SuppressLint("UseValueOf")
public class KSStringUtil {
	public static boolean ISDEVMODE = false;// 是否开发模式

	/**
	 * Created lazily by getTimer and shared by all callers. cancleTimer cancels every task on it
	 * and drops it, so the next getTimer returns a fresh Timer, since a cancelled Timer rejects
	 * new schedules.
	 */
	private static Timer timer;// 定时器

	/**
	 * 获取定时器
	 * 
	 * @return Timer
	 */
	public static Timer getTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		return timer;
	}

	/**
	 * 释放定时器
	 */
	public static void cancleTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param string
	 *            字符串
	 * @return boolean
	 */
	public static boolean isEmpty(String string) {
		return (string == null || string.length() == 0);
	}

	/**
	 * 判断字符串是否为非空
	 * 
	 * @param string
	 *            字符串
	 * @return boolean
	 */
	public static boolean isNotEmpty(String string) {
		return !isEmpty(string);
	}

	/**
	 * 获取字符串
	 * 
	 * @param string
	 *            字符串
	 * @return String
	 */
	public static String getString(String string) {
		return (string == null) ? "" : string;
	}

	/**
	 * 获取字符串
	 * 
	 * @param obj
	 *            对象
	 * @return String
	 */
	public static String getString(Object obj) {
		String result = null;
		if (obj == null) {
			result = "";
		} else {
			result = obj.toString();
			result = result.trim();
		}
		return result;
	}

	/**
	 * 获取整型
	 * 
	 * @param string
	 *            字符串
	 * @return int
	 */
	public static int getInt(String string) {
		int result = 0;
		try {
			// Any parse failure yields 0: null throws NullPointerException at trim, and "abc" or
			// an overflowing "2147483648" throw NumberFormatException, all swallowed.
			result = new Integer(string.trim());
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * 获取整型
	 * 
	 * @param obj
	 *            对象
	 * @return int
	 */
	public static int getInt(Object obj) {
		String string = getString(obj);
		return getInt(string);
	}

	/**
	 * 获取布尔型
	 * 
	 * @param obj
	 *            对象
	 * @return boolean
	 */
	public static boolean getBoolean(Object obj) {
		String string = getString(obj);
		return getBoolean(string);
	}

	/**
	 * 获取布尔型
	 * 
	 * @param string
	 *            字符串
	 * @return boolean
	 */
	public static boolean getBoolean(String string) {
		boolean flag = false;
		if (string != null) {
			try {
				// Only "true" in any letter case gives true; "1", "yes" or " true" with a leading
				// space give false, though the Object overload trims first.
				flag = new Boolean(string);
			} catch (Exception ex) {
			}
		}
		return flag;
	}

	/**
	 * 获取浮点型
	 * 
	 * @param obj
	 *            对象
	 * @return double
	 */
	public static double getDouble(Object obj) {
		String string = getString(obj);
		return getDouble(string);
	}

	/**
	 * 获取浮点型
	 * 
	 * @param string
	 *            字符串
	 * @return double
	 */
	public static double getDouble(String string) {
		double result = 0.0D;
		try {
			if (string != null) {
				result = Double.valueOf(string).doubleValue();
			}
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * 获取浮点型
	 * 
	 * @param obj
	 *            对象
	 * @return float
	 */
	public static float getFloat(Object obj) {
		String string = getString(obj);
		return getFloat(string);
	}

	/**
	 * 获取浮点型
	 * 
	 * @param string
	 *            字符串
	 * @return float
	 */
	public static float getFloat(String string) {
		float result = 0.0F;
		try {
			if (string != null) {
				result = Float.valueOf(string).floatValue();
			}
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * 获取当前日期字符串（yyyy-MM-dd HH:mm:ss）
	 * 
	 * @return String
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}

	/**
	 * 获取当前日期字符串（MM-dd HH:mm）
	 * 
	 * @return String
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDateShort() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		return sdf.format(new Date());
	}

	/**
	 * 获取URL
	 * 
	 * @param url 初始的图片地址
	 * @return 合成的图片地址
	 */
	public static String getImageUrl(Object url) {
		String string = getString(url);
		if (isEmpty(string)) {
			string = "";
		} else {
			// Any text containing "http" anywhere is kept unchanged; otherwise "img/a.png" becomes
			// URL_HOST + "/img/a.png".
			if (string.indexOf("http") == -1) {
				string = KSUrl.URL_HOST + "/" + string;
			}
		}
		return string;
	}

	/**
	 * 获取URL
	 * 
	 * @param url 初始的图片地址
	 * @param size 尺寸
	 * @return 合成的图片地址
	 */
	public static String getImageUrl(Object url, int size) {
		String string = getString(url);
		if (isEmpty(string)) {
			string = "";
		} else {
			if (string.indexOf("http") == -1) {
				// The size query is added only to relative paths, e.g. size 100 gives
				// "?size=100x100"; absolute URLs come back without it.
				string = KSUrl.URL_HOST + "/" + string + "?size=" + size + "x" + size;
			}
		}
		return string;
	}

	/**
	 * 将逗号分割的字符串转成List
	 * 
	 * @param string 逗号分割的字符串
	 * @return List<String>
	 */
	public static List<String> string2List(String string) {
		return string2List(string, ",");
	}

	/**
	 * 将字符串转成List
	 * 
	 * @param string 字符串
	 * @param sign 分隔符
	 * @return List<String>
	 */
	public static List<String> string2List(String string, String sign) {
		List<String> list = new ArrayList<String>();
		if (!isEmpty(string)) {
			// split treats sign as a regular expression, and empty pieces are dropped, so "a,,b,"
			// gives [a, b].
			String temp[] = string.split(sign);
			for (String tmp : temp) {
				if (!isEmpty(tmp)) {
					list.add(tmp);
				}
			}
		}
		return list;
	}

	/**
	 * 将List转成逗号分割转的字符串
	 * 
	 * @param list List
	 * @return String
	 */
	public static String list2String(List<String> list) {
		return list2String(list, ",");
	}

	/**
	 * 将List转成指定分隔符分割的字符串
	 * 
	 * @param list List
	 * @param sign 分隔符
	 * @return String
	 */
	public static String list2String(List<String> list, String sign) {
		if (list == null || list.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String string : list) {
			sb.append(string).append(sign);
		}
		// Each element is followed by sign and the final one is cut off: [a, b] builds "a,b," and
		// returns "a,b".
		return sb.substring(0, sb.length() - sign.length());
	}

	/**
	 * 将字符串中的电话号码提取出来
	 * 
	 * @param string 字符串
	 * @return List<String>
	 */
	public static List<String> getNumberList(String string) {
		// Unlike string2List, empty input returns null rather than an empty list.
		if (KSStringUtil.isEmpty(string))
			return null;
		// Full-width commas become ASCII commas, then every character but digits and commas is
		// removed: "138 0000，tel 12" becomes "1380000,12" and then [1380000, 12].
		string = string.replaceAll("，", ",").replaceAll("[^\\d,]+", "");
		return string2List(string);
	}

	/**
	 * 获得URL中的主机名
	 * 
	 * @param url 地址
	 * @return String
	 */
	public static String getHost(String url) {
		int n = url.length();
		String host = url.substring(7, n);
		int index = host.indexOf(":");
		if (index == -1) {
			index = host.indexOf("/");
		}
		if (index == -1) {
			index = host.length();
		}
		return host.substring(0, index);
	}
}
