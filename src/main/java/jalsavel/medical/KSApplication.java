/*
 * Starts the app's shared services when the process is created. It configures the image loader,
 * then asks the server for settings; when that request ends, the map manager is started. Location
 * tracking starts in parallel. Each location fix is stored in KSLocalMemory and then
 * reverse-geocoded through the Baidu geocoder to record the province and city. The first run also
 * sends a one-time activation call.
 */
package jalsavel.medical;

import android.app.Application;
import android.graphics.Bitmap;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Map;

import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSSharedPrefers;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.local.KSLocalMemory;

import org.json.JSONObject;

public class KSApplication extends Application {

	/**
	 * Null until setMainActivity is called.
	 */
	public KSMainActivity mainActivity;
	
	/**
	 * Created in initBMap, which runs only after the config request has finished.
	 */
	public BMapManager mBMapManager = null;
	public LocationClient mLocationClient = null;
	/**
	 * Registered with the location client in initLocation.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	
	public void setMainActivity(KSMainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	public KSMainActivity getMainActivity() {
		return this.mainActivity;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		KSLog.print("=============KSApplication===onCreate========");

		/**
		 * 图片加载器初始化
		 */
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.placeholder_image)
				.showImageForEmptyUri(R.drawable.placeholder_image)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// Three loader threads below normal priority, a weak memory cache, and a disc cache capped
		// at 50*1024*1024 = 52,428,800 bytes and 100 files. Images go to disc at most 480x800, as
		// JPEG quality 60.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory()
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 60, null)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.defaultDisplayImageOptions(defaultOptions)
				.build();

		// This must run before anything displays an image through ImageLoader.
		ImageLoader.getInstance().init(config);

		// 后台 配置信息处理
		initConfig();
		// initConfig only queues an asynchronous request, so location tracking starts without
		// waiting for the settings.
		initLocation();
		KSLocalMemory.getInstance().initLocalSource(this);
	}
	
	private void initConfig(){
		KSHttp.post("/initparams.htm", null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				try{
					Map<String, Object> respMap = KSJson.toMap(response);
					// Only a statusCode of 8 is accepted; any other answer leaves the stored
					// configs and the install flag unchanged.
					if (KSStringUtil.getInt(respMap.get("statusCode")) == 8) {
						Map<String, Object> configs = (Map<String, Object>)respMap.get("result");
						KSLog.print("app 配置信息:"+configs);
						KSLocalMemory.getInstance().setConfigs(configs);
						boolean isInstalled = KSSharedPrefers.getValue(KSApplication.this, "isInstalled", false);
						// Activation happens once per install: the flag is set as soon as the POST
						// is queued, with no handler, so a failed activation is not retried.
						if (!isInstalled) {
							String url = KSStringUtil.getString(configs.get("SetupKey"));
							RequestParams params = new RequestParams();
							params.put("mac", KSUIUtil.getMac(KSApplication.this));
							params.put("ver", getString(R.string.app_versionName));
							params.put("devicetype", "android");//设备类型
							params.put("pro", "medicalapp");//调用软件
							
							KSHttp.post(url, params, null);//激活接口
							KSSharedPrefers.putValue(KSApplication.this, "isInstalled", true);
						} 
					}
				}catch(Exception e){
					KSLog.printException("application初始化配置", e);
				}
			}
			
			@Override 
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success and after failure, so the map manager starts in both
				// cases, after setConfigs when the request succeeded.
				initBMap();
			}
		});
		
	}
	
	private void initBMap(){
		// An existing manager is reused; only init is repeated.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(this);
		}
		if (!mBMapManager.init(KSLocalMemory.getInstance().getBaiduMapKey(), new MyGeneralListener())) {
			KSLog.print("app 百度地图 初始化错误!");
		}
	}
	
	private void initLocation(){
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setPriority(2);
		option.setProdName("medicalAndroid");
		mLocationClient.setAK("YOUR_BAIDU_LOCATION_AK");
		mLocationClient.setLocOption(option);
		
		mLocationClient.registerLocationListener(myListener);
		// From here on each fix reaches myListener, and each accepted fix triggers one geocoder
		// request.
		mLocationClient.start();
	}
	
	private void updateLocation(Location location) {
		if(location != null){
			// The coordinates are stored before the lookup, so they are available even if
			// geocoding fails.
			KSLocalMemory.getInstance().setLocation(location);//经纬度
			
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			KSLog.print("app 更新地理位置 lat:"+lat+"  lng:"+lng);
			requestHttp(lat, lng);
		}
	}
	
	
	private void requestHttp(double lat, double lng) {
		String url = "http://api.map.baidu.com/geocoder/v2/";
		RequestParams params = new RequestParams();
		// Sent as "lat,lng", e.g. "30.27,120.15".
		params.put("location", lat+","+lng);
		params.put("output", "json");
		params.put("ak", KSLocalMemory.getInstance().getBaiduPlaceKey());
		
		KSHttp.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					Map<String, Object> respMap = KSJson.toMap(response);
					// A missing or malformed node throws here and is caught below, leaving the
					// previous province and city in place.
					Map<String, Object> result = (Map<String, Object>) respMap.get("result");
					Map<String, Object> addressComponent = (Map<String, Object>) result.get("addressComponent");
					String cityNode = KSStringUtil.getString(addressComponent.get("city"));
					String province = KSStringUtil.getString(addressComponent.get("province"));
					
					// The city is cut at the first 市, so "杭州市" becomes "杭州"; names without it are
					// kept whole.
					int cityIndex = cityNode.indexOf("市");
					if (cityIndex != -1) {
						cityNode = cityNode.substring(0, cityIndex);
					}
					
					KSLocalMemory.getInstance().setProvince(province);//省份
					KSLocalMemory.getInstance().setCity(cityNode);//城市
				} catch (Exception e) {
					KSLog.printException("获取当前城市", e);
				}
			}
		});
	}
	
	public class MyLocationListener implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// A fix whose latitude or longitude equals Double.MIN_VALUE is dropped.
				if (location.getLatitude() != Double.MIN_VALUE && location.getLongitude() != Double.MIN_VALUE) {
					// Only the latitude and longitude are copied; the provider name is left empty.
					Location loc = new Location("");
					loc.setLatitude(location.getLatitude());
					loc.setLongitude(location.getLongitude());
					updateLocation(loc);
				}
			}
		}
		
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			if (iError == 2) {// 网络连接错误
				KSLog.print("app 您的网络出错啦！");
			} else if (iError == 3) {// 检索结果未找到
				KSLog.print("app 输入正确的检索条件！");
		    }
		}
		
		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 300) {// 授权Key错误
				KSLog.print("app 请输入正确的授权Key！");
		    }
		}
	}
}
