/*
 * Steps a view's background through an array of drawable resources, using a Handler bound to the
 * creating thread's looper. start shows the current drawable and schedules the first step. Each
 * step fades from the current drawable to the next and reschedules itself, and stop cancels the
 * pending step. currentIndex survives stop, so a later start resumes from the drawable last shown.
 */
package com.example.phramacomm.ctu.Utilities;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.view.View;

/**
 * Cross-fades a view's background from one drawable to the next, round and round, until stopped.
 */
public class GradientBackgroundPainter {

    /** Length of one cross-fade, and the time until the next one starts (ms). */
    private static final int TRANSITION_MS = 4000;

    private View target;
    private int[] drawables;
    private int currentIndex = 0;
    private Handler handler = new Handler();

    private Runnable step = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with three drawables the index runs 0, 1, 2, 0.
            int nextIndex = (currentIndex + 1) % drawables.length;
            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                    target.getResources().getDrawable(drawables[currentIndex]),
                    target.getResources().getDrawable(drawables[nextIndex])
            });
            target.setBackground(transition);
            transition.startTransition(TRANSITION_MS);
            currentIndex = nextIndex;
            // The next fade is posted as this one starts, so the fades run back to back without a
            // pause.
            handler.postDelayed(this, TRANSITION_MS);
        }
    };

    public GradientBackgroundPainter(View target, int[] drawables) {
        this.target = target;
        this.drawables = drawables;
    }

    public void start() {
        // Removing any pending step first stops a repeated start from running two chains at once.
        handler.removeCallbacks(step);
        target.setBackground(target.getResources().getDrawable(drawables[currentIndex]));
        handler.postDelayed(step, TRANSITION_MS);
    }

    public void stop() {
        handler.removeCallbacks(step);
    }
}
