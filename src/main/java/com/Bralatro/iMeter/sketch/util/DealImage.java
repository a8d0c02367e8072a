/*
 * Decodes bitmaps from app resources or file paths in RGB_565, which uses two bytes per pixel
 * instead of four and drops alpha. readBitmapDrawable2 wraps the resource bitmap in a
 * BitmapDrawable built with the context's resources.
 */
package com.Bralatro.iMeter.sketch.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 以省内存的方式（RGB_565）读取图片
 */
public class DealImage {

	/**
	 * 读取资源图片
	 */
	public static Bitmap readBitMaps(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		// decodeStream returns null for data it cannot decode, and that null is passed on to the
		// caller.
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			// A failure while closing is only logged; the decoded bitmap is still returned.
			is.close();
		} catch (Exception e) {
			Trace.e("DealImage关闭资源流异常+++++" + e.getMessage());
		}
		return bitmap;
	}

	/**
	 * 读取本地图片，文件不存在或无法读取时返回null
	 */
	public static Bitmap readBitMap(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			// A missing or unreadable file throws here and ends in the catch, which returns null.
			FileInputStream fis = new FileInputStream(path);
			Bitmap bitmap = BitmapFactory.decodeStream(fis, null, opt);
			fis.close();
			return bitmap;
		} catch (Exception e) {
			Trace.e("DealImage读取图片失败+++++" + path);
			return null;
		}
	}

	/**
	 * 读取资源图片，作为背景使用
	 */
	public static Drawable readBitmapDrawable2(Context context, int resId) {
		// Passing the Resources lets the drawable size itself for the screen density.
		return new BitmapDrawable(context.getResources(), readBitMaps(context, resId));
	}
}
