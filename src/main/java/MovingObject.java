/**
 * Mutable record for a screen object: type, position, size, direction, delay and timestamp are
 * public fields, and moveX and moveY only shift the position by a signed delta.
 */
public class MovingObject {
    public int type;
    public int x;
    public int y;
    public int width;
    public int height;
    public int direction;
    public int delay;
    public long timestamp;
    
    public MovingObject (int inType,int inX,int inY,int inW,int inH,int inDirection,int inDelay,long inTimestamp){
    	type=inType;
    	x=inX;
    	y=inY;
    	width=inW;
    	height=inH;
    	direction=inDirection;
    	delay=inDelay;
    	timestamp=inTimestamp;
    	}
    	
    	public final void moveX(int delta) {
		x += delta;
	}   	
    	
    	public final void moveY(int delta) {
		y += delta;
	}   	
    }
