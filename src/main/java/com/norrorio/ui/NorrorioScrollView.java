/*
 * Turns touch events on a horizontal scroll view into requests on the document view. Two-finger
 * pinches become zoom-and-pan deltas. One-finger moves become a pan when the document view allows
 * that direction, and otherwise a horizontal drag that snaps to a page index on release. Start
 * points, last position, drag direction and speed, and the isZooming, isPanning and isDragging
 * flags persist across events and pick each event's branch. DocView must be set before the first
 * touch, because onTouch reads its viewWidth at once.
 */
package com.norrorio.ui;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class NorrorioScrollView extends HorizontalScrollView implements View.OnTouchListener {
	private static final String TAG = "NorrorioScrollView";
	
	public NorrorioDocumentView DocView; //document view that receives the scroll, pan and zoom requests
	
	public static final int GROW=0;
	public static final int SHRINK=1;
	public static final int TOUCH_INTERVAL=0;
	
	/**
	 * Finger spacing when the pinch began; the zoom factor is the current spacing divided by this.
	 */
	private float startDistance = 0.0F;
	/**
	 * Anchor for pan and zoom deltas; null means the next panning move sets a fresh anchor.
	 */
	private Point startPoint = null;
	
	/**
	 * Raw screen coordinates where the gesture began, reset to the current point once a drag
	 * starts.
	 */
	private float startX = -1.0F;
	private float startY = -1.0F;
	/**
	 * Previous move's raw X; -1 means there is no earlier sample.
	 */
	private float lastX = -1.0F;
		
	private int dragDirection = 0; //0=none, 1=left, -1=right
	private float dragSpeed = 0; //horizontal distance moved since the last move event
	
	public int touchSlop;
	private boolean isZooming = false;
	private boolean isDragging = false;
	private boolean isPanning = false;
	
	public NorrorioScrollView(Context context) {
		super(context);
		setOnTouchListener(this);
	}	
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
	}
	
    /** Determine the space between the first two fingers */
    private float getTouchDistance(MotionEvent ev) {
    	int pointerCount = ev.getPointerCount();
		if (pointerCount<=1) return 0.0F;
		float x1 = ev.getX(0);
		float y1 = ev.getY(0);
		float x2 = ev.getX(1);
		float y2 = ev.getY(1);
		return (float)Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }
    
    /**
     * Floored midpoint of pointers 0 and 1, e.g. (10,20) and (31,41) give (20,30); a single
     * pointer gives (0,0).
     */
    private Point getTouchCenter(MotionEvent ev) {
    	Point p=new Point();    	
    	int pointerCount = ev.getPointerCount();
    	if (pointerCount<=1) {
    		p.x=0; p.y=0;
    	} else {
	    	float x1 = ev.getX(0);
			float y1 = ev.getY(0);
			float x2 = ev.getX(1);
			float y2 = ev.getY(1);
			p.x = (int) (Math.floor(((x1+x2)/2)));
			p.y = (int) (Math.floor(((y1+y2)/2)));
    	}
    	return p;    	
    }
    
    /**
     * Floors the coordinates of the given pointer; the caller must pass an index below the pointer
     * count.
     */
    private Point getTouchPoint(MotionEvent ev, int pointerIndex) {
    	Point p=new Point();
    	int pointerCount = ev.getPointerCount();
    	if (pointerCount==0) {
    		p.x=0; p.y=0;
    	} else {
			p.x = (int) (Math.floor((ev.getX(pointerIndex))));
			p.y = (int) (Math.floor((ev.getY(pointerIndex))));
    	}
    	return p;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
    	int childWidth = DocView.viewWidth;

    	if (childWidth==0) return false; //ignore events until we know our page size
    	    	
    	final int action=ev.getAction();
    	int pointerCount = ev.getPointerCount();
    	int actionCode = action & MotionEvent.ACTION_MASK;

    	// Once a drag has started, extra fingers fall through to the single-finger handling below.
    	if (pointerCount>1 && !isDragging) { //multi-touch: pinch zoom
	        // isPanning is set here as well, so the finger left after the pinch keeps panning.
	        if (pointerCount==2 && actionCode==MotionEvent.ACTION_POINTER_DOWN) {
	        	startDistance=getTouchDistance(ev);
	        	startPoint=getTouchCenter(ev);
	        	DocView.startPinch(startPoint.x, startPoint.y);
		        isZooming=true;
		        isPanning=true;
		    }
	        if (pointerCount==2 && actionCode==MotionEvent.ACTION_POINTER_UP) {
	        	startPoint=null;
	        	isZooming=false;
	        }
	        // A cancelled pinch ends the whole gesture, so the next one starts afresh.
	        if (actionCode==MotionEvent.ACTION_CANCEL) {
	        	startPoint=null;
	        	isZooming=false;
	        	isPanning=false;
	        }
		    // E.g. a start spacing of 100 and a current spacing of 150 give a factor of 1.5, sent
		    // with the center's shift.
		    if (isZooming && startDistance>0.0F) {
		        float distance = getTouchDistance(ev);
		        float deltaPercent = distance / startDistance;
		        Point p=getTouchCenter(ev);
		        int deltaPointX = p.x-startPoint.x;
		        int deltaPointY = p.y-startPoint.y;
		        DocView.setZoomPanDelta(deltaPercent, deltaPointX, deltaPointY);
		    }
		    return true;
    	}

    	switch (action) {
	    	case MotionEvent.ACTION_DOWN:
	    		startX=ev.getRawX();
		    	startY=ev.getRawY();
		    	lastX=startX;
		    	break;
		    	
	        case MotionEvent.ACTION_MOVE:
	        	float currentX = ev.getRawX();
	            float currentY = ev.getRawY();
	            // Per-event horizontal movement; at release, 3 or less counts as too slow to flick
	            // to the next page.
	            dragSpeed = Math.abs(currentX - lastX);
	            if (lastX>=0) {
		            if (currentX>lastX) dragDirection=-1; //moving right (as in up)
		            if (currentX<lastX) dragDirection=1; //moving left (as in down)
		            if (currentX==lastX) dragDirection=0;		            
	            } else {
	            	dragDirection=0;
	            }
	            lastX=currentX;
	            float deltaX=currentX-startX;
	            float deltaY=currentY-startY;

	        	if (!isDragging) { //see if we're in the process of zooming and/or panning
	        		if (isPanning) {
	        			if (startPoint==null) {
	        				startPoint=getTouchPoint(ev, 0);
	        				DocView.startPan(startPoint.x, startPoint.y);
	        				break;
	        			}
	        			Point p=getTouchPoint(ev, 0);
	        			int deltaPointX = p.x-startPoint.x;
	        			int deltaPointY = p.y-startPoint.y;
	        			DocView.setZoomPanDelta(1.0F, deltaPointX, deltaPointY);
	        			break;
	        		}
	           		//check to see if we are trying to pan in one of the two zoomed axes
	            	float absx=Math.abs(deltaX);
	            	float absy=Math.abs(deltaY);
	            	String panDir="";
        			// Ties go to horizontal. E.g. deltaX 15 and deltaY 8 choose horizontal, and a
        			// finger moving left (dragDirection 1) asks about "right".
        			if (absx >= absy) {
        				if (absx>10F) {
        	    			if (dragDirection==1) panDir="right";
        	    			if (dragDirection==-1) panDir="left";
        				}
        			} else {
        				if (absy>10F) {
        					panDir="vertical";
        				}
        			}
        			if (!panDir.equals("") && DocView.ScreenCanPanDirection(panDir) ) {
        				startPoint=getTouchPoint(ev, 0);
        				DocView.startPan(startPoint.x, startPoint.y);
        				isPanning=true;
        				break;
        			}
	            }
	        	
	            if (isZooming || isPanning) break;
            	
	            if (isDragging) {
	            	DocView.setScrollDelta(deltaX,deltaY);
	            } else {
	            	dragDirection=0;
	            }
	            // A drag begins after more than 10 px of horizontal travel; resetting the start
	            // makes setScrollDelta count from 0 instead of jumping by 10.
	            if (!isDragging && Math.abs(deltaX)>10F) {
	            	DocView.scrollStart();
	            	isDragging=true;
	            	startX=currentX;
	            	startY=currentY;
	            }
	        	break;	        
		    case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        	// Ending a pan skips page snapping.
	        	if (isPanning) {
	        		isPanning=false;
	        		break;
	        	}
	        	
	        	if (!isDragging) break;
	        	isDragging=false;
	        	
	        	int active_page=0;
	        	
	        	childWidth = DocView.viewWidth;
	        	if (childWidth==0) return true;
	        	
	        	float scrollX = getScrollX();
	        	
	        	// E.g. childWidth 1000 and scrollX 2300 give page 3 moving left, page 2 moving
	        	// right, and page 2 (rounded) when there is no direction or the last move was
	        	// slow.
	        	if (dragDirection>0) {
	        		active_page = (int) Math.ceil(scrollX/childWidth); //left
	        	}
	        	if (dragDirection<0) {
	        		active_page = (int) Math.floor(scrollX/childWidth); //right
	        	}
	        	if (dragDirection==0 || dragSpeed<=3) {
	        		active_page = Math.round(scrollX/childWidth); //closest
	        	}

	        	DocView.scrollToIndex(active_page);
	        	lastX=-1;
	            break;            
        }
	    
	    return true;
    }
    
    private void dumpEvent(MotionEvent event) {
    	// Indexed by the masked action code, so entry 5 labels a second finger going down.
    	String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,"POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
    	StringBuilder sb = new StringBuilder();
    	int action = event.getAction();
    	int actionCode = action & MotionEvent.ACTION_MASK;
    	sb.append("event ACTION_" ).append(names[actionCode]);
    	if (actionCode == MotionEvent.ACTION_POINTER_DOWN
    	|| actionCode == MotionEvent.ACTION_POINTER_UP) {
    		// The bits above the action code, which for pointer down/up give the index of the
    		// changing finger.
    		sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
    		sb.append(")" );
    	}
    	sb.append("[");
    	for (int i = 0; i< event.getPointerCount(); i++) {
    		sb.append("#" ).append(i);
    		sb.append("(pid " ).append(event.getPointerId(i));
    		sb.append(")=" ).append((int) event.getX(i));
    		sb.append("," ).append((int) event.getY(i));
    		if (i+1 < event.getPointerCount())sb.append(";" );
    	}
    	sb.append("]" );
    }
}
