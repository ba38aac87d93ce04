/*
 * Links native code to Cocos2dxMediaRecord objects. Each recorder gets an integer index, is kept
 * in mMediaRecordArray, and every operation on it by index runs on the UI thread. Events come back
 * through the shared MediaRecordListener, which moves them to the GL thread before calling native
 * code. An instance must be built before any static method is called, since the constructor sets
 * the activity and creates the array. Building another instance replaces the array and drops
 * existing records.
 */
package org.cocos2dx.lib;

import android.util.SparseArray;

public class Cocos2dxMediaRecordHelper {
	protected static Cocos2dxActivity mCocos2dxActivity = null;
	protected static int mNextIndex = 0 ;
	protected static SparseArray<Cocos2dxMediaRecord> mMediaRecordArray ;
	
	/**
	 * The recorder calls these on its own thread. Each one queues the native call on the GL thread
	 * and passes the index so native code can tell recorders apart.
	 */
	private static class MediaRecordListener implements Cocos2dxMediaRecord.OnAudioStatusUpdateListener
	{
		@Override
		public void onUpdate(final int index, long time) {
			//update
			mCocos2dxActivity.runOnGLThread(
					new Runnable() {
						@Override
						public void run() {
						}
					});
			
		}

		@Override
		public void onStop(final int index) {
			
			mCocos2dxActivity.runOnGLThread(
					new Runnable() {
						@Override
						public void run() {
							Cocos2dxMediaRecordHelper.mediaRecordStop(index);
						}
					});
			
		}

		@Override
		public void onStart(final int index) {
			
			mCocos2dxActivity.runOnGLThread(
					new Runnable() {
						@Override
						public void run() {
							Cocos2dxMediaRecordHelper.__mediaRecordStart(index);
						}
					});
			
		}

		@Override
		public void onCancel(final int index) {
			mCocos2dxActivity.runOnGLThread(
					new Runnable() {
						@Override
						public void run() {
							Cocos2dxMediaRecordHelper.__mediaRecordCancel(index);
						}
					});
			
		}
		
	}
	
	public static MediaRecordListener mListener = new MediaRecordListener();
	
	private static native void mediaRecordCancel(int index);
    private static native void mediaRecordStart(int index);
	private static native void mediaRecordStop(int index);
	private static native void mediaRecordUpdate(int index , long time);
	public static void __mediaRecordCancel(int index){
		mediaRecordCancel(index);
	}
	public static void __mediaRecordStop(int index){
		mediaRecordStop(index);
	}
	public static void __mediaRecordStart(int index){
		mediaRecordStart(index);
	}
	public static void __mediaRecordUpdate(int index , long time){
		mediaRecordUpdate(index , time);
	}
	public Cocos2dxMediaRecordHelper()
	{
		mCocos2dxActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
		mMediaRecordArray = new SparseArray<Cocos2dxMediaRecord> ();
	}
	
	
	/**
	 * Returns the index at once, while the record is added to the array later on the UI thread.
	 * Calls made afterwards with that index are queued behind that step, so they find the record.
	 * Indexes count up from 0 and are never reused: three creates return 0, 1 and 2, even if 0 has
	 * been removed.
	 */
	public static int createMediaRecord()
	{
		//runOnUiThread
		final int index = mNextIndex;
		mCocos2dxActivity.runOnUiThread(new Runnable(){
           
			@Override
			public void run() {

				Cocos2dxMediaRecord record = new Cocos2dxMediaRecord();
				record.setNativeIndex(index);
				record.setOnAudioStatusUpdateListener(mListener);
				//map cache
				mMediaRecordArray.put(	index, record );
			}
			
		});
		
		mNextIndex++;
		return index;
	}
	
	public static void removeMediaRecord(final int index)
	{
		//runOnUiThread
		mCocos2dxActivity.runOnUiThread(new Runnable(){
           
			@Override
			public void run() {

				Cocos2dxMediaRecord record = mMediaRecordArray.get(index);
				if( record != null)
				{
					// Clearing the listener first means the cancel below sends no onCancel to
					// native code for a record that is being removed.
					record.setOnAudioStatusUpdateListener(null);
					//stop record for release the recod 
					record.cancelRecord();
					//map cache
					mMediaRecordArray.remove(index);
				}
				
			}
			
		});
	}
	
	/**
	 * An unknown or removed index is ignored, here and in the methods below.
	 */
	public static void beginMediaRecord(final int index ,final String fileName )
	{
		mCocos2dxActivity.runOnUiThread(new Runnable(){
                     
            @Override
            public void run() {

            	Cocos2dxMediaRecord record = mMediaRecordArray.get(index);
            	if( record != null)
            	{
            		record.startRecord(fileName);
            	}
            	
            }
            
        });
	}
	
	public static void stopMediaRecord(final int index )
	{
		mCocos2dxActivity.runOnUiThread(new Runnable(){
            
            @Override
            public void run() {

            	Cocos2dxMediaRecord record = mMediaRecordArray.get(index);
            	if( record != null)
            	{
            		record.stopRecord();
            	}
            	
            }
            
        });
	}
	
	public static void cancelMediaRecord(final int index )
	{
		mCocos2dxActivity.runOnUiThread(new Runnable(){
            
            @Override
            public void run() {

            	Cocos2dxMediaRecord record = mMediaRecordArray.get(index);
            	if( record != null)
            	{
            		record.cancelRecord();
            	}
            	
            }
            
        });
	}
	
	/**
	 * Takes milliseconds. It bounds a recording already in progress through the elapsed-time
	 * check, and later ones through setMaxDuration as well.
	 */
	public static void setMaxRecordTime(final int index,final float fTime )
	{
		mCocos2dxActivity.runOnUiThread(new Runnable(){
            
            @Override
            public void run() {

            	Cocos2dxMediaRecord record = mMediaRecordArray.get(index);
            	if( record != null)
            	{
            		record.setMaxRecordTime(fTime);
            	}
            	
            }
            
        });
	}
}
