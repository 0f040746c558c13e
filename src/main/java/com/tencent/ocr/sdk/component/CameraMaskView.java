package com.tencent.ocr.sdk.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The card frame over the camera preview: the preview is dimmed outside the frame, the frame is
 * drawn with framePaint in frameColor and the tips are written under it.
 */
public class CameraMaskView extends View {
    public int frameColor = Color.WHITE;
    public Paint framePaint;
    public String maskTips = "";
    public int maskViewType;
    public int cardType;
    public final Paint tipsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int previewWidth;
    private int previewHeight;

    public CameraMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in dp scaled to pixels, e.g. density 2 gives a 4 px stroke and 32 px text.
        float density = context.getResources().getDisplayMetrics().density;
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(frameColor);
        tipsPaint.setColor(Color.WHITE);
        tipsPaint.setTextSize(16 * density);
        tipsPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMaskTips(String tips) {
        maskTips = tips;
        invalidate();
    }

    public void setMaskTipsColor(int color) {
        tipsPaint.setColor(color);
        invalidate();
    }

    public void setLinePaintColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    /**
     * 0 for other cards, 1 for the ID card's portrait side, 2 for its other side.
     */
    public void setMaskViewType(int type) {
        maskViewType = type;
        invalidate();
    }

    /**
     * 2 car plate, 3 VIN, 4 driver licence, 5 vehicle licence; each has its frame's shape.
     */
    public void setCardType(Context context, int type) {
        cardType = type;
        invalidate();
    }

    /**
     * The size of the camera's preview frames, which getPreViewRect maps the frame into.
     */
    public void setPreviewSize(int width, int height) {
        // Both are 0 until set, and getPreViewRect then returns an empty Rect at (0, 0).
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * The card frame in the preview frame's pixels, with even edges as NV21 needs.
     */
    public Rect getPreViewRect() {
        return frameIn(previewWidth, previewHeight);
    }

    /**
     * Width over height of the frame. The default of 1.58 applies to any type not listed.
     */
    private float frameRatio() {
        switch (cardType) {
            case 2:
                return 3.2f;
            case 3:
                return 6f;
            case 4:
            case 5:
                return 1.45f;
            default:
                return 1.58f;
        }
    }

    private Rect frameIn(int width, int height) {
        // 80% of the width, unless that makes it taller than 80% of the height. For 1920×1080 with
        // ratio 1.58: 1536 wide gives 972 tall, above 864, so the frame becomes 1365×864.
        int frameWidth = width * 8 / 10;
        int frameHeight = (int) (frameWidth / frameRatio());
        if (frameHeight > height * 8 / 10) {
            frameHeight = height * 8 / 10;
            frameWidth = (int) (frameHeight * frameRatio());
        }
        // & ~1 rounds down to even. NV21 shares chroma over 2×2 pixels, so odd edges would split a
        // block. 1920×1080 gives Rect(276, 108, 1640, 972).
        int left = ((width - frameWidth) / 2) & ~1;
        int top = ((height - frameHeight) / 2) & ~1;
        return new Rect(left, top, left + (frameWidth & ~1), top + (frameHeight & ~1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The same rule applied to the view's own size, while getPreViewRect uses the preview
        // frame's size.
        Rect frame = frameIn(getWidth(), getHeight());
        canvas.save();
        // clipOutRect needs API 26 or later.
        canvas.clipOutRect(frame);
        // Alpha 0x99, about 60% black.
        canvas.drawColor(0x99000000);
        canvas.restore();
        canvas.drawRect(frame, framePaint);
        if (maskViewType == 1) {
            // where the portrait sits on the ID card
            canvas.drawRect(frame.right - frame.width() / 3f, frame.top + frame.height() / 6f,
                    frame.right - frame.width() / 12f, frame.bottom - frame.height() / 4f, framePaint);
        } else if (maskViewType == 2) {
            // where the emblem sits on the ID card's other side
            canvas.drawRect(frame.left + frame.width() / 12f, frame.top + frame.height() / 10f,
                    frame.left + frame.width() / 4f, frame.top + frame.height() / 3f, framePaint);
        }
        // Centered across the view, two text heights below the frame.
        canvas.drawText(maskTips, getWidth() / 2f, frame.bottom + tipsPaint.getTextSize() * 2, tipsPaint);
    }
}
