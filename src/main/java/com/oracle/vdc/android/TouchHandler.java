/*
 * Turns touch input on a view into remote mouse, wheel, pan, zoom and soft-keyboard actions sent
 * through clientDisplay, zoomState and displayPanel. onTouch passes mouse-tool or button events to
 * mouseHandler; finger events are recorded into pointerCoords, fed to a GestureDetector whose
 * listener sets simpleGestureMode, sorted by action into gestureMode, and fed to a
 * ScaleGestureDetector. detectGestureType then picks one gesture flag, and postGestureEvent acts
 * on the flags. The flags, coordinate arrays, pointer counts and velocity tracker carry over
 * between events, so each decision depends on what earlier events of the same gesture left behind.
 * A two-finger fling continues through a chain of one-shot Timer tasks, each sending one wheel
 * step and scheduling the next after a longer delay until the momentum fades.
 */
package com.oracle.vdc.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.oracle.vdc.control.ClientDisplay;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Attached to a view by addTouchHandler; onTouch returns true in both of its branches, so every
 * event is consumed here.
 */
public class TouchHandler implements android.view.View.OnTouchListener {

    /**
     * Runs inside scaleGestureDetector.onTouchEvent, which onTouch calls after the action switch
     * but before detectGestureType, so onScale sees the zoomEvent left by the previous event
     * rather than the current one.
     */
    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Scale changes only accumulate once zoomEvent is set, so pinching before the
            // separation has changed by 16 px has no effect. Returning true makes the detector
            // measure the next factor from this event, so the factors multiply: 1.1 twice gives
            // 1.21, clamped to minZoom..5.
            if (!twoFingerScrollEvent && zoomEvent) {
                scaleFactor *= detector.getScaleFactor();
                scaleFactor = Math.max(minZoom, Math.min(scaleFactor, MAX_ZOOM));
                // Written to zoomState here as well as kept in scaleFactor, which postGestureEvent
                // writes again together with the pinch focus.
                zoomState.setScaleFactor(scaleFactor);
            }
            return true;
        }

    }

    /**
     * Records the last gesture the platform detector recognised in simpleGestureMode, which the
     * classifiers read alongside gestureMode. Its callbacks run inside
     * simpleGestureDetector.onTouchEvent, which onTouch calls before the action switch.
     */
    class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        public boolean onSingleTapUp(MotionEvent ev) {

            // Accepted by the one-, two- and three-finger tap tests when the finger lifts.
            simpleGestureMode = SIMPLE_MODE_SINGLE_TAP_UP;
            return true;
        }
        public void onShowPress(MotionEvent ev) {

            // A held press starts a one-finger drag, and the button-down is posted from here at
            // once, because this callback does not come through onTouch and so nothing else would
            // post it.
            simpleGestureMode = SIMPLE_MODE_SHOW_PRESS;
            oneFingerDragDownEvent = true;
            postGestureEvent(ev);
        }
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // After a held press the mode stays SHOW_PRESS, so later moves classify as a drag
            // (isOneFingerDragMoveEvent) rather than a pan.
            if (simpleGestureMode != SIMPLE_MODE_SHOW_PRESS) {
                simpleGestureMode = SIMPLE_MODE_SCROLL;
            }
            return true;

        }
        public boolean onDown(MotionEvent ev) {

            // The platform detector calls onDoubleTap for the second down before onDown, so
            // without this check DOUBLE_TAP would be overwritten before the second lift is
            // classified.
            if (simpleGestureMode != SIMPLE_MODE_DOUBLE_TAP) {
                simpleGestureMode = SIMPLE_MODE_DOWN;
            }

            return true;
        }
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // No classifier accepts FLING, so a one-finger fling ends in the fallback branch of
            // detectGestureType unless a drag was in progress.
            simpleGestureMode = SIMPLE_MODE_FLING;
            return true;
        }
        public boolean onDoubleTap(MotionEvent ev) {

            // Read when the second finger lifts; postGestureEvent resets it to NONE after sending
            // the click.
            simpleGestureMode = SIMPLE_MODE_DOUBLE_TAP;
            return true;
        }
    }

    /**
     * Upper bound for scaleFactor in onScale.
     */
    private static final float MAX_ZOOM = 5.0f;
    /**
     * Lower bound for scaleFactor, recomputed by calculateMinZoom to the scale at which the whole
     * frame buffer fits.
     */
    private float minZoom = 1.0f;
    /**
     * Action kinds stored in gestureMode by onTouch; it is 0 before the first finger event, and
     * ACTION_CANCEL leaves it unchanged.
     */
    private static final int MODE_ACTION_DOWN = 1;
    private static final int MODE_ACTION_UP = 2;
    private static final int MODE_POINTER_DOWN = 3;
    private static final int MODE_POINTER_UP = 4;
    private static final int MODE_MOVE = 5;
    private int gestureMode = 0;
    /**
     * Values of simpleGestureMode, written by SimpleGestureListener and set back to NONE after a
     * double-tap click or when a held press lifts.
     */
    private static final int SIMPLE_MODE_NONE = 0;
    private static final int SIMPLE_MODE_SINGLE_TAP_UP = 1;
    private static final int SIMPLE_MODE_SHOW_PRESS = 2;
    private static final int SIMPLE_MODE_SCROLL = 3;
    private static final int SIMPLE_MODE_FLING = 4;
    private static final int SIMPLE_MODE_DOUBLE_TAP = 5;
    private static final int SIMPLE_MODE_DOWN = 6;
    private int simpleGestureMode = SIMPLE_MODE_NONE;
    /**
     * Pointer 0 must end less than this many px from the first finger's down position, in both x
     * and y, for a two-finger tap.
     */
    private static final float MAX_TWO_FINGER_TAP_DISTANCE = 10.0f;
    private static final float TAP_TIME_THRESHOLD = 150.0f;
    /**
     * In px per second: a two-finger scroll needs both fingers at least this fast vertically, and
     * a two-finger tap needs pointer 0 no faster.
     */
    private static final float MIN_TWO_FINGER_SCROLL_VELOCITY = 10.0f;
    /**
     * Created in addTouchHandler, cleared on each first down and replaced on cancel; it only
     * receives MOVE and POINTER_DOWN events, so velocities read at a lift are those of the last
     * move.
     */
    private VelocityTracker velocityTracker = null;
    /**
     * Gesture flags set by detectGestureType and onShowPress and read by postGestureEvent; several
     * may be true at once, so postGestureEvent checks each in turn.
     */
    private boolean oneFingerTapEvent = false;
    private boolean oneFingerDoubleTapEvent = false;
    private boolean oneFingerDragDownEvent = false;
    private boolean oneFingerDragMoveEvent = false;
    private boolean oneFingerDragUpEvent = false;
    private boolean oneFingerScrollEvent = false;
    private boolean twoFingerTapEvent = false;
    private boolean twoFingerScrollEvent = false;
    private boolean twoFingerFlingEvent = false;
    private boolean zoomEvent = false;
    private boolean threeFingerDragDownEvent = false;
    private boolean threeFingerDragUpEvent = false;
    private boolean threeFingerTapEvent = false;
    /**
     * Working copy of the zoom, reloaded from zoomState at the start of each finger event and in
     * calculateMinZoom, then written back.
     */
    private float scaleFactor = 1.0f;
    /**
     * Pointer 0's Y velocity in px per second when a two-finger scroll ends; each Callback tick
     * divides it by 1.3.
     */
    float panMomentum = 0.0f;
    /**
     * Event times in milliseconds held as floats; eventTime minus eventDownTime times a two-finger
     * tap from the first finger's down.
     */
    private float eventTime = 0f;
    private float eventDownTime = 0f;
    /**
     * Pointer count at the last ACTION_DOWN or POINTER_DOWN; it is not lowered on POINTER_UP, so a
     * lift after two fingers still classifies as a two-finger gesture.
     */
    private int highestNumberOfPointers = 0;
    /**
     * Pointer count of the current event, which on POINTER_UP still includes the finger that is
     * lifting.
     */
    private int currentNumberOfPointers = 0;
    /**
     * Button state of the previous event, so the event that drops the state back to 0 after a
     * press still goes to the mouse handler.
     */
    private int previousButtonState = 0;
    private DisplayPanel displayPanel;
    private EditText editText;
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector simpleGestureDetector;
    private ClientDisplay clientDisplay;
    /**
     * Screen position of the last one-finger tap; the double-tap click is sent here instead of
     * where the second tap landed.
     */
    float singleTapX = 0;
    float singleTapY = 0;
    /**
     * Positions by pointer index for the current event, the previous event (pan deltas, fling
     * position) and each pointer's down point, sized for 10 indexes; the constructor fills every
     * slot so getPointerCoords can write into them.
     */
    private MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[10];
    private MotionEvent.PointerCoords[] previousPointerCoords = new MotionEvent.PointerCoords[10];
    private MotionEvent.PointerCoords[] downPointerCoords = new MotionEvent.PointerCoords[10];

    private final Activity activity;
    private MouseHandler mouseHandler;
    private final ZoomState zoomState;

    /**
     * Only stores collaborators and allocates coordinate holders; nothing is attached to a view
     * until addTouchHandler runs. callback is the Callback from which a fling starts.
     */
    public TouchHandler (ClientDisplay clientDisplay, DisplayPanel displayPanel, EditText editText, Activity activity, MouseHandler mouseHandler, ZoomState zoomState){
        this.clientDisplay = clientDisplay;
        this.displayPanel = displayPanel;
        callback = new Callback();
        this.editText = editText;
        this.activity = activity;
        this.mouseHandler = mouseHandler;
        this.zoomState = zoomState;

        for (int i = 0; i< 10; i++) {
            pointerCoords[i]=new MotionEvent.PointerCoords();
            previousPointerCoords[i]=new MotionEvent.PointerCoords();
            downPointerCoords[i]=new MotionEvent.PointerCoords();
        }
    }

    /**
     * onTouch uses both detectors and the tracker on every finger event, so this must run before
     * touches arrive. Calling it again keeps the existing tracker but builds new detectors,
     * dropping their gesture state.
     */
    public void addTouchHandler(View docView) {
        docView.setOnTouchListener(this);

        //obtain a velocity tracker for later calculations of scroll events
        if (velocityTracker == null)
        {
            velocityTracker = VelocityTracker.obtain();
        }

        scaleGestureDetector = new ScaleGestureDetector(displayPanel.getContext(), new ScaleGestureListener());
        simpleGestureDetector = new GestureDetector(new SimpleGestureListener());
    }

    /**
     * Inside the finger branch the order matters: gesture detector, action switch, scale detector,
     * classification, action, and finally saving coordinates as previous.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        //mouse input goes to the mouse handler, finger input goes through gesture detection
        if ((event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE) || ((event.getButtonState() != 0) || previousButtonState != 0)) {

            // Stored before dispatch so the following event is judged against this one: the
            // release to state 0 after a press still comes here, and a finger event after that
            // does not.
            previousButtonState = event.getButtonState();
            mouseHandler.onMouseClick(view, event);
            return true;

        } else {

            previousButtonState = event.getButtonState();
            // Gestures zoom from the scale shown, which DisplayUpdateHandler also sets
            scaleFactor = zoomState.getScaleFactor();
            // record some instance details for gesture detection
            eventTime = event.getEventTime();
            currentNumberOfPointers = event.getPointerCount();
            for (int i = 0; i<currentNumberOfPointers; i++) {
                event.getPointerCoords(i, pointerCoords[i]);
            }
            // Called before the switch so simpleGestureMode already reflects this event when
            // detectGestureType reads it.
            simpleGestureDetector.onTouchEvent(event);

            // decide if the event is an up, down, pointer down, pointer up or move and apply corresponding velocity and assignments
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Start of a new gesture: reset the pointer count, store where and when the
                    // first finger went down, and drop velocities from the last gesture.
                    highestNumberOfPointers = event.getPointerCount();
                    event.getPointerCoords(0, downPointerCoords[0]);
                    eventDownTime = event.getEventTime();
                    velocityTracker.clear();
                    gestureMode = MODE_ACTION_DOWN;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture gets a fresh tracker; gestureMode keeps its last value.
                    velocityTracker.recycle();
                    velocityTracker = VelocityTracker.obtain();
                    break;
                case MotionEvent.ACTION_MOVE:
                    velocityTracker.addMovement(event);
                    // Units of 1000 ms make getXVelocity and getYVelocity return px per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    gestureMode = MODE_MOVE;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    highestNumberOfPointers = event.getPointerCount();
                    // The position stored is that of the last pointer index, so with two fingers
                    // downPointerCoords[1] holds the second finger's down point used for the tap
                    // midpoint and separation checks.
                    event.getPointerCoords(event.getPointerCount()-1, downPointerCoords[event.getPointerCount() - 1]);
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    gestureMode = MODE_POINTER_DOWN;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Nothing else is recorded on a partial lift; velocities and
                    // highestNumberOfPointers stay as they were after the last move.
                    gestureMode = MODE_POINTER_UP;
                    break;
                case MotionEvent.ACTION_UP:
                    eventTime = event.getEventTime();
                    gestureMode = MODE_ACTION_UP;
                    // Ends a held press so the next gesture does not start in SHOW_PRESS;
                    // detectGestureType still sees the drag through oneFingerDragDownEvent or
                    // oneFingerDragMoveEvent.
                    if (simpleGestureMode == SIMPLE_MODE_SHOW_PRESS)
                    {
                        simpleGestureMode = SIMPLE_MODE_NONE;
                    }
                    break;
            }

            // The first move whose finger separation differs from the down separation by 16 px or
            // more sets zoomEvent in detectGestureType; only later scale factors accumulate in
            // onScale.
            scaleGestureDetector.onTouchEvent(event);
            detectGestureType();
            // postGestureEvent reads previousPointerCoords for the pan delta, so the copy below
            // must come after it.
            postGestureEvent(event);

            // Saved last so the next event's pan and the fling's wheel position are measured from
            // this event.
            for (int i = 0; i<currentNumberOfPointers; i++) {
                event.getPointerCoords(i, previousPointerCoords[i]);
            }
            return true;
        }
    }

    /**
     * Picks at most one gesture per event, the first matching test winning, so taps are tested
     * before scrolls and the two-finger scroll before the zoom. The fallback branch leaves
     * zoomEvent and twoFingerScrollEvent untouched, so a pinch or scroll keeps acting across moves
     * that match no test.
     */
    private void detectGestureType ()
    {
        //test each gesture option, filter down to subset of gestures, reset touch variables each time
        if (gestureMode == MODE_ACTION_UP && (oneFingerDragDownEvent || oneFingerDragMoveEvent)) {
            // Lifting the only finger after a held press or a drag ends the drag; postGestureEvent
            // sends the release.
            resetTouchEvents();
            oneFingerDragUpEvent = true;
        }
        else if (gestureMode == MODE_POINTER_UP && twoFingerScrollEvent)
        {
            // A finger lifting from a two-finger scroll turns pointer 0's Y velocity into fling
            // momentum; a positive value, a finger moving down the screen, later gives WHEEL_UP.
            panMomentum = velocityTracker.getYVelocity(0);
            resetTouchEvents();
            twoFingerFlingEvent = true;
        }
        else
        {
            // A finger lifting from a pair ends a zoom.
            if (highestNumberOfPointers == 2 && gestureMode == MODE_POINTER_UP)
            {
                zoomEvent = false;
                twoFingerScrollEvent = false;
            }
            if (isOneFingerTapUpEvent())
            {
                resetTouchEvents();
                oneFingerTapEvent = true;
            }
            else if (isTwoFingerTapUpEvent())
            {
                resetTouchEvents();
                twoFingerTapEvent = true;
            }
            else if (isOneFingerDoubleTapEvent())
            {
                resetTouchEvents();
                oneFingerDoubleTapEvent = true;
            }
            else if (isTwoFingerScrollEvent() && !zoomEvent)
            {
                resetTouchEvents();
                twoFingerScrollEvent = true;
            }
            else if (isOneFingerDragDownEvent()) {
                // Only clears flags; the drag-down flag itself is set by onShowPress.
                resetTouchEvents();
            }
            else if (isOneFingerDragMoveEvent()) {
                resetTouchEvents();
                oneFingerDragMoveEvent = true;
            }
            else if (isThreeFingerTapUpEvent()) {
                resetTouchEvents();
                threeFingerTapEvent = true;
            }
            else if (isOneFingerScrollEvent()) {
                resetTouchEvents();
                oneFingerScrollEvent = true;
            }
            else if (isTwoFingerZoomEvent() && !twoFingerScrollEvent)
            {
                resetTouchEvents();
                zoomEvent = true;
            }
            else if (isThreeFingerDragDownEvent()) {
                resetTouchEvents();
                threeFingerDragDownEvent = true;
            }
            else if (isThreeFingerDragUpEvent()) {
                resetTouchEvents();
                threeFingerDragUpEvent = true;
            }
            else
            {
                //no gesture currently detected, event may be just like a move
                oneFingerTapEvent = false;
                oneFingerDoubleTapEvent = false;
                oneFingerScrollEvent = false;
                oneFingerDragDownEvent = false;
                oneFingerDragMoveEvent = false;
                oneFingerDragUpEvent = false;
                twoFingerTapEvent = false;
                twoFingerFlingEvent = false;
                threeFingerDragDownEvent = false;
                threeFingerDragUpEvent = false;
                threeFingerTapEvent = false;
            }

        }
    }

    /**
     * Acts on each flag that is set, in a fixed order, and is called both from onTouch after
     * classification and from onShowPress before any classification. The click helpers sleep 15 ms
     * per step on the calling thread, for example 90 ms for a full tap.
     */
    private void postGestureEvent (MotionEvent ev)
    {
        if (oneFingerDragUpEvent) {
            // Clearing the drag flags first stops the branches below from sending another
            // button-down or drag move on this lift.
            oneFingerDragUpEvent = false;
            oneFingerDragDownEvent = false;
            oneFingerDragMoveEvent = false;
            postLeftClickUp(ev);
        }
        // Sent on every call while the flag is set; onShowPress sets it and resetTouchEvents or
        // the fallback branch clears it.
        if (oneFingerDragDownEvent) {
            postLeftClickDown(ev);
        }
        if (oneFingerTapEvent)
        {
            //save this tap location in case of a following double tap
            singleTapX = ev.getX();
            singleTapY = ev.getY();
            postLeftClick(ev);
        }
        if (oneFingerDoubleTapEvent)
        {
            // setLocation moves the event object itself, so both clicks of a double tap land on
            // the same remote point.
            ev.setLocation(singleTapX, singleTapY);
            postLeftClick(ev);
            // Cleared so the next down is no longer kept as DOUBLE_TAP by onDown.
            simpleGestureMode = SIMPLE_MODE_NONE;
        }
        if (oneFingerDragMoveEvent)
        {
            postLeftClickDownDrag(ev);
        }
        if (oneFingerScrollEvent && !oneFingerDragMoveEvent)
        {
            //one finger scroll events should pan rather than induce wheel spins
            displayPanel.setXTranslation(ev.getX() - previousPointerCoords[0].x);
            displayPanel.setYTranslation(ev.getY() - previousPointerCoords[0].y);
            displayPanel.postInvalidate();
        }
        if (twoFingerScrollEvent) {

            // A scroll cancels any pending two-finger tap.
            twoFingerTapEvent = false;
            postWheelSpin(ev);
            displayPanel.postInvalidate();
        }
        if (zoomEvent) {

            // The pinch focus point becomes the zoom translation.
            zoomState.setScaleFactor(scaleFactor);
            zoomState.setXTranslation(scaleGestureDetector.getFocusX());
            zoomState.setYTranslation(scaleGestureDetector.getFocusY());
            displayPanel.postInvalidate();
        }
        if (twoFingerFlingEvent) {
            // The fling replaces the tap; postWheelSpinFlick starts the timer chain from the
            // constructor's callback.
            twoFingerTapEvent = false;
            postWheelSpinFlick(ev);
        }
        if (twoFingerTapEvent && !twoFingerScrollEvent && !twoFingerFlingEvent)
        {
            postRightClick(ev);
        }
        if (threeFingerDragDownEvent) {
            // When KeyboardHandler.onScreenKeyboardState is true the soft keyboard is shown and
            // toggled; otherwise a single pointer event goes to the top centre of the panel.
            if (KeyboardHandler.onScreenKeyboardState) {
                InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                //post utts.bubble location drop here
                postUttscBarEvent(ev);
            }
        }
        if (threeFingerTapEvent) {
            if (KeyboardHandler.onScreenKeyboardState) {
                InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }
        if (threeFingerDragUpEvent) {
                InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }

    }

    /**
     * Screen point mapped by relativeImagePosition, cast to int before the offsets. For a tap
     * mapped to (100.7, 200.2): RELEASE at (98,198), (99,199), (100,200), LEFT_BUTTON at
     * (100,200), then RELEASE at (100,200), (99,199), (98,198), with 15 ms between steps.
     */
    private void postLeftClick(MotionEvent ev)
    {

        PointF imagePosition = displayPanel.relativeImagePosition(ev.getX(), ev.getY());
        clientDisplay.processMouse(MouseHandler.RELEASE, (int) imagePosition.x-2, (int) imagePosition.y-2);
        clickWait();
        clientDisplay.processMouse(MouseHandler.RELEASE, (int) imagePosition.x-1, (int) imagePosition.y-1);
        clickWait();
        clientDisplay.processMouse(MouseHandler.RELEASE, (int) imagePosition.x, (int) imagePosition.y);
        clickWait();
        clientDisplay.processMouse(MouseHandler.LEFT_BUTTON, (int) imagePosition.x, (int) imagePosition.y);
        clickWait();
        clientDisplay.processMouse(MouseHandler.RELEASE, (int) imagePosition.x, (int) imagePosition.y);
        clickWait();
        clientDisplay.processMouse(MouseHandler.RELEASE, (int) imagePosition.x-1, (int) imagePosition.y-1);
        clickWait();
        clientDisplay.processMouse(MouseHandler.RELEASE, (int) imagePosition.x-2, (int) imagePosition.y-2);
        displayPanel.postInvalidate();
    }

    /**
     * Ends a drag with two RELEASE events at the point, then steps back to two pixels up and left;
     * about 45 ms of sleeping.
     */
    private void postLeftClickUp(MotionEvent ev)
    {

        PointF imagePosition = displayPanel.relativeImagePosition(ev.getX(), ev.getY());
        clientDisplay.processMouse(MouseHandler.RELEASE, (int) imagePosition.x, (int) imagePosition.y);
        clickWait();
        clientDisplay.processMouse(MouseHandler.RELEASE, (int) imagePosition.x, (int) imagePosition.y);
        clickWait();
        clientDisplay.processMouse(MouseHandler.RELEASE, (int) imagePosition.x-1, (int) imagePosition.y-1);
        clickWait();
        clientDisplay.processMouse(MouseHandler.RELEASE, (int) imagePosition.x-2, (int) imagePosition.y-2);
        displayPanel.postInvalidate();
    }

    /**
     * Approaches the point with RELEASE events and leaves LEFT_BUTTON held; postLeftClickUp sends
     * the matching release when the finger lifts.
     */
    private void postLeftClickDown (MotionEvent ev)
    {

        PointF imagePosition = displayPanel.relativeImagePosition(ev.getX(), ev.getY());
        clientDisplay.processMouse(MouseHandler.RELEASE, (int) imagePosition.x-2, (int) imagePosition.y-2);
        clickWait();
        clientDisplay.processMouse(MouseHandler.RELEASE, (int) imagePosition.x-1, (int) imagePosition.y-1);
        clickWait();
        clientDisplay.processMouse(MouseHandler.RELEASE, (int) imagePosition.x, (int) imagePosition.y);
        clickWait();
        clientDisplay.processMouse(MouseHandler.LEFT_BUTTON, (int) imagePosition.x, (int) imagePosition.y);
        displayPanel.postInvalidate();
    }

    /**
     * No waits here: each move of a held press sends one LEFT_BUTTON event at the new point.
     */
    private void postLeftClickDownDrag (MotionEvent ev)
    {
        PointF imagePosition = displayPanel.relativeImagePosition(ev.getX(), ev.getY());
        clientDisplay.processMouse(MouseHandler.LEFT_BUTTON, (int) imagePosition.x, (int) imagePosition.y);
        displayPanel.postInvalidate();
    }

    /**
     * Clicks at the midpoint of the two fingers' down positions, not this event's position;
     * fingers down at (100,300) and (140,340) give (120,320) before mapping.
     */
    private void postRightClick (MotionEvent ev)
    {

        float averageFingerPositionX = (downPointerCoords[0].x + downPointerCoords[1].x)/2;
        float averageFingerPositionY = (downPointerCoords[0].y + downPointerCoords[1].y)/2;

        PointF imagePosition = displayPanel.relativeImagePosition(averageFingerPositionX, averageFingerPositionY);

        clientDisplay.processMouse(MouseHandler.RELEASE, (int) imagePosition.x-2, (int) imagePosition.y-2);
        clickWait();
        clientDisplay.processMouse(MouseHandler.RELEASE, (int) imagePosition.x-1, (int) imagePosition.y-1);
        clickWait();
        clientDisplay.processMouse(MouseHandler.RELEASE, (int) imagePosition.x, (int) imagePosition.y);
        clickWait();
        clientDisplay.processMouse(MouseHandler.RIGHT_BUTTON, (int) imagePosition.x, (int) imagePosition.y);
        clickWait();
        clientDisplay.processMouse(MouseHandler.RELEASE, (int) imagePosition.x, (int) imagePosition.y);
        clickWait();
        clientDisplay.processMouse(MouseHandler.RELEASE, (int) imagePosition.x-1, (int) imagePosition.y-1);
        clickWait();
        clientDisplay.processMouse(MouseHandler.RELEASE, (int) imagePosition.x-2, (int) imagePosition.y-2);
        displayPanel.postInvalidate();
    }

    /**
     * Each 50 px of vertical travel by pointer 0 from its stored down Y sends a 0 wheel event then
     * one step, and the anchor moves to the current position so the next step needs another 50 px.
     * Down at y 400 and now at 340: 400 - 340 = 60 > 50 gives WHEEL_DOWN and the anchor becomes
     * 340.
     */
    private void postWheelSpin (MotionEvent ev) {

        float thresholdVariable = 50.0f;

        //finger moved up past the threshold
        if (downPointerCoords[0].y - ev.getY() > thresholdVariable) {
            PointF imagePosition = displayPanel.relativeImagePosition(ev.getX(), ev.getY());
            clientDisplay.processMouseWheel(0, (int) imagePosition.x, (int) imagePosition.y);
            clientDisplay.processMouseWheel(MouseHandler.WHEEL_DOWN, (int) imagePosition.x, (int) imagePosition.y);
            ev.getPointerCoords(0, downPointerCoords[0]);

        //finger moved down past the threshold
        } else if (downPointerCoords[0].y - ev.getY() < -thresholdVariable) {
            PointF imagePosition = displayPanel.relativeImagePosition(ev.getX(), ev.getY());
            clientDisplay.processMouseWheel(0, (int) imagePosition.x, (int) imagePosition.y);
            clientDisplay.processMouseWheel(MouseHandler.WHEEL_UP, (int) imagePosition.x, (int) imagePosition.y);
            ev.getPointerCoords(0, downPointerCoords[0]);
        }
        displayPanel.postInvalidate();
    }

    /**
     * The first tick runs on the calling thread; later ticks run on the threads of the Timers it
     * creates.
     */
    private void postWheelSpinFlick (MotionEvent ev) {

        callback.run();

    }

    /**
     * One RELEASE event at the panel's top centre, using panel coordinates directly without
     * relativeImagePosition; the width is halved with integer division.
     */
    private void postUttscBarEvent (MotionEvent ev) {

        clientDisplay.processMouse(MouseHandler.RELEASE, displayPanel.getWidth()/2, 0);

    }

    /**
     * On interrupt it restores the thread's interrupt flag and returns early instead of throwing.
     */
    private void clickWait()
    {
        try {
            Thread.sleep(15,0);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Delay before the next fling tick, in seconds: 30 divided by the speed in px per second, so
     * 600 px/s gives 0.05 s. A delay above 0.34 s (speed under about 88 px/s) becomes 0, which
     * Callback takes as stop; zero speed gives infinity and so also 0.
     */
    private float velocityToSeconds(float velocity)
    {
        float sec = (float) Math.abs(30.0/velocity);
        if(sec > 0.340)
        {
            sec = 0;
        }
        return sec;
    }

    /**
     * The Timer of the fling's next tick. Each tick cancels it, so the thread that ran the tick
     * ends, and a new fling stops the ticks of the one before.
     */
    private Timer flingTimer;

    /**
     * One fling tick: decay panMomentum, send one wheel step in the direction of its sign at
     * pointer 0's last position, and schedule a new Callback on a new Timer. From 1000 px/s: 769
     * px/s and a 39 ms delay, then 592 px/s and 50 ms, and so on; the tick whose delay would pass
     * 0.34 s sends and schedules nothing.
     */
    class Callback extends TimerTask  {
        public void run() {
            if (flingTimer != null) {
                flingTimer.cancel();
            }

            // panMomentum is shared with onTouch, so a new fling's momentum replaces the decaying
            // value that the running chain reads.
            panMomentum = (float) (panMomentum/1.3);
            float sec = velocityToSeconds(panMomentum);

            // Truncated to whole milliseconds.
            long delay = (long) (sec*1000);

            if (sec > 0) {

                // positive velocity
                if (panMomentum > 0) {

                    PointF imagePosition = displayPanel.relativeImagePosition(previousPointerCoords[0].x, previousPointerCoords[0].y);
                    clientDisplay.processMouseWheel(0, (int) imagePosition.x, (int) imagePosition.y);
                    clientDisplay.processMouseWheel(MouseHandler.WHEEL_UP, (int) imagePosition.x, (int) imagePosition.y);
                    //negative velocity
                } else {

                    PointF imagePosition = displayPanel.relativeImagePosition(previousPointerCoords[0].x, previousPointerCoords[0].y);
                    clientDisplay.processMouseWheel(0, (int) imagePosition.x, (int) imagePosition.y);
                    clientDisplay.processMouseWheel(MouseHandler.WHEEL_DOWN, (int) imagePosition.x, (int) imagePosition.y);

                }

                displayPanel.postInvalidate();

                flingTimer = new Timer();
                Callback timerTask = new Callback();
                flingTimer.schedule(timerTask, delay);
            }
        }
    }


    /**
     * Created in the constructor; only its run method is called directly, and the Timers schedule
     * new Callback instances instead.
     */
    Callback callback;

    /**
     * Clears each gesture flag except threeFingerTapEvent and threeFingerDragUpEvent, which only
     * the fallback branch of detectGestureType clears.
     */
    private void resetTouchEvents()
    {
        oneFingerTapEvent = false;
        oneFingerDoubleTapEvent = false;
        oneFingerScrollEvent = false;
        oneFingerDragDownEvent = false;
        oneFingerDragMoveEvent = false;
        oneFingerDragUpEvent = false;
        twoFingerTapEvent = false;
        twoFingerScrollEvent = false;
        twoFingerFlingEvent = false;
        threeFingerDragDownEvent = false;
        zoomEvent = false;
    }

    /**
     * Takes the smaller of the two display-to-frame-buffer ratios. A 1080x1920 display and a
     * 1920x1080 frame buffer give 0.5625 and 1.78, so minZoom becomes 0.5625. The current scale
     * is only raised to meet the new minimum, never lowered. A zero frame buffer dimension gives
     * an infinite ratio, so the other ratio wins.
     */
    public void calculateMinZoom (int frameBufferWidth, int frameBufferHeight) {

        // The scale shown, which DisplayUpdateHandler also sets when it fits a new frame buffer
        scaleFactor = zoomState.getScaleFactor();

        //smallest scale factor at which the whole frame buffer fits on the display
        float diffWidth = (float) displayPanel.getDisplayWidth() / ((float) frameBufferWidth);
        float diffHeight = (float) displayPanel.getDisplayHeight() / ((float) frameBufferHeight);

        if (diffWidth > diffHeight) {
            minZoom= diffHeight;
        } else {
            minZoom = diffWidth;
        }
        if (minZoom > scaleFactor) {
            scaleFactor = minZoom;
        }
        zoomState.setScaleFactor(scaleFactor);
        displayPanel.postInvalidate();

    }

    /**
     * Straight-line distance in px between two pointer positions; (0,0) and (30,40) give 50. The
     * scroll and zoom tests compare the current separation with the down separation against 16 px.
     */
    public float calculateFingerSeparation (MotionEvent.PointerCoords pointer1Coords, MotionEvent.PointerCoords pointer2Coords)
    {
        float xSeparation = Math.abs(pointer1Coords.x - pointer2Coords.x);
        float ySeparation = Math.abs(pointer1Coords.y - pointer2Coords.y);
        float fingerSeparation = (float) (Math.sqrt(Math.pow(xSeparation, 2.0) + Math.pow(ySeparation, 2.0)));
        return fingerSeparation;
    }

    public float getMinZoom () { return minZoom; }

    //getters for touch states

    private boolean isOneFingerTapUpEvent ()
    {
        // Only the lift of a gesture that never had a second finger, after the platform detector
        // reported a single tap up.
        if ( highestNumberOfPointers == 1
                        && simpleGestureMode == SIMPLE_MODE_SINGLE_TAP_UP
                        && gestureMode == MODE_ACTION_UP) {
            return true;
        }
        return false;
    }

    private boolean isOneFingerDoubleTapEvent ()
    {
        // True on the second lift of a double tap, since DOUBLE_TAP survives onDown and is reset
        // only after postGestureEvent sends the click.
        if ( highestNumberOfPointers == 1
                        && simpleGestureMode == SIMPLE_MODE_DOUBLE_TAP
                        && gestureMode == MODE_ACTION_UP) {
            return true;
        }
        return false;
    }

    private boolean isOneFingerScrollEvent ()
    {
        // A move counts as a pan only while the detector reports SCROLL, which onScroll never
        // writes over SHOW_PRESS, so a held press gives a drag instead.
        if ( highestNumberOfPointers == 1
                        && currentNumberOfPointers == 1
                        && simpleGestureMode != SIMPLE_MODE_SHOW_PRESS
                        && simpleGestureMode == SIMPLE_MODE_SCROLL
                        && gestureMode == MODE_MOVE){
            return true;
        }
        return false;
    }

    private boolean isOneFingerDragMoveEvent ()
    {
        // True for every move of a single finger after a held press.
        if ( highestNumberOfPointers == 1
                && simpleGestureMode == SIMPLE_MODE_SHOW_PRESS
                && gestureMode == MODE_MOVE) {
            return true;
        }
        return false;
    }

    private boolean isOneFingerDragDownEvent ()
    {
        // Needs SHOW_PRESS already set when a first finger goes down.
        if ( highestNumberOfPointers == 1
                && simpleGestureMode == SIMPLE_MODE_SHOW_PRESS
                && gestureMode == MODE_ACTION_DOWN){
            return true;
        }
        return false;
    }

    /**
     * The platform detector must still report DOWN or SINGLE_TAP_UP, so a scroll, fling or held
     * press during the pair makes the test fail.
     */
    private boolean isTwoFingerTapUpEvent ()
    {
        // Requires the lift to come within 150 ms of the first finger's down, with pointer 0's Y
        // speed at most 10 px/s and pointer 0 less than 10 px from where the first finger went down.
        if ( highestNumberOfPointers == 2
                        && !(eventTime-eventDownTime > TAP_TIME_THRESHOLD)
                        && !(Math.abs(velocityTracker.getYVelocity(0)) > MIN_TWO_FINGER_SCROLL_VELOCITY)
                        && Math.abs(downPointerCoords[0].y - pointerCoords[0].y) < MAX_TWO_FINGER_TAP_DISTANCE
                        && Math.abs(downPointerCoords[0].x - pointerCoords[0].x) < MAX_TWO_FINGER_TAP_DISTANCE
                        && gestureMode == MODE_ACTION_UP
                        && (simpleGestureMode == SIMPLE_MODE_DOWN || simpleGestureMode == SIMPLE_MODE_SINGLE_TAP_UP)){
            return true;
        }
        return false;
    }

    private boolean isTwoFingerScrollEvent ()
    {
        // Both Y velocities must be nonzero with the same sign, each at least its own X speed and
        // at least 10 px/s, and the separation must stay within 16 px of the down separation. Y
        // speeds 120 and 90 with X speeds 20 and 15 and separations 205 and 200 pass; a finger at
        // -5 px/s fails the sign test.
        if ( (highestNumberOfPointers == 2
                && currentNumberOfPointers == 2)
                && !(velocityTracker.getYVelocity(0) >= 0 && velocityTracker.getYVelocity(1) <= 0)
                && !(velocityTracker.getYVelocity(0) <= 0 && velocityTracker.getYVelocity(1) >= 0)
                && !(Math.abs(velocityTracker.getYVelocity(0)) < Math.abs(velocityTracker.getXVelocity(0)))
                && !(Math.abs(velocityTracker.getYVelocity(1)) < Math.abs(velocityTracker.getXVelocity(1)))
                && !(Math.abs(velocityTracker.getYVelocity(0)) < MIN_TWO_FINGER_SCROLL_VELOCITY)
                && !(Math.abs(velocityTracker.getYVelocity(1)) < MIN_TWO_FINGER_SCROLL_VELOCITY)
                && !(Math.abs(calculateFingerSeparation(pointerCoords[0], pointerCoords[1]) - calculateFingerSeparation(downPointerCoords[0], downPointerCoords[1])) > 16.0f)
                && gestureMode == MODE_MOVE){
            return true;
        }
        return false;
    }

    private boolean isTwoFingerZoomEvent ()
    {
        // Separation changed by 16 px or more from the down separation in either direction; 200 px
        // apart at down and 180 now gives 20, which passes.
        if ( (highestNumberOfPointers == 2
                    && currentNumberOfPointers == 2)
                    && !(Math.abs(calculateFingerSeparation(pointerCoords[0], pointerCoords[1]) - calculateFingerSeparation(downPointerCoords[0], downPointerCoords[1])) < 16.0f)
                    && gestureMode == MODE_MOVE) {
                return true;
        }
        return false;
    }

    private boolean isThreeFingerTapUpEvent ()
    {
        // Unlike the two-finger tap there is no time or distance limit, only the detector state
        // and the lift.
        if ( highestNumberOfPointers == 3
                            && (simpleGestureMode == SIMPLE_MODE_DOWN || simpleGestureMode == SIMPLE_MODE_SINGLE_TAP_UP)
                            && gestureMode == MODE_ACTION_UP) {
                return true;
        }
        return false;
    }

    private boolean isThreeFingerDragDownEvent ()
    {
        // All three fingers moving mainly vertically with positive Y velocity, which in screen
        // coordinates is downward.
        if ( highestNumberOfPointers == 3
                && currentNumberOfPointers == 3
                && !(Math.abs(velocityTracker.getYVelocity(0)) < Math.abs(velocityTracker.getXVelocity(0)))
                && !(Math.abs(velocityTracker.getYVelocity(1)) < Math.abs(velocityTracker.getXVelocity(1)))
                && !(Math.abs(velocityTracker.getYVelocity(2)) < Math.abs(velocityTracker.getXVelocity(2)))
                && !(velocityTracker.getYVelocity(0) <= 0)
                && !(velocityTracker.getYVelocity(1) <= 0)
                && !(velocityTracker.getYVelocity(2) <= 0)
                && gestureMode == MODE_MOVE){
            return true;
        }
        return false;
    }

    private boolean isThreeFingerDragUpEvent ()
    {
        // The same test as a three-finger drag down but with every Y velocity negative, that is,
        // moving up the screen.
        if ( highestNumberOfPointers == 3
                && currentNumberOfPointers == 3
                && !(Math.abs(velocityTracker.getYVelocity(0)) < Math.abs(velocityTracker.getXVelocity(0)))
                && !(Math.abs(velocityTracker.getYVelocity(1)) < Math.abs(velocityTracker.getXVelocity(1)))
                && !(Math.abs(velocityTracker.getYVelocity(2)) < Math.abs(velocityTracker.getXVelocity(2)))
                && !(velocityTracker.getYVelocity(0) >= 0)
                && !(velocityTracker.getYVelocity(1) >= 0)
                && !(velocityTracker.getYVelocity(2) >= 0)
                && gestureMode == MODE_MOVE){
            return true;
        }
        return false;
    }

}
