/*
 * Static file helpers rooted on the external storage directory: timestamped camera paths, saving
 * bitmaps, creating folders and files, recursive deletion, copying a stream into a file, and
 * zipping or unzipping. Folder constants are plain strings ending in a separator, because paths
 * are built by concatenation. Most failures are caught and logged rather than thrown; the bitmap
 * and stream writers report failure by returning null.
 */
package jalsavel.medical.comm;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class KSFileUtil {
	//系统SD卡存储卡目录
	public static String SDCARD=Environment.getExternalStorageDirectory()+"";
	//上传文件目录
	public static String UPLOADPATH=SDCARD+"/ksmedical/upload/";
	public static String IMAGEPATH=SDCARD+"/ksmedical/image/";
	//读取文件大小
	private static int FILESIZE=1024*4;
	
	/**获取照相保存路径**/
	@SuppressLint("SimpleDateFormat")
	public static String getCameraPath(){
		// The image folder is created first, so the returned path can be written to directly.
		KSFileUtil.createPath(IMAGEPATH);
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
		// Names have one-second resolution, so two calls within the same second return the same
		// path.
		String fileName = formatter.format(new Date()) ;
		return IMAGEPATH+fileName+".jpg";
	}
	
	/**保存图片**/
	public static String saveCameraImage(Bitmap bm) {
		String path=null;
		try {  
			ByteArrayOutputStream stream = new ByteArrayOutputStream();  
			// The bitmap is encoded as PNG into memory first, and only then is the target file
			// created and written.
			bm.compress(Bitmap.CompressFormat.PNG, 100, stream);  
			byte[] byteArray = stream.toByteArray();  
			path=getCameraPath();
			File file=KSFileUtil.createFile(path);
			FileOutputStream fo=new FileOutputStream(file);  
			fo.write(byteArray);  
			fo.flush();  
			fo.close();  
		} catch (Exception e) {  
			KSLog.printException("保存照片", e);
			path=null;
		}
		return path;
	}  
	
	/**创建文件夹**/
	public static String createPath(String path) {
		File dir=new File(path);
		// The mkdirs result is ignored; the same path is returned either way so calls can be
		// chained.
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
		}
		return path;
	}

	
	/**创建不存在的文件**/
	public static File createFile(String path) {
		File file = new File(path);
		try {
			// An existing file is left untouched. A new one gets its parent folders first and is
			// created empty. On IOException the File object is still returned after logging.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
		} catch (IOException e) {
			KSLog.printException("创建文件出错 path:"+file, e);
		}
		return file;
	}
	
	/**判断文件是否存在**/
	public static boolean isFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}
	
	/**删除文件**/
	public static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				// Children are deleted depth-first, so each folder is empty when its own delete
				// runs.
				File files[] = file.listFiles();
				for (File f : files) {
					deleteFile(f);
				}
				file.delete();
			}
		}
	}
	
	/**删除上传目录所有文件**/
	public static void deleteUploadFile(){
		File file=new File(UPLOADPATH);
		File[] files=file.listFiles();
		// listFiles returns null when the upload folder is missing, in which case nothing is
		// deleted.
		if (files!=null) {
			for (File f : files) {
				KSFileUtil.deleteFile(f);
			}
		}
	}
	
	/**写入文件**/
	public static File writeFile(String path, String fileName, InputStream input) {
		OutputStream output = null;
		// The path must end with a separator, since it is joined directly to the file name.
		String filePath = path + fileName;
		File file = null;
		try {
			file = KSFileUtil.createFile(filePath);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[FILESIZE];
			int len;
			// The stream is copied in 4 KB chunks until end of input; closing the input is left to
			// the caller.
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			KSLog.printException("写入文件出错", e);
			// A part written is no file: it is removed and the caller gets null.
			if (file != null) {
				file.delete();
				file = null;
			}
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
			}
		}
		return file;
	}
	
	/**压缩文件**/
	public static void ZipFiles(List<File> files,File zipfile){
        byte[] buf=new byte[1024];
        try {
        	ZipOutputStream out=new ZipOutputStream(new FileOutputStream(zipfile));
        	 for (File file : files) {
        		 KSLog.print("压缩文件 "+file.getAbsolutePath());
        		 FileInputStream in=new FileInputStream(file);
             	// Entries are named by file name only, so folder structure is flattened. Two files
             	// with the same name make putNextEntry throw, which is logged and stops the
             	// archive.
             	out.putNextEntry(new ZipEntry(file.getName()));
                 int len;
                 while((len=in.read(buf))>0) {
                     out.write(buf, 0, len);
                 }
                 out.closeEntry();
                 in.close();
			}
             KSLog.print("压缩文件成功 "+zipfile.getAbsolutePath());
             out.close();
		} catch (IOException e) {
			KSLog.printException("压缩文件出错", e);
		}
    }
	
	/**解压文件**/
	@SuppressWarnings("unchecked")
	public static void UnZipFiles(File zipfile,String descDir){
		try {
			ZipFile zf=new ZipFile(zipfile);
			Enumeration e=zf.entries();
		       while(e.hasMoreElements()) {
		        ZipEntry entry=(ZipEntry)e.nextElement();
		        // Entries whose resolved path leaves descDir, such as "../x", are skipped. descDir
		        // must end with a separator because entry names are appended directly.
		        if (!isInsideDir(descDir, descDir+entry.getName())) {
		         KSLog.print("跳过解压条目 "+entry.getName());
		         continue;
		        }
		        boolean isDir=entry.isDirectory();
		        if(isDir) {
		         KSFileUtil.createPath(descDir+entry.getName());
		         continue;
		        }
		        String zipEntryName=entry.getName();
		        InputStream in=zf.getInputStream(entry);
		        // Creating the file first also creates any parent folders the entry name implies.
		        KSFileUtil.createFile(descDir+zipEntryName);
		        OutputStream out=new FileOutputStream(descDir+zipEntryName);
		        byte[] buf=new byte[1024];
		        int len;
		        while((len=in.read(buf))>0) {
		            out.write(buf,0,len);
		        }
		        in.close();
		        out.close();
		       }
			zf.close();
		} catch (IOException e) {
			KSLog.printException("解压文件出错", e);
		}
	}
	
	/**判断路径是否位于目录内**/
	private static boolean isInsideDir(String dir, String target) throws IOException {
		String base=new File(dir).getCanonicalPath();
		String path=new File(target).getCanonicalPath();
		// The separator is appended so that "/sd/outer" does not count as inside "/sd/out". For
		// base "/sd/out", the target "/sd/out/../x" resolves to "/sd/x", which fails the check.
		String prefix=base.endsWith(File.separator)?base:base+File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	
}
