/*
 * Runs a portrait camera screen that shows a card-shaped guide frame and passes preview frames to
 * border-detection and card-recognition hooks that subclasses override. onResume opens the back
 * camera and hands it to PreviewView, which sizes the SurfaceView and OverlayView and starts an
 * NV21 preview once the surface exists. Frames arrive through a one-shot preview callback.
 * onPreviewFrame hands each frame to DetectThread through a one-slot queue, and the thread re-arms
 * the callback only after it has processed a frame. The thread maps the guide into frame
 * coordinates, calls detectBorder, rotates the returned corners, updates the overlay, and calls
 * recognizeCard once at least three corners sit near the guide.
 */
package com.pelrofen.dlcardscansdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class ISBaseScanActivity extends Activity implements Camera.PreviewCallback {

    public static final String ORIENTATION_HORIZONTAL = "ORIENTATION_HORIZONTAL";
    public static final String ORIENTATION_VERTICAL = "ORIENTATION_VERTICAL";

    /**
     * Keys for extras the launching intent may carry; onCreate reads the orientation, both colours
     * and the tips text, and the subclass reads the app key.
     */
    public static final String EXTRA_KEY_ORIENTATION = "EXTRA_KEY_ORIENTATION";
    public static final String EXTRA_KEY_DEBUG_MODE = "EXTRA_KEY_DEBUG_MODE";
    public static final String EXTRA_KEY_APP_KEY = "EXTRA_KEY_APP_KEY";
    public static final String EXTRA_KEY_COLOR_NORMAL = "EXTRA_KEY_COLOR_NORMAL";
    public static final String EXTRA_KEY_COLOR_MATCH = "EXTRA_KEY_COLOR_MATCH";
    public static final String EXTRA_KEY_TIPS = "EXTRA_KEY_TIPS";

    /**
     * Read by OverlayView.onDraw; when true, sample text is drawn inside the guide box.
     */
    boolean hintVisible = false;
    /**
     * Set from EXTRA_KEY_ORIENTATION in onCreate; selects the wide guide geometry in OverlayView
     * and DetectThread and the unrotated tips layout, while the screen itself stays portrait.
     */
    boolean horizontal = false;

    /**
     * Corner colour while no card is aligned.
     */
    private int colorNormal = 0xFF00ff00;
    /**
     * Corner colour once DetectThread reports an aligned card.
     */
    private int colorMatch = 0xffffffff;

    private String tips = null;
    /**
     * Makes showTips add its TextView only once, although onSizeChanged can call it repeatedly.
     */
    private boolean tipsShown = false;

    private RelativeLayout layout;

    private PreviewView preview;
    private DetectThread detectThread;
    /**
     * Index of the camera opened in onResume; stays 0 when no back-facing camera is found.
     */
    private int cameraId;
    private int cameraCount;
    /**
     * Null while paused; DetectThread re-arms the preview callback only while this is non-null and
     * the activity is not finishing.
     */
    Camera camera;

    /**
     * Set true at the end of each onResume and cleared by surfaceDestroyed; when it is still true
     * on a later onResume, the surface callbacks are invoked by hand there.
     */
    boolean resumed = false;

    private boolean started = false;

    /**
     * Null-safe membership test: false for a null list, otherwise whether indexOf finds the value
     * by equals.
     */
    public boolean isSupported(String expected, List supported) {
        return supported != null && supported.indexOf(expected) >= 0;
    }

    /**
     * Hook for subclasses: given an NV21 frame of w by h and the guide box (x, y)-(cx, cy) in
     * frame coordinates, return at least eight ints read as four x,y corner pairs, or null for no
     * card. This base version returns null, so DetectThread only clears the overlay border.
     */
    public int[] detectBorder(byte[] data, int w, int h, int x, int y, int cx, int cy) {
        return null;
    }

    /**
     * Hook called once the border is aligned; a positive return stops DetectThread, while any
     * other value lets scanning continue. The base version returns 0.
     */
    public int recognizeCard(byte[] data, int w, int h) {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always portrait; a horizontal scan only changes the guide shape, and the display
        // orientation set in onResume is computed for this rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to come before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Keep in full-screen
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        String orientation = null;
        Intent intent = getIntent();
        if (intent != null) {
            orientation = intent.getStringExtra(EXTRA_KEY_ORIENTATION);
            // A missing match colour gives -1, whose bits equal 0xffffffff, so the initial white
            // is kept; a missing normal colour falls back to the same green as the field.
            colorMatch = intent.getIntExtra(EXTRA_KEY_COLOR_MATCH, -1);
            colorNormal = intent.getIntExtra(EXTRA_KEY_COLOR_NORMAL, 0xFF00FF00);
            tips = intent.getStringExtra(EXTRA_KEY_TIPS);
        }
        // Any other value, including none, keeps the portrait guide.
        if (orientation != null && orientation.equals(ORIENTATION_HORIZONTAL)) {
            horizontal = true;
        }

        // PreviewView creates the SurfaceView and OverlayView and registers for surface callbacks;
        // the camera is attached later, in onResume.
        preview = new PreviewView(this);
        float density = getResources().getDisplayMetrics().density;

        //Create layout
        RelativeLayout layout = new RelativeLayout(this);
        // Translucent grey behind the preview, visible in the bands PreviewView leaves when the
        // preview aspect differs from the screen.
        layout.setBackgroundColor(0xaa666666);
        RelativeLayout.LayoutParams previewpm = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        );
        layout.addView(preview, previewpm);
        RelativeLayout.LayoutParams btnpm = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        btnpm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        btnpm.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        btnpm.bottomMargin = (int) (50 * density);

        setContentView(layout);
        this.layout = layout;

        // Picks a back-facing camera; with several, the loop keeps the last one, and with none
        // cameraId remains 0.
        cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
            }
        }

        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bcs";
        new File(dir).mkdir();
        preview.setOnClickListener(new FocusClickListener(ISBaseScanActivity.this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the stop sentinel to the detection thread if a frame ever started one, and drops
        // any pending message 100 from the handler.
        if (detectThread != null) {
            detectThread.quit();
        }
        handler.removeMessages(100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            try {
                // Clears the one-shot callback and PreviewView's reference before release, so
                // later surface callbacks skip the camera; the field is set to null even when
                // release throws.
                camera.setOneShotPreviewCallback(null);
                preview.setCamera(null);
                camera.release();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frame size comes from the camera's current parameters, as set in
        // PreviewView.surfaceChanged.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The detection thread is created on the first frame and kept until onDestroy; message 100
        // reaches the handler 100 ms later.
        if (detectThread == null) {
            detectThread = new DetectThread();
            detectThread.start();

            handler.sendEmptyMessageDelayed(100, 100);
        }
        // Only hands the frame over; detection and re-arming the one-shot callback happen on
        // DetectThread.
        detectThread.addFrame(data, size.width, size.height);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If the camera can't be opened, a modal error dialog is shown and the rest of the
            // setup is skipped.
            camera = Camera.open(cameraId);
        } catch (RuntimeException runexp) {
            runexp.printStackTrace();
            showCameraErrorDialog();
            return;
        }

        final int oldCameraId = cameraId;

        // Attaching the camera requests a layout, during which onMeasure chooses the preview size.
        preview.setCamera(camera);
        //Match the preview orientation to the display rotation
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Back-camera rotation relative to the display. Example: sensor orientation 90 with
        // rotation 0 gives (90 - 0 + 360) % 360 = 90; with rotation 270 it gives (90 - 270 + 360)
        // % 360 = 180.
        int result = (info.orientation - degrees + 360) % 360;
        try {
            camera.setDisplayOrientation(result);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            // Arms delivery of a single frame; DetectThread re-arms it after each processed frame.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // On a later resume the surface can still exist, so surfaceCreated and surfaceChanged are
        // not delivered again; calling them here attaches the new camera and starts preview. If
        // the surface was destroyed, resumed is false and the real callbacks do this instead.
        if (resumed) {
            preview.surfaceCreated(preview.holder);

            preview.surfaceChanged(preview.holder, 0,
                preview.surfaceView.getWidth(), preview.surfaceView.getHeight());

            // Re-posts message 100, which onPreviewFrame posts only when it creates the thread.
            handler.sendEmptyMessageDelayed(100, 100);
        }
        resumed = true;
    }

    /**
     * Non-cancelable dialog whose OK button is handled by a CloseClickListener given this
     * activity.
     */
    final void showCameraErrorDialog() {
        new AlertDialog.Builder(this).setMessage(Resource.getCameraErrorString())
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, new CloseClickListener(this))
            .create().show();
    }

    /**
     * Adds the tips text once; offset is the guide's top edge in overlay pixels and is used only
     * in the unrotated layout.
     */
    final void showTips(int offset) {
        if (tipsShown) {
            return;
        }
        TextView tipsView = new TextView(this);
        tipsView.setTextSize(16);
        tipsView.setTextColor(0xffffffff);
        tipsView.setText(tips);

        RelativeLayout.LayoutParams pm = null;
        // Portrait guide: the text is rotated 90 degrees so it runs along the right edge, in line
        // with the upright card guide.
        if (!horizontal && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            int width = (int) getResources().getDisplayMetrics().widthPixels;
            float density = getResources().getDisplayMetrics().density;
            // A screen-wide view rotated about its centre needs that centre 20dp from the right
            // edge, hence the negative margin. Example: width 1080 at density 3 gives 60 - 540 =
            // -480, so the view spans 480 to 1560 and its centre, 1020, lies 60px in from the
            // edge.
            int rightMargin = (int) (20 * density) - width / 2;
            pm = new RelativeLayout.LayoutParams(
                width,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            pm.rightMargin = rightMargin;
            tipsView.setRotation(90);
            tipsView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            pm.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            pm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        } else {
            pm = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
            tipsView.setGravity(Gravity.CENTER_HORIZONTAL);
            pm.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            float density = getResources().getDisplayMetrics().density;
            // Places the text 32dp above the guide's top; for example a top of 300 at density 3
            // gives a margin of 204.
            int margin = (int) (offset - 32 * density);
            pm.topMargin = margin;
        }
        layout.addView(tipsView, pm);
        tipsShown = true;
    }

    class OverlayView extends View {

        private ISBaseScanActivity activity;
        private Path path = new Path();
        private RectF rect = new RectF();
        /**
         * Corner radius of the guide path; the constructor scales it by density, as it does
         * lineSize and arrowSize.
         */
        private float radius = 12;
        /**
         * lineSize is the length of each corner arm and arrowSize the stroke width used to draw
         * it.
         */
        private float lineSize = 30, arrowSize = 8;
        private Paint paint = new Paint();
        private Paint hintPaint;

        public OverlayView(Context context) {
            super(context);
            activity = ISBaseScanActivity.this;
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);

            float density = getResources().getDisplayMetrics().density;
            radius = 12 * density;
            paint.setTextSize(16 * density);

            // Software layer so the path clip in onDraw does not depend on hardware-accelerated
            // clip support.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            hintPaint = new Paint();
            hintPaint.setColor(0xffeeeeee);
            hintPaint.setAntiAlias(true);
            textSize = 30 * density;

            lineSize = 30 * density;
            arrowSize = 8 * density;
        }

        private float textSize;

        /**
         * Draws two lines of sample text in a w by h box whose origin is a guide corner; the first
         * baseline sits at 35/54 of the height and the second h/6 below it.
         */
        private void drawHint(Canvas canvas, float w, float h, Paint paint,
                              float textSize) {
            float x = w / 2;
            float y = h * 35 / 54;
            paint.setTextAlign(Paint.Align.CENTER);
            hintPaint.setTextSize(textSize);
            canvas.drawText(" 0000  0000  0000  0000", x, y, paint);
            canvas.drawText("      00/00", x, y + h / 6, hintPaint);
        }

        /**
         * Written by PreviewView.setBorder from DetectThread; detected switches the corners to the
         * match colour in onDraw.
         */
        int[] borderPoints;
        boolean detected;

        @Override
        public final void onDraw(Canvas canvas) {
            // Greys everything outside the rounded guide by clipping the path out before filling.
            canvas.save();
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawColor(0xaa666666);
            canvas.restore();

            if (hintVisible) {
                canvas.save();
                // Horizontal: draws directly in the guide box. Portrait: the origin moves to the
                // guide's top-right corner and rotates 90 degrees, so width and height are swapped
                // and the text runs along the guide's long side.
                if (activity.horizontal) {
                    canvas.translate(rect.left, rect.top);
                    drawHint(canvas, rect.width(), rect.height(), hintPaint, textSize * 4 / 5);
                } else {
                    canvas.translate(rect.right, rect.top);
                    canvas.rotate(90, 0, 0);
                    drawHint(canvas, rect.height(), rect.width(), hintPaint, textSize);
                }
                canvas.restore();
            }
            paint.setColor(activity.colorNormal);
            if (detected) {
                paint.setColor(activity.colorMatch);
            }
            float len = lineSize;
            float width = arrowSize;
            // Each corner is two arms of length lineSize; the horizontal arm starts half a stroke
            // beyond the corner so the thick strokes close the outer corner square.
            paint.setStrokeWidth(width);
            //Left-top
            canvas.drawLine(rect.left - width / 2, rect.top , rect.left + len, rect.top, paint);
            canvas.drawLine(rect.left, rect.top, rect.left, rect.top + len, paint);
            //Right-top
            canvas.drawLine(rect.right - len, rect.top , rect.right + width / 2, rect.top, paint);
            canvas.drawLine(rect.right, rect.top, rect.right, rect.top + len, paint);
            //Right-bottom
            canvas.drawLine(rect.right - len, rect.bottom , rect.right + width / 2, rect.bottom, paint);
            canvas.drawLine(rect.right, rect.bottom - len, rect.right, rect.bottom, paint);

            //Left - bottom
            canvas.drawLine(rect.left - width / 2, rect.bottom , rect.left + len, rect.bottom, paint);
            canvas.drawLine(rect.left, rect.bottom - len, rect.left, rect.bottom, paint);
        }

        @Override
        protected final void onSizeChanged(int width, int height, int ow, int oh) {
            super.onSizeChanged(width, height, ow, oh);

            // Guide box in view pixels. Portrait: 12.5% side margins and height = width / 0.618,
            // centred vertically; a 1080x1920 view gives left 135, right 945, height about 1310.7
            // and top about 304.7. Horizontal: 5% margins and height = width * 0.618.
            float l, r, t, b;
            if (!activity.horizontal) {
                l = this.getWidth() * 0.125f;
                r = this.getWidth() - l;
                float heightIsBest = (this.getWidth() - l - l) / 0.618f;
                t = (this.getHeight() - heightIsBest) / 2;
                b = this.getHeight() - t;
            } else {
                l = this.getWidth() * 0.05f;
                r = this.getWidth() - l;
                float widthIsBest = (this.getWidth() - l - l) * 0.618f;
                t = (this.getHeight() - widthIsBest) / 2;
                b = this.getHeight() - t;
            }
            path.reset();
            rect.set(l, t, r, b);
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);

            // The tips are placed relative to the guide's top once its position is known.
            activity.showTips((int) rect.top);
        }

        /**
         * Preview frame size recorded by PreviewView.surfaceChanged.
         */
        int frameWidth, frameHeight;
    }

    /**
     * Lays out the camera surface as child 0 and the overlay on top of it with identical bounds,
     * so the guide drawn on the overlay lines up with the camera image.
     */
    class PreviewView extends ViewGroup
        implements SurfaceHolder.Callback {

        private ISBaseScanActivity activity;
        SurfaceView surfaceView;
        SurfaceHolder holder;

        private Camera camera;
        private List supportedSizes;
        private Camera.Size previewSize;
        private OverlayView overlay;

        PreviewView(Context context) {
            super(context);
            activity = ISBaseScanActivity.this;
            surfaceView = new SurfaceView(context);
            addView(surfaceView);
            overlay = new OverlayView(context);
            addView(overlay);

            holder = surfaceView.getHolder();
            holder.addCallback(this);
        }

        /**
         * Null detaches the camera so the surface callbacks leave it alone; otherwise caches the
         * supported preview sizes and requests a layout so onMeasure can pick one.
         */
        public final void setCamera(Camera camera) {
            this.camera = camera;
            if (this.camera != null) {
                try {
                    Camera.Parameters parameters = this.camera.getParameters();
                    supportedSizes = parameters.getSupportedPreviewSizes();
                    requestLayout();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        /**
         * Picks the size whose height is closest to limit among sizes within 0.2 of the w/h aspect
         * ratio, falling back to all sizes when none qualifies; returns null only when sizes is
         * null. Example: target 1920/1080 with limit 1080 and sizes 1920x1080 and 1280x720 picks
         * 1920x1080 (height difference 0 against 360).
         */
        private static Camera.Size chooseOptimalSize(final List sizes, int w, int h,
                                                     int limit) {
            final double ASPECT_TOLERANCE = 0.2;
            double targetRatio = (double) w / h;
            if (sizes == null) return null;

            Camera.Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;
            int targetHeight = limit;

            // Try to find an size match aspect ratio and size
            for (Iterator iterator = sizes.iterator(); iterator.hasNext(); ) {
                Camera.Size size = (Camera.Size) iterator.next();
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }

            // Cannot find the one match the aspect ratio, ignore the requirement
            if (optimalSize == null) {
                minDiff = Double.MAX_VALUE;
                for (Iterator iterator = sizes.iterator(); iterator.hasNext(); ) {
                    Camera.Size size = (Camera.Size) iterator.next();
                    if (Math.abs(size.height - targetHeight) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - targetHeight);
                    }
                }
            }
            return optimalSize;
        }

        /**
         * Called from DetectThread; postInvalidate requests the redraw from off the UI thread.
         */
        public final void setBorder(int[] points, boolean detected) {
            overlay.borderPoints = points;
            overlay.detected = detected;
            overlay.postInvalidate();
        }

        @Override
        protected final void onLayout(boolean changed, int l, int t, int r, int b) {
            // Re-lays out only when the bounds changed.
            if (!changed || getChildCount() <= 0) {
                return;
            }
            final View child = getChildAt(0);
            final int width = r - l;
            final int height = b - t;

            // Preview width and height are swapped because the camera image is shown rotated to
            // portrait; before a size is chosen, the view's own size is used.
            int previewWidth = width, previewHeight = height;
            if (previewSize != null) {
                previewWidth = previewSize.height;
                previewHeight = previewSize.width;
            }

            // Center the child SurfaceView within the parent.
            if (width * previewHeight > height * previewWidth) {
                // The container is wider than the preview aspect, so the child fills the height
                // and is centred horizontally; the else branch fills the width. Example: a
                // 1080x2160 view with a 1920x1080 preview compares 1080*1920 with 2160*1080, takes
                // the else branch, and gets a 1920px child with 120px bands above and below.
                final int scaledChildWidth = previewWidth * height / previewHeight;
                child.layout((width - scaledChildWidth) / 2, 0,
                    (width + scaledChildWidth) / 2, height);

                overlay.layout((width - scaledChildWidth) / 2, 0,
                    (width + scaledChildWidth) / 2, height);
            } else {
                final int scaledChildHeight = previewHeight * width / previewWidth;
                child.layout(0, (height - scaledChildHeight) / 2,
                    width, (height + scaledChildHeight) / 2);

                overlay.layout(0, (height - scaledChildHeight) / 2,
                    width, (height + scaledChildHeight) / 2);
            }
        }

        @Override
        protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);
            Log.e("ISCardScanActivity", "xxxx onMesaure " + width + " " + height);
            if (supportedSizes != null) {
                // Target preview height is the view width when it lies in (720, 1080], otherwise
                // 720: width 1080 gives 1080 and width 1440 gives 720. Height and width are passed
                // swapped so the aspect matches the rotated camera image.
                int ideaHeight = 720;
                if (width > 720 && width <= 1080)
                    ideaHeight = width;
                previewSize = chooseOptimalSize(this.supportedSizes, height, width, ideaHeight);
            }
        }

        @Override
        public final void surfaceChanged(
            SurfaceHolder holder, int format, int width, int height) {
            Log.e("ISCardScanActivity", "xxxx surfaceChanged " + width + ", " + height);
            if (this.camera != null) {
                try {
                    final Camera.Parameters parameters = camera.getParameters();
                    // previewSize comes from onMeasure; any exception here, including a size the
                    // camera rejects, is only printed and preview is not started.
                    parameters.setPreviewSize(previewSize.width, previewSize.height);

                    parameters.setPreviewFormat(ImageFormat.NV21);
                    // Re-layout so onLayout sizes the letterbox from the chosen preview size.
                    requestLayout();
                    overlay.frameWidth = previewSize.width;
                    overlay.frameHeight = previewSize.height;
                    camera.setParameters(parameters);

                    camera.startPreview();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        @Override
        public final void surfaceCreated(SurfaceHolder holder) {
            try {
                if (this.camera != null) {
                    // A failure to attach the surface shows the camera error dialog.
                    camera.setPreviewDisplay(holder);
                }
            } catch (Exception exception) {
                activity.showCameraErrorDialog();
                Log.e("ISCardScanActivity", "IOException caused by setPreviewDisplay()", exception);
            }
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder holder) {
            if (this.camera != null) {
                try {
                    camera.stopPreview();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            // Tells the next onResume that the surface is gone, so it waits for surfaceCreated and
            // surfaceChanged instead of invoking them.
            activity.resumed = false;
        }
    }

    /**
     * A wrapper thread for card scan
     */
    class DetectThread extends Thread {
        /**
         * Capacity 1: a frame offered while another is still waiting is dropped rather than
         * queued.
         */
        private ArrayBlockingQueue queue = new ArrayBlockingQueue(1);
        /**
         * Counts consecutive frames with at least three matched corners; a frame with fewer resets
         * it to 0.
         */
        private int consditionFlag = 0;
        private ISBaseScanActivity activity;

        DetectThread() {
            activity = ISBaseScanActivity.this;
        }

        /**
         * Empties the queue first so the one-byte sentinel, which run treats as the stop signal,
         * has room.
         */
        public final void quit() {
            queue.clear();
            addFrame(new byte[1], -1, -1);
        }

        /**
         * Runs on the caller's thread; negative sizes, as sent by quit, keep the last real frame
         * size.
         */
        public final void addFrame(byte[] data, int width, int height) {
            Log.e("ISCardScanActivity", "xxx adddetect " + width + " " + height);
            if (width > 0) {
                previewWidth = width;
                previewHeight = height;
            }
            queue.offer(data);
        }

        private int previewWidth, previewHeight;

        @Override
        public final void run() {


            try {
                // Guide box in frame coordinates, computed once from the first frame's size; y < 0
                // marks it as not yet set.
                float x = -1, cx = -1, y = -1, cy = -1;
                do {
                    byte data[] = (byte[]) queue.take();
                    if (data.length == 1)
                        break;

                    if (y < 0) {
                        int h = previewHeight;
                        int w = previewWidth;
                        if (!activity.horizontal) {
                            // The frame is landscape while the screen is portrait, so the screen's
                            // side margin maps onto the frame height. Example: a 1280x720 frame
                            // gives y = 90, a guide length of 540 / 0.618, about 873.8, x about
                            // 203.1, cx about 1076.9 and cy = 630.
                            y = h * 0.125f;
                            float heightIsBest = (w - (h - y - y) / 0.618f);
                            x = heightIsBest / 2.f;
                            cx = w - x;
                            cy = h - y;
                        } else {
                            y = h * 0.05f;
                            float widthIsBest = (w - (h - y - y) * 0.618f);
                            x = widthIsBest / 2.f;
                            cx = w - x;
                            cy = h - y;
                        }
                    }
                    Log.e("ISCardScanActivity", "XXXXXXX " + previewWidth + ", " + previewHeight + "- [ " + x + ", " + (previewHeight - cy) + ", " + cx + ", " + (previewHeight - y) + "]");
                    long t = System.currentTimeMillis();
                    // Because y is symmetric, previewHeight - cy equals y and previewHeight - y
                    // equals cy; the example passes the box (203, 90)-(1076, 630).
                    int[] ret
                        = activity.detectBorder(data, previewWidth, previewHeight, (int) x, (int) (previewHeight - cy), (int) cx, (int) (previewHeight - y));
                    t = System.currentTimeMillis() - t;
                    Log.e("ISCardScanActivity", "DetectCard retXX " + ret + "  " + t + "           " + Arrays.toString(ret));
                    if (ret == null) {
                        preview.setBorder(null, false);
                    } else {
                        int states = 0;
                        //rotate -90 90-right

                        for (int i = 0; i < 4; i++) {
                            // Rotates each corner from (x, y) to (previewHeight - y, x), into
                            // portrait orientation; (203, 90) in a 720-high frame becomes (630,
                            // 203).
                            int temp = ret[i << 1];
                            ret[i << 1] = previewHeight - ret[(i << 1) + 1];
                            ret[(i << 1) + 1] = temp;
                        }
                        // Frame edges in the rotated coordinates
                        int left = (int) y, top = (int) x, right = (int) cy, bottom = (int) cx;
                        // In the rotated space the guide edges are left = y, top = x, right = cy,
                        // bottom = cx, which are 90, 203, 630 and 1076 in the example. A corner
                        // matches when both coordinates are within 120 frame pixels of the guide
                        // corner; the checks read pairs 0 to 3 as right-top, right-bottom,
                        // left-bottom and left-top.
                        int offset = 120;
                        if (Math.abs(left - ret[6]) < offset && Math.abs(top - ret[7]) < offset) {
                            ++states;
                        }
                        if (Math.abs(right - ret[0]) < offset && Math.abs(top - ret[1]) < offset) {
                            ++states;
                        }
                        if (Math.abs(right - ret[2]) < offset && Math.abs(bottom - ret[3]) < offset) {
                            ++states;
                        }
                        if (Math.abs(left - ret[4]) < offset && Math.abs(bottom - ret[5]) < offset) {
                            ++states;
                        }
                        Log.e("ISCardScanActivity", "inside " + Arrays.toString(ret) + " <>" + left + ", " + top + ", " + right + ", " + bottom + "           " + states);
                        boolean detected = false;
                        // At least three of the four corners must match for the card to count as
                        // aligned.
                        if (states > 2) {
                            consditionFlag = (consditionFlag + 1);
                            detected = consditionFlag > 0;
                        } else {
                            consditionFlag = 0;
                        }
                        preview.setBorder(ret, detected);

                        if (detected) {
                            t = System.currentTimeMillis();
                            // A positive result ends the loop without re-arming the callback, so
                            // no more frames arrive; ISCardScanActivity finishes the activity at
                            // this point.
                            int r = activity.recognizeCard(data, previewWidth, previewHeight);
                            if (r > 0) {
                                break;
                            }
                        }
                    }

                    // Asks for the next frame only after this one is done, unless onPause released
                    // the camera or the activity is finishing.
                    if (activity.camera != null && !activity.isFinishing()) {
                        try {
                            activity.camera.setOneShotPreviewCallback(activity);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                } while (true);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Handler for message 100, which onPreviewFrame and onResume post and onDestroy removes.
     */
    Handler handler = new FocusHandler(ISBaseScanActivity.this);
}
