/*
 * A live wallpaper that plays one of three bundled videos in a loop on the wallpaper surface. Each
 * VideoEngine reads the "mode" string from the "settings" preferences, maps 2 and 3 to v2 and v3
 * and any other number to v1, and prepares a MediaPlayer for it; it also listens for later "mode"
 * changes and swaps the video. Surface callbacks attach the player to a new surface and release it
 * when the surface goes away, and visibility changes pause and resume playback.
 */
package com.jallezo.livewallpaper.s24;

import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class VideoWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    public class VideoEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Null after onSurfaceDestroyed until onSurfaceCreated prepares it again; prepareVideo
         * replaces any existing player.
         */
        public MediaPlayer mediaPlayer;

        public SharedPreferences pref;

        public VideoEngine() {
            super();
            // Registered in the constructor, so mode changes from the launcher menu or the
            // settings screen reach this engine until onDestroy.
            pref = VideoWallpaperService.this.getSharedPreferences("settings", MODE_PRIVATE);
            pref.registerOnSharedPreferenceChangeListener(this);
            // The shown writers store only "1", "2" or "3"; the default "1" applies when nothing
            // has been saved yet.
            int mode = Integer.parseInt(pref.getString("mode", "1"));
            int vfId = R.raw.v1;
            switch (mode) {
            case 2:
                vfId = R.raw.v2;
                break;
            case 3:
                vfId = R.raw.v3;
                break;
            default:
                break;
            }
            prepareVideo(vfId);
        }

        /**
         * Builds a fresh looping player for a raw video resource, releasing any previous player
         * first.
         */
        public final void prepareVideo(int vfId) {

            AssetFileDescriptor vFile = null;
            try {
                // A raw resource descriptor covers a slice of the package file, hence the offset
                // and length passed to setDataSource below.
                vFile = VideoWallpaperService.this.getBaseContext().getResources().openRawResourceFd(vfId);
                if (vFile == null) {
                    return;
                }
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(vFile.getFileDescriptor(), vFile.getStartOffset(), vFile.getLength());
                // prepare blocks until the player is ready, so the video can be played as soon as
                // this method returns.
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
                // Attaches only to a valid surface and starts only when visible; otherwise
                // onSurfaceCreated and onVisibilityChanged start playback later.
                if (getSurfaceHolder().getSurface().isValid()) {
                    mediaPlayer.setSurface(getSurfaceHolder().getSurface());
                    if (isVisible()) {
                        mediaPlayer.start();
                    }
                }
            } catch (IOException e) {
                // Failures are only logged.
                Log.d("livewallpaperService", "create failed:", e);
            } catch (IllegalArgumentException e) {
                Log.d("livewallpaperService", "create failed:", e);
            } catch (SecurityException e) {
                Log.d("livewallpaperService", "create failed:", e);
            } catch (IllegalStateException e) {
                Log.d("livewallpaperService", "create failed:", e);
            } finally {
                // The player was given the descriptor's offset and length in setDataSource, so it
                // can be closed whether or not prepare succeeds.
                if (vFile != null) {
                    try {
                        vFile.close();
                    } catch (IOException e) {
                        Log.d("livewallpaperService", "close failed:", e);
                    }
                }
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Ignores other keys and uses the same mapping as the constructor, with v1 for any
            // number other than 2 or 3.
            if (key.equals("mode")) {
                int value = Integer.parseInt(pref.getString("mode", "1"));
                int vfId = R.raw.v1;
                switch (value) {
                case 2:
                    vfId = R.raw.v2;
                    break;
                case 3:
                    vfId = R.raw.v3;
                    break;
                }
                prepareVideo(vfId);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            Log.i("livewallpaperService", "onSurfaceChanged");
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            Log.i("livewallpaperService", "onSurfaceCreated");
            // The player is released when a surface is destroyed, so a new surface prepares the
            // chosen video again.
            if (mediaPlayer == null) {
                // Rebuilds the player for the current mode through the preference handler.
                onSharedPreferenceChanged(pref, "mode");
            }
            mediaPlayer.setSurface(holder.getSurface());
            mediaPlayer.start();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Log.i("livewallpaperService", "onSurfaceDestroyed");
            // Released here, so later visibility changes must check for null, and onSurfaceCreated
            // prepares a new one.
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        @Override
        public void onDestroy() {
            // Pairs with the registration in the constructor, so a destroyed engine no longer
            // reacts to mode changes.
            pref.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.i("livewallpaperService", "onVisibilityChanged:" + visible);
            // Pausing keeps the position, so the video resumes where it stopped; the null checks
            // cover the gap between surface destruction and recreation.
            if (visible) {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            }
        }
    }
}
