/*
 * Tests the wallpaper engine's media player under Robolectric. The mode in the settings
 * preferences selects a raw video, which the engine opens as a looping player. The player starts
 * once the surface exists, pauses when the wallpaper is hidden and resumes when it is shown. It is
 * released with the surface and replaced when the mode changes. Each video is identified by its
 * raw resource's start offset, which giveMediaInfo turns into a data-source key before every test.
 */
package com.jallezo.livewallpaper.s24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoWallpaperServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void giveMediaInfo() {
        // The host's part: Robolectric's player needs to be told about the media it opens, and a
        // raw video is told apart by its offset in the resource apk.
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
        // Every source reports a 1000 ms length and zero preparation delay, so a prepare call
        // completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private void setMode(String mode) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("mode", mode).commit();
    }

    private VideoWallpaperService.VideoEngine startEngine() {
        // The tests read mediaPlayer right after this call, so the engine is expected to open the
        // chosen video while creating it, before any surface exists.
        return (VideoWallpaperService.VideoEngine) Robolectric.setupService(VideoWallpaperService.class).onCreateEngine();
    }

    /** The host's part: it marks the engine shown before it reports the change. */
    private void show(VideoWallpaperService.VideoEngine engine) {
        // isVisible reads this private framework field, and calling onVisibilityChanged alone does
        // not set it.
        ReflectionHelpers.setField(engine, "mReportedVisible", true);
        engine.onVisibilityChanged(true);
    }

    /**
     * Opens the raw resource only to read its start offset. It then builds the same key the
     * descriptor transform produces and compares it with the player's data source; looping must
     * also be on.
     */
    private void assertPlaysVideo(int rawId, MediaPlayer player) throws Exception {
        long offset;
        try (AssetFileDescriptor file = context.getResources().openRawResourceFd(rawId)) {
            offset = file.getStartOffset();
        }
        assertEquals(DataSource.toDataSource("offset " + offset), shadowOf(player).getDataSource());
        assertTrue(player.isLooping());
    }

    @Test
    public void engineLoopsChosenVideoAndFollowsSurfaceAndVisibility() throws Exception {
        // Mode 2 selects v2. The assertions then trace the player through surface creation
        // (started), hiding (paused), showing (started) and surface loss (END, with the field
        // cleared).
        setMode("2");
        VideoWallpaperService.VideoEngine engine = startEngine();
        MediaPlayer player = engine.mediaPlayer;
        assertPlaysVideo(R.raw.v2, player);
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onSurfaceCreated(holder);
        assertEquals(State.STARTED, shadowOf(player).getState());
        engine.onVisibilityChanged(false);
        assertEquals(State.PAUSED, shadowOf(player).getState());
        engine.onVisibilityChanged(true);
        assertEquals(State.STARTED, shadowOf(player).getState());
        engine.onSurfaceDestroyed(holder);
        assertNull(engine.mediaPlayer);
        assertEquals(State.END, shadowOf(player).getState());
        // Becoming visible while there is no surface leaves nothing to resume. When the surface
        // returns, the test expects a new player for the same mode, already started.
        engine.onVisibilityChanged(true);
        engine.onSurfaceCreated(holder);
        assertPlaysVideo(R.raw.v2, engine.mediaPlayer);
        assertEquals(State.STARTED, shadowOf(engine.mediaPlayer).getState());
    }

    @Test
    public void changingModeSwapsVideoInRunningEngine() throws Exception {
        // With no mode stored, the engine plays v1. The surface is created and the engine shown
        // before mode 3 is written. With no other call to the engine, the test then expects a
        // started v3 player and the first player at END.
        VideoWallpaperService.VideoEngine engine = startEngine();
        MediaPlayer first = engine.mediaPlayer;
        assertPlaysVideo(R.raw.v1, first);
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        show(engine);
        setMode("3");
        assertPlaysVideo(R.raw.v3, engine.mediaPlayer);
        assertEquals(State.STARTED, shadowOf(engine.mediaPlayer).getState());
        assertEquals(State.END, shadowOf(first).getState());
    }
}
