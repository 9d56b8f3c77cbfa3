/*
 * Runs an Android live wallpaper that cross-fades two drawable images. The service hands out an
 * engine that decodes both images and rescales them whenever the surface size changes. While the
 * wallpaper is visible, the engine redraws every 50 ms through a Handler. Each frame paints one
 * image with a default paint and draws the other over it at an alpha that rises and falls between
 * 0 and 250.
 */
package iLog.YHA;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class YHAActivity extends WallpaperService
{
    @Override
    public Engine onCreateEngine()
    {
        // Each call builds a new engine, so every engine instance holds its own bitmaps and fade
        // state.
        return new MyWallpaperEngine();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    class MyWallpaperEngine extends Engine
    {
        Bitmap arBmp[];
        Bitmap arBmp1;
        Bitmap arBmp2;
        Bitmap arBmp3;
        Bitmap arBmp4;
        int startx=0;
        int cx=-1;
        int alpha=0;
        int fadeDirection=0;
        int swapped=0;
        /**
         * Delay in milliseconds used for every repost of drawRunner.
         */
        int ms=50;
        int wd=0,ht=0;

        private final Handler handler = new Handler();
        /**
         * draw reposts this runnable at its end, so one post keeps a frame loop running until the
         * callbacks are removed.
         */
        private final Runnable drawRunner = new Runnable()
        {
            @Override
            public void run()
            {
                draw();
            }
        };

        public MyWallpaperEngine()
        {
            //Decoding options
            BitmapFactory.Options myOptions = new BitmapFactory.Options();
            myOptions.inDither = true;
            myOptions.inScaled = true;
            myOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            myOptions.inDither = false;
            myOptions.inPurgeable = true;

            //Load resources
            arBmp1 = BitmapFactory.decodeResource( YHAActivity.this.getApplicationContext().getResources(), R.drawable.yha1, myOptions);
            arBmp4 = BitmapFactory.decodeResource( YHAActivity.this.getApplicationContext().getResources(), R.drawable.yha4, myOptions);
            
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder)
        {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder)
        {
            super.onSurfaceDestroyed(holder);
            // Stops the loop so that draw is not called again for a destroyed surface.
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onVisibilityChanged(boolean visible)
        {
            super.onVisibilityChanged(visible);
            // Showing the wallpaper starts the loop, and hiding it drops pending frames so nothing
            // is drawn while hidden.
            if (visible)
            {
                handler.post(drawRunner);
            }
            else
            {
                handler.removeCallbacks(drawRunner);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            wd = width;ht = height;
            super.onSurfaceChanged(holder, format, width, height);
            // Each bitmap is replaced by a copy the exact surface size, so drawing at 0,0 fills
            // the screen; later size changes rescale the previously scaled copy.
            arBmp1 = Bitmap.createScaledBitmap(arBmp1, wd, ht, false);
            arBmp4 = Bitmap.createScaledBitmap(arBmp4, wd, ht, false);
        }

        void draw() {

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Paint paintBG = new Paint(Paint.ANTI_ALIAS_FLAG);
            SurfaceHolder holder = getSurfaceHolder();

            Canvas canvas = holder.lockCanvas();
            if (canvas == null)
            {
                // No valid surface yet: try again on the next frame.
                handler.postDelayed(drawRunner, ms);
                return;
            }

            if (startx == 0)
                cx=wd;

            startx = 1;

            canvas.drawColor(Color.BLACK);//Clear screen for redraw
            paint.setAlpha(alpha);
            paintBG.setDither(true);

            if (swapped == 0) {
                canvas.drawBitmap(arBmp4, 0,0, paintBG);
                canvas.drawBitmap(arBmp1, 0,0, paint);
            } else {
                canvas.drawBitmap(arBmp1, 0,0, paintBG);
                canvas.drawBitmap(arBmp4, 0,0, paint);
            }

            holder.unlockCanvasAndPost(canvas);
            // Removing before reposting keeps at most one pending frame, even if
            // onVisibilityChanged also posted drawRunner.
            handler.removeCallbacks(drawRunner);
            handler.postDelayed(drawRunner, ms);
            //Fade the overlay in and out between the two images
            if (alpha <= 0)
            {
                fadeDirection=0;
            }
            if (alpha > 240)
            {
                fadeDirection=1;
            }
            if(fadeDirection==0)alpha+=10;
            else alpha-=10;
            cx=cx-5;
        }
        
    }
}
