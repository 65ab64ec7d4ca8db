package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a recording and counts its frames without decoding them: MPEG audio frames in a ".mp3"
 * file, ADTS frames in a ".aac" file. Bytes between frames, such as a stream joined mid-frame, are
 * skipped until the next frame header.
 */
public class CheapSoundFile {

    public interface ProgressListener {
        /**
         * Called while the file is read, with the part read so far from 0 to 1; returning false
         * stops the reading.
         */
        boolean reportProgress(double fractionComplete);
    }

    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MPEG_RATES = {44100, 48000, 32000};
    private static final int[] ADTS_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private int mNumFrames;
    private int mSampleRate;
    private int mSamplesPerFrame;

    private CheapSoundFile() {
    }

    /**
     * Returns null for a file that is neither ".mp3" nor ".aac", or that holds no frame.
     */
    public static CheapSoundFile create(String fileName, ProgressListener progressListener)
            throws FileNotFoundException, IOException {
        File f = new File(fileName);
        if (!f.exists()) {
            throw new FileNotFoundException(fileName);
        }
        String name = fileName.toLowerCase();
        boolean aac = name.endsWith(".aac");
        if (!aac && !name.endsWith(".mp3")) {
            return null;
        }
        byte[] data = new byte[(int) f.length()];
        InputStream in = new FileInputStream(f);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
                if (progressListener != null && !progressListener.reportProgress((double) read / data.length)) {
                    return null;
                }
            }
        } finally {
            in.close();
        }
        CheapSoundFile sound = new CheapSoundFile();
        int pos = 0;
        // Seven bytes are needed because an ADTS header is that long and adtsFrame reads up to pos
        // + 5.
        while (pos + 7 <= data.length) {
            int length = aac ? sound.adtsFrame(data, pos) : sound.mpegFrame(data, pos);
            // A candidate header whose frame would run past the end is not counted, so a truncated
            // last frame is dropped.
            if (length > 0 && pos + length <= data.length) {
                sound.mNumFrames++;
                pos += length;
            } else {
                // Without a frame here, move on one byte and look again; this is how bytes between
                // frames are skipped.
                pos++;
            }
        }
        // Rate and samples per frame come from the last header seen, so mixed streams report the
        // last frame's values.
        return sound.mNumFrames == 0 ? null : sound;
    }

    /** The length of the MPEG Layer III frame whose header starts at pos, or 0 if none does. */
    private int mpegFrame(byte[] b, int pos) {
        int version = (b[pos + 1] >> 3) & 3, bitrateIndex = (b[pos + 2] >> 4) & 15, rateIndex = (b[pos + 2] >> 2) & 3;
        // This requires the sync bits and Layer III, and rejects the reserved version, the free
        // and bad bitrate indexes, and the reserved rate.
        if ((b[pos] & 0xff) != 0xff || (b[pos + 1] & 0xe6) != 0xe2 || version == 1
                || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        boolean mpeg1 = version == 3;
        int bitrate = (mpeg1 ? MPEG1_KBPS : MPEG2_KBPS)[bitrateIndex] * 1000;
        // MPEG-2 halves the MPEG-1 rates and MPEG-2.5 quarters them, for example 44100 becomes
        // 22050 or 11025.
        mSampleRate = MPEG_RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
        mSamplesPerFrame = mpeg1 ? 1152 : 576;
        int padding = (b[pos + 2] >> 1) & 1;
        // Integer division; at 128 kbps and 44100 Hz MPEG-1 gives 144 * 128000 / 44100 = 417
        // bytes, or 418 with padding.
        return (mpeg1 ? 144 : 72) * bitrate / mSampleRate + padding;
    }

    /** The length of the ADTS frame whose header starts at pos, or 0 if none does. */
    private int adtsFrame(byte[] b, int pos) {
        int rateIndex = (b[pos + 2] >> 2) & 15;
        // This requires the twelve sync bits and layer 0. The MPEG version bit is not checked, so
        // MPEG-2 and MPEG-4 ADTS both pass.
        if ((b[pos] & 0xff) != 0xff || (b[pos + 1] & 0xf6) != 0xf0 || rateIndex >= ADTS_RATES.length) {
            return 0;
        }
        mSampleRate = ADTS_RATES[rateIndex];
        mSamplesPerFrame = 1024;
        // A 13-bit length that counts the header itself, so anything under 7 is not a frame.
        int length = (b[pos + 3] & 3) << 11 | (b[pos + 4] & 0xff) << 3 | (b[pos + 5] & 0xff) >> 5;
        return length >= 7 ? length : 0;
    }

    public int getNumFrames() {
        return mNumFrames;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getSamplesPerFrame() {
        return mSamplesPerFrame;
    }
}
