/**
 * Public-field record for a horizontally moving sprite; moveX shifts x by a signed delta without
 * checking it against minX and maxX.
 */
public class MovingSprite {
	
	public int x;
	public int y;
	public int direction;
	public int delay;
	public int minX; 
	public int maxX;
	public long timestamp;
	
	
	public MovingSprite(int x, int y, int direction, int minX, int maxX, int delay, long timestamp) {
		this.x = x;
		this.y = y;
		this.direction = direction;
		this.minX = minX;
		this.maxX = maxX;
		this.timestamp = timestamp;
		this.delay=delay;
	}
		
		
	public final void moveX(int delta) {
		x += delta;
	} 

}
