/*
 * Writes timestamped log lines to one text file on external storage and echoes each kept line to
 * the Android log. A private static instance is built when the class loads, with the INFO
 * threshold and a 5 MB limit, and it does all the writing. The static methods take a shared lock
 * and forward to it. The file size is checked before each write, and once it reaches the limit the
 * file is truncated rather than appended, so the log starts over instead of rotating.
 */
package com.garrevex.icsterm.tools.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class LogFile {

    private String filename = null;
    /**
     * Entries below this level are dropped. The constructor replaces these defaults, and the
     * static instance passes INFO and 5 MB.
     */
    private int level = 2;
    private long maxSize = 10 * 1024 *1024;   // 10M
    /**
     * Indexed by level 0 to 5 to supply the one-letter tag on each line, e.g. INFO (2) gives 'i'.
     */
    private static char[] levelText = {'v', 'd', 'i', 'w', 'e', 'a'};
    public static final int VERBOSE = 0;
    public static final int DEBUG   = 1;
    public static final int INFO    = 2;
    public static final int WARN    = 3;
    public static final int ERROR   = 4;
    public static final int ASSERT  = 5;

    /**
     * Serializes every static call, so lines from different threads don't interleave in the file.
     */
    private static Object lock = new Object();

    public static void setLevel(int level) {
        synchronized (lock) {
            // Out-of-range values are ignored and the previous threshold is kept.
            if (level >=0 && level <= 5)
                log.level = level;
        }
    }

    /**
     * Returns the number of bytes written, or 0 when the entry is filtered out, the level is
     * invalid or the write fails.
     */
    public static int out(int level, String tag, String text) {
        synchronized (lock) {
            return log.writeFile(level, tag, text);
        }
    }

    public static int v(String tag, String text) {
        synchronized (lock) {
            return log.writeFile(0, tag, text);
        }
    }

    public static int d(String tag, String text) {
        synchronized (lock) {
            return log.writeFile(1, tag, text);
        }
    }

    public static int i(String tag, String text) {
        synchronized (lock) {
            return log.writeFile(2, tag, text);
        }
    }

    public static int w(String tag, String text) {
        synchronized (lock) {
            return log.writeFile(3, tag, text);
        }
    }

    public static int e(String tag, String text) {
        synchronized (lock) {
            return log.writeFile(4, tag, text);
        }
    }

    public static int a(String tag, String text) {
        synchronized (lock) {
            return log.writeFile(5, tag, text);
        }
    }

    private LogFile(String filename, int level, long maxSize) {
        this.filename = filename;
        this.level = level;
        this.maxSize = maxSize;
        // Marks each class load with a "====" separator line in the file.
        this.writeSepa();
    }

    private void writeSepa() {
        try {
            File     file = new File(filename);
            boolean bAppend = true;
            long length = file.length();
            // A file already at maxSize is overwritten; with the 5 MB limit, a file of 5,242,880
            // bytes restarts empty.
            if (length >= maxSize)
                bAppend = false;
            FileOutputStream log = new FileOutputStream(file, bAppend);

            log.write("====\r\n".getBytes());

            // close file
            log.close();
        }
        catch (Exception e) {
            System.err.println("LogFile exception|" + e.toString());
        }
    }

    private int writeFile(int level, String tag, String text) {

        // error level
        if (level < 0 || level > 5)
            return 0;

        // level
        if (level < this.level)
            return 0;

        // Every kept entry goes to Logcat at error priority, whatever its level.
        Log.e(tag,text);

        // format text
        Calendar c = Calendar.getInstance();
        // Month is zero-based in Calendar, hence the +1. %3d pads milliseconds with spaces, not
        // zeros, so 7 ms prints as "  7". The fields then give the thread id, the level letter,
        // the tag and a tab before the text.
        text = String.format("%04d/%02d/%02d %02d:%02d:%02d.%3d %d %c %s\t%s\r\n",
                c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND),
                Thread.currentThread().getId(), levelText[level], tag, text);

        // write to file
        try {
            File file = new File(filename);
            boolean bAppend = true;
            long length = file.length();
            // The size is checked only before each write, so the file can pass maxSize by up to
            // one line.
            if (length >= maxSize)
                bAppend = false;
            FileOutputStream log = new FileOutputStream(file, bAppend);

            log.write(text.getBytes());

            // close file
            log.close();
            // The count uses the platform default charset, the same one used for the write.
            return text.getBytes().length;
        }
        catch (Exception e) {
            System.err.println("LogFile exception|" + e.toString());
        }

        return 0;
    }

    // instance
    private static LogFile log = new LogFile(
            Environment.getExternalStorageDirectory().getPath() + "/Android/icsApplog.txt", INFO, 5*1024*1024
    );
}
