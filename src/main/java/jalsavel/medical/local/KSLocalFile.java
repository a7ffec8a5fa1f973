/*
 * Stores lists of string-keyed maps in app-private files. Each map is written as its own
 * Java-serialized object into one ObjectOutputStream, and readers call readObject in a loop until
 * an EOFException marks the end. Every save method rewrites its whole file, so callers pass the
 * complete list; the single-record hospital helpers do a read-modify-write through
 * getHospitalRecords and saveHospitalRecords. Readers return an empty list or map when the file
 * does not exist, and city data comes from a bundled raw resource.
 */
package jalsavel.medical.local;

import android.content.Context;

import com.baidu.cloudsdk.social.core.MediaType;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;

/**
 * 本地文件访问
 */
public class KSLocalFile {
	
	
	/**用户列表**/
	private static final String USER_ALL = "allusers.dat";
	
	/**最近登陆的用户**/
	private static final String USER_LAST = "lastuser.dat";
	
	/**医院信息**/
	private static final String HOSPITAL_RECORDS = "hospitals.dat";
	
	/**城市**/
	private static final String CITYS = "citys.dat";
	
	
	/**
	 * Created eagerly at class load; the private constructor below keeps it the only instance,
	 * which is shared through getInstance.
	 */
	private static KSLocalFile instance = new KSLocalFile();
	
	private KSLocalFile(){}
	
	public static KSLocalFile getInstance(){
		return instance;
	}
	
	/**------------------------------------------------------------------------------------------------------------------------------------------------------   KSUser   **/
	
	/**
	 * 保存所有用户
	 */
	public void saveAllUsers(Context context,List<Map<String,Object>> userList)throws Exception{
		// MODE_PRIVATE truncates any existing file, so afterwards the file holds only the maps
		// passed in; a null list leaves just the stream header, which the matching reader turns
		// into an empty list.
		FileOutputStream fos = context.openFileOutput(USER_ALL, Context.MODE_PRIVATE);
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		if(userList != null){
			for(Map<String,Object> map : userList){
				oos.writeObject(map);
			}
		}
		// Closing the object stream flushes its buffered data and closes fos as well, so the close
		// that follows has nothing left to do.
		oos.close();
		fos.close();
	}
	
	/**
	 * 获取所有用户（不含新浪微博和QQ空间用户）
	 */
	public List<Map<String,Object>> getAllUsers(Context context)throws Exception{
		File file = context.getFileStreamPath(USER_ALL);
		List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
		if(!file.exists())
			return data;
		FileInputStream is = context.openFileInput(USER_ALL);
		ObjectInputStream ois = new ObjectInputStream(is);
		try{
			// No record count is stored, so this loop ends only when readObject reaches end of
			// stream and throws EOFException; that exception is the normal exit, and the streams
			// are closed there.
			while(true){
				Map<String,Object> obj = (Map<String,Object>)ois.readObject();
				// Records whose userType equals the SINAWEIBO or QZONE media type name are
				// skipped, and every other record is kept in file order.
				String userType = KSStringUtil.getString(obj.get("userType"));
				if(MediaType.SINAWEIBO.toString().equals(userType) || MediaType.QZONE.toString().equals(userType))
					continue;
				data.add(obj);
			}
		}catch(EOFException e){
			ois.close();
			is.close();
		}
		return data;
	}
	
	/**
	 * 保存最近登陆的用户
	 */
	public void saveLastUser(Context context,Map<String,Object> user)throws Exception{
		FileOutputStream fos = context.openFileOutput(USER_LAST, Context.MODE_PRIVATE);
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		oos.writeObject(user);
		oos.close();
		fos.close();
	}
	
	/**
	 * 获取最近登陆的用户（读取用户列表中的第一条）
	 */
	public Map<String,Object> getLastUser(Context context)throws Exception{
		// The result is the first map in the all-users file, so it depends on the order in which
		// saveAllUsers wrote the list.
		File file = context.getFileStreamPath(USER_ALL);
		Map<String,Object> user = new HashMap<String,Object>();
		if(!file.exists())
			return user;
		FileInputStream is = context.openFileInput(USER_ALL);
		ObjectInputStream ois = new ObjectInputStream(is);
		// A file holding only a stream header throws EOFException here; the exception is swallowed
		// and the empty map created above is returned.
		try{
			user = (Map<String,Object>)ois.readObject();
		}catch(EOFException e){
		}
		ois.close();
		is.close();
		return user;
	}
	
	/**------------------------------------------------------------------------------------------------------------------------------------------------------   Hospital   **/
	
	/**
	 * 保存医院信息
	 */
	public void saveHospitalRecords(Context context,List<Map<String,Object>> hospitalList)throws Exception{
		FileOutputStream fos = context.openFileOutput(HOSPITAL_RECORDS, Context.MODE_PRIVATE);
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		if(hospitalList != null){
			for(Map<String,Object> map : hospitalList){
				oos.writeObject(map);
			}
		}
		oos.close();
		fos.close();
	}
	
	/**
	 * 获取医院信息
	 */
	public List<Map<String,Object>> getHospitalRecords(Context context)throws Exception{
		File file = context.getFileStreamPath(HOSPITAL_RECORDS);
		List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
		if(!file.exists())
			return data;
		FileInputStream is = context.openFileInput(HOSPITAL_RECORDS);
		ObjectInputStream ois = new ObjectInputStream(is);
		try{
			// The loop ends the same way as in getAllUsers, but no records are filtered out.
			while(true){
				Map<String,Object> obj = (Map<String,Object>)ois.readObject();
				data.add(obj);
			}
		}catch(EOFException e){
			ois.close();
			is.close();
		}
		return data;
	}
	
	/**
	 * 保存医院信息
	 */
	public void saveHospitalRecord(Context context,Map<String,Object> record){
		try{
			// Matching uses the string form of hospId. The caller's map is changed in place,
			// because the current date is put under time before it is saved.
			String hospitalId = KSStringUtil.getString(record.get("hospId"));
			record.put("time",KSStringUtil.getCurrentDate());
			// Entries with the same hospId are collected first and removed afterwards, since
			// removing during the for-each would throw ConcurrentModificationException. Example:
			// with stored [A, B, A2], where A and A2 share hospId a, saving a new record for a
			// gives [new, B].
			List<Map<String,Object>> records = getHospitalRecords(context);
			List<Map<String,Object>> rds = new ArrayList<Map<String,Object>>();
			for(Map<String,Object> rd : records){
				String hospitalRecordId = KSStringUtil.getString(rd.get("hospId"));
				if(hospitalRecordId.equals(hospitalId))
					rds.add(rd);
			}
			records.removeAll(rds);
			records.add(0, record); /**总是插在首条!**/
			// Any failure while reading or writing is logged and not rethrown, so the caller
			// cannot tell whether the record was saved.
			saveHospitalRecords(context, records);
		}catch(Exception e){
			KSLog.printException("保存医院咨询记录",e);
		}
	}
	
	/**
	 * 删除医院信息
	 */
	public void removeHospitalRecord(Context context,Map<String,Object> record){
		try{
			String hospitalId = KSStringUtil.getString(record.get("hospId"));
			// Every stored entry with a matching hospId is removed, not just one, and other keys
			// of the passed record are ignored; when nothing matches, the file is rewritten
			// unchanged.
			List<Map<String,Object>> records = getHospitalRecords(context);
			List<Map<String,Object>> rds = new ArrayList<Map<String,Object>>();
			for(Map<String,Object> rd : records){
				String hospitalRecordId = KSStringUtil.getString(rd.get("hospId"));
				if(hospitalRecordId.equals(hospitalId))
					rds.add(rd);
			}
			records.removeAll(rds);
			saveHospitalRecords(context, records);
		}catch(Exception e){
			KSLog.printException("删除医院咨询记录",e);
		}
	}
	
	/**------------------------------------------------------------------------------------------------------------------------------------------------------   City   **/
	
	/**
	 * 保存所有市
	 */
	public void saveCitys(Context context,List<Map<String,Object>> citys)throws Exception{
		FileOutputStream fos = context.openFileOutput(CITYS, Context.MODE_PRIVATE);
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		if(citys != null){
			for(Map<String,Object> map : citys){
				oos.writeObject(map);
			}
		}
		oos.close();
		fos.close();
	}
	
	/**
	 * 获取所有市,从资源文件取
	 */
	public List<Map<String,Object>> getCitys(Context context)throws Exception{
		List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
		// The raw resource must contain maps serialized one after another in the same format that
		// saveCitys writes.
		InputStream is = context.getResources().openRawResource(R.raw.citys);
		ObjectInputStream ois = new ObjectInputStream(is);
		try{
			while(true){
				Map<String,Object> obj = (Map<String,Object>)ois.readObject();
				data.add(obj);
			}
		}catch(EOFException e){
			ois.close();
			is.close();
		}
		return data;
	}

}
