/*
 * Static helpers for an Android media client: OS-level checks, wait and notify wrappers, IPv4 text
 * helpers, a codec-to-prefix table, frame-drop and bitrate calculations, and nested classes that
 * parse numbers, move zero-terminated strings through byte arrays and ByteBuffers, and walk lines
 * of a byte buffer. Nearly all helpers catch their checked exceptions, print them and fall back to
 * a default such as 0, null, "" or a caller-supplied value, so callers never see those exceptions.
 * The two wait overloads and notify lock the object they are given, so a waiter and a notifier
 * must pass the same object for a wake-up to reach the waiter. The Text methods share the range
 * stored by setText and must be called after it.
 */
package ics.pub;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Enumeration;

public class PubFun {
    public static final int INFINITE = 0x0fffffff;

    public static final boolean runningOnJellyBeanMR1OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static final boolean runningOnJellyBeanMR2OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static final boolean runningOnLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static final boolean runningOnMarshmallowOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static final boolean runningOnNougatOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Builds a string such as "@[name=worker, id=12]" from the calling thread's name and id.
     */
    public static String getThreadInfo() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }

    /**
     * Returns 1 when the full timeout elapsed, and 0 when woken earlier, when interrupted, or when
     * condition is false (then it does not wait at all). With timeout 0, Object.wait waits until
     * notified and the elapsed time is always >= 0, so the result is 1. The interrupt is caught
     * here, which clears the thread's interrupted flag.
     */
    public static final int wait(Object obj, long timeout, boolean condition) {
        int rt = 0;
        synchronized (obj) {
            if (condition) {
                try {
                    long tBegin = System.currentTimeMillis();
                    obj.wait(timeout);
                    long tSpan = System.currentTimeMillis() - tBegin;
                    // Timeout is judged by wall-clock time rather than by a flag from notify, so a
                    // notify that arrives just at the deadline also counts as a timeout.
                    if (tSpan >= timeout) {
                        rt = 1;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return rt;
    }

    public static final void wait(Object obj, long timeout) {
        synchronized (obj) {
            try {
                obj.wait(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wakes one thread waiting on obj; if none is waiting, the notify is not remembered for a
     * later waiter.
     */
    public static final void notify(Object obj) {
        synchronized (obj) {
            obj.notify();
        }
    }

    public static final void sleep(long timeoutMs) {
        try {
            Thread.sleep(timeoutMs);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null thread is ignored; an interrupt ends the join early and is only printed.
     */
    public static void thread_join(Thread trd, long millis) {
        if (trd != null) {
            try {
                trd.join(millis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void thread_join(Thread trd) {
        if (trd != null) {
            try {
                trd.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a null or empty string or an unresolvable name; a non-literal host name
     * makes getByName do a name lookup that may block.
     */
    public static final InetAddress String2InetAddr(String ip) {
        InetAddress addr = null;
        if (ip != null && ip.length() > 0) {
            try {
                addr = InetAddress.getByName(ip);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return addr;
    }

    /**
     * Only a boxed Long gives a value; an Integer or any other type returns 0, the same as null.
     */
    public static final long getLongFromObj(Object obj) {
        if (obj == null) return 0;
        if (!(obj instanceof Long)) return 0;
        return (long) obj;
    }

    public static final int getIntFromObj(Object obj) {
        if (obj == null) return 0;
        if (!(obj instanceof Integer)) return 0;
        return (int) obj;
    }

    public static final String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Returns the first address that is neither IPv6 nor loopback, in the order the system lists
     * interfaces and their addresses; the preset string is returned only when none is found or
     * listing fails.
     */
    public static String getLocalHostIp() {
        String ipaddress = "192.168.2.193";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!(ip instanceof Inet6Address) && !ip.isLoopbackAddress())
                        return ip.getHostAddress();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ipaddress;
    }

    /**
     * Maps listed codec type numbers to a one-byte prefix; any unlisted type yields 0.
     */
    public static byte getPrefixbyCodecType(int nCodecType) {
        byte prefix;

        switch (nCodecType) {
            case 0:
                prefix = 83;
                break;

            case 3:
                prefix = 72;
                break;

            case 4:
                prefix = 68;
                break;

            case 6:
                prefix = 65;
                break;

            case 7:
                prefix = 86;
                break;

            case 8:
                prefix = 88;
                break;

            case 11:
                prefix = 108;
                break;

            case 17:
                prefix = 74;
                break;

            case 21:
                prefix = 79;
                break;

            case 26:
                prefix = 85;
                break;

            case 29:
                prefix = 98;
                break;

            case 30:
                prefix = 99;
                break;

            case 38:
                prefix = 106;
                break;

            case 45:
                prefix = 113;
                break;

            case 51:
                prefix = 119;
                break;

            default:
                prefix = 0;
                break;
        }
        return prefix;
    }

    /**
     * Decides per frame counter whether a frame should be dropped so that a source running at
     * dwRealFrameRate is thinned toward dwDestFrameRate. Callers pass an increasing counter; the
     * choice repeats with the counter's remainder, so the drop pattern is periodic.
     */
    public static boolean LostFrame(int dwRealFrameRate, int dwDestFrameRate, long lCounter)
    {
        // No dropping is needed when the target rate is at or above the real rate.
        if (dwDestFrameRate >= dwRealFrameRate)
            return false;
        if (dwRealFrameRate >= dwDestFrameRate - 2 && dwRealFrameRate <= dwDestFrameRate)
            return false;
        // A real rate of 25 has hand-picked patterns for some targets: for 15, counters with
        // remainder 0 or 2 mod 5 are dropped (2 of every 5), and for 10, remainders 1, 3 and 4 (3
        // of every 5). Other targets fall through to the general bands.
        if (dwRealFrameRate == 25)
        {
            if (dwDestFrameRate == 18)
            {
                return ((lCounter) % 3 == 0);
            }
            if (dwDestFrameRate == 12)
            {
                return ((lCounter) % 2 == 0);
            }
            if (dwDestFrameRate == 8)
            {
                return ((lCounter) % 3 != 0);
            }
            if (dwDestFrameRate == 15)
            {
                return ((lCounter) % 5 == 0 || (lCounter) % 5 == 2);
            }
            if (dwDestFrameRate == 10)
            {
                return ((lCounter) % 5 == 1 || (lCounter) % 5 == 3 || (lCounter) % 5 == 4);
            }
        }
        int SW_FRAMERATEMLUT = 100;
        // nDiff is the excess of real over target rate in percent; for real 30 and target 25 it is
        // 3000/25 - 100 = 20. Integer division truncates.
        int nDiff = dwRealFrameRate * SW_FRAMERATEMLUT / dwDestFrameRate - SW_FRAMERATEMLUT;
        if (nDiff <= 0)
            return false;
        // Each band drops a fixed share of counters. At 20 one of every 6 frames is dropped, and
        // up to 110 every other frame is dropped.
        if (nDiff <= 22)
        {
            if ((lCounter) % 6 == 0)
                return true;
        }
        else if (nDiff <= 25)
        {
            if ((lCounter) % 5 == 0)
                return true;
        }
        else if (nDiff <= 34)
        {
            if ((lCounter) % 4 == 0)
                return true;
        }
        else if (nDiff <= 50)
        {
            if ((lCounter) % 3 == 0)
                return true;
        }
        else if (nDiff <= 110)
        {
            if ((lCounter) % 2 == 0)
                return true;
        }
        else if (nDiff <= 220)
        {
            // From here the drop tests are negated, so most frames are dropped: up to 220, 2 of
            // every 3 counters are dropped.
            if ((lCounter) % 3 != 0)
                return true;
        }
        else if (nDiff <= 330)
        {
            if ((lCounter) % 4 != 0)
                return true;
        }
        else if (nDiff <= 440)
        {
            if ((lCounter) % 5 != 0)
                return true;
        }
        else
        {
            // Above 440 the kept fraction is 1 in (nDiff/100 + 1); for real 60 and target 10,
            // nDiff is 500, so only counters divisible by 6 are kept.
            if ((lCounter) % (nDiff / SW_FRAMERATEMLUT + 1) != 0)
                return true;
        }
        return false;
    }

    /**
     * Scales a bitrate down by a fixed factor for each band of nFec; values of 0 or below, or 100
     * and above, return the bitrate unchanged. For nFec 12, 3000 gives 3000*2/3 = 2000.
     * Multiplying before dividing keeps the integer precision.
     */
    public static int getRealBitrate(int nBitrate, int nFec) {
        if (nFec <= 0 || nFec >= 100) {
            return nBitrate;
        }
        if (nFec <= 5) {
            return nBitrate * 3 / 4;
        } else if (nFec <= 10) {
            return nBitrate * 7 / 10;
        } else if (nFec <= 15) {
            return nBitrate * 2 / 3;
        } else if (nFec <= 20) {
            return nBitrate * 3 / 5;
        } else if (nFec <= 25) {
            return nBitrate * 55 / 100;
        } else if (nFec <= 30) {
            return nBitrate / 2;
        } else if (nFec <= 35) {
            return nBitrate * 47 / 100;
        } else if (nFec <= 40) {
            return nBitrate * 16 / 36;
        } else if (nFec <= 45) {
            return nBitrate * 16 / 42;
        } else if (nFec <= 50) {
            return nBitrate / 3;
        } else {
            return nBitrate / 4;
        }
    }

    static public class Num {
        /**
         * Each parser returns def for a null or unparsable string, for example parseInt("12a", 5)
         * gives 5; the exception is only printed.
         */
        public static final byte parseByte(String s, byte def) {
            byte val = def;
            if (s != null) {
                try {
                    val = Byte.parseByte(s);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return val;
        }

        public static final short parseShort(String s, short def) {
            short val = def;
            if (s != null) {
                try {
                    val = Short.parseShort(s);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return val;
        }

        public static final int parseInt(String s, int def) {
            int val = def;
            if (s != null) {
                try {
                    val = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return val;
        }

        /**
         * Parses in the given radix, so parseIntEx("ff", 16, 0) gives 255.
         */
        public static final int parseIntEx(String s, int radix, int def) {
            int val = def;
            if (s != null) {
                try {
                    val = Integer.parseInt(s, radix);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return val;
        }

        public static final long parseLong(String s, long def) {
            long val = def;
            if (s != null) {
                try {
                    val = Long.parseLong(s);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return val;
        }

        public static final float parseFloat(String s, float def) {
            float val = def;
            if (s != null) {
                try {
                    val = Float.parseFloat(s);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return val;
        }

        public static final double parseDouble(String s, double def) {
            double val = def;
            if (s != null) {
                try {
                    val = Double.parseDouble(s);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return val;
        }
    }

    public static class Str {
        /**
         * start and end stay -1 when _get rejects its arguments, which lets getString(ByteBuffer)
         * tell that no bytes were scanned.
         */
        private static class GetResult {
            String str = null;
            int start = -1;
            int end = -1;
        }

        /**
         * Reads a zero-terminated string from bytes[offset..limit): the end is the first zero byte
         * or limit, whichever comes first. The result never holds a null string; bad arguments or
         * an unsupported charset give "".
         */
        private static GetResult _get(byte[] bytes, int offset, int limit, String charset) {
            GetResult rt = new GetResult();
            // Requires a non-empty range inside the array; offset equal to limit gives "" without
            // scanning.
            if (bytes != null && offset >= 0 && offset < limit && limit <= bytes.length) {
                rt.end = rt.start = offset;
                while (rt.end < limit && bytes[rt.end] != 0) {
                    rt.end++;
                }
                if (charset != null && !charset.isEmpty()) {
                    try {
                        rt.str = new String(bytes, rt.start, rt.end - rt.start, charset);
                    } catch (UnsupportedEncodingException e) {
                        System.err.println("Str.getString() exception|" + e.toString());
                    }
                } else {
                    // With no charset named, the platform default charset decodes the bytes.
                    rt.str = new String(bytes, rt.start, rt.end - rt.start);
                }
            }
            if (rt.str == null) {
                rt.str = "";
            }
            return rt;
        }

        /**
         * Returns null for a null source or an unsupported charset, which the put methods treat as
         * an empty string.
         */
        private static byte[] _string2Bytes(String src, String charset) {
            byte[] b = null;
            if (src != null) {
                if (charset != null && !charset.isEmpty()) {
                    try {
                        b = src.getBytes(charset);
                    } catch (UnsupportedEncodingException e) {
                        System.err.println("Str._string2Bytes() exception|" + e.toString());
                    }
                } else {
                    b = src.getBytes();
                }
            }
            return b;
        }

        public static String getString(byte[] bytes, int offset, int limit, String charset) {
            GetResult rt = _get(bytes, offset, limit, charset);
            return rt.str;
        }

        /**
         * Uses the buffer's backing array, so the buffer must be array-backed or array() throws.
         * After reading, the position moves one past the terminator but not beyond limit: for
         * "ab\0c" read from position 0 with limit 4, the position becomes 3. The call goes through
         * Buffer so it binds to Buffer.position(int), which exists on every Java and Android
         * level.
         */
        public static String getString(ByteBuffer buf, String charset) {
            GetResult rt = _get(buf.array(), buf.position(), buf.limit(), charset);
            if (rt.end != -1) {
                ((Buffer) buf).position(Math.min(rt.end + 1, buf.limit()));
            }
            return rt.str;
        }

        /**
         * Writes the encoded string followed by a zero byte and returns the bytes written,
         * terminator included.
         */
        public static int putString(byte[] dst, int offset, String src, String charset) {
            int putSize = 0;
            byte[] b = _string2Bytes(src, charset);
            if (b != null) {
                // When the string and its terminator do not fit, the string bytes are skipped and
                // only the zero byte is written at offset, so the result is 1 and the reader sees
                // "".
                if (b.length + offset + 1 <= dst.length) {
                    System.arraycopy(b, 0, dst, offset, b.length);
                    putSize += b.length;
                }
            }
            dst[offset + putSize] = 0;
            putSize += 1;
            return putSize;
        }

        /**
         * Writes the string bytes and a zero byte at the buffer's position; ByteBuffer.put throws
         * BufferOverflowException when there is not enough room. A null or unencodable source
         * still writes the zero byte and returns 1.
         */
        public static int putString(ByteBuffer dst, String src, String charset) {
            int putSize = 0;
            byte[] b = _string2Bytes(src, charset);
            if (b != null) {
                dst.put(b);
                putSize += b.length;
            }
            dst.put((byte) 0);
            putSize += 1;
            return putSize;
        }
    }

    /**
     * A view over part of a byte array, with lines ended by '\n'; positions are absolute indexes
     * into the array.
     */
    static public class Text {
        private byte[] txt = null;
        private int start = 0;
        private int end = 0;

        /**
         * The array is held by reference, not copied, and end is exclusive: start + size.
         */
        public void setText(byte[] txt, int start, int size) {
            this.txt = txt;
            this.start = start;
            this.end = this.start + size;
        }

        /**
         * Returns the index just after the next '\n', or end when the last line has none. Returns
         * -1 when from lies outside [start, end).
         */
        public int getLineEnd(int from) {
            int i, nEndPos;
            if (from >= start && from < end) {
                nEndPos = -1;
                for (i = from; i < end; i++) {
                    if (txt[i] == '\n') {
                        nEndPos = i + 1;
                        break;
                    }
                }
                if (nEndPos == -1) {
                    nEndPos = end;
                }
                return nEndPos;
            } else {
                return -1;
            }
        }

        /**
         * Advances up to linesJump line heads and stops early at end, so jumping past the last
         * line returns end.
         */
        public int jumpLines(int from, int linesJump) {
            int nLineHead = from;
            while (nLineHead >= start && nLineHead < end && linesJump > 0) {
                nLineHead = getLineEnd(nLineHead);
                linesJump--;
            }
            return nLineHead;
        }

        // Skips consecutive lines that begin with the given prefix.
        public int jumpCommentLines(int from, String comment) {
            int nLineHead = from;
            byte[] b = comment.getBytes();
            // The loop stops when the prefix would run past end, so a final line shorter than the
            // prefix is never matched.
            while (nLineHead >= start && nLineHead + b.length <= end) {
                int match = 0;
                for (; match < b.length; match++) {
                    if (txt[nLineHead + match] != b[match]) break;
                }
                // Bytes are compared with the prefix encoded in the platform default charset; only
                // a full match skips the line.
                if (match == b.length) {
                    nLineHead = getLineEnd(nLineHead);
                } else {
                    break;
                }
            }
            return nLineHead;
        }
    }
}
