/*
 * Full-screen loading screen: the constructor loads the splash picture, and paint draws it at the
 * top-left corner with a red loading label over it.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas implements Fonts {
private Image splashImage;
public SplashCanvas(){
try {
			splashImage = Image.createImage("/img/splash.jpg");
		} catch (Exception e){System.out.println(e.getMessage());}
		}
		
public final void paint(Graphics g) {
	g.drawImage(splashImage, 0,0,Graphics.TOP | Graphics.LEFT);
	g.setColor( 0xff0000 );	
	g.setFont(smallFont);
	g.drawString("loading..",2,2,Graphics.TOP | Graphics.LEFT);
	}
}
