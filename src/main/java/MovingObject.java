public class MovingObject {
    public int type;
    public int x;
    public int y;
    public int width;
    public int height;
    public int s;
    public int m;
    public long s1;
    
    public MovingObject (int inType,int inX,int inY,int inW,int inH,int inS,int inM,long inS1){
    	type=inType;
    	x=inX;
    	y=inY;
    	width=inW;
    	height=inH;
    	s=inS;
    	m=inM;
    	s1=inS1;
    	}
    	
    	public final void moveX(int delta) {
		x += delta;
	}   	
    	
    	public final void moveY(int delta) {
		y += delta;
	}   	
    }
