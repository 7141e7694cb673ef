package com.solsadex.basic.picture;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class PictureUtilTest {

	@Test
	void trimsToOpaquePixelsOfTheLastRow() {
		BufferedImage image = new BufferedImage(3, 3, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 2, 0xFF000000);
		image.setRGB(1, 2, 0xFF000000);

		BufferedImage trimmed = PictureUtil.trimImage(image);

		assertEquals(2, trimmed.getWidth());
		assertEquals(1, trimmed.getHeight());
	}
}
