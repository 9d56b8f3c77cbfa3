/*
 * Tests the YHAActivity wallpaper service under Robolectric. A shadow swaps each engine's surface
 * holder for one that draws into the static screen bitmap and counts canvas locks in frames, so
 * tests can read pixels and frame counts directly. show() builds an engine, sizes and shows it,
 * and idles the main looper so the first frame draws; waitMs then advances the looper clock so
 * scheduled frames run.
 */
package iLog.YHA;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = YHAActivityTest.HostSurface.class)
public class YHAActivityTest
{
    static final int YHA1 = Color.rgb(255, 200, 0), YHA4 = Color.rgb(0, 0, 160);
    static Bitmap screen;
    /**
     * Counts every lockCanvas call, including those that return null; show() resets it to zero.
     */
    static int frames;

    // The host's part: Robolectric has no wallpaper window, so the engine draws on a bitmap.
    static final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder()
    {
        @Override
        public Canvas lockCanvas()
        {
            frames++;
            // A null screen makes lockCanvas return null, which stands for a surface that is not
            // yet valid.
            return screen == null ? null : new Canvas(screen);
        }
    };

    @Implements(WallpaperService.Engine.class)
    public static class HostSurface
    {
        @Implementation
        protected SurfaceHolder getSurfaceHolder()
        {
            return holder;
        }
    }

    WallpaperService.Engine show(int w, int h)
    {
        screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        frames = 0;
        WallpaperService.Engine engine = Robolectric.setupService(YHAActivity.class).onCreateEngine();
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
        engine.onVisibilityChanged(true);
        // idle() runs only tasks that are due now, so exactly one frame is drawn here and frames
        // is 1 afterwards.
        shadowOf(getMainLooper()).idle();
        return engine;
    }

    void waitMs(long ms)
    {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void hostFindsServiceAndEngineDecodesBothImages()
    {
        Intent pick = new Intent(WallpaperService.SERVICE_INTERFACE);
        // The first service answering the wallpaper intent must be YHAActivity, which proves the
        // manifest registers it.
        assertEquals(YHAActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(pick, 0).get(0).serviceInfo.name);
        YHAActivity.MyWallpaperEngine engine = (YHAActivity.MyWallpaperEngine) Robolectric.setupService(YHAActivity.class).onCreateEngine();
        // The images are checked on an engine that never got a surface, so decoding must happen
        // when the engine is created.
        assertEquals(YHA1, engine.arBmp1.getPixel(0, 0));
        assertEquals(YHA4, engine.arBmp4.getPixel(0, 0));
    }

    @Test
    public void framesFillSurfaceAndFadeToYha1AndBack()
    {
        show(30, 20);
        assertEquals(YHA4, screen.getPixel(29, 19));
        for (int k = 1; k <= 60; k++)
        {
            waitMs(50);
            // One frame from show() plus one per 50 ms step gives k + 1.
            assertEquals(k + 1, frames);
            // yha1 (red 255) over yha4 (red 0): the red that shows is the fade's alpha.
            int alpha = 250 - Math.abs(250 - 10 * (k % 50));
            assertEquals("frame " + k, alpha, Color.red(screen.getPixel(29, 19)), 2);
        }
    }

    @Test
    public void hidingOrDestroyingStopsFramesAndShowingResumes()
    {
        WallpaperService.Engine engine = show(30, 20);
        engine.onVisibilityChanged(false);
        waitMs(1000);
        assertEquals(1, frames);
        engine.onVisibilityChanged(true);
        waitMs(50);
        // Showing again draws at once and once more after 50 ms, so 1 + 2 = 3.
        assertEquals(3, frames);
        engine.onSurfaceDestroyed(holder);
        waitMs(1000);
        assertEquals(3, frames);
        // Shown again before the new surface is valid: frames wait for it.
        screen = null;
        engine.onVisibilityChanged(true);
        waitMs(100);
        screen = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        waitMs(50);
        // A new bitmap starts fully transparent, so an alpha of 255 proves that a frame was drawn
        // once the surface became valid.
        assertEquals(255, Color.alpha(screen.getPixel(29, 19)));
    }
}
