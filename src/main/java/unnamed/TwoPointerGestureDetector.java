/*
 * Turns touch events into a moving focus point, the average of all pointer positions, and reports
 * each step to a GestureListener. ACTION_DOWN stores a copy of the event as previousEvent, and an
 * ACTION_MOVE passed to handleStartEvent asks onBegin whether the gesture starts. Moves passed to
 * handleActionEvent compute the focus delta against previousEvent and call onUpdate, replacing
 * previousEvent only when onUpdate returns true. Up or cancel ends the gesture with onEnd followed
 * by reset().
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Gesture detector that tracks how the focus point (the average position
 * of all pointers) moves between touch events.
 */
public class TwoPointerGestureDetector extends BaseGestureDetector {

    /**
     * One shared instance is returned as the delta whenever the pointer count changes;
     * getFocusDelta may hand it out, so callers must not modify what they get.
     */
    private static final PointF zeroPoint = new PointF();

    public interface GestureListener {
        boolean onBegin(TwoPointerGestureDetector detector);
        boolean onUpdate(TwoPointerGestureDetector detector);
        void onEnd(TwoPointerGestureDetector detector);
    }

    /**
     * Begins every gesture and never consumes an update, so previousEvent stays at the down event
     * and each delta is measured from the gesture's start.
     */
    public static class SimpleGestureListener implements GestureListener {
        public boolean onBegin(TwoPointerGestureDetector detector) { return true; }
        public boolean onUpdate(TwoPointerGestureDetector detector) { return false; }
        public void onEnd(TwoPointerGestureDetector detector) { }
    }

    private final GestureListener listener;
    private PointF currentFocus;
    private PointF previousFocus;
    private PointF focusDelta = new PointF();
    private PointF totalDelta = new PointF();

    public TwoPointerGestureDetector(Context context, GestureListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * A MotionEvent always has at least one pointer, so the division never divides by zero;
     * pointers at (100, 200) and (300, 400) give (200, 300).
     */
    private PointF computeFocus(MotionEvent motionEvent) {
        // Finds the focus point of all pointers of the event.
        int pointerCount = motionEvent.getPointerCount();
        float x = 0.0f;
        float y = 0.0f;
        for (int i = 0; i < pointerCount; i++) {
            x += motionEvent.getX(i);
            y += motionEvent.getY(i);
        }

        // Take the average of all the points.
        return new PointF(x / pointerCount, y / pointerCount);
    }

    @Override
    protected void handleActionEvent(int action, MotionEvent motionEvent) {
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onEnd(this);
                reset();
                break;

            case MotionEvent.ACTION_MOVE:
                updateFocusDelta(motionEvent);
                // Only updates while the pressure ratio stays above the threshold.
                float scaleFactorChange = currentPressure / previousPressure;
                // A pressure ratio of 0.67 or below skips the update: 0.9 falling to 0.6 gives
                // about 0.667 and is ignored, while 0.9 falling to 0.65 gives about 0.722 and is
                // passed on. A zero previous pressure gives infinity, which passes, unless the
                // current one is also zero, which gives NaN and fails.
                boolean isAllowed = scaleFactorChange > 0.67f;
                if (isAllowed) {
                    if (listener.onUpdate(this)) {
                        // The old copy goes back to the MotionEvent pool before it is replaced.
                        // Because this happens only when the listener consumes the update,
                        // unconsumed moves keep measuring against the older event.
                        previousEvent.recycle();
                        // Reset event for next update.
                        previousEvent = MotionEvent.obtain(motionEvent);
                    }
                }
                break;
        }
    }

    public PointF getFocusDelta() {
        return focusDelta;
    }

    @Override
    protected void handleStartEvent(int action, MotionEvent motionEvent) {
        switch (action){
            case MotionEvent.ACTION_MOVE:
                // The inherited inProgress flag takes the listener's answer, so onBegin returning
                // false keeps the gesture from starting.
                inProgress = listener.onBegin(this);
                break;

            case MotionEvent.ACTION_DOWN: // The finger(s) first touch the screen.
                reset();

                // A copy is stored because the delivered event may be recycled by the system after
                // dispatch.
                previousEvent = MotionEvent.obtain(motionEvent);

                timeDelta = 0;
                // previousEvent is a copy of this same event, so the first delta is (0, 0).
                updateFocusDelta(motionEvent);
                break;
        }
    }

    @Override
    protected void updateFocusDelta(MotionEvent event) {
        super.updateFocusDelta(event);

        final MotionEvent previousEvent = this.previousEvent;

        currentFocus = computeFocus(event);
        previousFocus = computeFocus(previousEvent);

        // When the number of pointers changed, the delta is ignored.
        boolean samePointerCount = previousEvent.getPointerCount() == event.getPointerCount();

        // A lifted or added finger shifts the average without any movement: pointers at x 100 and
        // 300 average 200, and lifting the second makes it 100. That jump of 100 is dropped and
        // zero is reported instead.
        focusDelta = samePointerCount ?
                new PointF(currentFocus.x - previousFocus.x,
                           currentFocus.y - previousFocus.y) : zeroPoint;

        // totalDelta is summed in place on every call, so a pointer-count change adds nothing to
        // it.
        totalDelta.x += focusDelta.x;
        totalDelta.y += focusDelta.y;
    }
}
