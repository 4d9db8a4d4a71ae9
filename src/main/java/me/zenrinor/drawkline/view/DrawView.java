/*
 * Lets the user mark up a background picture with arrows, rectangles, ovals and text, and export
 * the result. In the shape modes one touch gesture builds a pending item in current: ACTION_DOWN
 * creates it with separate start and stop points, ACTION_MOVE moves the stop point, and ACTION_UP
 * keeps it in draws only when the drag went past the touch slop. In text mode a finished tap
 * either opens a borderless EditText in the parent layout or, when one is open, commitText turns
 * its content into a TextDraw and removes the box. onDraw rebuilds the whole picture from this
 * state on each pass: the fitted background, then draws in order, then current. share and
 * saveToFile both capture the view through BitmapUtil.getBitmapFromView.
 */
package me.zenrinor.drawkline.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.zenrinor.drawkline.type.ArrowDraw;
import me.zenrinor.drawkline.type.BaseDraw;
import me.zenrinor.drawkline.type.CircleDraw;
import me.zenrinor.drawkline.type.RectangleDraw;
import me.zenrinor.drawkline.type.TextDraw;
import me.zenrinor.drawkline.util.BitmapUtil;

/**
 * Drawing board over a background picture. Type 1 arrow, 2 rectangle and 3 circle (an oval in
 * the dragged box) are drawn by dragging from one point to another. Type 4 text: a tap opens an
 * EditText at that point in the parent RelativeLayout (this view must be its direct child); the
 * next tap on the board, or the keyboard's done key, turns the typed text into a drawn item.
 * After every change of the drawn items the OnDrawListener is told.
 */
public class DrawView extends View {

    /**
     * Called after an item is added to or removed from draws: a kept shape, a committed non-empty
     * text, or back(). A discarded tap, a cancelled gesture or an empty text box does not call it.
     */
    public interface OnDrawListener {
        void onDraw();
    }

    /**
     * Kept in drawing order, so later items paint over earlier ones, and back() removing from the
     * end works as an undo.
     */
    private final List<BaseDraw> draws = new ArrayList<BaseDraw>();
    /** The shape being dragged, not yet in draws. */
    private BaseDraw current;

    /**
     * Shared by every item; drawItem sets colour, stroke width and style again for each item, so
     * the FILL style and text size set for text do not carry over to the next shape.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Filtering smooths the background when onDraw scales it up or down.
     */
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float paintScale = 1f;
    private int color = Color.parseColor("#3bb6fc");
    /**
     * Starts in arrow mode.
     */
    private int nowType = 1;
    /**
     * Held by reference; onDraw skips it once it is recycled.
     */
    private Bitmap background;
    private OnDrawListener onDrawListener;

    /**
     * Non-null only while a text box is open; commitText clears it before anything else, which is
     * what onTextTap and the done-key listener use to tell an open box from a closed one.
     */
    private EditText editText;
    /** Where the open EditText was placed, in this view's coordinates. */
    private PointF editPoint;
    /**
     * Minimum drag distance, in pixels, for a shape to be kept on ACTION_UP.
     */
    private final int touchSlop;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDrawListener(OnDrawListener onDrawListener) {
        this.onDrawListener = onDrawListener;
    }

    /** Screen scaled density; stroke, arrow head and text sizes are multiplied by it. */
    public void setPaintScale(float paintScale) {
        // Sizes are computed from paintScale when drawing, not stored in items, so this also
        // resizes items already drawn. With a scale of 3 the stroke is 6 px, each arrow barb 36 px
        // and text 54 px.
        this.paintScale = paintScale;
        invalidate();
    }

    /** The picture drawn under the items, scaled to fit the view and centred. */
    public void setBackgroundBitmap(Bitmap bitmap) {
        // A null or recycled bitmap just leaves the area behind the items empty.
        background = bitmap;
        invalidate();
    }

    /** Colour of the next items, and of the text being typed. */
    public void setColor(int color) {
        // No redraw is needed: each drawn item keeps its own colour, so only later shapes and the
        // text committed next use the new one.
        this.color = color;
        if (editText != null) {
            editText.setTextColor(color);
        }
    }

    /** 1 arrow, 2 rectangle, 3 circle, 4 text. */
    public void setNowType(int type) {
        // Any other value makes createShape return null, so ACTION_DOWN returns false and the
        // gesture draws nothing.
        nowType = type;
    }

    /** True when anything has been drawn. */
    public boolean canClear() {
        // Counts only kept items; a shape being dragged or an open text box does not count.
        return !draws.isEmpty();
    }

    /** Removes the last drawn item. */
    public void back() {
        // Does nothing on an empty board, and then the listener is not called.
        if (!draws.isEmpty()) {
            draws.remove(draws.size() - 1);
            invalidate();
            notifyDraw();
        }
    }

    /** Sends the board as a picture to another app chosen by the user. */
    public void share() {
        // MediaStore.insertImage returns null when the picture cannot be stored; the failure toast
        // covers that case and no chooser opens.
        Bitmap bitmap = BitmapUtil.getBitmapFromView(this);
        String url = MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
                bitmap, "kline", null);
        if (url == null) {
            Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
        // Lets the receiving app read the content URI returned by insertImage.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContext().startActivity(Intent.createChooser(intent, "分享到"));
    }

    /** Writes the board as a JPEG named fileName into the public Pictures folder. */
    public void saveToFile(String fileName) {
        Context appContext = getContext().getApplicationContext();
        Bitmap bitmap = BitmapUtil.getBitmapFromView(this);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is not checked; if the folder is still missing, opening the stream
        // throws an IOException, which ends in the failure toast.
        dir.mkdirs();
        // fileName is used as given, so it has to carry its own extension, and an existing file of
        // that name is overwritten.
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            // Registers the new file with the media scanner so that gallery apps list it.
            MediaScannerConnection.scanFile(appContext, new String[]{file.getAbsolutePath()},
                    null, null);
            Toast.makeText(appContext, "已保存到" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(appContext, "保存失败", Toast.LENGTH_SHORT).show();
        } finally {
            if (out != null) {
                try {
                    // A failed close is only logged; the success toast has already been shown by
                    // then.
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void notifyDraw() {
        if (onDrawListener != null) {
            onDrawListener.onDraw();
        }
    }

    /**
     * Used both for the EditText, in pixels, and for the committed text item, so typed text and
     * drawn text are the same size.
     */
    private float textSize() {
        return 18 * paintScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fit-centre: the smaller ratio keeps the whole picture visible. A 1080x1920 view with a
        // 540x540 picture gives scale min(2, 3.56) = 2, so a 1080x1080 image at left 0, top 420.
        if (background != null && !background.isRecycled()) {
            float scale = Math.min((float) getWidth() / background.getWidth(),
                    (float) getHeight() / background.getHeight());
            float w = background.getWidth() * scale;
            float h = background.getHeight() * scale;
            float left = (getWidth() - w) / 2;
            float top = (getHeight() - h) / 2;
            canvas.drawBitmap(background, null, new RectF(left, top, left + w, top + h), bitmapPaint);
        }
        // Kept items first, then the shape being dragged on top of them.
        for (BaseDraw draw : draws) {
            drawItem(canvas, draw);
        }
        if (current != null) {
            drawItem(canvas, current);
        }
    }

    private void drawItem(Canvas canvas, BaseDraw draw) {
        PointF start = draw.getStartPoint();
        PointF stop = draw.getStopPoint();
        paint.setColor(draw.getColor());
        paint.setStrokeWidth(2 * paintScale);
        paint.setStyle(Paint.Style.STROKE);
        // Normalised box, so a drag toward the top left still gives a rectangle or oval with
        // positive width and height.
        RectF box = new RectF(Math.min(start.x, stop.x), Math.min(start.y, stop.y),
                Math.max(start.x, stop.x), Math.max(start.y, stop.y));
        switch (draw.getId()) {
            case 1: {
                canvas.drawLine(start.x, start.y, stop.x, stop.y, paint);
                // The two barbs leave the tip at 30 degrees either side of the shaft, pointing
                // back. For a shaft pointing right (angle 0) with a 12 px head they end at stop.x
                // - 10.39 and stop.y - 6 and + 6.
                double angle = Math.atan2(stop.y - start.y, stop.x - start.x);
                float head = 12 * paintScale;
                for (double side : new double[]{Math.PI / 6, -Math.PI / 6}) {
                    canvas.drawLine(stop.x, stop.y,
                            (float) (stop.x - head * Math.cos(angle + side)),
                            (float) (stop.y - head * Math.sin(angle + side)), paint);
                }
                break;
            }
            case 2:
                canvas.drawRect(box, paint);
                break;
            case 3:
                canvas.drawOval(box, paint);
                break;
            case 4:
                // Text is filled, since the stroke style would only outline the glyphs.
                // paint.ascent() is negative, so subtracting it moves the baseline down by the
                // ascent below the start point.
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(textSize());
                // The start point is the top left of the text.
                canvas.drawText(((TextDraw) draw).getText(), start.x, start.y - paint.ascent(), paint);
                break;
            // Items whose id is not 1 to 4 are not drawn.
            default:
                break;
        }
    }

    private BaseDraw createShape(PointF start, PointF stop) {
        switch (nowType) {
            case 1:
                return new ArrowDraw(start, stop, color);
            case 2:
                return new RectangleDraw(start, stop, color);
            case 3:
                return new CircleDraw(start, stop, color);
            default:
                return null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Text mode acts only on ACTION_UP, so one finished tap is one action; returning true for
        // ACTION_DOWN is what makes the view receive that ACTION_UP.
        if (nowType == 4) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                onTextTap(x, y);
            }
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Start and stop must be separate PointF objects: ACTION_MOVE changes the stop
                // point in place, and a shared object would move the start with it.
                current = createShape(new PointF(x, y), new PointF(x, y));
                // Returning false leaves the rest of the gesture to other views, so nothing is
                // drawn for a type without a shape.
                return current != null;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // The shape keeps this point object, so moving it reshapes the shape.
                    current.getStopPoint().set(x, y);
                    // Redraws so that the pending shape follows the finger.
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.getStopPoint().set(x, y);
                    PointF start = current.getStartPoint();
                    // A tap without a drag draws nothing.
                    if (Math.hypot(x - start.x, y - start.y) > touchSlop) {
                        draws.add(current);
                        current = null;
                        invalidate();
                        notifyDraw();
                    } else {
                        current = null;
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pending shape without telling the listener.
                current = null;
                invalidate();
                return true;
            default:
                // Other actions, such as a second pointer, go to View's own handling.
                return super.onTouchEvent(event);
        }
    }

    /** A tap in text mode closes an open text box, or else opens one at the tap. */
    private void onTextTap(float x, float y) {
        // A box removed from its parent is treated as closed, so this tap opens a new one instead
        // of committing again.
        if (editText != null && editText.getParent() != null) {
            commitText();
        } else {
            openEditText(x, y);
        }
    }

    private void openEditText(float x, float y) {
        // Margins are measured from the parent's edges, so the tap point is moved by this view's
        // own position: a tap at (50, 30) on a view placed at left 0, top 120 gives margins 50 and
        // 150.
        RelativeLayout parent = (RelativeLayout) getParent();
        final EditText et = new EditText(getContext());
        // No background and no padding, so the typed text starts at the tap point and looks like
        // the text that will be drawn there.
        et.setBackgroundDrawable(null);
        et.setPadding(0, 0, 0, 0);
        et.setTextColor(color);
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize());
        et.setHint("请输入文字");
        et.setSingleLine(true);
        et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Checking that this box is still the open one makes the done key of a box that
                // was already committed do nothing.
                if (actionId == EditorInfo.IME_ACTION_DONE && et == editText) {
                    commitText();
                    return true;
                }
                return false;
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = getLeft() + (int) x;
        lp.topMargin = getTop() + (int) y;
        parent.addView(et, lp);
        editText = et;
        // Kept in this view's coordinates, which is what commitText and drawItem use for the item.
        editPoint = new PointF(x, y);
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Turns the open text box into a drawn text item (when not empty) and removes the box. */
    private void commitText() {
        // Clearing the field first means the next tap opens a new box and this box's done key no
        // longer commits.
        EditText et = editText;
        editText = null;
        // Text that is only spaces adds no item, but the box is still removed and the keyboard
        // hidden.
        String text = et.getText().toString().trim();
        if (text.length() > 0) {
            // The start point is moved by the box's content padding so the drawn text starts where
            // the typed text was; the stop point records the box's measured size.
            PointF start = new PointF(editPoint.x + et.getCompoundPaddingLeft(),
                    editPoint.y + et.getExtendedPaddingTop());
            PointF stop = new PointF(editPoint.x + et.getWidth(), editPoint.y + et.getHeight());
            // Uses the colour set at commit time.
            draws.add(new TextDraw(text, start, stop, color));
            invalidate();
            notifyDraw();
        }
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the box is removed, because a view that is no longer
        // attached has no window token to pass here.
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        if (et.getParent() != null) {
            ((RelativeLayout) et.getParent()).removeView(et);
        }
    }
}
