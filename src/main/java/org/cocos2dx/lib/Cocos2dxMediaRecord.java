/*
 * Wraps one MediaRecorder that records the microphone to an MPEG-4 file with AMR-NB audio and
 * stops after a maximum time. It reports start, progress, stop and cancel to a listener, tagged
 * with mIndex. startRecord sets up the recorder and starts a polling loop on mHandler. stopRecord
 * keeps the file, while cancelRecord also deletes it. Both release the recorder and set
 * mMediaRecord to null, which ends the loop.
 */
package org.cocos2dx.lib;

import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class Cocos2dxMediaRecord {
    public interface OnAudioStatusUpdateListener {
        /**
         * 录音中....time为录音时长
         *
         * @param index 录音编号
         * @param time 录音时长
         */
        void onUpdate(int index , long time);

        /**
         * 停止录音
         */
        void onStop(int index);

        /**
         * 开始录音
         */
        void onStart(int index);
        
        void onCancel(int index);
    }
    
    String TAG = "Cocos2dxMediaRecord";
    protected MediaRecorder mMediaRecord = null;
    /**
     * Milliseconds. Used both for setMaxDuration and for the elapsed-time check in
     * updateMicStatus.
     */
    protected float mMaxRecordTime = 10000;
    protected String mRecordName = "";
    protected long mStartTime = 0;
    protected int SPACE = 100;
    protected int mIndex = -1; 
    protected OnAudioStatusUpdateListener audioStatusUpdateListener = null;
    
    /**
     * Tied to the looper of the thread that builds this object, so every poll tick runs on that
     * thread.
     */
    protected final Handler mHandler = new Handler();
    public void setNativeIndex(int index)
	{
    	this.mIndex = index;
	}
    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener audioStatusUpdateListener) {
        this.audioStatusUpdateListener = audioStatusUpdateListener;
    }
    
    public void startRecord(String fileName)
    {
    	this.mRecordName = fileName;
    	// Releases any recorder still running, which sends onStop for it, before the new one is
    	// made.
    	stopRecord();
    	
    	mMediaRecord = new MediaRecorder();
    	// If any of these calls throws IllegalStateException or IOException, cancelRecord deletes
    	// any partial file and sends onCancel instead of onStart.
    	try  
        {  
    		//setAudioSource
            mMediaRecord.setAudioSource(MediaRecorder.AudioSource.MIC);  
            //setOutputFormat
            mMediaRecord.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); // Must be set before setAudioEncoder
            mMediaRecord.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecord.setOutputFile(mRecordName);
            mMediaRecord.setMaxDuration((int)mMaxRecordTime);
            mMediaRecord.prepare();
            mMediaRecord.start();
            
            mStartTime = System.currentTimeMillis();
            if (audioStatusUpdateListener != null) {
                audioStatusUpdateListener.onStart(this.mIndex);
            }           
            //开始监听分贝
            updateMicStatus();
            
        }  
        catch (IllegalStateException e)  
        {  
            Log.e(TAG,"call startAmr(File mRecAudioFile) failed!" + e.getMessage());  
            cancelRecord();
        }  
        catch (IOException e)  
        {  
        	Log.e(TAG,"call startAmr(File mRecAudioFile) failed!" + e.getMessage());  
        	cancelRecord();
        }
    }
    
    //runnable
    protected Runnable mUpdateMicStatusTimer = new Runnable() {
        @Override
        public void run() {
            updateMicStatus();
        }
    };
    
    /**
     * Runs every SPACE (100) ms while a recorder exists. getMaxAmplitude returns the peak since
     * its last call, so onUpdate fires only on ticks that heard sound. With the 10000 ms default,
     * the first tick at or past 10 s calls stopRecord. The next tick finds mMediaRecord null, and
     * the loop ends.
     */
    protected void updateMicStatus() {
        if (mMediaRecord != null) {
            double amplitude = mMediaRecord.getMaxAmplitude();
            if (amplitude > 1.d) {
                if (this.audioStatusUpdateListener != null) {
                    this.audioStatusUpdateListener.onUpdate(this.mIndex , ( System.currentTimeMillis() - mStartTime ));
                }
            }
            
            if ( System.currentTimeMillis() - mStartTime >= mMaxRecordTime )
            {
            	stopRecord();
            }
            
            // Removing first keeps only one tick pending when startRecord starts a new loop while
            // a tick is still queued.
            mHandler.removeCallbacks(mUpdateMicStatusTimer);
            mHandler.postDelayed(mUpdateMicStatusTimer, this.SPACE);
        }
    }
   
    public void clearFile()
    {
    	File file = new File(mRecordName);  
        if (file.exists())  
        {  
            file.delete();  
        }
    }

    public void setMaxRecordTime(float fTime)
    {
    	this.mMaxRecordTime = fTime;
    }
    
    /**
     * stop throws RuntimeException if the recorder captured no data; the catch still resets and
     * releases it. onCancel is sent even when there was no recorder.
     */
    public void cancelRecord()
    {
    	if( mMediaRecord != null)
  		{
  			try
  			{
	  			
  				mMediaRecord.stop();  
	  		
	  			mMediaRecord.reset();  
	  			mMediaRecord.release();  
				mMediaRecord = null; 
				
  		      }
  		      catch (RuntimeException ex)
  		      {
  		    	mMediaRecord.reset();  
  			    mMediaRecord.release();  
				mMediaRecord = null; 
  		      }  
  		}
    	
    	this.clearFile();
    	
    	if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onCancel(this.mIndex);
        } 
    }

    
    /**
     * Keeps the file. onStop is sent only when a recorder existed, so a second call reports
     * nothing.
     */
    public void stopRecord()
    {
    	if( mMediaRecord != null)
  		{
  			try
  			{
	  			
  				mMediaRecord.stop();  
	  		
	  			mMediaRecord.reset();  
	  			mMediaRecord.release();  
				mMediaRecord = null; 
				
  		      }
  		      catch (RuntimeException ex)
  		      {
  		    	mMediaRecord.reset();  
  			    mMediaRecord.release();  
				mMediaRecord = null; 
  		      }  
    	
	    	if (audioStatusUpdateListener != null) {
	            audioStatusUpdateListener.onStop(this.mIndex);
	        } 
  		}
    }


}
