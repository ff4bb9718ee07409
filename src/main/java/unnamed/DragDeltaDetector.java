/*
 * Binds the base detector's begin, update and end hooks to an OnDragListener, passing itself so
 * the listener can call getDelta inside onDrag. When onDrag returns false the previous event is
 * kept, so the next delta is measured from the last consumed position.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger drag detector: reports how far two fingers move up or
 * down between touch events.
 */
public class DragDeltaDetector extends BaseGestureDetector {

    public interface OnDragListener {
        boolean onDrag(DragDeltaDetector detector);
        boolean onDragBegin(DragDeltaDetector detector);
        void onDragEnd(DragDeltaDetector detector);
    }

    /**
     * Accepts every drag start and consumes no updates; extend it to override only the callbacks
     * needed.
     */
    public static class SimpleDragListener implements OnDragListener {
        public boolean onDrag(DragDeltaDetector detector) { return false; }
        public boolean onDragBegin(DragDeltaDetector detector) { return true; }
        public void onDragEnd(DragDeltaDetector detector) { }
    }

    private final OnDragListener listener;

    public DragDeltaDetector(Context context, OnDragListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected boolean onGestureBegin() {
        return listener.onDragBegin(this);
    }

    @Override
    protected boolean onGestureUpdate() {
        return listener.onDrag(this);
    }

    @Override
    protected void onGestureEnd() {
        listener.onDragEnd(this);
    }

    /**
     * Vertical move in pixels since the previous event, of the average y of the first two
     * pointers; positive is down. Example: both fingers from y=100 to y=130 give 30.
     */
    public float getDelta() {
        // Returns 0 rather than reading pointer 1 when either event has fewer than two pointers.
        if (!hasTwoPointers()) {
            return 0;
        }
        return averageY(currentEvent) - averageY(previousEvent);
    }

    private static float averageY(MotionEvent event) {
        // Only pointers 0 and 1 count, so a third finger does not change the average.
        return (event.getY(0) + event.getY(1)) / 2;
    }
}
