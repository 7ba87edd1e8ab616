/*
 * Draws the main menu over the cloud image and turns key presses into menu actions. keyPressed
 * moves selectedIndex with wraparound or runs the selected item, then refresh redraws at once.
 * Start resets the game, shows its canvas and runs it on a new thread; item 1 flips the midlet's
 * sonoro between 1 and -1; Help and Credits replace the display with forms whose Menu command
 * comes back here through commandAction.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

public class MenuCanvas extends FullCanvas implements CommandListener, Fonts {
	
	/* VARIABLES */
		public Command menuCommand = new Command("Menu", Command.SCREEN,1);
		private VGMIDlet midlet;
		private GameCanvas game;
	
		/**
		 * Drawn top to bottom in this order, and the switch in keyPressed maps positions 0 to 4 to
		 * actions, so reordering means changing both.
		 */
		private static final String[] menuItems = {"Start","Sonoro", "Help", "Credits", "Esci", };
		
		// index of the selected menu
	  	private int selectedIndex;
	
	
	
	
	/* MAIN CONSTRUCTOR */
		public MenuCanvas(VGMIDlet midlet) {
		this.midlet = midlet;
		// Created once here; every Start calls newGame on this same instance and runs it on a
		// fresh thread.
		game = new GameCanvas(midlet, this);		
		selectedIndex = 0;
		}
		
							
		public final void commandAction(Command c, Displayable d) {
		
		
		// reactivate back the menus when
		// the help or credits screen is left
		
		if (c == menuCommand) {				
			Display.getDisplay(midlet).setCurrent(this);
			}			
		}
		
	
	/* HANDLE THE KEY PRESSED EVENTS */
		public final void keyPressed(int keyCode) {
		switch (keyCode) {
			case -1:
			// up key pressed
			if (selectedIndex == 0) selectedIndex = menuItems.length - 1;
			else
			selectedIndex--;
			break;
	
			case -2:
			// down key pressed
			if (selectedIndex == menuItems.length - 1) selectedIndex = 0;
			else
			selectedIndex++;
			break;
	
			case -5:
			case -6:
			// fire key
			switch (selectedIndex){
				case 0:
				//start operation is called
				game.newGame();
				//create the GameCanvas thread.
				Thread gameThread = new Thread(game);
				//show the game canvas
				Display.getDisplay(midlet).setCurrent(game);
				
				// A new thread for each Start; the menu keeps no reference to it.
				gameThread.start();
				break;
				
				case 1:
				// Negation toggles between 1 and -1; paint shows OFF only for -1, so any other
				// value reads as ON.
				midlet.sonoro=-1*midlet.sonoro;
				break;
				
				case 2:
				//help operation is selected
				showHelp();
				break;
				
				case 3:
				// credit operation is selected
				showCredits();
				break;
				
				case 4:
				
				midlet.destroyApp(true);
				break;				
				}
			break;
			}
		// Runs after every key, including keys no case matches, and serviceRepaints makes the menu
		// redraw before keyPressed returns.
		refresh();
		}
		
		
		
	/* PAINT THE MENU */
		public final void paint(Graphics g) {
			
		g.drawImage(ImageLoader.cloudImage, 0,0,Graphics.TOP | Graphics.LEFT);
		
		g.setColor( 0xffffff);
		g.setFont(smallFont);
		g.drawString("OK",3, 206, Graphics.BASELINE | Graphics.LEFT);
		
		g.setFont(mediumFont);	
		String stamp;
		
		//draw the menu items
		for (int i = 0; i < menuItems.length; i++) {
			// Red marks the selected item, blue the rest.
			g.setColor((selectedIndex == i)?0xff0000:0xff);
			
			if (i==1)
				if(midlet.sonoro==-1)
					stamp = menuItems[i]+" OFF";
				else
					stamp = menuItems[i]+" ON";
			else
				stamp = menuItems[i];
			
			// Items are centred at x 88 and spaced 24 pixels apart from y 40, so item 4 sits at y
			// 136.
			g.drawString(stamp, 88, 40 + i * 24,
				Graphics.HCENTER | Graphics.TOP);
			}
			
		}
		
		
		
		
	
		
	/* CREDITS SCREEN FUNCTION */
		private void showCredits() {
		Form creditForm = new Form("Credits");			
		creditForm.append("Example Studio srl\n\n");
		creditForm.append("info@studio.example\n");
		creditForm.append("www.studio.example\n");
		
		// The Menu command, handled by commandAction, is the form's only way back to this canvas.
		creditForm.addCommand(menuCommand);
		
		creditForm.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(creditForm);
		}

	
	
	/* HELP SCREEN FUNCTION */	
		
	private void showHelp() {
		Form helpForm = new Form("Help");			
		helpForm.append("Un perfido diavoletto ha intrappolato delle stupende ragazze: vesti i panni di cupido e, con le tue frecce, cerca di abbattere tutti i cuoricini nel tempo prestabilito.");
		helpForm.append("Solo cosi' potrai passare ai livelli successivi, liberare le ragazze ed ammirare tutta la loro bellezza..\n");
		helpForm.append("Il tempo non sar\u00e0 il tuo solo nemico: in alcuni livelli potrai trovare degli ostacoli che renderanno il tuo compito sempre pi\u00f9 difficile...\n");
		helpForm.append("In altri, invece, colpendo dei bonus, potrai usufruire di un tempo supplementare o addirittura passare direttamente al livello successivo con una sola freccia!\n\n");
		helpForm.append("Tasti: frecce joystick o tasti 4-6 per muovere cupido a sinistra e destra. Tasto centrale del joystick o tasto 5 per lanciare la freccia\n\n");
		helpForm.append("In bocca al lupo!");
		
		
		helpForm.addCommand(menuCommand);
		
		helpForm.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(helpForm);
		}

			
		
	
	
		
	/* REFRESH THE SCREEN */
		private void refresh() {
		repaint();
		serviceRepaints();
		}
		
	
	}
