/*
 * Turns mouse hover, scroll and click events on the display panel into remote mouse input.
 * Positions are mapped through displayPanel.relativeImagePosition into image coordinates and sent
 * to clientDisplay with a bitmask of pressed buttons. It remembers the device id and the last
 * pointer coordinates, so MainActivity can treat that device's back key as a right-button press
 * and release at the last cursor position. While the back key is held, rightMouseBackKeyDown keeps
 * the right-button bit set in every later hover or click.
 */
package com.oracle.vdc.android;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.oracle.vdc.control.ClientDisplay;

public class MouseHandler implements View.OnGenericMotionListener
{
    /**
     * Button bits are combined with OR: left plus right gives 1 | 4 = 5, and RELEASE (0) means no
     * button is down.
     */
    public static final int RELEASE=0;
    public static final int LEFT_BUTTON=1;
    public static final int MIDDLE_BUTTON=2;
    public static final int RIGHT_BUTTON=4;
    public static final int WHEEL_UP=8;
    public static final int WHEEL_DOWN=16;
    
    private ClientDisplay clientDisplay;
    private DisplayPanel displayPanel;
    
    /**
     * Set by postRightMouseClickBackButton and cleared by postRightMouseClickUpButton; read by
     * convertMouseButtons.
     */
    private boolean rightMouseBackKeyDown=false;
    
    /**
     * Raw view coordinates of the latest hover or click, not scroll; the back-key clicks are
     * placed here.
     */
    private MotionEvent.PointerCoords cursorCoords=new MotionEvent.PointerCoords();
    
    /**
     * Replaced by the device id of each hover, scroll or click event; MainActivity compares key
     * events against it.
     */
    private int mouseDeviceID=6;
    
    public MouseHandler(ClientDisplay clientDisplay, DisplayPanel displayPanel)
    {
        this.clientDisplay=clientDisplay;
        this.displayPanel=displayPanel;
    }
    
    public void addMouseHandler(View view)
    {
        view.setOnGenericMotionListener(this);
    }

    /**
     * Only HOVER_MOVE and SCROLL are handled, yet true is returned for every event, so all generic
     * motion is consumed.
     */
    public boolean onGenericMotion(View v, MotionEvent event)
    {
        if (event.getAction()==MotionEvent.ACTION_HOVER_MOVE)
        {
            mouseDeviceID=event.getDeviceId();
            event.getPointerCoords(0, cursorCoords);
            
            PointF imagePosition = displayPanel.relativeImagePosition(event.getX(), event.getY());
            
            clientDisplay.processMouse(convertMouseButtons(event), (int) imagePosition.x, (int) imagePosition.y);
            
            displayPanel.postInvalidate();
        }
        
        if (event.getAction()==MotionEvent.ACTION_SCROLL)
        {
            mouseDeviceID=event.getDeviceId();
            
            PointF imagePosition = displayPanel.relativeImagePosition(event.getX(), event.getY());
            
            int wheelNum=0;
            
            float scroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
            
            // Only the sign is used; a zero value, a scroll with no vertical movement, sends
            // nothing.
            if (scroll > 0)
            {
                wheelNum=WHEEL_UP;
            }
            else if (scroll < 0)
            {
                wheelNum=WHEEL_DOWN;
            }
            
            if (wheelNum != 0)
            {
                clientDisplay.processMouseWheel(wheelNum,(int) imagePosition.x, (int) imagePosition.y);
            }
            
            displayPanel.postInvalidate();
        }
        
        return true;
    }
    
    /**
     * Sends the current button state at the event position for any action, and records the device
     * and coordinates like a hover does.
     */
    public void onMouseClick(View v, MotionEvent event)
    {
        mouseDeviceID=event.getDeviceId();
        event.getPointerCoords(0, cursorCoords);
        
        PointF imagePosition = displayPanel.relativeImagePosition(event.getX(), event.getY());
        
        clientDisplay.processMouse(convertMouseButtons(event), (int) imagePosition.x, (int) imagePosition.y);
        
        displayPanel.postInvalidate();
    }

    public void postRightMouseClickBackButton()
    {
        rightMouseBackKeyDown=true;
        
        // The stored coordinates place the press where the cursor last was, since a key event has
        // no position.
        PointF imagePosition = displayPanel.relativeImagePosition(cursorCoords.x, cursorCoords.y);
        
        clientDisplay.processMouse(MouseHandler.RIGHT_BUTTON, (int) imagePosition.x, (int) imagePosition.y);
        
        displayPanel.postInvalidate();
    }
    
    public void postRightMouseClickUpButton()
    {
        rightMouseBackKeyDown=false;
        
        PointF imagePosition = displayPanel.relativeImagePosition(cursorCoords.x, cursorCoords.y);
        
        clientDisplay.processMouse(MouseHandler.RELEASE, (int) imagePosition.x, (int) imagePosition.y);
        
        displayPanel.postInvalidate();
        
    }
    
    /**
     * Maps platform button flags to the bits above. For example, primary and tertiary held give 1
     * | 2 = 3, and a held back key adds 4.
     */
    private int convertMouseButtons(MotionEvent event)
    {
        int buttonState=event.getButtonState();
        
        int finalButtonState=0;
        
        if ((buttonState & MotionEvent.BUTTON_PRIMARY) !=0 )
        {
            finalButtonState |= LEFT_BUTTON;
        }
        
        if ((buttonState & MotionEvent.BUTTON_SECONDARY) !=0 )
        {
            finalButtonState |= RIGHT_BUTTON;
        }
        
        if ((buttonState & MotionEvent.BUTTON_TERTIARY) !=0 )
        {
            finalButtonState |= MIDDLE_BUTTON;
        }
        
        if (rightMouseBackKeyDown)
        {
            finalButtonState |= RIGHT_BUTTON;
        }
        
        return finalButtonState;
    }
    
    public int getMouseDeviceID()
    {
        return mouseDeviceID;
    }
}
