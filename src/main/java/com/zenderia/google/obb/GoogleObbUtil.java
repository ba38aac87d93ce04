/*
 * Checks that the app's main expansion (OBB) file exists and matches an expected MD5, and opens
 * GoogleObbActivity to download it when it does not. init must run first: it stores the activity,
 * reads the public key and the comma-separated salt from manifest meta-data, and loads size and
 * MD5 from the bundled obb.json asset. checkObb then tests the file on a worker thread and, back
 * on the main thread, reports a checkObbResult to the listener given to setCheckListener.
 */
package com.zenderia.google.obb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;

public class GoogleObbUtil 
{
	String TAG = "GoogleObbUtil";
	/**
	 * Single shared instance, created on the first getInstance call; the private constructor stops
	 * other code from making more.
	 */
	protected static GoogleObbUtil mInstance = null;
	protected Activity mActivity = null;
	protected Context mContext = null;
	protected String mPublicKey = "";
	protected byte[]  SALT = new byte[]{};
	protected String obbName = "";
	protected CheckObbListener mCallBack = null;
	/**
	 * Stays empty until loadInfo succeeds; with no entries the check loop tests nothing and
	 * reports GO_GAME.
	 */
	protected XAPKFile[] xApks = new XAPKFile[]{};
	private GoogleObbUtil(){}
	
	public String getPublicKey()
	{
		return this.mPublicKey;
	}
	
	public byte[] getSALT()
	{
		return this.SALT;
	}

	public static GoogleObbUtil getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new GoogleObbUtil();
		}
		
		return GoogleObbUtil.mInstance;
	}
    
	//--------from obb.json--------
	public static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;
        public final String mFileMD5;
        public XAPKFile(boolean isMain, int fileVersion,  long fileSize,String md5) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileMD5 = md5;
            mFileSize = fileSize;
        }
    }

    /**
     * obb.json must hold a numeric "size" and a string "md5". On success xApks becomes one
     * main-file entry whose version is the app's versionCode, so versionCode 12 makes Helpers look
     * for main.12.<package>.obb. Any exception, from a missing asset to a missing key, is
     * swallowed: the method returns false and leaves xApks unchanged.
     */
    public boolean loadInfo(Activity act) {
    	boolean bRet = false;
        try
       { 
           InputStream is = act.getAssets().open("obb.json");
           int size = is.available();

           byte[] buffer = new byte[size];
           is.read(buffer);
           is.close();

           String json = new String(buffer);
           ApplicationInfo info = act.getApplicationInfo();
           int versionCode = act.getPackageManager().getPackageInfo(info.packageName, 0).versionCode;
           JSONObject obj  = new JSONObject(json);
           
           long fileSize = obj.getLong("size");
           String md5 = obj.getString("md5");
           
           this.xApks = new XAPKFile[]{
        		   new XAPKFile(true, versionCode, fileSize, md5)
        		};
           
           bRet = true;
       }
       catch (Exception ex) {
           
       }

        return bRet;
    }
    
    /**
     * Must run before checkObb, because the check thread and notifyCheck both use mContext. A
     * missing key or salt only logs an error and keeps the earlier value.
     */
    public void init(Activity act)
    {
    	setActivity(act);
    	setContext(act);
    	//load public key , salt from AndroidManifest.xml
    	try {
			ApplicationInfo applicationInfo = this.mContext.getPackageManager().getApplicationInfo(this.mContext.getPackageName(), PackageManager.GET_META_DATA);
			
			String publicKey = applicationInfo.metaData.getString(applicationInfo.packageName + ".PublicKey");
			if( publicKey != null )
			{
				this.mPublicKey = publicKey;
			}
			else
			{
				Log.e(TAG,"lack app public key");
			}
			
			String saltStr = applicationInfo.metaData.getString(applicationInfo.packageName + ".Salt");
			if( saltStr != null )
			{
				// The salt is a list of signed bytes, so "1,-2,30" becomes {1, -2, 30}. A token
				// outside -128..127, or one with spaces, throws NumberFormatException, which the
				// catch below does not handle.
				String[] tokens = saltStr.split(",");
				SALT = new byte[tokens.length];
				for(int i = 0; i < tokens.length; ++i)
				{
					SALT[i] = Byte.parseByte(tokens[i]);
				}	
			}
			else
			{
				Log.e(TAG,"lack app salt");
			}
			
			//loadInfo from obb.json
			if (!this.loadInfo(act)) {
				Log.e(TAG,"load obb.json failed");
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Posts to the main looper so the listener always runs on the main thread. mCallBack is read
	 * when the post runs, so a listener set before then still gets the result.
	 */
	public void notifyCheck(final checkObbResult result)
    {
    	Handler mainHandler = new Handler(this.mContext.getMainLooper());
		mainHandler.post(new Runnable() {
		  public void run() {
				if(GoogleObbUtil.this.mCallBack!= null)
				{
					GoogleObbUtil.this.mCallBack.checkResult(result); 
				}
		  }
		});  
    }
    
    public void checkObbAsyn()
    {
    	// File checks and MD5 hashing run off the main thread. The first file that is missing, has
    	// the wrong size or fails its MD5 check ends the loop.
    	Thread checkThread = new Thread( new Runnable() {

			@Override
			public void run() {
				boolean needShowActivity = false;
				for (GoogleObbUtil.XAPKFile xf : GoogleObbUtil.this.xApks) {
            	   	
				   	//检查obb是否存在 ,如果不存在下载obb;
	            	
					String fileName = Helpers.getExpansionAPKFileName(
		            		GoogleObbUtil.this.mContext,
		                    xf.mIsMain,
		                    xf.mFileVersion);
					// Passing false keeps Helpers from deleting a file whose size differs from
					// mFileSize; such a file counts as missing.
					if (!Helpers.doesFileExist(GoogleObbUtil.this.mContext,fileName, xf.mFileSize, false)) {
						needShowActivity = true;
	            	    Log.i(TAG , "file not exist:" + fileName);
	                    break;
	                }

	                //是否obb合法？
	            	File pFile = new File(Helpers.generateSaveFileName(GoogleObbUtil.this.mContext,fileName));
	            	
	            	if(!MD5Check.checkMD5(xf.mFileMD5, pFile))
	            	{
	            		needShowActivity = true;
	            		Log.i(TAG , "md5 is not same:" + xf.mFileMD5);
	            		break;
	            	}


	            }
				final boolean result = needShowActivity;
				// Starting an activity must happen on the main thread. notifyCheck posts again, so
				// the listener gets NEED_DOWLOAD only after startActivity has been called.
				Handler mainHandler = new Handler(GoogleObbUtil.this.mContext.getMainLooper());
        		mainHandler.post(new Runnable() {
        		  public void run() {
	            	if (result)
	            	{
	            		GoogleObbUtil.this.notifyCheck(checkObbResult.NEED_DOWLOAD);

						//启动下载activity 
						Log.i(TAG ,"start activity ...");
						Intent intent = new Intent(GoogleObbUtil.this.mActivity , GoogleObbActivity.class);
						GoogleObbUtil.this.mActivity.startActivity(intent);
						Log.i(TAG ,"start activity suc ...");
	            	}
	            	else
	            	{
						GoogleObbUtil.this.notifyCheck(checkObbResult.GO_GAME);
	            	}
        		  }
        		});

            }
		});
    	
		checkThread.start();
    }
    
    /**
     * Returns at once; the result arrives only through the listener.
     */
    public void checkObb()
    {
    	checkObbAsyn();
    }
	
	public void setCheckListener(CheckObbListener cb)
	{
		this.mCallBack = cb;
	}
    
    private void setActivity(Activity act)
    {
    	this.mActivity = act;
    }
    
    private void setContext(Context context)
    {
    	this.mContext = context;
    }
    
    public interface CheckObbListener {
        public void checkResult(checkObbResult result);
    }

    /**
     * This class itself sends only NEED_DOWLOAD and GO_GAME.
     */
    public enum checkObbResult
    {
        NEED_DOWLOAD,
    	GO_GAME,
        SD_NULL,
    	DOWNLOAD_FAILED,
    	DOWNLOAD_SUC,
    	USER_CANCEL
    }
}
