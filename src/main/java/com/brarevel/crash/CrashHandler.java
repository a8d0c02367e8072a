/*
 * Becomes the process's default uncaught-exception handler once init runs; until then it handles
 * nothing. Each crash is written to its own timestamped file under mDir before the exception is
 * handed on. A per-thread marker stops the handler from writing twice if the handler chain leads
 * back to it.
 */
package com.brarevel.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 程序意外退出时，把错误报告（时间、版本、设备、堆栈）写入指定目录，
 * 再交给原来的异常处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler instance;

	private Context mContext;
	private String mDir;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * Set while uncaughtException runs on a thread. A second entry on that same thread returns at
	 * once, so no second report is written and the chain does not loop.
	 */
	private final ThreadLocal<Boolean> mHandling = new ThreadLocal<Boolean>();

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context, String dir) {
		mContext = context;
		mDir = dir;
		// 单例可能被再次 init（如每个 Robolectric 测试都启动应用）：不要把自己当成原来的处理器
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			// The earlier default is kept so crashes still reach it after the report. When this
			// handler is already installed, the previously captured handler is left in place.
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (mHandling.get() != null) {
			return; // 处理器链又回到自己（如另一个类加载器里的 CrashHandler 链回来）
		}
		mHandling.set(Boolean.TRUE);
		// remove runs in finally, so the marker is cleared even if saving or the chained handler
		// throws.
		try {
			saveCrashInfo(thread, ex);
			// If nothing was installed before init, the exception stops here once it has been
			// saved.
			if (mDefaultHandler != null) {
				mDefaultHandler.uncaughtException(thread, ex);
			}
		} finally {
			mHandling.remove();
		}
	}

	@SuppressWarnings("deprecation")
	private void saveCrashInfo(Thread thread, Throwable ex) {
		Date now = new Date();
		StringBuilder sb = new StringBuilder();
		// Locale.US keeps the digits and format fixed whatever the device's locale is.
		sb.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now)).append('\n');
		try {
			// A failed version lookup only leaves out the two version lines; the rest of the
			// report is still written.
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			sb.append("versionName=").append(pi.versionName).append('\n');
			sb.append("versionCode=").append(pi.versionCode).append('\n');
		} catch (Exception e) {
			Log.e(TAG, "读取版本信息失败", e);
		}
		sb.append("brand=").append(Build.BRAND).append('\n');
		sb.append("manufacturer=").append(Build.MANUFACTURER).append('\n');
		sb.append("model=").append(Build.MODEL).append('\n');
		sb.append("device=").append(Build.DEVICE).append('\n');
		sb.append("release=").append(Build.VERSION.RELEASE).append('\n');
		sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
		sb.append("thread=").append(thread.getName()).append('\n');
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.close();
		sb.append(sw.toString());

		// The millisecond value after the second-resolution time keeps two crashes in the same
		// second from sharing a file name.
		String fileName = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now)
				+ "-" + now.getTime() + ".log";
		try {
			File dir = new File(mDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
			try {
				// Written as UTF-8 so Chinese messages and thread names survive. The stream is
				// closed in finally even when the write fails, and any I/O error is only logged.
				fos.write(sb.toString().getBytes("UTF-8"));
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "写入错误报告失败", e);
		}
	}
}
