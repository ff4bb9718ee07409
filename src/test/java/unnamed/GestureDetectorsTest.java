/*
 * Checks three touch detectors by feeding them synthetic MotionEvents built by Screens.event and
 * recording what their listeners report. The event helper advances a shared clock by 10 per event,
 * so each event is later than the one before. The move listener stores copies of focus deltas in
 * focusDeltas, while the rotation and drag listeners store floats in deltas. Each test then
 * asserts how many callbacks came and their exact values, with zero tolerance. Every test opens
 * with a DOWN or POINTER_DOWN, and the move tests also with a starting MOVE, so only the later
 * MOVEs are counted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import com.welvarex.gangsterphotoeditor.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureDetectorsTest {

    /**
     * JUnit makes a new test instance for each test method, so these lists start empty and the
     * clock starts at zero in every test.
     */
    private final List<PointF> focusDeltas = new ArrayList<PointF>();
    private final List<Float> deltas = new ArrayList<Float>();
    /**
     * Timestamp of the last built event; the first event gets 10.
     */
    private long time;

    // An event with one pointer per (x, y) pair, all at the given pressure.
    private MotionEvent event(int action, float pressure, float... xy) {
        time += 10;
        return Screens.event(time, action, pressure, xy);
    }

    // A move detector whose listener records each delta and consumes it; DOWN and a first
    // MOVE (which begins the gesture) at (100,100) are already fed.
    private TwoPointerGestureDetector startedMoveDetector() {
        TwoPointerGestureDetector detector = new TwoPointerGestureDetector(
                RuntimeEnvironment.getApplication(),
                new TwoPointerGestureDetector.SimpleGestureListener() {
                    @Override
                    public boolean onUpdate(TwoPointerGestureDetector detector) {
                        PointF delta = detector.getFocusDelta();
                        // Copied into a new PointF, so a later change to the object the detector
                        // returned cannot alter what was recorded.
                        focusDeltas.add(new PointF(delta.x, delta.y));
                        return true;
                    }
                });
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1f, 100, 100));
        // This MOVE only starts the gesture, so the counts in the tests include only MOVEs fed
        // after this helper returns.
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 1f, 100, 100));
        return detector;
    }

    private void assertFocusDelta(int index, float x, float y) {
        assertEquals(x, focusDeltas.get(index).x, 0f);
        assertEquals(y, focusDeltas.get(index).y, 0f);
    }

    @Test
    public void focusDeltaFollowsOneFingerDrag() {
        // From (100,100) to (110,90): the focus moves by x +10 and y -10, and this is the one
        // recorded update.
        startedMoveDetector().onTouchEvent(event(MotionEvent.ACTION_MOVE, 1f, 110, 90));
        assertEquals(1, focusDeltas.size());
        assertFocusDelta(0, 10, -10);
    }

    @Test
    public void focusDeltaIsZeroWhenPointerCountChanges() {
        // The focus jumps to the midpoint (150,150) as a second pointer appears, yet the reported
        // delta is (0,0) rather than (50,50).
        startedMoveDetector().onTouchEvent(
                event(MotionEvent.ACTION_MOVE, 1f, 100, 100, 200, 200));
        assertEquals(1, focusDeltas.size());
        assertFocusDelta(0, 0, 0);
    }

    @Test
    public void updateIsSkippedWhenPressureDrops() {
        TwoPointerGestureDetector detector = startedMoveDetector();
        // 1.0 -> 0.5 is below the 0.67 ratio, so no update and previousEvent stays at DOWN.
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0.5f, 110, 90));
        assertEquals(0, focusDeltas.size());
        // The skipped event was at (110,90) too, so a delta of (10,-10) shows that this move is
        // measured from (100,100), the last accepted position.
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 1f, 110, 90));
        assertEquals(1, focusDeltas.size());
        assertFocusDelta(0, 10, -10);
    }

    @Test
    public void rotationDeltaIsSignedDegrees() {
        RotationDetector detector = new RotationDetector(RuntimeEnvironment.getApplication(),
                new RotationDetector.SimpleRotationListener() {
                    @Override
                    public boolean onRotate(RotationDetector detector) {
                        deltas.add(detector.getRotationDelta());
                        return true;
                    }
                });
        // Two pointers on a horizontal line, at angle 0; this event starts the rotation and is not
        // counted, as the size check of 2 shows.
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN, 1f, 100, 100, 200, 100));
        // The second pointer turns about the first from angle 0 to atan2(100, 0) = +90 degrees
        // (clockwise on screen, where y points down), then back.
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 1f, 100, 100, 100, 200));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 1f, 100, 100, 200, 100));
        assertEquals(2, deltas.size());
        assertEquals(90f, deltas.get(0), 0f);
        // Going back from +90 to 0 gives -90, so the sign tells the direction of the turn.
        assertEquals(-90f, deltas.get(1), 0f);
    }

    @Test
    public void dragDeltaIsTwoFingerVerticalMove() {
        DragDeltaDetector detector = new DragDeltaDetector(RuntimeEnvironment.getApplication(),
                new DragDeltaDetector.SimpleDragListener() {
                    @Override
                    public boolean onDrag(DragDeltaDetector detector) {
                        deltas.add(detector.getDelta());
                        return true;
                    }
                });
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN, 1f, 100, 100, 200, 100));
        // Both pointers move from y 100 to 130 with x unchanged, so the vertical drag delta is
        // +30.
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 1f, 100, 130, 200, 130));
        assertEquals(1, deltas.size());
        assertEquals(30f, deltas.get(0), 0f);
    }
}
