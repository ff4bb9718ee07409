/*
 * Connects the base detector's hooks to an OnRotationListener, handing itself to each callback so
 * onRotate can read getRotationDelta. The base keeps the previous event until onRotate returns
 * true. An unconsumed update therefore makes the next delta cover the whole turn since the last
 * consumed one.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Rotation detector: reports how far the line between the first two
 * pointers turns between touch events.
 */
public class RotationDetector extends BaseGestureDetector {

    public interface OnRotationListener {
        boolean onRotate(RotationDetector detector);
        boolean onRotateBegin(RotationDetector detector);
        void onRotateEnd(RotationDetector detector);
    }

    /**
     * Starts every rotation and consumes no updates; extend it to override only some callbacks.
     */
    public static class SimpleRotationListener implements OnRotationListener {
        public boolean onRotate(RotationDetector detector) { return false; }
        public boolean onRotateBegin(RotationDetector detector) { return true; }
        public void onRotateEnd(RotationDetector detector) { }
    }

    private final OnRotationListener listener;

    public RotationDetector(Context context, OnRotationListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected boolean onGestureBegin() {
        return listener.onRotateBegin(this);
    }

    @Override
    protected boolean onGestureUpdate() {
        return listener.onRotate(this);
    }

    @Override
    protected void onGestureEnd() {
        listener.onRotateEnd(this);
    }

    /**
     * Degrees turned since the previous event, from atan2 in screen coordinates (y down), so a
     * positive delta is clockwise on screen. Example: pointers (100,100),(200,100) then
     * (100,100),(100,200) give +90.
     */
    public float getRotationDelta() {
        if (!hasTwoPointers()) {
            return 0;
        }
        double previousAngle = angle(previousEvent);
        double currentAngle = angle(currentEvent);
        // Each angle lies in -π..π, and the difference is taken as is, so the result can range
        // over -360 to 360 degrees.
        return (float) Math.toDegrees(currentAngle - previousAngle);
    }

    private static double angle(MotionEvent event) {
        // Angle of the line from pointer 0 to pointer 1; swapping which finger is pointer 0 adds
        // half a turn.
        return Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
    }
}
