/*
 * Static helpers that write a Bitmap to a file path, read one back, and make an editable ARGB_8888
 * copy. Errors are caught and logged through Trace, never thrown. A failed load shows only as
 * null, and a failed save is not reported to the caller.
 */
package com.Bralatro.iMeter.sketch.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 图片的保存、读取与复制
 */
public class BitmapUtil {

	/**
	 * 保存图片到SD卡：.jpg 保存为JPEG，其余保存为PNG
	 */
	public static void saveBitmapToSDCard(Bitmap bmp, String strPath) {
		File file = new File(strPath);
		File parent = file.getParentFile();
		// Missing parent directories are created first so that the FileOutputStream can open the
		// file.
		if (!parent.exists()) {
			parent.mkdirs();
		}
		// Only a ".jpg" ending, in any letter case, picks JPEG. For example, "a.JPG" is saved as
		// JPEG but "a.jpeg" as PNG. Quality 100 only affects JPEG.
		Bitmap.CompressFormat format = strPath.toLowerCase().endsWith(".jpg")
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bmp.compress(format, 100, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			Trace.e("保存图片失败+++++" + strPath + "+++++" + e.getMessage());
		}
	}

	/**
	 * 从SD卡读取图片，文件不存在时返回null
	 */
	public static Bitmap loadBitmapFromSDCard(String strPath) {
		try {
			FileInputStream fis = new FileInputStream(new File(strPath));
			// decodeStream returns null for data it cannot decode, so a null result can also mean
			// an unreadable file.
			Bitmap bmp = BitmapFactory.decodeStream(fis);
			fis.close();
			return bmp;
		} catch (FileNotFoundException e) {
			Trace.e("图片不存在+++++" + strPath);
		} catch (Exception e) {
			Trace.e("读取图片失败+++++" + strPath + "+++++" + e.getMessage());
		}
		return null;
	}

	/**
	 * 复制一张可以修改（可作画布）的图片
	 */
	public static Bitmap duplicateBitmap2(Bitmap bmpSrc) {
		if (bmpSrc == null) {
			return null;
		}
		// Always converts to ARGB_8888 whatever the source's config, and the source bitmap is left
		// unchanged.
		return bmpSrc.copy(Bitmap.Config.ARGB_8888, true);
	}
}
