public class MovingSprite {
	
	public int x;
	public int y;
	public int width;
	public int height;
	public int dx; 
	public int dy;
	public long timestamp;
	
	
	public MovingSprite(int x, int y, int width, int dx, int dy, int height, long timestamp) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.dx = dx;
		this.dy = dy;
		this.timestamp = timestamp;
		this.height=height;
	}
		
		
	public final void moveX(int delta) {
		x += delta;
	} 

}
