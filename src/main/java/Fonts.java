/*
 * Holds monospace bold fonts as constants that the implementing canvases, such as the menu and
 * splash screens, use without qualification.
 */
import javax.microedition.lcdui.Font;

public interface Fonts {
    final public static Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    final public static Font boldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    final public static Font mediumFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
}
