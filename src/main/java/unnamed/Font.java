/*
 * Describes a font by face, style and size, and measures text through MIDPDevice.TextMeasure.
 * getFont caches one instance per size and builds each with face 0 and style 0, so the face and
 * style arguments do not change which font comes back.
 */
package unnamed;

import java.util.Hashtable;

import org.briviro.plugin.device.MIDPDevice;

public final class Font
{
    public static final int FACE_MONOSPACE = 32;
    public static final int FACE_PROPORTIONAL = 64;
    public static final int FACE_SYSTEM = 0;
    public static final int FONT_INPUT_TEXT = 1;
    public static final int FONT_STATIC_TEXT = 0;
    public static final int SIZE_LARGE = 16;
    public static final int SIZE_MEDIUM = 0;
    public static final int SIZE_SMALL = 8;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_UNDERLINED = 4;
    private static final Font DEFAULT_FONT = new Font(0, 0, 0);
    private static Font[] fonts;
    private static final Hashtable fontCache;
    private int face;
    private int style;
    private int size;
    
    /**
     * Accepts face 0, 32 or 64 and size 0, 8 or 16; any other face or size throws
     * IllegalArgumentException.
     */
    private Font(final int face, final int style, final int size) {
        if (face != FACE_SYSTEM && face != FACE_MONOSPACE && face != FACE_PROPORTIONAL) {
            throw new IllegalArgumentException();
        }
        if (!(this.style == 0) && !((this.style & 0x1) != 0x0) && !((this.style & 0x2) != 0x0) && !((this.style & 0x4) != 0x0)) {
            throw new IllegalArgumentException();
        }
        if (size != SIZE_SMALL && size != SIZE_MEDIUM && size != SIZE_LARGE) {
            throw new IllegalArgumentException();
        }
        this.face = face;
        this.style = style;
        this.size = size;
    }
    
    public static Font getDefaultFont() {
        return Font.DEFAULT_FONT;
    }
    
    public static Font getFont(final int face, final int style, final int size) {
        // Example: getFont(32, 1, 8) and a later getFont(0, 0, 8) both use key 8 and return the
        // same cached font. An unsupported size such as 12 throws from the constructor before
        // anything is cached.
        final Integer key = Integer.valueOf(size);
        Font f = (Font)Font.fontCache.get(key);
        if (f == null) {
            f = new Font(0, 0, size);
            Font.fontCache.put(key, f);
        }
        return f;
    }
    
    public final int getFace() {
        return this.face;
    }
    
    public final int stringWidth(final String txt) {
    	return MIDPDevice.TextMeasure.stringWidth(this, txt);
    }
    
    public final int getHeight() {
    	return MIDPDevice.TextMeasure.getHeight(this);
    }
    
    public final int getSize() {
        return this.size;
    }
    
    public final int getStyle() {
        return this.style;
    }
    
    @Override
    public final int hashCode() {
        // Sum of the three fields: face 64, style 1 and size 16 give 81. Different fonts can share
        // a value.
        return this.style + this.size + this.face;
    }
    
    static {
        // Runs after DEFAULT_FONT is created, because static initializers execute in source order;
        // fonts holds two references to that default.
        Font.fonts = new Font[] { Font.DEFAULT_FONT, Font.DEFAULT_FONT };
        fontCache = new Hashtable();
    }
}
