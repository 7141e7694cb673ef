/*
 * Converts colors between Color objects, packed RGB ints and text, and measures how different two
 * colors look. Both distance methods map colors through the CIEXYZ color space into CIE L*a*b*,
 * normalizing by white's XYZ values. They then return the Euclidean distance of the three
 * coordinates. oppositeColor relies on distance, and colorToString delegates to getHtmlColor,
 * whose "#rrggbb" output stringToColor reads back.
 */
package com.solsadex.basic.misc;

import java.awt.Color;
import java.awt.color.ColorSpace;

public class ColorUtil {
    private static final ColorSpace CIEXYZ_COLOR_SPACE = ColorSpace.getInstance(ColorSpace.CS_CIEXYZ);
    /**
     * White's XYZ components, used as the reference that every x, y and z is divided by, so white
     * itself maps to x = y = z = 1.
     */
    private static final float[]     XYZ_CN            = Color.WHITE.getColorComponents(CIEXYZ_COLOR_SPACE, null);
    /**
     * Threshold on normalized values below which the Lab formulas switch from the cube root to
     * their linear form.
     */
    private static final double      CIE_LAB_LIMIT     = 0.008856;

    private static final double      CUBIC             = 1.0 / 3;

    /**
     * Color.getColorComponents returns only color components, so alpha plays no part in the
     * distance.
     */
    public static double distance(final Color c1, final Color c2) {
        final double[] cp1 = getCIELab(c1);
        final double[] cp2 = getCIELab(c2);

        double sum = 0;
        for (int i = 0; i < cp1.length; i++) {
            final double diff = cp1[i] - cp2[i];
            sum += diff * diff;
        }

        return Math.sqrt(sum);
    }

    /**
     * Both ints are read as packed 0xRRGGBB sRGB, and getColorComponents masks out the bits above
     * the low 24.
     */
    public static double distance(final int rgb1, final int rgb2) {
        final ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        final double[] cp1 = getCIELab(cs, rgb1);
        final double[] cp2 = getCIELab(cs, rgb2);

        double sum = 0;
        for (int i = 0; i < cp1.length; i++) {
            final double diff = cp1[i] - cp2[i];
            sum += diff * diff;
        }

        return Math.sqrt(sum);
    }

    public static Color oppositeColor(final Color color) {
        if (color != null) {
            // Each channel is inverted, so (10, 200, 30) becomes (245, 55, 225).
            final Color oppositteColor = new Color(255 - color.getRed(), 255 - color.getGreen(), 255 - color.getBlue());
            // An inverse that is almost the input can only occur near mid-gray, where it would
            // give no contrast, so white is returned instead.
            if (ColorUtil.distance(oppositteColor, color) < 0.5d) {
                return Color.WHITE;
            }
            return oppositteColor;
        }
        // A null color yields black rather than null.
        return Color.BLACK;
    }

    public static String colorToString(final Color color) {
        return getHtmlColor(color);
    }

    /**
     * Accepts "#rrggbb" hex, "rgb(r,g,b)" decimal, or any text NumberUtil.intValue reads; null,
     * empty or unparsable input returns null.
     */
    public static Color stringToColor(final String value) {
        if ((value == null) || (value.length() < 1)) {
            return null;
        } else if (value.startsWith("#") && (value.length() == 7)) {
            final String red = value.substring(1, 3);
            final String green = value.substring(3, 5);
            final String blue = value.substring(5, 7);
            try {
                return new Color(Integer.parseInt(red, 16), Integer.parseInt(green, 16), Integer.parseInt(blue, 16));
            } catch (final NumberFormatException numberFormatException) {
                return null;
            }
        } else if (value.startsWith("rgb(")) {
            // Drops "rgb(" and the last character, so "rgb(255,0,0)" leaves "255,0,0"; a space
            // after a comma makes parseInt fail and the result null.
            final String[] split = value.substring(4, value.length() - 1).split(",");
            if (split != null && split.length == 3) {
                try {
                    return new Color(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
                } catch (final NumberFormatException numberFormatException) {
                    return null;
                }
            }
        } else {
            // Integer.MIN_VALUE is taken to mean no number was read; any other value is used as
            // packed RGB with alpha forced opaque.
            final int sRGB = NumberUtil.intValue(value);
            if (sRGB != Integer.MIN_VALUE) {
                return new Color(sRGB);
            }
        }
        return null;
    }

    /**
     * Keeps the hue, halves the saturation and scales brightness to 90 percent, giving a faded
     * opaque variant; alpha of the input is not kept.
     */
    public static Color getDisabledColor(Color c) {
        Color result;
        if (c == null) {
            result = null;
        }
        else {
            final float[] hsb = new float[3];
            Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), hsb);
            final float hue = hsb[0];
            final float saturation = hsb[1];
            final float brightness = hsb[2];
            result = new Color(Color.HSBtoRGB(hue, saturation * 0.5F, brightness* 0.9F));
        }
        
        return result;
    }

    public static String getHtmlColor(final Color color) {
        if (color == null) {
            return null;
        }
        final int red = color.getRed();
        final int green = color.getGreen();
        final int blue = color.getBlue();
        // Each channel is padded to two lowercase hex digits, so (10, 255, 0) becomes "#0aff00";
        // alpha is dropped.
        final String sRed = Integer.toHexString(red);
        final String sGreen = Integer.toHexString(green);
        final String sBlue = Integer.toHexString(blue);
        final String fRed = sRed.length() == 1 ? "0" + sRed : sRed;
        final String fGreen = sGreen.length() == 1 ? "0" + sGreen : sGreen;
        final String fBlue = sBlue.length() == 1 ? "0" + sBlue : sBlue;

        return "#" + fRed + fGreen + fBlue;
    }

    private static double getFuncCIELab(final double t) {
        // The linear branch 7.787t + 16/116 stands in for the cube root on small values; for t = 1
        // the result is 1.
        return t > CIE_LAB_LIMIT ? Math.pow(t, CUBIC) : (7.787 * t + 16d / 116);
    }

    /**
     * Unpacks rgb into 0..1 floats, converts them from sourceCS to CIEXYZ and then into cspace;
     * when compArray is given the values are copied into it and that array is returned.
     */
    private static float[] getColorComponents(final int rgb, final ColorSpace sourceCS, final ColorSpace cspace, final float[] compArray) {
        float[] xyz;
        final int red = (rgb >> 16) & 0xFF;
        final int green = (rgb >> 8) & 0xFF;
        final int blue = rgb & 0xFF;

        final float[] nrgb = new float[] { red / 255f, green / 255f, blue / 255f };
        xyz = sourceCS.toCIEXYZ(nrgb);
        {
            xyz = cspace.fromCIEXYZ(xyz);
            if (compArray != null) {
                System.arraycopy(xyz, 0, compArray, 0, xyz.length);
                xyz = compArray;
            }
        }
        return xyz;
    }

    /**
     * L* uses the cube root of y above the limit and 903.3y below it; a* and b* come from
     * differences of the f values. White gives L* = 100 and a* = b* = 0.
     */
    private static double[] getCIELab(final ColorSpace cspace, final int rgb) {
        final double[] result = new double[3];

        final float[] xyzC = getColorComponents(rgb, cspace, CIEXYZ_COLOR_SPACE, null);

        final double x = xyzC[0] / XYZ_CN[0];
        final double y = xyzC[1] / XYZ_CN[1];
        final double z = xyzC[2] / XYZ_CN[2];
        final double fx = getFuncCIELab(x);
        final double fy = getFuncCIELab(y);
        final double fz = getFuncCIELab(z);

        if (y > CIE_LAB_LIMIT) {
            result[0] = 116.0 * Math.pow(y, CUBIC) - 16;
        } else {
            result[0] = 903.3 * y;
        }
        result[1] = 500.0 * (fx - fy);
        result[2] = 200.0 * (fx - fz);

        return result;
    }

    /**
     * Same formulas as the int version, but the Color converts itself to CIEXYZ.
     */
    private static double[] getCIELab(final Color c) {
        final double[] result = new double[3];

        final float[] xyzC = c.getColorComponents(CIEXYZ_COLOR_SPACE, null);

        final double x = xyzC[0] / XYZ_CN[0];
        final double y = xyzC[1] / XYZ_CN[1];
        final double z = xyzC[2] / XYZ_CN[2];
        final double fx = getFuncCIELab(x);
        final double fy = getFuncCIELab(y);
        final double fz = getFuncCIELab(z);

        if (y > CIE_LAB_LIMIT) {
            result[0] = 116.0 * Math.pow(y, CUBIC) - 16;
        } else {
            result[0] = 903.3 * y;
        }
        result[1] = 500.0 * (fx - fy);
        result[2] = 200.0 * (fx - fz);

        return result;
    }

    private ColorUtil() {
    }

}
