// Stand-in for the com.aigestudio WheelPicker library, which no package registry serves here;
// written from scratch from how the app calls it (CheckFragment, CustomWheelPicker).
package com.aigestudio.wheelpicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A vertical wheel of text items, moved by dragging; on release it settles on the nearest one. */
public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    public interface OnWheelChangeListener {
        void onWheelScrollStateChanged(int state);
        void onWheelSelected(int position);
        void onWheelScrolled(int offset);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    /**
     * Fixed at five rows here, whereas the library lets the count be set with setVisibleItemCount.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int ALIGN_LEFT = 1;
    private static final int ALIGN_RIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> data = new ArrayList<Object>();
    private int selected;
    /** Current wheel position in items; fractional while dragging or settling. */
    private float pos;
    private int selectedTextColor = Color.BLACK;
    private int itemTextColor = Color.GRAY;
    private boolean curved;
    private boolean atmospheric;
    private boolean cyclic;
    private int itemAlign;
    private OnItemSelectedListener itemSelectedListener;
    private OnWheelChangeListener wheelChangeListener;
    private float lastY;
    private boolean dragging;
    private ValueAnimator settleAnimator;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList<Object>() : data;
        setSelectedItemPosition(selected);
    }

    public void setSelectedItemPosition(int position) {
        cancelSettle();
        int size = data.size();
        selected = size == 0 ? 0 : Math.max(0, Math.min(size - 1, position));
        pos = selected;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selected;
    }

    public void setSelectedItemTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** 1 is left, 2 is right; any other value centres the text. */
    public void setItemAlign(int align) {
        itemAlign = align;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        wheelChangeListener = listener;
    }

    private float itemHeight() {
        return Math.max(1f, getHeight() / (float) VISIBLE_ITEMS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = data.size();
        if (size == 0 || getHeight() == 0) {
            return;
        }
        float itemH = itemHeight();
        float centerY = getHeight() / 2f;
        boolean left = itemAlign == ALIGN_LEFT;
        boolean right = itemAlign == ALIGN_RIGHT;
        paint.setTextAlign(left ? Paint.Align.LEFT
                : right ? Paint.Align.RIGHT : Paint.Align.CENTER);
        float x = left ? getPaddingLeft()
                : right ? getWidth() - getPaddingRight() : getWidth() / 2f;
        paint.setTextSize(itemH * 0.6f);
        float baselineShift = -(paint.ascent() + paint.descent()) / 2f;
        int first = (int) Math.floor(pos) - VISIBLE_ITEMS / 2 - 1;
        int last = (int) Math.ceil(pos) + VISIBLE_ITEMS / 2 + 1;
        for (int i = first; i <= last; i++) {
            int index = cyclic ? ((i % size) + size) % size : i;
            if (index < 0 || index >= size) {
                continue;
            }
            float dy = (i - pos) * itemH;
            float dist = Math.min(1f, Math.abs(dy) / centerY);
            float y = centerY + dy;
            paint.setColor(Math.abs(i - pos) < 0.5f ? selectedTextColor : itemTextColor);
            if (atmospheric) {
                paint.setAlpha((int) (Color.alpha(paint.getColor()) * (1f - 0.8f * dist)));
            }
            canvas.save();
            if (curved) {
                float scale = (float) Math.cos(dist * Math.PI / 2 * 0.9);
                canvas.scale(0.7f + 0.3f * scale, scale, x, y);
            }
            canvas.drawText(String.valueOf(data.get(index)), x, y + baselineShift, paint);
            canvas.restore();
        }
    }

    /**
     * Only dragging moves the wheel here. A quick release does not fling as it does in the
     * library; it settles on the nearest item straight away.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelSettle();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                if (dy == 0) {
                    return true;
                }
                if (!dragging) {
                    dragging = true;
                    if (wheelChangeListener != null) {
                        wheelChangeListener.onWheelScrollStateChanged(STATE_DRAGGING);
                    }
                }
                pos -= dy / itemHeight();
                if (!cyclic) {
                    pos = Math.max(0f, Math.min(data.size() - 1, pos));
                }
                reportOffset();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap that stopped a settle animation part-way also settles again.
                if (dragging || pos != Math.round(pos)) {
                    dragging = false;
                    settle();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void reportOffset() {
        if (wheelChangeListener != null) {
            wheelChangeListener.onWheelScrolled(Math.round(pos * itemHeight()));
        }
    }

    /** Animates pos to the nearest whole item, then selects it and calls the listeners. */
    private void settle() {
        final int target = Math.round(pos);
        settleAnimator = ValueAnimator.ofFloat(pos, target);
        settleAnimator.setDuration(150);
        settleAnimator.addUpdateListener(animation -> {
            pos = (Float) animation.getAnimatedValue();
            reportOffset();
            invalidate();
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (settleAnimator == animation) { // not cancelled or replaced
                    settleAnimator = null;
                    select(target);
                }
            }
        });
        settleAnimator.start();
    }

    private void cancelSettle() {
        ValueAnimator animator = settleAnimator;
        settleAnimator = null;
        if (animator != null) {
            animator.cancel();
        }
    }

    private void select(int target) {
        int size = data.size();
        selected = ((target % size) + size) % size;
        pos = selected;
        invalidate();
        if (wheelChangeListener != null) {
            wheelChangeListener.onWheelScrollStateChanged(STATE_IDLE);
            wheelChangeListener.onWheelSelected(selected);
        }
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(this, data.get(selected), selected);
        }
    }
}
