/*
 * Installs itself as the process-wide default uncaught exception handler, writes a crash report to
 * external storage, and then passes the exception on to the handler that was installed before it.
 * init must run before any crash so that context and defaultHandler are set. uncaughtException
 * calls saveCrashInfo, which builds the report from the deviceInfo entries followed by the stack
 * trace of the exception and of each cause. It names the file by the current time and returns just
 * that name, not the full path.
 */
package com.mivonia.base.data;

import android.content.Context;
import android.os.Environment;

import com.mivonia.base.core.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";

	private Map<String, String> deviceInfo = new HashMap<String, String>();

	/**
	 * Created eagerly when the class loads; the private constructor leaves getInstance as the only
	 * way to reach it.
	 */
	private static CrashHandler instance = new CrashHandler();
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// The previous handler is kept so that crashes still reach it after the report is written.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
	
		defaultHandler.uncaughtException(thread, ex);
	}

	public String saveCrashInfo(Throwable ex) {
		StringBuffer buffer = new StringBuffer();

		for (Map.Entry<String, String> entry : deviceInfo.entrySet())
			buffer.append(entry.getKey() + "=" + entry.getValue() + "\n");

		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Walks the cause chain until getCause returns null, printing each trace into the same
		// writer.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();

		buffer.append(writer.toString());
		try {
			// The pattern runs from year down to second, so the crash files sort in time order by
			// name.
			String fileName = dateFormat.format(new Date()) + "-crash.log";

			// Nothing is written unless external storage is mounted, yet the file name is still
			// returned.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String dirName = Environment.getExternalStorageDirectory() + "/crash/" + context.getPackageName() + "/";
				File dir = new File(dirName);

				if (!dir.exists())
					dir.mkdirs();

				FileOutputStream fos = new FileOutputStream(dirName + fileName);
				fos.write(buffer.toString().getBytes());
				fos.close();
			}
			return fileName;
		} catch (Exception e) {
			// Any failure while writing is only logged, and the method then returns null.
			Logger.error(TAG, "an error occured while writing file..." + e.getMessage());
		}

		return null;
	}
	
}
