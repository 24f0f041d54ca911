/*
 * One tick of a fling, run on the main looper: it moves the owner's target view by the owner's
 * current step and reposts itself through the same Handler, timed by the activity's shared
 * scrollSpeed.
 */
package org.dradenor.common.triangle;

import android.os.Handler;

class ScrollAnimationStep implements Runnable  {
    final ScrollAnimationThread owner;
    final Handler handler;
    ScrollAnimationStep(ScrollAnimationThread owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        // A move happens only when the running sum passes 1, and the remainder is kept: with
        // initialVelocity 0.4 the third tick reaches 1.2, moves, and leaves 0.2.
        owner.accumulator += owner.initialVelocity;

        if (owner.accumulator > 1) {
            owner.accumulator = owner.accumulator % 1;
            // Each move shrinks startValue by decay, and a move is never under 1 px.
            owner.step = owner.startValue *= owner.decay;

            if (owner.step < 1) {
                owner.step = 1.0;
            }
            owner.step *= owner.direction;

            if (owner.vertical) {
                owner.target.setScrollY((owner.target.getScrollY() + (int) owner.step));
            } else {
                owner.target.setScrollX((owner.target.getScrollX() + (int) owner.step));
            }
        }
        // Reposts after scrollSpeed ms while scrollSpeed is below minSpeed, so the steps come
        // further apart as it grows. setScrollSpeedFast's 1000 ends the chain.
        owner.activity.scrollSpeed = owner.activity.scrollSpeed / owner.speedDivisor;
        if (owner.activity.scrollSpeed < owner.minSpeed) {
            handler.postDelayed(this, (int) owner.activity.scrollSpeed);
        }
    }
}
