/*
 * Stores one user-info text file in a folder under the external storage root, or under the data
 * directory when external storage is not mounted and writable. The folder and file names come from
 * the WFData singleton. readFromSDCard reads the file back through readFileToBytes and
 * readFileToInputStream. save writes a separate named file into the app's private internal storage
 * through the Context.
 */
package com.aldedex.util;

import android.content.Context;
import android.os.Environment;

import com.aldedex.data.WFData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

public class FileService
{
	/**
	 * Both path and FileName are read from WFData once, when the object is built. Later changes to
	 * WFData do not affect an existing instance.
	 */
	private String path = getRootPath().getAbsolutePath()+File.separator+WFData.getInstance().MainFolderName+File.separator+WFData.getInstance().FolderName;
	private String FileName = WFData.getInstance().UserInfoFileName;;
	
	private Context context;

	public FileService(Context context) {
		this.context = context;
	}

	public static File getRootPath() {
		File path;
		if (sdCardIsAvailable())
			path = Environment.getExternalStorageDirectory(); // 获取根目录
		else
			path = Environment.getDataDirectory();
		return path;
	}
	public static boolean sdCardIsAvailable() {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) // 检测sd是否可用
			return false;
		else {
			File sdcardDir = new File(Environment.getExternalStorageDirectory().getPath());
			// Mounted storage still counts as unavailable if its root directory is not writable.
			return sdcardDir.canWrite();
		}
	}
	/*
	 * 存到内存
	 */
	public void save(String filename, String filecontent) throws IOException
	{
			// MODE_PRIVATE replaces any existing content, and the text is encoded with the
			// platform default charset.
			FileOutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				outputStream.write(filecontent.getBytes());
			} finally {
				outputStream.close();
			}
	}
	public void saveToSDCard(String content) {
		// Only the mounted state is checked, and nothing is written otherwise. Failures to create
		// the directory or file are ignored, and the write then fails inside the catch blocks.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File DirectoryPath = new File(path);
			if (!DirectoryPath.exists()) {
				DirectoryPath.mkdirs();
			}
			File file = new File(path, FileName);
			if(!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			
			try {
				// 根据上面new得到的file对象创建FileOutputStream对象
				FileOutputStream outStream = new FileOutputStream(file);
				//将字串写入文件
				try {
					outStream.write(content.getBytes());
				} finally {
					outStream.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	 /**
	  * Returns null when the file does not exist or cannot be read, and otherwise decodes the
	  * bytes with the default charset.
	  */
	 public String readFromSDCard()
	    {
		    	String value = null;
		    	File f = new File(path, FileName);
		    	if(f.exists() ){
		            byte[] dataBytes = readFileToBytes(f.getPath());
		            if(dataBytes != null)
		             value = new String(dataBytes);
		        }
		        return value;
	    }
	 public static byte[] readFileToBytes(String path) {
		   InputStream is = readFileToInputStream(path);

		   byte[] brs = null;
		   if (is != null) {
		    byte[] bytes = new byte[1024];
		    ByteArrayBuffer baf = new ByteArrayBuffer(1024);

		    int len = 0;
		    try {
		     // Copies the stream in 1024-byte chunks into a growing buffer until read returns -1.
		     while ((len = is.read(bytes)) != -1) {
		      baf.append(bytes, 0, len);
		      bytes = new byte[1024];
		     }

		     is.close();
		    } catch (IOException e) {
		     e.printStackTrace();
		     // The stream is closed on failure too, and the method returns null instead of partial
		     // data.
		     try {
		      is.close();
		     } catch (IOException e2) {
		     }
		     return null;
		    }
		    brs = baf.toByteArray();
		   }
		   return brs;
		  }
	 public static InputStream readFileToInputStream(String path) {
		   InputStream is = null;
		   File file = null;
		   try {
		    file = new File(path);
		    is = new FileInputStream(file);
		   } catch (IOException e) {
		    e.printStackTrace();
		   }

		   return is;
		  }
}
