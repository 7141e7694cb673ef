/*
 * Builds radial gradients centered on a point that fade a color out to transparent.
 */
package com.solsadex.basic.misc;

import java.awt.Color;
import java.awt.Point;
import java.awt.RadialGradientPaint;

public final class GraphicsUtil {
	public static RadialGradientPaint getCornerGradientPaint(Point corner, float width, Color color) {
	    // Full color at the center fades to alpha 0 at a quarter of the radius, so a width of 40
	    // is clear at 10 pixels; the transparent color continues beyond that.
	    float[] distribution = new float[] {0f, 0.25f};
	    Color[] colors = new Color[] {color, new Color(color.getRed(), color.getGreen(), color.getBlue(), 0)};
	    
        return new RadialGradientPaint(corner, width, distribution, colors);
	}
	
	public static RadialGradientPaint getCornerGradientPaint(Point corner, float width) {
	    return getCornerGradientPaint(corner, width, Color.BLACK);
	}
	
	private GraphicsUtil() {
	}
}
