/*
 * Sends HTTP requests for the app through one shared Apache HttpClient, and downloads files with a
 * plain HttpURLConnection. getHttpClient builds the client on first use with a thread-safe
 * connection pool. request and requestString both go through getHttpEntity, which POSTs the
 * parameters as a UTF-8 form and hands back the body only on status 200. request then reads one
 * Java-serialized object from that body, and requestString returns it as text. requestFile uses
 * getInputStreamFromURL to GET a URL and write the stream to a local file.
 */
package android.comm.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jalsavel.medical.comm.KSFileUtil;
import jalsavel.medical.comm.KSLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Http连接工具类
 */
public class Httptools {

	/**
	 * Used to encode the form body, as the client's content charset, and as the fallback when
	 * requestString decodes the response.
	 */
	private static final String CHARSET = "UTF-8";
	
	/**
	 * Built lazily by getHttpClient, or replaced through setHttpClient; only the POST helpers use
	 * it, not the file download path.
	 */
	private static HttpClient httpClient;

	private Httptools() {

	}

	/**
	 * 返回HttpClient对象
	 * 
	 * @return HttpClient对象
	 */
	public static synchronized HttpClient getHttpClient() {
		// Synchronized so that callers racing on first use build one client; if setHttpClient has
		// already stored a non-null client, no default is built.
		if (null == httpClient) {
			HttpParams params = new BasicHttpParams();

			// 设置一些基本参数
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, CHARSET);
			// Timeouts set below: 5 s to take a pooled connection, 5 s to connect, and 30 s of
			// socket inactivity per read.
			HttpProtocolParams.setUseExpectContinue(params, true);

			// 超时设置
			/* 从连接池中取连接的超时时间 */
			ConnManagerParams.setTimeout(params, 5000);
			/* 连接超时 */
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			/* 请求超时 */
			HttpConnectionParams.setSoTimeout(params, 30000);

			// 设置我们的HttpClient支持HTTP和HTTPS两种模式
			SchemeRegistry schReg = new SchemeRegistry();
			// http goes to port 80 on plain sockets, and https to port 443 with the default SSL
			// socket factory.
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			// 使用线程安全的连接管理来创建HttpClient
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			// The thread-safe manager lets this single client serve requests from several threads
			// at once.
			httpClient = new DefaultHttpClient(conMgr, params);
		}

		return httpClient;
	}
	
	/**
	 * 设置HttpClient对象
	 */
	public static void setHttpClient(HttpClient client) {
		httpClient = client;
	}

	/**
	 * 发送http请求 post方式发送请求
	 * 
	 * @throws HttpException
	 */
	public static Object request(String url, Map<String, Object> params)
			throws HttpException {
		InputStream in = null;
		try {
			HttpClient client = getHttpClient();
			HttpEntity resEntity = getHttpEntity(url, params, client);
			// A 200 answer with no body gives a null result, not an error.
			if(resEntity==null)return null;
			in = resEntity.getContent();
			// Only the JDK's own value and collection classes are read from the response.
			ObjectInputStream ois = new ObjectInputStream(in) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					// Each class name is checked before it is loaded; a rejected name stops
					// reading with InvalidClassException, which the IOException branch turns into
					// HttpException.
					if (!name.startsWith("java.lang.") && !name.startsWith("java.util.") && !name.startsWith("[")) {
						throw new InvalidClassException(name, "not allowed in a response");
					}
					return super.resolveClass(desc);
				}
			};
			Object object = ois.readObject();
			ois.close();

			return object;
		} catch (UnsupportedEncodingException e) {
			// Both UnsupportedEncodingException and ClientProtocolException extend IOException, so
			// they must be caught before it. A non-200 status arrives as HttpResponseException,
			// which is a ClientProtocolException, so a 404 ends as
			// HttpException("ClientProtocolException").
			throw new HttpException("UnsupportedEncodingException", e);
		} catch (ClientProtocolException e) {
			throw new HttpException("ClientProtocolException", e);
		} catch (ClassNotFoundException e) {
			throw new HttpException("ClassNotFoundException", e);
		} catch (IOException e) {
			throw new HttpException("IOException", e);
		} finally {
			// The stream is also closed when reading or class checking failed; errors while
			// closing are ignored.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * 发送http请求 post方式发送请求
	 * 
	 * @throws HttpException
	 */
	public static String requestString(String url, Map<String, Object> params)
			throws HttpException {
		try {
			HttpClient client = getHttpClient();
			HttpEntity resEntity = getHttpEntity(url, params, client);
			if(resEntity==null)return null;

			// Reads the whole body; CHARSET applies only when the response names no charset of its
			// own.
			return EntityUtils.toString(resEntity, CHARSET);
	
		} catch (UnsupportedEncodingException e) {
			throw new HttpException("UnsupportedEncodingException", e);
		} catch (ClientProtocolException e) {
			throw new HttpException("ClientProtocolException", e);
		} catch (IOException e) {
			throw new HttpException("IOException", e);
		}
	}
	
	/**
	 * 发送http请求下载文件
	 * 
	 * @param fileUrl 文件链接
	 * @param filePath 本地保存路径
	 * @param fileName 本地文件名
	 * @return
	 */
	public static File requestFile(String fileUrl, String filePath, String fileName) throws Exception {
		InputStream inputStream = null;
		File f = null;
		try {
			// The path is plain concatenation, so filePath must end with a separator, e.g.
			// "/sdcard/app/" + "a.pdf". If the file already exists, nothing is downloaded and null
			// is returned.
			if(KSFileUtil.isFileExist(filePath+fileName)){
				KSLog.print("文件下载未成功 文件已存在");
				return null;
			}
			// A null stream means the connection failed and was already logged; f then stays null.
			inputStream = getInputStreamFromURL(fileUrl);
			if(inputStream != null){
				f = KSFileUtil.writeFile(filePath,fileName,inputStream);
				if(f == null){
					KSLog.print("文件下载未成功 文件未写入");
				}else{
					KSLog.print("文件下载成功 filePath:"+f.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			// Failures are logged, not rethrown, so callers see them only as a null result.
			KSLog.printException("下载文件出错", e);
		} finally{
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
			}
		}
		
		return f;
	}
	
	/**
	 * Opens a GET that follows redirects, with 10 s connect and read limits. The caller gets the
	 * live stream and must close it; any failure is logged and gives null.
	 */
	public static InputStream getInputStreamFromURL(String urlStr){
		URL url;
		InputStream inputStream = null;
		HttpURLConnection urlConn;
		try {
			url = new URL(urlStr);
			urlConn = (HttpURLConnection)url.openConnection();
			urlConn.setInstanceFollowRedirects(true);
			urlConn.setConnectTimeout(10000);
			urlConn.setReadTimeout(10000);
			urlConn.setRequestMethod("GET");
			urlConn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			inputStream = urlConn.getInputStream();
		} catch (Exception e) {
			KSLog.printException("下载文件出错", e);
		}
		
		return inputStream;
	}
	
	private static HttpEntity getHttpEntity(String url,
			Map<String, Object> params, HttpClient client)
			throws ClientProtocolException, IOException {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();

		KSLog.print("http请求 url:"+url+"  params:"+params);
		
		if(params != null){
			Iterator<String> iter = params.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				Object v = params.get(key);
				// Null values are sent as empty strings and others through toString, e.g. {page=2,
				// q=null} posts page=2&q=.
				formparams.add(new BasicNameValuePair(key, v == null ? "" : v.toString()));
			}
		}

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, CHARSET);

		HttpPost request = new HttpPost(url);
		request.setEntity(entity);
		HttpResponse response = client.execute(request);
		// Only exactly 200 succeeds; other 2xx codes such as 204 also throw.
		if (response.getStatusLine().getStatusCode() == 200) {
			return response.getEntity();
		} else {
			// The answer is read to its end, so that its connection goes back to the pool.
			if (response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
			throw new HttpResponseException(response.getStatusLine().getStatusCode(), "请求失败");
		}
	}
}
