/*
 * Offers three vertical anchors for the wallpaper's text.
 */
package pl.oblevia.funnytalkingcats.wallpaper;

/** Which edge of the text drawHvAlignedText puts on the given y. */
public enum TextVertAlign {
	Top, Middle, Bottom
}
