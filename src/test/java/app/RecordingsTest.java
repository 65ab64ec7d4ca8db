/*
 * Checks the recordings page and the frame counting of CheapSoundFile against MP3 and AAC files
 * built by the test. write lays frames at fixed steps after an optional run of zero bytes, copying
 * only the header into each frame. beforeLaunch places two such MP3 files in the download folder
 * before the app starts, so the recordings list finds them. The first test plays, seeks, pauses
 * and deletes one of them. The second counts frames in files with leading junk, with ADTS headers,
 * with no header and with an unsupported extension.
 */
package app;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.radio.maghreb.R;
import com.un4seen.bass.BASS;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import Fragments.Fragment_Recording;
import app.bean.CurrentPlayListBean;
import app.constant.Constant;
import app.radioservice.BassService;
import app.util.CheapSoundFile;
import host.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RecordingsTest extends AppTestBase {

    /** MPEG-1 Layer III, 128 kbit/s, 44100 Hz: 417-byte frames of 1152 samples. */
    private static final byte[] MP3_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0x44};

    /**
     * Builds junk + frameLength * frames zeroed bytes and copies the header to the start of each
     * frame. For example, 150 junk bytes, 417-byte frames and 100 frames give 41850 bytes with
     * headers at 150, 567, 984 and so on. The parent folder is created before writing.
     */
    private static File write(File file, byte[] header, int frameLength, int frames, int junk) throws IOException {
        byte[] data = new byte[junk + frameLength * frames];
        for (int i = 0; i < frames; i++) {
            System.arraycopy(header, 0, data, junk + i * frameLength, header.length);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** An ADTS header for 44100 Hz frames of the given length. */
    private static byte[] adtsHeader(int length) {
        // The frame length is split across the fourth to sixth bytes by shifts of 11 and 3 and a
        // mask of 7, while the other bits are fixed.
        return new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) 0x50, (byte) (0x80 | (length >> 11)),
                (byte) (length >> 3), (byte) ((length & 7) << 5 | 0x1F), (byte) 0xFC};
    }

    @Override
    protected void beforeLaunch() throws IOException {
        // 400 frames of 1152 samples at 44100 Hz: 10.4 s
        write(new File(Constant.DOWNLOAD_PATH, "soiree.mp3"), MP3_HEADER, 417, 400, 0);
        // 3446 frames: 90 s
        write(new File(Constant.DOWNLOAD_PATH, "longue.mp3"), MP3_HEADER, 417, 3446, 0);
    }

    @Test
    public void recordingPlaysWithTimesSeeksAndIsDeleted() {
        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(4);
        Phone.run(100);
        ListView list = (ListView) fragment(Fragment_Recording.class).getView().findViewById(R.id.mList);
        assertEquals(2, list.getAdapter().getCount());
        // Both rows are built through the adapter before the beans' durations are checked.
        list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, null, list);
        // The list's file order is not fixed, so the index of soiree.mp3 is taken from the first
        // row's title, and the other file sits at 1 - soiree.
        int soiree = ((CurrentPlayListBean) list.getAdapter().getItem(0)).getTitle().equals("soiree.mp3") ? 0 : 1;
        CurrentPlayListBean recording = (CurrentPlayListBean) list.getAdapter().getItem(soiree);
        assertEquals("soiree.mp3", recording.getTitle());
        assertEquals("00:10", recording.getAudio_tolal_duration());
        assertEquals("01:30", ((CurrentPlayListBean) list.getAdapter().getItem(1 - soiree)).getAudio_tolal_duration());

        list.performItemClick(list.getAdapter().getView(soiree, null, list), soiree, 0);
        assertTrue(Phone.runUntil(() -> text(R.id.tv_total_time).equals("00:10")));
        assertEquals(View.VISIBLE, view(R.id.relative_duration).getVisibility());
        assertTrue(Phone.runUntil(() -> !text(R.id.tv_current_time).equals("00:00")));

        // Calls the seek-bar callback directly with progress 7 as a user change. The channel
        // position, read back in whole seconds, must then be 7.
        home.onProgressChanged(null, 7, true);
        Phone.run(100);
        assertEquals(7, (int) BASS.BASS_ChannelBytes2Seconds(BassService.chan, BASS.BASS_ChannelGetPosition(BassService.chan, 0)));
        assertTrue(Phone.runUntil(() -> text(R.id.tv_current_time).startsWith("00:0") && text(R.id.tv_current_time).compareTo("00:07") >= 0));
        // one end-of-file timer at a time
        assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count() <= 1);

        // either play button pauses the file where it is, and resumes it from there
        for (int button : new int[]{R.id.iv_playpause, R.id.iv_playpause_small}) {
            // The channel is saved so each button must pause and resume that same channel, at or
            // past the 7 s seek point.
            int chan = BassService.chan;
            click(button);
            assertEquals(PAUSED, BASS.BASS_ChannelIsActive(chan));
            click(button);
            assertEquals(PLAYING, BASS.BASS_ChannelIsActive(chan));
            assertEquals(chan, BassService.chan);
            assertTrue(BASS.BASS_ChannelBytes2Seconds(chan, BASS.BASS_ChannelGetPosition(chan, 0)) >= 7);
        }

        // The delete icon comes from a freshly built row for soiree.mp3. Confirming removes both
        // the file and its row.
        list.getAdapter().getView(soiree, null, list).findViewById(R.id.iv_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.run(100);
        assertFalse(new File(Constant.DOWNLOAD_PATH, "soiree.mp3").exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void framesAreCountedInMp3AndAacFiles() throws IOException {
        File dir = new File(Constant.DOWNLOAD_PATH);
        // a recording joined mid-frame: the bytes before the first header are skipped
        CheapSoundFile mp3 = CheapSoundFile.create(write(new File(dir, "a.mp3"), MP3_HEADER, 417, 100, 150).getPath(), null);
        assertEquals(100, mp3.getNumFrames());
        assertEquals(44100, mp3.getSampleRate());
        assertEquals(1152, mp3.getSamplesPerFrame());

        CheapSoundFile aac = CheapSoundFile.create(write(new File(dir, "b.aac"), adtsHeader(300), 300, 50, 0).getPath(), null);
        assertEquals(50, aac.getNumFrames());
        assertEquals(44100, aac.getSampleRate());
        assertEquals(1024, aac.getSamplesPerFrame());

        // A file of zero bytes without any header yields null. So does a ".wav" file holding valid
        // MP3 frames.
        assertNull(CheapSoundFile.create(write(new File(dir, "c.mp3"), new byte[4], 417, 10, 0).getPath(), null));
        assertNull(CheapSoundFile.create(write(new File(dir, "d.wav"), MP3_HEADER, 417, 10, 0).getPath(), null));
    }
}
