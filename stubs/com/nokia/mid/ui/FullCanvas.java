// Stand-in for the Nokia UI API's FullCanvas (com.nokia.mid.ui), which no registry serves:
// a Canvas that fills the whole screen, with no soft-key area.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
