/*
 * Holds the exact size to scale to and the four margins to cut afterwards, as used by
 * ScaleCropImage.scaleAndCrop.
 */
package pl.oblevia.funnytalkingcats.util;

public class ScaleCropParams {
	
	public int cutLeft;
	public int cutRight;
	public int cutBottom;
	public int cutTop;
	public int scaleX;
	public int scaleY;

	/**
	 * Argument order is scale width and height, then left, right, top and bottom, which differs
	 * from the field order.
	 */
	public ScaleCropParams(int scaleX,int scaleY,int cutLeft,int cutRight,int cutTop,int cutBottom) {
		super();
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.cutBottom = cutBottom;
		this.cutLeft = cutLeft;
		this.cutRight = cutRight;
		this.cutTop = cutTop;
	}
	
	@Override
	public String toString(){
		return "[ W: "+scaleX+" H: "+scaleY+" L: "+cutLeft+" R: "+cutRight+" T: "+cutTop+" B: "+cutBottom+" ]";
	}

}
