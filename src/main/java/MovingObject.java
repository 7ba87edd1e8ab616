public class MovingObject {
    public int x;
    public int y;
    public int width;
    public int height;
    public int speed;
    public int frame;
    public int lifetime;
    public long startTime;
    
    public MovingObject (int inX,int inY,int inW,int inH,int inSpd,int inFrame,int inLifeTime,long inStartTime){
    	x=inX;
    	y=inY;
    	width=inW;
    	height=inH;
    	speed=inSpd;
    	frame=inFrame;
    	startTime=inStartTime;
    	lifetime=inLifeTime;
    	}
    	
    	public final void moveY(int delta) {
		y += delta;
	}   	
    }
