/*
 * Writes timestamped log lines to a text file on external storage through one static instance,
 * created at class load with level INFO and a 5 MB limit and replaceable by init. Each static
 * level method takes the lock, drops messages below the current level, echoes tag|msg to standard
 * output, then opens, writes and closes the file for that single line. Once the file reaches its
 * limit, the next write truncates it and starts over. Exceptions are printed to standard error and
 * reported as 0.
 */
package ics.pub;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class LogFile {

	public final static int VERBOSE = 0;
	public final static int DEBUG = 1;
	public final static int INFO = 2;
	public final static int WARN = 3;
	public final static int ERROR = 4;
	public final static int ASSERT = 5;

	/**
	 * Indexed by the level constants 0 to 5, giving the one-letter level in each line.
	 */
	private static char[] levelText = { 'v', 'd', 'i', 'w', 'e', 'a' };

	private static Object lock = new Object();
	private static LogFile log = new LogFile(Environment
			.getExternalStorageDirectory().getPath()
			+ "/Android/icssdklog.txt", INFO, 5 * 1024 * 1024);

	/**
	 * Replaces the shared instance with one writing to name inside the Android folder, resetting
	 * the level to INFO; this swap does not take the lock.
	 */
	public static void init(String name, int fileSize) {
		if (log != null) {
			log = null;
		}
		log = new LogFile(Environment.getExternalStorageDirectory().getPath()
				+ "/Android/" + name, INFO, fileSize);

	}

	public static void setLevel(int level) {
		synchronized (lock) {
			// Out-of-range levels are ignored and the current level is kept.
			if (level >= 0 && level <= 5) {
				log.level = level;
			}
		}
	}

	public static int out(int level, String tag, String msg) {
		synchronized (lock) {
			return log.writeFile(level, tag, msg);
		}
	}

	public static int v(String tag, String msg) {
		synchronized (lock) {
			return log.writeFile(VERBOSE, tag, msg);
		}
	}

	public static int d(String tag, String msg) {
		synchronized (lock) {
			return log.writeFile(DEBUG, tag, msg);
		}
	}

	public static int i(String tag, String msg) {
		synchronized (lock) {
			return log.writeFile(INFO, tag, msg);
		}
	}

	public static int w(String tag, String msg) {
		synchronized (lock) {
			return log.writeFile(WARN, tag, msg);
		}
	}

	public static int e(String tag, String msg) {
		synchronized (lock) {
			return log.writeFile(ERROR, tag, msg);
		}
	}

	public static int a(String tag, String msg) {
		synchronized (lock) {
			return log.writeFile(ASSERT, tag, msg);
		}
	}

	/**
	 * May differ from the requested path when the Android folder could not be created.
	 */
	public static String getFileName() {
		return log.filename;
	}

	private String filename = null;
	private int level = INFO;
	private long maxSize = 10 * 1024 * 1024;

	private LogFile(String filename, int level, long maxSize) {
		this.filename = filename;
		this.level = level;
		this.maxSize = maxSize;

		writeSepa();
	}

	/**
	 * Writes a separator line when an instance is built, skipped when storage is not mounted. If
	 * the Android folder is missing and mkdir fails, filename falls back to the storage root.
	 */
	private void writeSepa() {
		try {
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (!sdCardExist) {
				return;
			}

			File dirFile = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/Android");
			if (!dirFile.exists()) {
				boolean ret = dirFile.mkdir();
				if (!ret) {
					filename = Environment.getExternalStorageDirectory()
							.getPath() + "/icssdklog.txt";
				}
			}

			File logFile = new File(filename);

			long size = logFile.length();
			boolean append = true;
			// A file at or over maxSize is opened without append, which truncates it.
			if (size >= maxSize) {
				append = false;
			}

			FileOutputStream logOut = new FileOutputStream(logFile, append);
			String timeStr = "====\r\n";
			logOut.write(timeStr.getBytes());
			logOut.close();
		} catch (Exception e) {
			System.err.println("LogFile exception|" + e.toString());
		}
	}

	private int writeFile(int level, String tag, String msg) {
		// Lower numbers are more verbose: at level INFO (2), VERBOSE and DEBUG messages are
		// dropped and 0 returned.
		if (level < 0 || level > 5 || level < this.level) {
			return 0;
		}

		System.out.println(tag + "|" + msg);

		Calendar cale = Calendar.getInstance();
		// The millisecond field uses %3d, so it is space-padded, and each line also carries the
		// calling thread id and the level letter.
		String log = String.format(
				"%04d/%02d/%02d %02d:%02d:%02d.%3d %d %c %s\t%s\r\n",
				cale.get(Calendar.YEAR), cale.get(Calendar.MONTH) + 1,
				cale.get(Calendar.DAY_OF_MONTH),
				cale.get(Calendar.HOUR_OF_DAY), cale.get(Calendar.MINUTE),
				cale.get(Calendar.SECOND), cale.get(Calendar.MILLISECOND), Thread.currentThread().getId(),
				levelText[level], tag, msg);
		try {

			File logFile = new File(filename);
			long size = logFile.length();
			boolean append = true;
			if (size >= maxSize) {
				append = false;
			}
			FileOutputStream logOut = new FileOutputStream(logFile, append);
			logOut.write(log.getBytes());
			logOut.close();
			// Returns the byte length of the line in the platform default charset.
			return log.getBytes().length;
		} catch (Exception e) {
			System.err.println("LogFile exception|" + e.toString());
			return 0;
		}
	}
}
