/*
 * Holds process-wide in-memory state in one eagerly created singleton. This covers error messages
 * from a raw properties resource, department and city lists, the logged-in user's map, favourites
 * grouped by collect type, personal config, location, and province and city. initLocalSource
 * stores the context and loads error codes and cities; after clearMemorty nulls the error codes,
 * getErrorMessage reloads them through that stored context. The getters for location, city,
 * province and share text fall back to fixed defaults when nothing is set, and no method is
 * synchronized.
 */
package jalsavel.medical.local;

import android.content.Context;
import android.location.Location;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jalsavel.medical.R;
import jalsavel.medical.comm.KSStringUtil;

/**
 * 本地全局静态变量
 */
public class KSLocalMemory {
	
	private static KSLocalMemory instance = new KSLocalMemory(); /**静态单例对象**/
	
	private KSLocalMemory(){}
	
	public static KSLocalMemory getInstance(){
		return instance;
	}
	
	/**全局环境**/
	private Context context;
	
	/**错误代码**/
	private Properties errorCode = new Properties();
	
	/**科室**/
	private List<Map<String,Object>> allDepts;
	
	/**城市**/
	private List<Map<String,Object>> allCitys;
	
	/**用户信息**/
	private Map<String,Object> userInfo;
	
	/**用户收藏**/
	private Map<String,Object> userFavours;
	
	/**个性化配置参数**/
	private Map<String,Object> configs;
	
	/**当前位置**/
	private Location location;
	
	/**省份**/
	private String province;
	
	/**城市**/
	private String city;
	
	
	/**------------------------------------------------------------------------------------------------------------------------------------------------------   constance environment   **/
	
	/**
	 * 初始化本地源信息
	 */
	public void initLocalSource(Context context){
		// The context is kept so that getErrorMessage can reload error codes later. If
		// initLocalSource was never called, that reload gets a null context, the failure is caught
		// inside initErrorCode, and the messages stay empty.
		this.context = context;
		initErrorCode(context);
		getAllCitys(context);
	}
	
	/**
	 * 加载错误代码
	 */
	public void initErrorCode(Context context){
		// clearMemorty sets errorCode to null, so the object is recreated here before loading.
		if(errorCode == null)
			errorCode = new Properties();
		try{
			InputStream is = context.getResources().openRawResource(R.raw.errorcode);
		    // Loading adds to or overwrites keys already present. A read failure is ignored and
		    // keeps whatever was loaded so far, so missing codes later come back as empty strings.
		    errorCode.load(is);
		    is.close();
		}catch(Exception e){ }
	}
	
	/**
	 * 获取错误提示消息
	 */
	public String getErrorMessage(String code){
		if(errorCode == null)
			initErrorCode(this.context);
		// An unknown code gives an empty string rather than null.
		String value = errorCode.getProperty(code);
		return value == null? "" : value;
	}
	
	/**------------------------------------------------------------------------------------------------------------------------------------------------------   login   **/
	
	/**
	 * 用户登录信息
	 */
	public void setUserInfo(Map<String,Object> userInfo){
		this.userInfo = userInfo;
	}
	
	/**
	 * 获取用户登录信息
	 */
	public Map<String,Object> getUserInfo(){
		return userInfo;
	}
	
	/**
	 * 获取用户ID
	 */
	public String getUserId(){
		// Returns an empty string when no user info is set; otherwise it returns the userId value
		// converted by getString.
		return userInfo != null? KSStringUtil.getString(userInfo.get("userId")): "";
	}
	
	/**------------------------------------------------------------------------------------------------------------------------------------------------------   favours   **/
	
	/**
	 * 按收藏类型分组保存用户收藏信息
	 */
	public void setUserFavours(List<Map<String,Object>> userFavours){
		// A null list leaves the current favourites untouched, while any non-null list replaces
		// them all.
		if(userFavours == null) return;
		List<Map<String,Object>> favour1 = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> favour2 = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> favour3 = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> favour4 = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> favour5 = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> favour6 = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> favour7 = new ArrayList<Map<String,Object>>();
		for(Map<String,Object> map : userFavours){
			// Entries are bucketed by collectType 1 to 7, and any other value is dropped. Example:
			// types [1, 3, 9] put one entry in list 1 and one in list 3, and the entry with 9 is
			// not kept.
			int collectType = KSStringUtil.getInt(map.get("collectType"));
			switch(collectType){
				case 1: favour1.add(map); break;
				case 2: favour2.add(map); break;
				case 3: favour3.add(map); break;
				case 4: favour4.add(map); break;
				case 5: favour5.add(map); break;
				case 6: favour6.add(map); break;
				case 7: favour7.add(map); break;
			}
		}
		// The keys are the type numbers as strings, matching the type + "" lookups in the add,
		// delete and query methods; all seven keys are present even when their lists are empty.
		this.userFavours = new HashMap<String,Object>();
		this.userFavours.put("1", favour1);
		this.userFavours.put("2", favour2);
		this.userFavours.put("3", favour3);
		this.userFavours.put("4", favour4);
		this.userFavours.put("5", favour5);
		this.userFavours.put("6", favour6);
		this.userFavours.put("7", favour7);
	}
	
	/**
	 * 清除用户收藏信息
	 */
	public void clearUserFavours(){
		// Clearing keeps the same map object, so later addUserFavour calls keep using it.
		if(userFavours != null){
			userFavours.clear();
		}
	}
	
	/**
	 * 获取用户收藏列表
	 */
	public Map<String,Object> getUserFavours(){
		return userFavours;
	}
	
	/**
	 * 收藏信息
	 */
	public void addUserFavour(int type,String favourId){
		if(userFavours == null)
			userFavours = new HashMap<String,Object>();
		// The type becomes the same string key that setUserFavours uses; a missing list is created
		// and put back into the map at the end.
		List<Map<String,Object>> favours = (List<Map<String,Object>>)userFavours.get(type + "");
		if(favours == null)
			favours = new ArrayList<Map<String,Object>>();
		Map<String,Object> favour = new HashMap<String,Object>();
		// Duplicates are not checked, so adding the same id twice stores two entries.
		// deleteUserFavour then removes only one of them, and isUserFavour still returns true.
		favour.put("collectType", type + "");
		favour.put("collectData",favourId);
		favours.add(favour);
		userFavours.put(type + "", favours);
	}
	
	/**
	 * 取消收藏信息
	 */
	public void deleteUserFavour(int type,String favourId){
		if(userFavours != null){
			List<Map<String,Object>> favours = (List<Map<String,Object>>)userFavours.get(type + "");
			if(favours != null){
				Map<String,Object> temp = null;
				// Only the first entry whose collectData equals favourId is removed; the removal
				// waits until after the loop because removing during the for-each would throw
				// ConcurrentModificationException.
				for(Map<String,Object> favour : favours){
					String collectData = KSStringUtil.getString(favour.get("collectData"));
					if(collectData.equals(favourId)){
						temp = favour;
						break;
					}
				}
				if(temp != null)
					favours.remove(temp);
			}
		}
	}
	
	/**
	 * 是否收藏
	 */
	public boolean isUserFavour(int type,String favourId){
		boolean collected = false;
		if(userFavours == null)
			return collected;
		List<Map<String,Object>> favours = (List<Map<String,Object>>)userFavours.get(type + "");
		if(favours == null)
			return collected;
		// Compares the string form of each collectData with favourId and stops at the first match;
		// a missing type list or an unset favourites map gives false.
		for(Map<String,Object> favour : favours){
			String collectData = KSStringUtil.getString(favour.get("collectData"));
			if(collectData.equals(favourId)){
				collected = true;
				break;
			}
		}
		return collected;
	}
	
	/**------------------------------------------------------------------------------------------------------------------------------------------------------   dept   **/

	
	/**
	 * 科室
	 */
	public void setAllDepts(List<Map<String,Object>> allDepts){
		this.allDepts = allDepts;
	}
	
	/**
	 * 获取科室
	 */
	public List<Map<String,Object>> getAllDepts(){
		return allDepts;
	}
	
	/**
	 * 获取科室名（含子科室）
	 */
	public String getDeptName(String id){
		String deptName = "";
		// Checks each top-level department, then its subDepts list, and returns the first deptName
		// whose deptId equals id, or an empty string when nothing matches. allDepts and every
		// department's subDepts list must be non-null, since neither is checked.
		for(Map<String,Object> dept : allDepts){
			String deptId = KSStringUtil.getString(dept.get("deptId"));
			if(deptId.equals(id)){
				deptName = KSStringUtil.getString(dept.get("deptName"));
				return deptName;
			}
			List<Map<String,Object>> subDepts = (List<Map<String,Object>>)dept.get("subDepts");
			for(Map<String,Object> subDept : subDepts){
				String subDeptId = KSStringUtil.getString(subDept.get("deptId"));
				if(subDeptId.equals(id)){
					deptName = KSStringUtil.getString(subDept.get("deptName"));
					return deptName;
				}
			}
		}
		return deptName;
	}

	/**
	 * 获取省市数据
	 */
	public List<Map<String,Object>> getAllCitys(Context context){
		// Cities are loaded once from the bundled resource and cached. If loading fails, the
		// exception is ignored and allCitys stays null, so the next call tries again.
		if(allCitys == null){
			try{ allCitys = KSLocalFile.getInstance().getCitys(context); }catch(Exception e){ }
		}
		return allCitys;
	}
	
	/**------------------------------------------------------------------------------------------------------------------------------------------------------   address   **/
	
	/**
	 * 省份
	 */
	public void setProvince(String province){
		this.province = province;
	}
	
	/**
	 * 获取省份
	 */
	public String getProvince(){
		// An unset or empty province reads as an empty string.
		return KSStringUtil.isEmpty(province)? "": province;
	}
	
	/**
	 * 城市
	 */
	public void setCity(String city){
		this.city = city;
	}
	
	/**
	 * 获取城市，默认北京
	 */
	public String getCity(){
		return KSStringUtil.isEmpty(city)? "北京": city;
	}
	
	/**------------------------------------------------------------------------------------------------------------------------------------------------------   location   **/

	
	/**
	 * 定位位置
	 */
	public void setLocation(Location location){
		this.location = location;
	}
	
	/**
	 * 定位位置，未定位时返回默认坐标
	 */
	public Location getLocation(){
		// The fallback is stored in the field, so later calls return the same object until
		// setLocation or clearMemorty replaces it.
		if(location == null){
			location = new Location("");
			location.setLatitude(24.491649);
			location.setLongitude(118.130524);
		}
		return location;
	}
	
	/**------------------------------------------------------------------------------------------------------------------------------------------------------   配置   **/
	
	/**
	 * 个性化配置
	 */
	public void setConfigs(Map<String,Object> configs){
		this.configs = configs;
	}
	
	/**
	 * 百度地图KEY
	 */
	public String getBaiduMapKey(){
		return "BAIDU_MAP_KEY_PLACEHOLDER";
	}
	
	/**
	 * 百度分享KEY
	 */
	public String getBaiduShareKey(){
		return "BAIDU_SHARE_KEY_PLACEHOLDER";
	}
	
	/**
	 * 百度Place KEY
	 */
	public String getBaiduPlaceKey(){
		return "BAIDU_PLACE_KEY_PLACEHOLDER";
	}
	
	/**
	 * 获取分享描述内容
	 */
	public String getShareContent(){
		// A non-empty ShareContentKey value in configs replaces the built-in text; with no
		// configs, or an empty value, the built-in text is returned.
		String shareContent = "最近我在用\"不想死自医测\"，自从有了它小病小痛都不用上医院问医生啦！";
		if(configs != null){
			String shareContentKey = KSStringUtil.getString(configs.get("ShareContentKey"));
			shareContent = KSStringUtil.isEmpty(shareContentKey)? shareContent: shareContentKey;
		}
		return shareContent;
	}
	
	/**------------------------------------------------------------------------------------------------------------------------------------------------------   clean   **/
	
	/**
	 * 清除内存数据
	 */
	public void clearMemorty(){
		// The stored context is not cleared, so getErrorMessage can reload error codes.
		// Favourites, departments and user info must be set again, cities reload on the next
		// getAllCitys, and getLocation and getCity return their defaults.
		errorCode = null;
		allDepts = null;
		allCitys = null;
		userInfo = null;
		userFavours = null;
		configs = null;
		location = null;
		province = null;
		city = null;
	}
	
}
