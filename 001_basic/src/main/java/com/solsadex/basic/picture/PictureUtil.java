/*
 * Image helpers: trimImage crops a picture to the smallest rectangle holding every pixel whose
 * alpha sample is non-zero, getBufferedImage decodes bytes through ImageIO, and getRescalingCoef
 * gives the scale factor that fits one size inside another. Trimming runs four scans in order
 * (top, left, bottom, right), each narrowing the bounds the next one searches.
 */
package com.solsadex.basic.picture;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Collection of utility matters related to pictures.
 */
public class PictureUtil {
	
	/**
	 * Needs an image with an alpha channel, since getAlphaRaster returns null otherwise. For a 4x4
	 * image whose only opaque pixel is (2,1), the scans give minx 2, miny 1, maxx 2 and maxy 1, so
	 * the result is 1x1.
	 */
	public static BufferedImage trimImage(BufferedImage bufImg) {
		WritableRaster alphaRaster = bufImg.getAlphaRaster();
		int width = alphaRaster.getWidth();
		int height = alphaRaster.getHeight();
		int minx = 0;
		int miny = 0;
		int maxx = width - 1;
		int maxy = height - 1;
		int boundaryMinX = width - 1;
		int boundaryMaxY = height - 1;
			
		loop1: while(miny <= maxy) {
			for (int x = 0; x < width; x++) {
				int sample = alphaRaster.getSample(x, miny, 0);
				if (sample != 0) {
					boundaryMinX = x;
					boundaryMaxY = miny;
					break loop1;
				}
			}
			miny++;
		}
		// A fully transparent image keeps its last row
		miny = Math.min(miny, maxy);
		
		// Only columns left of boundaryMinX need checking, and only below miny, because row miny
		// is already known to be clear there.
		loop2: while (minx < boundaryMinX) {
			for(int y = height - 1; y > miny; y--) {
				int sample = alphaRaster.getSample(minx, y, 0);
				if (sample != 0) {
					boundaryMaxY = y;
					break loop2;
				}
			}
			minx++;
		}
		
		loop3: while (maxy > boundaryMaxY) {
			for(int x = width -1; x >= minx; x--) {
				int sample = alphaRaster.getSample(x, maxy, 0);
				if (sample != 0) {
					boundaryMinX = x;
					break loop3;
				}
			}
			maxy--;
		}
		
		loop4: while (maxx > boundaryMinX) {
			for(int y = maxy; y >= miny; y--) {
				int sample = alphaRaster.getSample(maxx, y, 0);
				if (sample != 0) {
					break loop4;
				}
			}
			maxx--;
		}
		
		int newWidth = maxx - minx +1;
		int newHeight = maxy - miny +1;
		return bufImg.getSubimage(minx, miny, newWidth, newHeight);
		
	}
	
	public static BufferedImage getBufferedImage(byte[] byteArray) throws IOException {
		try (ByteArrayInputStream bais = new ByteArrayInputStream(byteArray); ) {
	    	return ImageIO.read(bais);
		}
	}
	
	/**
	 * Taking the smaller ratio keeps both sides within the target: fitting 200x100 into 100x100
	 * gives min(0.5, 1.0) = 0.5.
	 */
	public static double getRescalingCoef(int srcWidth, int srcHeight, int tgtWidth, int tgtHeight) {
		double xResc = Double.valueOf(tgtWidth) / Double.valueOf(srcWidth);
		double yResc = Double.valueOf(tgtHeight) / Double.valueOf(srcHeight);
		return Math.min(xResc, yResc);
	}
	private PictureUtil() {
		super();
	}

}
