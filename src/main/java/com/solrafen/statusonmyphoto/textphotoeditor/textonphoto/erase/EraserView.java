/*
 * Lets the user remove parts of a bitmap by touch, editing a private ARGB_8888 copy that the image
 * view shows. eraseMode picks one of three tools: erase strokes that clear pixels, pattern strokes
 * that paint the saved original back through a bitmap shader, and a fill that makes a region of
 * similar color transparent using a background flood fill. Each finished stroke or fill is
 * inserted at historyIndex + 1 into four parallel lists (paths, strokeWidths, modes, fillHistory),
 * which must stay the same length. Undo and redo reload the original and replay entries
 * 0..historyIndex. The working point sits scaledOffset pixels above the finger, and onDraw draws a
 * cursor there.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.erase;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

public class EraserView extends AppCompatImageView implements View.OnTouchListener {

    /**
     * Seed pixel for the flood fill, set on ACTION_UP in fill mode just before the fill task
     * starts.
     */
    public Point lastTouchPoint;
    private ArrayList<Integer> strokeWidths;
    private ArrayList<Path> paths;
    private ArrayList<Integer> modes;
    /**
     * One entry per history step: the pixels cleared by a fill, or null for a stroke, at the same
     * index as paths.
     */
    private ArrayList<Vector<Point>> fillHistory;
    /**
     * Index of the last applied history entry; -1 means nothing is applied, and entries above it
     * can be redone.
     */
    private int historyIndex;
    private Paint paint;
    private float touchX;
    private float touchY;
    private int strokeWidth;
    private Bitmap bitmap;
    /**
     * eraseOffset divided by scale, in view pixels; for example eraseOffset 200 at scale 2 gives
     * 100.
     */
    private int scaledOffset;
    /**
     * onDraw commits the current path to the bitmap only while strokePending is set and
     * redrawPending is clear; onDraw always clears redrawPending.
     */
    private boolean redrawPending;
    private boolean strokePending;
    private Context context;
    private int radius;
    private Path tracePath;
    private Paint circlePaint;
    private Paint dashedPaint;
    private int outlineWidth;
    /**
     * The three mode codes (101 erase, 102 pattern, 103 fill) are compared with eraseMode and
     * stored in modes.
     */
    private int modeErase;
    private int eraseOffset;
    private int eraseMode;
    private int modeFill;
    private int modePattern;
    /**
     * Largest per-channel difference that isSimilarColor still treats as a match.
     */
    private int threshold;
    /**
     * The last dp value passed to setRadius, returned as given rather than in pixels.
     */
    private int radiusErase = 20;
    private boolean touchEnabled;
    private float scale;
    private Path path;
    ProgressDialog progressDialog;
    private Canvas canvas;
    /**
     * Mutable copy of the bitmap last passed to setImageBitmap, used as the pattern shader source
     * and as the base that undo and redo restore.
     */
    private Bitmap originalBitmap;
    private UndoRedoListener undoRedoListener;
    private ActionListener actionListener;

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public EraserView(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * strokeWidth and radius start as dp values (18) and are turned into pixels by setupPaints, so
     * these defaults must be set first.
     */
    private void initialize(Context context) {
        this.context = context;
        touchX = 100;
        touchY = 100;
        scaledOffset = 200;
        eraseOffset = 200;
        touchEnabled = true;
        strokePending = false;
        redrawPending = false;
        paths = new ArrayList<>();
        strokeWidths = new ArrayList<>();
        modes = new ArrayList<>();
        fillHistory = new ArrayList<>();
        historyIndex = -1;
        strokeWidth = 18;
        radius = 18;
        paint = new Paint();
        circlePaint = new Paint();
        dashedPaint = new Paint();
        tracePath = new Path();
        path = new Path();
        bitmap = null;
        modeErase = 101;
        modePattern = 102;
        modeFill = 103;
        eraseMode = modeErase;
        threshold = 30;
        scale = 1.0f;
        outlineWidth = ImageUtils.dpToPx(getContext(), 2);
        setupPaints(context);
    }

    private void setupPaints(Context appContext) {
        context = appContext;
        setFocusable(true);
        setFocusableInTouchMode(true);
        strokeWidth = ImageUtils.dpToPx(getContext(), strokeWidth);
        radius = ImageUtils.dpToPx(getContext(), radius);

        paint.setAlpha(0);
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setAntiAlias(true);
        // Widths are divided by scale so lines keep the same on-screen thickness when the view is
        // zoomed; scale is still 1 here.
        paint.setStrokeWidth(divideByScale(radius, scale));

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.BLUE);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeJoin(Paint.Join.MITER);
        circlePaint.setStrokeWidth(divideByScale(outlineWidth, scale));

        dashedPaint = new Paint();
        dashedPaint.setAntiAlias(true);
        dashedPaint.setColor(Color.RED);
        dashedPaint.setAntiAlias(true);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setStrokeJoin(Paint.Join.MITER);
        dashedPaint.setStrokeWidth(divideByScale(outlineWidth, scale));
        // Dashes of 10 px drawn, 20 px skipped, starting at phase 0.
        dashedPaint.setPathEffect(new DashPathEffect(new float[] {10, 20}, 0));
    }

    @Override
    public void setImageBitmap(Bitmap setBitmap) {
        if (setBitmap != null) {
            originalBitmap = setBitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap = Bitmap.createBitmap(setBitmap.getWidth(), setBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas();
            canvas.setBitmap(bitmap);
            canvas.drawBitmap(setBitmap, 0, 0, null);
            if (touchEnabled) {
                // Re-registers this view as its own touch listener whenever touch input is
                // enabled.
                setTouchEnabled(true);

            }
            super.setImageBitmap(bitmap);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // this.canvas draws into the working bitmap, while the canvas parameter draws the cursor
        // on screen only. The cursor is therefore never part of getFinalBitmap.
        super.onDraw(canvas);
        if (this.canvas != null) {
            // Commits the in-progress path with a freshly built paint each frame, so the stroke
            // shows while the finger moves.
            if (!redrawPending && strokePending) {
                paint = buildPaint(eraseMode, strokeWidth);
                this.canvas.drawPath(path, paint);
                strokePending = false;
            }
            // Fill cursor: a circle of half the radius with a crosshair at the sample point, plus
            // a red dot back at the finger position (touchY + scaledOffset).
            if (eraseMode == modeFill) {
                Paint p = new Paint();
                p.setColor(Color.RED);
                circlePaint.setStrokeWidth(divideByScale(outlineWidth, scale));
                canvas.drawCircle(touchX, touchY, radius / 2, circlePaint);
                canvas.drawCircle(touchX, touchY + scaledOffset, divideByScale(ImageUtils.dpToPx(getContext(), 7), scale), p);
                p.setStrokeWidth(divideByScale(ImageUtils.dpToPx(getContext(), 1), scale));
                canvas.drawLine(touchX - radius / 2, touchY, touchX + radius / 2, touchY, p);
                canvas.drawLine(touchX, touchY - radius / 2, touchX, touchY + radius / 2, p);
            }
            // Erase and pattern cursor: a circle as wide as the stroke at the working point, plus
            // a dashed marker at the finger.
            if (eraseMode == modeErase|| eraseMode == modePattern) {
                circlePaint.setStrokeWidth(divideByScale(outlineWidth, scale));
                canvas.drawCircle(touchX, touchY, strokeWidth / 2, circlePaint);
                canvas.drawCircle(touchX, touchY + scaledOffset, divideByScale(ImageUtils.dpToPx(getContext(), 7), scale), dashedPaint);
            }
            redrawPending = false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (eraseMode == modeFill) {
            touchX = e.getX();
            touchY = e.getY() - scaledOffset;
            int action = e.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // getPixel needs coordinates inside the bitmap, and the shifted Y can be
                    // negative; for example, with offset 200 and finger y 150, touchY is -50 and
                    // no fill starts.
                    if (touchX >= 0 && touchY >= 0
                            && touchX < bitmap.getWidth()
                            && touchY < bitmap.getHeight()) {
                        lastTouchPoint = new Point((int) touchX, (int) touchY);
                        int touchedColor = bitmap.getPixel((int) touchX, (int) touchY);
                        // The color under the working point becomes the flood fill target.
                        new FloodFillTask(touchedColor).execute(new Void[0]);
                    }
                    invalidate();
                    break;
            }
        }

        if (eraseMode == modeErase|| eraseMode == modePattern) {
            touchX = e.getX();
            touchY = e.getY() - scaledOffset;
            strokePending = true;
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    paint.setStrokeWidth(strokeWidth);
                    // Each stroke gets a new path. tracePath keeps adding every stroke and is not
                    // reset here.
                    path = new Path();
                    path.moveTo(touchX, touchY);
                    tracePath.moveTo(touchX, touchY);
                    invalidate();
                    break;

                case MotionEvent.ACTION_MOVE:
                    tracePath.lineTo(touchX, touchY);
                    path.lineTo(touchX, touchY);
                    invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                    tracePath.lineTo(touchX, touchY);
                    path.lineTo(touchX, touchY);
                    invalidate();

                    // The entry goes at historyIndex + 1 in all four lists together; any later
                    // entries are dropped by discardRedoHistory below.
                    paths.add((historyIndex + 1), new Path(path));
                    strokeWidths.add((historyIndex + 1), strokeWidth);
                    modes.add((historyIndex + 1), eraseMode);
                    fillHistory.add((historyIndex + 1), null);
                    canvas.drawPath(path, buildPaint(eraseMode, strokeWidth)); // the last segment, before the path is cleared
                    path.reset();
                    historyIndex++;
                    // Drops redo entries and tells the listeners that undo is now possible and
                    // redo is not.
                    discardRedoHistory();
                    break;

                default:
                    return false;
            }
        }
        return true;
    }

    public void setEraseMode(int mode) {
        eraseMode = mode;
    }

    public int getEraseMode() {
        return eraseMode;
    }

    /**
     * Also replaces the field paint with the new object. Erase uses CLEAR, which removes pixels
     * along the stroke. Pattern uses a REPEAT shader of originalBitmap, so the stroke paints back
     * the original pixels at the same coordinates.
     */
    private Paint buildPaint(int eraseMode, int strokeWidth) {
        paint = new Paint();
        paint.setAlpha(0);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        if(eraseMode == modeErase){
            paint.setColor(Color.TRANSPARENT);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        if (eraseMode == modePattern) {
            paint.setColor(Color.WHITE);
            paint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        return paint;
    }

    /**
     * Keeps the raw offset for the getter and the scaled one for touch handling.
     */
    public void setOffsetErase(int offsetErase) {
        eraseOffset = offsetErase;
        scaledOffset = (int) divideByScale(offsetErase, scale);
        redrawPending = true;
    }

    public int getOffsetErase() {
        return eraseOffset;
    }

    /**
     * r is in dp. For example, r = 20 at density 2 gives radius 40 px, and at scale 2 a
     * strokeWidth of 20.
     */
    public void setRadius(int r) {
        radiusErase = r;
        radius = ImageUtils.dpToPx(getContext(), r);
        strokeWidth = (int) divideByScale(radius, scale);
        redrawPending = true;
    }

    public int getRadiusErase() {
        return radiusErase;
    }

    /**
     * Recomputes the values derived from scale; radius and eraseOffset stay unscaled, so they can
     * be divided again on the next change.
     */
    public void setScale(float scale) {
        this.scale = scale;
        strokeWidth = (int) divideByScale(radius, scale);
        scaledOffset = (int) divideByScale(eraseOffset, scale);
    }

    /**
     * Affects only later fills, because a past fill is stored as a pixel list and is not run
     * again.
     */
    public void setThreshold(int value) {
        threshold = value;
        if (historyIndex >= 0) {
            Log.i("testings", " Threshold " + value + "  " + (modes.get(historyIndex) == modeFill));
        }
    }

    public int getThreshold() {
        return threshold;
    }

    /**
     * onTouch only receives events while it is registered as the listener here.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        if (enabled) {
            setOnTouchListener(this);
        } else {
            setOnTouchListener(null);
        }
    }

    /**
     * Restores the original bitmap, then replays entries up to the lowered index. Listeners learn
     * that redo is possible, and that undo is not once the index reaches -1.
     */
    public void undo() {
        setImageBitmap(originalBitmap);
        if (historyIndex >= 0) {
            historyIndex--;
            redrawHistory();
            if (historyIndex < 0 && undoRedoListener != null) {
                undoRedoListener.onUndoAvailabilityChanged(false);
            }
            if (undoRedoListener != null) {
                undoRedoListener.onRedoAvailabilityChanged(true);
            }
        }
    }

    /**
     * Acts only when an entry above historyIndex exists; it rebuilds from the original with one
     * more entry replayed.
     */
    public void redo() {
        if ((historyIndex + 1) < paths.size()) {
            setImageBitmap(originalBitmap);
            historyIndex++;
            redrawHistory();

            if ((historyIndex + 1) >= paths.size() && undoRedoListener != null) {
                undoRedoListener.onRedoAvailabilityChanged(false);
            }
            if (undoRedoListener != null) {
                undoRedoListener.onUndoAvailabilityChanged(true);
            }
        }
    }

    /**
     * Strokes are redrawn with their stored width and mode. Fills are replayed by clearing their
     * stored pixels, not by running the flood fill again, so the current threshold does not change
     * past results.
     */
    private void redrawHistory() {
        int index = 0;
        while (index <= historyIndex) {
            if (modes.get(index) == modeErase || modes.get(index) == modePattern) {
                path = new Path(paths.get(index));
                paint = buildPaint(modes.get(index), strokeWidths.get(index));
                canvas.drawPath(path, paint);
                path.reset();
            }
            if (modes.get(index) == modeFill) {
                Vector<Point> filledPixels = fillHistory.get(index);
                for (int i = 0; i < filledPixels.size(); i++) {
                    Point p = filledPixels.get(i);
                    bitmap.setPixel(p.x, p.y, Color.TRANSPARENT);
                }
            }
            index++;
        }
    }

    /**
     * Returns the working bitmap itself, with every applied edit and without the cursor.
     */
    public Bitmap getFinalBitmap() {
        return bitmap;
    }

    /**
     * Flood fill algorithm with threshold.
     *
     */
    private class FloodFillTask extends AsyncTask {

        int color;
        Vector<Point> filledPixels;

        FloodFillTask(int color) {
            this.color = color;
        }

        /**
         * A transparent target makes no change and adds no history. Otherwise the collected pixels
         * are set transparent and stored as a fill entry with an empty Path, so the four lists
         * stay the same length.
         */
        protected Bitmap fill(Void... params) {
            if (color != Color.TRANSPARENT) {
                filledPixels = new Vector<>();
                floodFill(bitmap, lastTouchPoint, color, Color.TRANSPARENT);
                for (int i = 0; i < filledPixels.size(); i++) {
                    Point p = filledPixels.get(i);
                    bitmap.setPixel(p.x, p.y, Color.TRANSPARENT);
                }
                paths.add((historyIndex + 1), new Path());
                strokeWidths.add((historyIndex + 1), strokeWidth);
                modes.add((historyIndex + 1), modeFill);
                fillHistory.add((historyIndex + 1), new Vector<Point>(filledPixels));
                historyIndex++;
            }
            return null;
        }

        /**
         * Queue-based scanline fill. For each popped point that still matches, it scans left from
         * the point and right from x + 1, clearing each pixel and queueing the matching neighbors
         * above and below. Cleared pixels become transparent and isSimilarColor rejects
         * transparent, so no pixel is filled twice and the loop ends. A point queued more than
         * once is skipped when it is popped.
         */
        private void floodFill(Bitmap image, Point node, int targetColor, int replacementColor) {
            if (targetColor != Color.TRANSPARENT) {
                Queue<Point> queue = new LinkedList<Point>();
                queue.add(node);
                while (queue.size() > 0) {
                    Point n = queue.poll();
                    if (!isSimilarColor(image.getPixel(n.x, n.y), targetColor)) {
                        continue;
                    } else {
                        // The right scan starts one pixel past n, because the left scan covers n.x
                        // itself.
                        Point w = new Point(n.x + 1, n.y);

                        while ((n.x >= 0) && (isSimilarColor(image.getPixel(n.x, n.y), targetColor))) {
                            image.setPixel(n.x, n.y, replacementColor);
                            filledPixels.add(new Point(n.x, n.y));
                            if (n.y > 0 && (isSimilarColor(image.getPixel(n.x, n.y - 1), targetColor))) {
                                queue.add(new Point(n.x, n.y - 1));
                            }
                            if (n.y < image.getHeight() - 1 && (isSimilarColor(image.getPixel(n.x, n.y + 1), targetColor))) {
                                queue.add(new Point(n.x, n.y + 1));
                            }
                            // Moves n itself leftward; w keeps the original position for the right
                            // scan.
                            n.x--;
                        }
                        while ((w.x < image.getWidth()) && (isSimilarColor(image.getPixel(w.x, w.y), targetColor))) {
                            image.setPixel(w.x, w.y, replacementColor);
                            filledPixels.add(new Point(w.x, w.y));
                            if (w.y > 0 && (isSimilarColor(image.getPixel(w.x, w.y - 1), targetColor))) {
                                queue.add(new Point(w.x, w.y - 1));
                            }
                            if (w.y < image.getHeight() - 1
                                    && (isSimilarColor(image.getPixel(w.x, w.y + 1), targetColor))) {
                                queue.add(new Point(w.x, w.y + 1));
                            }
                            w.x++;
                        }
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(context.getResources().getString(R.string.loading) +"...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fill((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onFillFinished((Bitmap) o);
        }

        /**
         * Only a non-transparent target added a history entry, so redo entries are discarded only
         * in that case.
         */
        protected void onFillFinished(Bitmap result) {
            if (color != Color.TRANSPARENT) {
                discardRedoHistory();
            }
            redrawPending = true;
            Log.i("testing", "Time : " + color + "  " + historyIndex + "   " + paths.size());
            progressDialog.dismiss();
            EraserView.this.invalidate();
        }
    }

    /**
     * Transparent never matches, and alpha is ignored. With threshold 30, (100,150,200) against
     * (120,140,230) gives differences 20, 10 and 30, so it matches; a difference of 31 in any
     * channel would not.
     */
    boolean isSimilarColor(int color1, int color2) {
        if (color1 != Color.TRANSPARENT && color2 != Color.TRANSPARENT) {
            if (color1 == color2) {
                return true;
            } else {
                int diffRed = Math.abs(Color.red(color1) - Color.red(color2));
                int diffGreen = Math.abs(Color.green(color1) - Color.green(color2));
                int diffBlue = Math.abs(Color.blue(color1) - Color.blue(color2));

                return diffRed <= this.threshold
                        && diffGreen <= this.threshold
                        && diffBlue <= this.threshold;
            }
        }
        return false;
    }

    /**
     * Besides trimming the lists, this reports undo available and redo unavailable, and sends the
     * current mode to the action listener.
     */
    private void discardRedoHistory() {

        int curIndx = historyIndex;
        int size = paths.size();
        Log.i("testings", " Curindx " + curIndx + " Size " + size);
        // Removes every entry after the current index; the index stays fixed as the lists shrink.
        for (int indx = curIndx + 1; indx < size; size = paths.size()) {
            Log.i("testings", " indx " + indx);
            paths.remove(indx);
            strokeWidths.remove(indx);
            modes.remove(indx);
            fillHistory.remove(indx);
        }
        if (undoRedoListener != null) {
            undoRedoListener.onUndoAvailabilityChanged(true);
            undoRedoListener.onRedoAvailabilityChanged(false);
        }
        if (actionListener != null) {
            actionListener.onEraseModeChanged(eraseMode);
        }
    }

    /**
     * Float division; callers that cast to int drop the fraction, so 45 / 2.0 gives 22.5 and then
     * 22.
     */
    public float divideByScale(int no, float scale) {
        return (no / scale);
    }

    /**
     * Called from undo, redo and discardRedoHistory when the availability of either action may
     * have changed.
     */
    public interface UndoRedoListener {
        void onRedoAvailabilityChanged(boolean available);

        void onUndoAvailabilityChanged(boolean available);
    }

    /**
     * Receives the current eraseMode after each new history entry.
     */
    public interface ActionListener {
        void onEraseModeChanged(int mode);
    }
}
