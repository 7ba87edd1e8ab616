/*
 * Application entry point: startApp shows the splash screen, waits two seconds, sets sonoro to 1,
 * loads the images and then shows the menu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class VGMIDlet extends MIDlet {
	private MenuCanvas menuCanvas;
	private SplashCanvas splashCanvas;
	public int sonoro;
	
	public VGMIDlet() throws IOException {
		splashCanvas = new SplashCanvas();		
		}

	public void startApp() { 
		// A non-null menu means setup already ran, so a resumed start keeps the current screen and
		// images.
		if (menuCanvas != null) return;
				
		Display.getDisplay(this).setCurrent(splashCanvas);
		try { Thread.sleep(2000); } catch (Exception e) { }
		
		sonoro=1;
		
		ImageLoader imageLoader = new ImageLoader();
		imageLoader.loadImages();
		
		menuCanvas = new MenuCanvas(this);
		Display.getDisplay(this).setCurrent(menuCanvas);
		
		}

	public void pauseApp() {
		notifyPaused();
		}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
		}
	
	/**
	 * exits the MIDlet
	 */
	public void exitRequested() {
		destroyApp(false);
		notifyDestroyed();
		}


	}
