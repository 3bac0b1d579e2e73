/*
 * Robolectric tests that open each full-screen viewer with the imageUri and position extras and
 * check what it shows. start builds and sets up the activity and idles the main looper, while
 * local writes test bytes into the app's files directory for the file-path case. The image and PDF
 * tests loop over a local path with position "2" and a picked Uri with "1". The video tests feed a
 * generated WAV so ExoPlayer really plays to the end, then drive the volume, orientation and exit
 * controls.
 */
package com.renlatia.fgsonlinec;

import static com.renlatia.fgsonlinec.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.renlatia.fgsonlinec.photoview.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

/** The full-screen viewers, started with the extras the chats give them ("2": a file path; else a Uri). */
@RunWith(RobolectricTestRunner.class)
public class FullScreenViewersTest {
    @Before
    public void setUp() {
        ChatFiles.install();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> viewer, String imageUri, String position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewer).putExtra("imageUri", imageUri).putExtra("position", position);
        ActivityController<T> controller = Robolectric.buildActivity(viewer, intent).setup();
        // Idles after setup so loading queued on the main looper finishes before the caller
        // asserts.
        idle();
        return controller;
    }

    static File local(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        ChatFiles.write(file, bytes);
        return file;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theImageViewerShowsAFileOrAUri() throws Exception {
        for (String[] shown : new String[][]{{local("g_1.png", ChatFiles.png()).getPath(), "2"},
                {ChatFiles.picked("photo.png", ChatFiles.png(), -1).toString(), "1"}}) {
            FullScreenImage viewer = start(FullScreenImage.class, shown[0], shown[1]).get();
            assertEquals("Image", viewer.getSupportActionBar().getTitle().toString());
            assertNotNull(((PhotoView) viewer.findViewById(R.id.photo_view)).getDrawable());
        }
    }

    @Test
    public void thePdfViewerLoadsAFileOrAUriAndToastsACorruptOne() throws Exception {
        // A minimal PDF with a catalog and one page, enough for the viewer to load without the
        // corrupt-file toast.
        byte[] pdf = "%PDF-1.4\n1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n2 0 obj\n<< /Type /Page >>\nendobj\n%%EOF".getBytes();
        for (String[] shown : new String[][]{{local("g_2.pdf", pdf).getPath(), "2"}, {ChatFiles.picked("notes.pdf", pdf, -1).toString(), "1"}}) {
            FullScreenPDF viewer = start(FullScreenPDF.class, shown[0], shown[1]).get();
            assertEquals(View.GONE, viewer.findViewById(R.id.prgress_bar).getVisibility());
            assertNull(ShadowToast.getLatestToast());
        }
        // Plain text under a .pdf name is the corrupt case: a toast appears, and the progress bar
        // is still hidden afterwards.
        FullScreenPDF viewer = start(FullScreenPDF.class, local("g_3.pdf", "not a pdf".getBytes()).getPath(), "2").get();
        assertEquals("PDF file is corrupt.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, viewer.findViewById(R.id.prgress_bar).getVisibility());
    }

    /** Half a second of 8 kHz 16-bit mono silence, as a WAV file (ExoPlayer plays it without a codec). */
    static byte[] wav() {
        // The data size sets the length: 8000 Hz times 2 bytes per 16-bit mono sample is 16000
        // bytes a second, so 8000 zero bytes are 500 ms of silence, the position asserted once
        // playback ends.
        int data = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in order: RIFF size 36 + 8000 = 8036 (file length minus 8), fmt chunk size
        // 16, format 1 (PCM), 1 channel, 8000 Hz, byte rate 16000, block align 2, 16 bits, then
        // the data chunk size; the body is left as the buffer's zero bytes.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        return b.array();
    }

    @Test
    public void theVideoViewerPlaysTogglesFullScreenAndVolumeAndReleasesThePlayerOnExit() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Starts from a known volume of 4 so the seek-bar touch below can be seen to change it to
        // 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        // The .mp4 name holds WAV bytes; the player goes by the content, and the URI check below
        // confirms the path was turned into a file Uri.
        ActivityController<FullScreenVideo> controller = start(FullScreenVideo.class, local("g_4.mp4", wav()).getPath(), "2");
        FullScreenVideo viewer = controller.get();
        assertSame(viewer.player, viewer.playerView.getPlayer());
        assertEquals(Uri.fromFile(new File(viewer.getFilesDir(), "g_4.mp4")), viewer.player.getCurrentMediaItem().playbackProperties.uri);
        // The player works on its own thread, so each step advances the main looper 10 ms and also
        // sleeps 10 ms of real time. It stops after at most 500 steps (about 5 seconds), or as
        // soon as playback reports ended.
        for (int i = 0; i < 500 && viewer.player.getPlaybackState() != Player.STATE_ENDED; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals(Player.STATE_ENDED, viewer.player.getPlaybackState());
        assertEquals(500, viewer.player.getCurrentPosition());
        // In portrait the action bar and the exit icon are shown; the landscape start below
        // expects both hidden.
        assertTrue(viewer.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, viewer.exitButtonIcon.getVisibility());

        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        viewer.volumeIcon.performClick();
        assertEquals(View.VISIBLE, viewer.seekbar.getVisibility());
        // A touch down at x 0 moves the seek bar to its lowest point, which sets the music stream
        // to 0.
        viewer.seekbar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        viewer.volumeIcon.performClick();
        assertEquals(View.GONE, viewer.seekbar.getVisibility());

        viewer.fullscreenIcon.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.getRequestedOrientation());
        // Back, then destroy: the activity finishes and the player is left idle, which is how its
        // release shows.
        viewer.onBackPressed();
        controller.pause().stop().destroy();
        assertTrue(viewer.isFinishing());
        assertEquals(Player.STATE_IDLE, viewer.player.getPlaybackState());

        // Later activities start in landscape, and "urlBased" makes the viewer use the string as a
        // parsed Uri rather than a file path.
        RuntimeEnvironment.setQualifiers("+land");
        FullScreenVideo landscape = start(FullScreenVideo.class, "https://storage.example/v.mp4", "urlBased").get();
        assertFalse(landscape.getSupportActionBar().isShowing());
        assertEquals(View.GONE, landscape.exitButtonIcon.getVisibility());
        assertEquals(Uri.parse("https://storage.example/v.mp4"), landscape.player.getCurrentMediaItem().playbackProperties.uri);
        landscape.fullscreenIcon.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, landscape.getRequestedOrientation());
        landscape.exitButtonIcon.performClick();
        assertTrue(landscape.isFinishing());
    }

    @Test
    public void theVideoPlaysAgainWhenTheUserComesBackToIt() throws Exception {
        ActivityController<FullScreenVideo> controller = start(FullScreenVideo.class, local("g_5.mp4", wav()).getPath(), "2");
        // Coming back to the screen must attach a player to the view again; the state is read
        // before any idle, so it is still buffering.
        controller.pause().stop().restart().resume();
        FullScreenVideo viewer = controller.get();
        assertSame(viewer.player, viewer.playerView.getPlayer());
        assertEquals(Player.STATE_BUFFERING, viewer.player.getPlaybackState());
    }
}
