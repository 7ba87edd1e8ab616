public class MovingSprite {
	
	public int x;
	public int y;
	public int s;
	public int m;
	public int dx; 
	public int dy;
	public long s1;
	
	
	public MovingSprite(int x, int y, int s, int dx, int dy, int m, long s1) {
		this.x = x;
		this.y = y;
		this.s = s;
		this.dx = dx;
		this.dy = dy;
		this.s1 = s1;
		this.m=m;
	}
		
		
	public final void moveX(int delta) {
		x += delta;
	} 

}
