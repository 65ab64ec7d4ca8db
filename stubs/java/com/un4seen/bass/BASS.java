// Stand-in for the un4seen BASS audio engine, which no registry serves. It neither decodes nor
// plays sound; what BassService reads from it is real: a URL stream is an HTTP connection read on
// its own thread (audio chunks to the DOWNLOADPROC, ICY metadata taken out of the audio and handed
// to the meta syncs, the end of the stream to the end syncs), and a file stream measures a local
// MPEG file, its position moving with time while it plays.
package com.un4seen.bass;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BASS {

    public static final int BASS_CONFIG_NET_PLAYLIST = 21;
    public static final int BASS_CONFIG_NET_PREBUF = 15;

    public static final int BASS_FILEPOS_CURRENT = 0;
    public static final int BASS_FILEPOS_END = 2;
    public static final int BASS_FILEPOS_BUFFER = 5;
    public static final int BASS_FILEPOS_CONNECTED = 4;

    public static final int BASS_POS_BYTE = 0;

    public static final int BASS_TAG_HTTP = 3;
    public static final int BASS_TAG_ICY = 4;
    public static final int BASS_TAG_META = 5;
    public static final int BASS_TAG_OGG = 2;

    public static final int BASS_SYNC_END = 2;
    public static final int BASS_SYNC_META = 4;
    public static final int BASS_SYNC_OGG_CHANGE = 12;

    public static final int BASS_STREAM_BLOCK = 0x100000;
    public static final int BASS_STREAM_STATUS = 0x800000;
    public static final int BASS_STREAM_AUTOFREE = 0x40000;

    public static final int BASS_CTYPE_STREAM_MP3 = 0x10005;
    public static final int BASS_CTYPE_STREAM_AAC = 0x10b00;

    private static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    private static final int BASS_ACTIVE_PAUSED = 3;

    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    /** Download buffer of a URL stream, in bytes. */
    static final int NET_BUFFER = 32768;

    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    public static class BASS_CHANNELINFO {
        public int ctype;
    }

    private static final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
    private static int nextHandle = 1;
    private static volatile boolean outputPaused;

    /**
     * Ignores the device, rate and flags and always returns true, while BASS opens the given
     * output device and can fail.
     */
    public static boolean BASS_Init(int device, int freq, int flags) {
        outputPaused = false;
        return true;
    }

    public static boolean BASS_Free() {
        for (Integer handle : streams.keySet()) {
            BASS_StreamFree(handle);
        }
        return true;
    }

    public static boolean BASS_Start() {
        outputPaused = false;
        return true;
    }

    public static boolean BASS_Pause() {
        outputPaused = true;
        return true;
    }

    /** No add-ons can be loaded into the stand-in. */
    public static int BASS_PluginLoad(String file, int flags) {
        return 0;
    }

    /**
     * Every option and value is ignored and true is returned, so the playlist and prebuffer
     * settings change nothing here; BASS applies them.
     */
    public static boolean BASS_SetConfig(int option, int value) {
        return true;
    }

    /**
     * Unlike BASS, the offset and every flag except BASS_STREAM_AUTOFREE are ignored, so with
     * BASS_STREAM_STATUS the HTTP headers are never passed to the DOWNLOADPROC.
     */
    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
        final Stream s = new Stream();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setConnectTimeout(10000);
            s.input = connection.getInputStream();
            for (int i = 0; connection.getHeaderField(i) != null; i++) {
                String name = connection.getHeaderFieldKey(i);
                s.headers.add(name == null ? connection.getHeaderField(i) : name + ": " + connection.getHeaderField(i));
            }
            s.metaint = connection.getHeaderFieldInt("icy-metaint", 0);
            String type = connection.getContentType();
            s.ctype = type != null && type.contains("aac") ? BASS_CTYPE_STREAM_AAC : BASS_CTYPE_STREAM_MP3;
        } catch (IOException e) {
            return 0;
        }
        s.proc = proc;
        s.user = user;
        s.autofree = (flags & BASS_STREAM_AUTOFREE) != 0;
        s.connected = true;
        final int handle = add(s);
        new Thread(new Runnable() {
            public void run() {
                s.download(handle);
            }
        }, "BASS stream " + handle).start();
        return handle;
    }

    /** Opens a local MPEG audio file; 0 when it can't be read or holds no MPEG audio frame. */
    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        // Only MPEG audio frames are recognised, and the offset and length are ignored, while BASS
        // also opens other formats and can start partway into a file.
        Stream s = new Stream();
        try (RandomAccessFile f = new RandomAccessFile(new File(file), "r")) {
            byte[] head = new byte[(int) Math.min(f.length(), 65536)];
            f.readFully(head);
            s.length = f.length();
            s.findBitrate(head, head.length);
        } catch (IOException e) {
            return 0;
        }
        if (s.bitrate == 0) {
            return 0;
        }
        s.ctype = BASS_CTYPE_STREAM_MP3;
        return add(s);
    }

    private static synchronized int add(Stream s) {
        int handle = nextHandle++;
        streams.put(handle, s);
        return handle;
    }

    public static boolean BASS_StreamFree(int handle) {
        Stream s = streams.remove(handle);
        if (s == null) {
            return false;
        }
        s.close();
        return true;
    }

    public static long BASS_StreamGetFilePosition(int handle, int mode) {
        Stream s = streams.get(handle);
        if (s == null) {
            return -1;
        }
        switch (mode) {
            case BASS_FILEPOS_BUFFER:
                // This value only grows, up to NET_BUFFER, as data arrives; in BASS the buffered
                // amount also falls as playback consumes it.
                return s.buffered;
            case BASS_FILEPOS_END:
                return s.input != null ? NET_BUFFER : s.length;
            case BASS_FILEPOS_CURRENT:
                return s.downloaded;
            case BASS_FILEPOS_CONNECTED:
                return s.connected ? 1 : 0;
            default:
                return -1;
        }
    }

    /** The byte length of a file; -1 for a live stream, which has none. */
    public static long BASS_ChannelGetLength(int handle, int mode) {
        Stream s = streams.get(handle);
        return s == null || s.input != null ? -1 : s.length;
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        Stream s = streams.get(handle);
        if (s == null || pos < 0) {
            return -1;
        }
        // Positions here count compressed bytes at the stream's bitrate, not decoded sample bytes
        // as in BASS; for example, 16000 bytes at 128000 bit/s give 16000 * 8 / 128000 = 1 s.
        return s.bitrate == 0 ? 0 : pos * 8.0 / s.bitrate;
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double seconds) {
        Stream s = streams.get(handle);
        return s == null ? -1 : (long) (seconds * s.bitrate / 8);
    }

    public static long BASS_ChannelGetPosition(int handle, int mode) {
        Stream s = streams.get(handle);
        return s == null ? -1 : s.position();
    }

    public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Stream s = streams.get(handle);
        if (s == null || s.input != null || pos < 0 || pos > s.length) {
            return false;
        }
        synchronized (s) {
            s.basePosition = pos;
            s.playStartedAt = System.currentTimeMillis();
        }
        return true;
    }

    public static boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
        Stream s = streams.get(handle);
        if (s == null) {
            return false;
        }
        info.ctype = s.ctype;
        return true;
    }

    public static Object BASS_ChannelGetTags(int handle, int tags) {
        Stream s = streams.get(handle);
        if (s == null) {
            return null;
        }
        switch (tags) {
            case BASS_TAG_META:
                return s.meta;
            case BASS_TAG_ICY:
            case BASS_TAG_HTTP:
                // The same header list answers both BASS_TAG_ICY and BASS_TAG_HTTP, whereas BASS
                // gives ICY and HTTP headers under separate tags; every other tag type,
                // BASS_TAG_OGG included, gives null.
                return s.headers.isEmpty() ? null : s.headers.toArray(new String[0]);
            default:
                return null;
        }
    }

    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Stream s = streams.get(handle);
        if (s == null) {
            return 0;
        }
        // The param is ignored, and the handle is the sync's place in the list plus one. Unlike
        // BASS, only BASS_SYNC_META and BASS_SYNC_END ever fire, and the end sync fires only for
        // URL streams. A BASS_SYNC_OGG_CHANGE sync, or an end sync on a file, is stored but never
        // called.
        s.syncs.add(new Object[]{type, proc, user});
        return s.syncs.size();
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Stream s = streams.get(handle);
        if (s == null) {
            return false;
        }
        synchronized (s) {
            if (restart) {
                s.basePosition = 0;
            } else {
                s.basePosition = s.position();
            }
            s.playStartedAt = System.currentTimeMillis();
            s.playing = true;
        }
        return true;
    }

    public static int BASS_ChannelIsActive(int handle) {
        Stream s = streams.get(handle);
        if (s == null || !s.playing || (s.input == null && s.position() >= s.length)) {
            return BASS_ACTIVE_STOPPED;
        }
        // Never reports a stalled stream, as BASS does when its buffer runs dry; a URL stream
        // counts as playing for as long as play was called.
        return outputPaused ? BASS_ACTIVE_PAUSED : BASS_ACTIVE_PLAYING;
    }

    private static class Stream {
        InputStream input;
        final List<String> headers = new ArrayList<>();
        final List<Object[]> syncs = new CopyOnWriteArrayList<>();
        DOWNLOADPROC proc;
        Object user;
        boolean autofree;
        volatile boolean connected;
        volatile long buffered, downloaded;
        volatile String meta;
        int metaint, ctype, bitrate;
        long length, basePosition, playStartedAt;
        boolean playing;

        /** Bytes played: moves with time at the stream's bitrate while playing, held while paused. */
        synchronized long position() {
            long pos = basePosition;
            if (playing && !outputPaused && bitrate > 0) {
                pos += (System.currentTimeMillis() - playStartedAt) * bitrate / 8000;
            }
            return input == null ? Math.min(pos, length) : pos;
        }

        void download(int handle) {
            DataInputStream in = new DataInputStream(input);
            byte[] audio = new byte[metaint > 0 ? metaint : 8192];
            try {
                while (true) {
                    int n = metaint > 0 ? readFully(in, audio) : in.read(audio);
                    if (n <= 0) {
                        break;
                    }
                    downloaded += n;
                    buffered = Math.min(NET_BUFFER, buffered + n);
                    if (bitrate == 0) {
                        findBitrate(audio, n);
                    }
                    if (proc != null) {
                        // BASS also calls the DOWNLOADPROC once more, with a null buffer, when the
                        // download ends; this stub stops calling it without that last call.
                        proc.DOWNLOADPROC(ByteBuffer.wrap(audio, 0, n), n, user);
                    }
                    if (metaint > 0) {
                        int size = in.readUnsignedByte() * 16;
                        byte[] block = new byte[size];
                        in.readFully(block);
                        String text = new String(block, Charset.forName("ISO-8859-1")).replace("\0", "");
                        if (size > 0 && !text.equals(meta)) {
                            meta = text;
                            sync(BASS_SYNC_META, handle);
                        }
                    }
                }
            } catch (IOException e) {
                // the connection closed or was freed
            }
            connected = false;
            if (input != null && streams.get(handle) == this) {
                sync(BASS_SYNC_END, handle);
                if (autofree) {
                    BASS_StreamFree(handle);
                }
            }
        }

        private static int readFully(DataInputStream in, byte[] b) throws IOException {
            int total = 0;
            while (total < b.length) {
                int n = in.read(b, total, b.length - total);
                if (n < 0) {
                    break;
                }
                total += n;
            }
            return total;
        }

        private void sync(int type, int handle) {
            for (Object[] sync : syncs) {
                if ((Integer) sync[0] == type) {
                    ((SYNCPROC) sync[1]).SYNCPROC(syncs.indexOf(sync) + 1, handle, 0, sync[2]);
                }
            }
        }

        /** Reads the bitrate of the first MPEG Layer III frame header. */
        void findBitrate(byte[] b, int n) {
            for (int i = 0; i + 3 < n; i++) {
                int version = (b[i + 1] >> 3) & 3, bitrateIndex = (b[i + 2] >> 4) & 15, rateIndex = (b[i + 2] >> 2) & 3;
                if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xe6) == 0xe2 && version != 1
                        && bitrateIndex > 0 && bitrateIndex < 15 && rateIndex < 3) {
                    bitrate = (version == 3 ? MPEG1_KBPS : MPEG2_KBPS)[bitrateIndex] * 1000;
                    return;
                }
            }
        }

        void close() {
            playing = false;
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }
    }
}
