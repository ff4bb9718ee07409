/*
 * Tracks one touch gesture as a pair of copied MotionEvents. onTouchEvent picks the start or
 * in-progress path by inProgress. handleStartEvent seeds both copies and asks onGestureBegin
 * whether to track, and handleActionEvent refreshes currentEvent on each move and hands control to
 * onGestureUpdate. Subclasses read previousEvent and currentEvent inside those hooks, so both are
 * set only between an accepted begin and the next reset. reset recycles both copies and must run
 * before new ones are obtained.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Gesture-detector base class: routes touch events to the start or
 * in-progress handler and keeps the previous and current events. By default it runs the
 * two-finger flow that the rotation and drag detectors share.
 */
public abstract class BaseGestureDetector {

    protected final Context context;
    /**
     * True between an accepted begin and the next lift or cancel; it decides which handler
     * onTouchEvent calls.
     */
    protected boolean inProgress;
    protected MotionEvent previousEvent;
    protected MotionEvent currentEvent;
    /**
     * Set by updateFocusDelta: the pressure at the action pointer of each copy, and the
     * milliseconds between the two events.
     */
    protected float currentPressure;
    protected float previousPressure;
    protected long timeDelta;

    public BaseGestureDetector(Context context) {
        this.context = context;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (!inProgress) {
            handleStartEvent(action, event);
        } else {
            handleActionEvent(action, event);
        }
        // Returns true for every event, whether or not a gesture started or was updated.
        return true;
    }

    protected void updateFocusDelta(MotionEvent event) {
        if (currentEvent != null) {
            currentEvent.recycle();
        }
        // Copied because the passed event may be recycled after dispatch.
        currentEvent = MotionEvent.obtain(event);
        // previousEvent must already be set. On the start path it is obtained from this same event
        // just before, so timeDelta is 0 there.
        timeDelta = event.getEventTime() - previousEvent.getEventTime();
        currentPressure = currentEvent.getPressure(currentEvent.getActionIndex());
        previousPressure = previousEvent.getPressure(previousEvent.getActionIndex());
    }

    protected void reset() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
        inProgress = false;
    }

    // By default the two-finger flow: a gesture starts when a second pointer goes down.
    protected void handleStartEvent(int action, MotionEvent event) {
        if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() >= 2) {
            // Clears copies left from an earlier gesture before taking new ones.
            reset();
            previousEvent = MotionEvent.obtain(event);
            updateFocusDelta(event);
            // A false from the hook leaves the detector idle, so the next event goes through this
            // start check again.
            inProgress = onGestureBegin();
        }
    }

    // Any lifted pointer ends the gesture. previousEvent advances only when the update is
    // consumed, so unconsumed moves add up into the next delta.
    protected void handleActionEvent(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onGestureEnd();
                reset();
                break;

            case MotionEvent.ACTION_MOVE:
                updateFocusDelta(event);
                if (onGestureUpdate()) {
                    previousEvent.recycle();
                    previousEvent = MotionEvent.obtain(event);
                }
                break;
        }
    }

    // Listener hooks of the two-finger flow.
    protected boolean onGestureBegin() {
        return true;
    }

    protected boolean onGestureUpdate() {
        return false;
    }

    protected void onGestureEnd() {
    }

    // Two-finger deltas read pointers 0 and 1 of both events.
    protected boolean hasTwoPointers() {
        // Guards the subclasses' reads of pointer 1, which an event with one pointer lacks.
        return previousEvent.getPointerCount() >= 2 && currentEvent.getPointerCount() >= 2;
    }
}
