/*
 * Wraps an int image-format code, with constants naming gray, BGR, BGRA, YUV planar, NV12, NV21
 * and binary layouts. The value is fixed at construction, and toString returns only the number as
 * text.
 */
package lansatec.live.define;

import java.io.Serializable;

public class CwImageFormat implements Serializable {
	public static final int CW_IMG_GRAY8 		  =  0; 
    public static final int CW_IMG_BGR888         =  1;
    public static final int CW_IMG_BGRA8888       =  2; 
    public static final int CW_IMG_YUV420P        =  3; 
    public static final int CW_IMG_NV12           =  4; 
    public static final int CW_IMG_NV21           =  5; 
    public static final int CW_IMG_BINARY         =  6;
    

    public final int value;
    public CwImageFormat(int imgFormat) { this.value = imgFormat; }
    public int getValue() { return value; } 
    

	public String toString() {
	    return value + "";
	}
}
