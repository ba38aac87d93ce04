/*
 * Draws the registered account name and password as two black text lines onto a white PNG, saved
 * in the picture directory from ToolUtil and named after the account. It then asks the media
 * scanner to index the file so the gallery lists it. IOException is thrown when no directory is
 * available or writing fails.
 */
package com.aldedex.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.aldedex.app.lib.WoR;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 注册成功后把账号密码保存成图片，方便玩家在相册找回
 */
public class ScreenShotUtil {
	private Context mContext;

	public ScreenShotUtil(Context context) {
		mContext = context;
	}

	public void CreateRegisterView(String name, String password) throws IOException {
		String dir = ToolUtil.getPictureDirectory();
		if (dir == null) {
			throw new IOException("no external storage");
		}
		String line1 = mContext.getResources().getString(WoR.string.xmw_name) + name;
		String line2 = mContext.getResources().getString(WoR.string.xmw_pass) + password;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(40);
		// The width fits the longer line plus 40 px on each side, e.g. lines measuring 300 and 360
		// px give 440 px.
		int width = (int) Math.max(paint.measureText(line1), paint.measureText(line2)) + 80;
		Bitmap bitmap = Bitmap.createBitmap(width, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		// Baselines at y 80 and 150 in the 200 px bitmap leave room above each line for the 40 px
		// text.
		canvas.drawText(line1, 40, 80, paint);
		canvas.drawText(line2, 40, 150, paint);

		// A later registration with the same name overwrites this file.
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// recycle frees the pixel memory once compress has written the file.
		bitmap.recycle();
		// 通知相册扫描
		mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
}
