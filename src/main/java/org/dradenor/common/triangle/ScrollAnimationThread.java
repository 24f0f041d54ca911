/*
 * Holds the state of one fling. run() splits the start speed into a positive size and a direction,
 * enlarges fast flings, then posts a ScrollAnimationStep to the main looper; the thread ends
 * there, and each tick reads and changes these fields on the UI thread. The Arg fields keep the
 * constructor values.
 */
package org.dradenor.common.triangle;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

class ScrollAnimationThread extends Thread {
    final TriangleActivity activity;
    final double startArg;
    final double decayArg;
    final double minSpeedArg;
    final double speedDivisorArg;
    final boolean vertical;
    final View target;
    double startValue;
    double decay;
    double minSpeed;
    double speedDivisor;
    double step;
    double accumulator;
    double initialVelocity;
    int direction;

    ScrollAnimationThread(TriangleActivity activity,
                          double startArg,
                          double decayArg,
                          double minSpeedArg,
                          double speedDivisorArg,
                          boolean vertical,
                          View target) {
        this.activity = activity;
        this.startArg = startArg;
        this.decayArg = decayArg;
        this.minSpeedArg = minSpeedArg;
        this.speedDivisorArg = speedDivisorArg;
        this.vertical = vertical;
        this.target = target;
        startValue = startArg;
        decay = decayArg;
        minSpeed = minSpeedArg;
        speedDivisor = speedDivisorArg;
        step = 0.0;
        accumulator = 0.0;
        initialVelocity = startValue;
        direction = 1;

    }

    @Override
    public void run() {
        // -5 gives initialVelocity 5, startValue 5 and direction -1.
        if (startValue < 0) {
            initialVelocity *= -1;
            startValue *= -1;
            direction = -1;
        }
        // Above 3, or while scrollFast is already set, moves are 10 times larger; initialVelocity
        // keeps the unscaled speed, so moves come no more often.
        if ((startValue > 3) || (activity.scrollFast)) {
            activity.scrollFast = true;
            startValue *= 10;
        }

        step = 0.0;
        // Fixed at 0.99 whatever decayArg was.
        decay = 0.99;

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new ScrollAnimationStep(this, handler),
                0);
    }
}
