package com.zentatix.tntn.LuckyWheeel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of one slice an item, item 0 first, clockwise from the pointer at the top. The view
 * itself turns: the item under the pointer is the one whose slice the rotation has brought to the
 * top.
 */
public class LuckyWheel extends View {

    private List<WheelItem> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private OnLuckyWheelReachTheTarget listener;

    public LuckyWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void addWheelItems(List<WheelItem> items) {
        this.items = items;
        invalidate();
    }

    public void setLuckyWheelReachTheTarget(OnLuckyWheelReachTheTarget listener) {
        this.listener = listener;
    }

    /**
     * Turns the wheel at once so that the item rests under the pointer.
     */
    public void setTarget(int index) {
        setRotation(restingAngle(index));
    }

    /**
     * Spins five turns and stops with item n-1 under the pointer, the last item for n = 0.
     */
    public void rotateWheelTo(int n) {
        int index = n - 1 < 0 ? items.size() - 1 : n - 1;
        ObjectAnimator spin = ObjectAnimator.ofFloat(this, "rotation", getRotation() % 360, 5 * 360 + restingAngle(index));
        spin.setDuration(4000);
        spin.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onReachTarget();
            }
        });
        spin.start();
    }

    private float restingAngle(int index) {
        return 360 - (index + 0.5f) * 360 / items.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float sweep = 360f / items.size();
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        paint.setTextSize(radius / 8);
        for (int i = 0; i < items.size(); i++) {
            paint.setColor(items.get(i).color);
            canvas.drawArc(oval, -90 + i * sweep, sweep, true, paint);
            double middle = Math.toRadians(-90 + (i + 0.5) * sweep);
            paint.setColor(Color.WHITE);
            canvas.drawText(items.get(i).text, oval.centerX() + (float) Math.cos(middle) * radius * 0.6f,
                    oval.centerY() + (float) Math.sin(middle) * radius * 0.6f, paint);
        }
    }
}
