/*
 * Application subclass that, at process start, configures the shared ImageLoader singleton and
 * then installs a crash handler. The image loader must be initialised this way before any code
 * asks ImageLoader to load images.
 */
package com.Bralatro.iMeter.sketch.util;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.brarevel.crash.CrashHandler;

import java.io.File;

public class UILApplication  extends Application
{
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate()
	{
		// The framework requires super.onCreate before the setup below.
		super.onCreate();
		// Passing the application context keeps the loader's configuration tied to the process,
		// not to any single screen.
		initImageLoader(getApplicationContext());
		
		//程序意外退出处理，错误报告保存到SD卡
		CrashHandler crashHandler = CrashHandler.getInstance(); 
        // Installed after the image loader, so an exception in initImageLoader occurs before this
        // handler is in place.
        crashHandler.init(this, Constant.SDCARD);
	}

	/**
	 * Builds the configuration: lower thread priority, a single cached size per image in memory,
	 * and a disc cache with no size limit under the app cache directory. Cached files get MD5
	 * names, the newest queued requests run first, and downloads use a 5-second connect and
	 * 15-second read timeout.
	 */
	public static void initImageLoader(Context context)
	{

		// A subdirectory of the storage cache directory chosen by StorageUtils holds the cached
		// images.
		File cacheDir = new File(StorageUtils.getCacheDirectory(context),
				"bralatro360360/cache");

		// ImageLoader配置参数
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000, 15 * 1000))
				.writeDebugLogs();

		// 初始化ImageLoader
		ImageLoader.getInstance().init(config.build());
	}
}
