package com.solsadex.basic.misc;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAccumulator;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.Function;

/**
 * Partie conversion numérique, dimension...
 *
 */
public class NumberUtil {

    /**
     * Valeur long considérée comme nulle (Long.MIN_VALUE)
     */
    public static final long NULL_LONG = Long.MIN_VALUE;
    /**
     * Précision 10-6
     */
    public static final double PRECISION = 10e-7;
    /**
     * 1 pouce en mm
     */
    private static final double INCH_EN_MM = 25.4;
    /**
     * 1 foot en mm
     */
    private static final double FOOT_EN_MM = 304.8;
    /**
     * 1 yard en mm
     */
    private static final double YARD_EN_MM = 914.4;

    /**
     * @param tag     texte à convertir
     * @param dftUnit valeur par défaut
     * @return l'unité de mesure linéaire correspondante - dftUnit si tag est
     * null ou chaîne vide, dftUnit si ne correspond à aucune unité
     * linéaire
     */
    public static LinearUnit getLinearUnit(String tag, LinearUnit dftUnit) {
        // A null tag returns dftUnit. An empty or unknown tag reaches valueOf, which throws
        // IllegalArgumentException, so it also returns dftUnit.
        if (tag == null) {
            return dftUnit;
        }

        try {
            // The tag must match a constant name, in any case, e.g. "mm" or "Km" gives MM or KM.
            // toString returns that same upper-case name, so a stored toString value reads back.
            return LinearUnit.valueOf(tag.toUpperCase());
        } catch (IllegalArgumentException e) {
            return dftUnit;
        }
    }

    /**
     * Double.MIN_VALUE, the smallest positive double, is the null marker here, as in
     * ValuesConstants.NULL_DOUBLE. Every other value, zero and negatives included, is boxed.
     */
    public static Double toDouble(final double d) {
        if (d == Double.MIN_VALUE) {
            return null;
        }
        return d;
    }

    /**
     * Long.MIN_VALUE is the null marker, the same value as NULL_LONG.
     */
    public static Long toLong(final long l) {
        if (l == Long.MIN_VALUE) {
            return null;
        }
        return l;
    }

    /**
     * Integer.MIN_VALUE is the null marker, the same value as ValuesConstants.NULL_INT.
     */
    public static Integer toInteger(final int i) {
        if (i == Integer.MIN_VALUE) {
            return null;
        }
        return i;
    }

    /**
     * @param tag     texte à convertir
     * @param dftUnit valeur par défaut
     * @return l'unité de mesure de surface correspondante - dftUnit si tag
     * est null ou chaîne vide, dftUnit si ne correspond à aucune
     * unité de surface
     */
    public static SurfaceUnit getSurfaceUnit(String tag, SurfaceUnit dftUnit) {
        if (tag == null) {
            return dftUnit;
        }

        try {
            // Constant names carry the exponent digit, so "m2" gives M2, while "m" or the
            // description "m²" returns dftUnit.
            return SurfaceUnit.valueOf(tag.toUpperCase());
        } catch (IllegalArgumentException e) {
            return dftUnit;
        }
    }

    /**
     * @param tag     texte à convertir
     * @param dftUnit valeur par défaut
     * @return l'unité de mesure de volume correspondante - dftUnit si tag est
     * null ou chaîne vide, dftUnit si ne correspond à aucune unité
     * de volume
     */
    public static VolumeUnit getVolumeUnit(String tag, VolumeUnit dftUnit) {
        if (tag == null) {
            return dftUnit;
        }

        try {
            // These aliases are tested before valueOf because the constants are named IN3, FT3 and
            // YD3, so "inch3" would not match by name.
            if ("INCH3".equalsIgnoreCase(tag)) {
                return VolumeUnit.IN3;
            }

            if ("FEET3".equalsIgnoreCase(tag)) {
                return VolumeUnit.FT3;
            }

            if ("YARD3".equalsIgnoreCase(tag)) {
                return VolumeUnit.YD3;
            }

            return VolumeUnit.valueOf(tag.toUpperCase());
        } catch (IllegalArgumentException e) {
            return dftUnit;
        }
    }

    /**
     * @param tag     texte à convertir
     * @param dftUnit valeur par défaut
     * @return l'unité de mesure de poids correspondante - dftUnit si tag est
     * null ou chaîne vide, dftUnit si ne correspond à aucune unité
     * de poids
     */
    public static WeightUnit getWeightUnit(String tag, WeightUnit dftUnit) {
        if (tag == null) {
            return dftUnit;
        }

        try {
            return WeightUnit.valueOf(tag.toUpperCase());
        } catch (IllegalArgumentException e) {
            return dftUnit;
        }
    }

    /**
     * Unlike the unit lookups, a null or unknown dimension returns null rather than a default.
     */
    public static UnitType getUnitType(String dimension) {
        if (dimension == null) {
            return null;
        }

        // The dimension words are aliases tried first. Any other text must match a constant name,
        // e.g. "currency" gives CURRENCY.
        if ("LENGTH".equalsIgnoreCase(dimension)) {
            return UnitType.LINEAR;
        }

        if ("AREA".equalsIgnoreCase(dimension)) {
            return UnitType.SURFACE;
        }

        if ("VOLUME".equalsIgnoreCase(dimension)) {
            return UnitType.VOLUME;
        }

        if ("WEIGHT".equalsIgnoreCase(dimension)) {
            return UnitType.WEIGHT;
        }
        try {
            return UnitType.valueOf(dimension.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A Number is narrowed as it is. Any other object is parsed from its trimmed toString. Null or
     * unparsable text returns defaultValue.
     */
    public static float floatValue(Object o, float defaultValue) {
        if (o instanceof Number) {
            return ((Number) o).floatValue();
        }
        if (o != null) {
            try {
                return Float.parseFloat(o.toString().trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static float floatValue(Object o) {
        // The default Float.MIN_VALUE equals ValuesConstants.NULL_FLOAT, so ValuesConstants.isNull
        // treats a failed conversion as null.
        return floatValue(o, Float.MIN_VALUE);
    }

    public static double doubleValue(Object o, double defaultValue) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        if (o != null) {
            try {
                return Double.parseDouble(o.toString().trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static double doubleValue(Object o) {
        // The default Double.MIN_VALUE equals ValuesConstants.NULL_DOUBLE.
        return doubleValue(o, Double.MIN_VALUE);
    }

    /**
     * @param o            Objet dont on veut la valeur integer
     * @param defaultValue Valeur par défaut si o est null ou une chaîne non convertible
     * @return valeur en integer
     */
    public static int intValue(Object o, int defaultValue) {
        // A Number is truncated, so Double 3.7 gives 3. The text "3.7" fails Integer.parseInt and
        // returns defaultValue.
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        if (o != null) {
            try {
                return Integer.parseInt(o.toString().trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static int intValue(Object o) {
        // The default Integer.MIN_VALUE equals ValuesConstants.NULL_INT.
        return intValue(o, Integer.MIN_VALUE);
    }

    public static long longValue(Object o, long defaultValue) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o != null) {
            try {
                return Long.parseLong(o.toString().trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static long longValue(Object o) {
        // The default Long.MIN_VALUE equals NULL_LONG.
        return longValue(o, Long.MIN_VALUE);
    }

    /**
     * Compare 2 objets.
     * <li>
     *     <ul>Si o1 et o2 sont des numériques</ul>
     *     <ul>Si o1 et o2 de même type et de type comparable, on compare o1 et o2 (compareTo)</ul>
     *     <ul>Sinon on compare les bigDecimalValue(o1) et bigDecimalValue(o2)</ul>
     * </li>
     * <li>
     *     <ul>Les valeurs null ne sont pas gérées</ul>
     *     <ul>Si o1 ou o2 ne sont pas des numériques, il faut pouvoir convertir en bigDecimal, sinon ca sera une exception</ul>
     * </li>
     *
     * @param o1 object number else not null
     * @param o2 object number else not null
     * @return o1 compareTo o2
     * @throws NumberFormatException si o1 ou o2 ne peut pas être converti en BigDecimal
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static int compare(Object o1, Object o2) {
        // A null argument throws NullPointerException here, not NumberFormatException.
        Objects.requireNonNull(o1);
        Objects.requireNonNull(o2);
        Function<Object, String> createExceptionFunc = o -> {
            return "Cannot convert " + o + " into an instance of BigDecimal";
        };
        // On convertit les objets en BigDecimal s'ils ne sont pas déjà des Number
        Number number1 = (o1 instanceof Number) ? (Number) o1 : bigDecimalValue(o1, null);
        if (number1 == null) {
            throw new NumberFormatException(createExceptionFunc.apply(o1));
        }
        Number number2 = (o2 instanceof Number) ? (Number) o2 : bigDecimalValue(o2, null);
        if (number2 == null) {
            throw new NumberFormatException(createExceptionFunc.apply(o2));
        }
        int result;
        // Two values of the same class use their own compareTo. Mixed types go through BigDecimal,
        // so Integer 1 and Double 1.0 compare as 0 because BigDecimal.compareTo ignores scale.
        if ((number1.getClass() == number2.getClass()) && (number1 instanceof Comparable<?>)) {
            result = ((Comparable) number1).compareTo(number2);
        } else {
            // A NaN or infinite Float or Double compared with another type makes
            // BigDecimal.valueOf throw NumberFormatException.
            BigDecimal bg1 = bigDecimalValue(number1, null);
            if (bg1 == null) {
                throw new NumberFormatException(createExceptionFunc.apply(number1));
            }
            BigDecimal bg2 = bigDecimalValue(number2, null);
            if (bg2 == null) {
                throw new NumberFormatException(createExceptionFunc.apply(number2));
            }
            result = bg1.compareTo(bg2);
        }
        return result;
    }

    /**
     * @param d1        première valeur de la comparaison
     * @param d2        seconde valeur de la comparaison
     * @param precision précision de la comparaison
     * @return vrai si |d1-d2|<précision
     */
    public static boolean equalsWithPrecision(double d1, double d2, double precision) {
        // The test is strict, so a difference exactly equal to precision is not equal. A NaN
        // operand always gives false.
        return Math.abs(d1 - d2) < precision;
    }

    /**
     * @param d1 première valeur de la comparaison
     * @param d2 seconde valeur de la comparaison
     * @return vrai si |d1-d2|<PRECISION
     */
    public static boolean equalsWithPrecision(double d1, double d2) {
        // PRECISION is 10e-7, i.e. 1e-6, so 1.0000005 equals 1.0 but 1.000002 does not.
        return equalsWithPrecision(d1, d2, PRECISION);
    }

    public static BigDecimal bigDecimalValue(Object o, BigDecimal defaultValue) {
        BigDecimal result;
        if (o == null) {
            result = defaultValue;
        } else if (o instanceof Number) {
            // A BigDecimal is returned as the same instance, with its scale unchanged.
            if (o instanceof BigDecimal) {
                result = (BigDecimal) o;
            } else if (isIntegral(o)) {
                // On s'assure de garder les entiers comme tels
                if (o instanceof BigInteger) {
                    result = new BigDecimal((BigInteger) o);
                } else {
                    // Integral types go through longValue so they stay exact. Through doubleValue,
                    // Long.MAX_VALUE would become 9223372036854775808.
                    result = BigDecimal.valueOf(((Number) o).longValue());
                }
            } else {
                // valueOf goes through Double.toString, so Double 0.1 gives 0.1. A Float passes
                // its widened value, so 0.1f gives 0.10000000149011612. A NaN or infinite value
                // throws NumberFormatException.
                result = BigDecimal.valueOf(((Number) o).doubleValue());
            }
        } else {
            // Text is trimmed before parsing. Unparsable text returns defaultValue rather than
            // throwing.
            BigDecimal resultFromString = defaultValue;
            try {
                resultFromString = new BigDecimal(o.toString().trim());
            } catch (NumberFormatException ignored) {
            }
            result = resultFromString;
        }
        return result;
    }

    /**
     * Only these types count as integral. Any other Number, e.g. DoubleAdder, takes the
     * doubleValue path.
     */
    public static boolean isIntegral(Object o) {
        return o instanceof AtomicLong || o instanceof Long || o instanceof LongAdder
                || o instanceof LongAccumulator || o instanceof AtomicInteger || o instanceof Integer
                || o instanceof Short || o instanceof Byte || o instanceof BigInteger;
    }

    /**
     * @param o Objet à convertir en bigDecimal
     * @return réprésentation en bigDecimal de o (null si o est null ou
     * non convertible)
     */
    public static BigDecimal bigDecimalValue(Object o) {
        return bigDecimalValue(o, null);
    }

    private NumberUtil() {
        // protection
    }

    /**
     * Type d'unité.
     */
    public static enum UnitType {
        LINEAR, SURFACE, VOLUME, WEIGHT, CURRENCY, PERCENTAGE
    }

    /**
     * Description sous forme de texte d'une unité.
     *
     */
    public static interface WithDescriptionIF {
        public String getDescription();
    }

    public static enum LinearUnit implements WithDescriptionIF {

        /**
         * convertFactor is millimetres per unit, e.g. 1 km = 1000000 mm.
         */
        MM(1, "mm"), CM(10, "cm"),
        DM(100, "dm"), M(1000, "m"),
        KM(1000000, "km"), IN(INCH_EN_MM, "in"),
        FT(FOOT_EN_MM, "ft"),
        YD(YARD_EN_MM, "yd");

        private final double convertFactor;
        private final String description;
        private final String name;

        private LinearUnit(double convertFactor, String description) {
            this.convertFactor = convertFactor;
            this.description = description;
            // toString is the upper-cased description, which here is identical to the constant
            // name.
            this.name = description.toUpperCase();
        }

        public double getConvertFactor() {
            return convertFactor;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static enum AngularUnit implements WithDescriptionIF {

        /**
         * DEGREE is the base unit. RADIAN holds 180/π degrees per radian.
         */
        DEGREE(1, "\u00b0"), RADIAN(57.29577951308232087679815, "rad");

        private final double convertFactor;
        private final String description;
        private final String name;

        private AngularUnit(double convertFactor, String description) {
            this.convertFactor = convertFactor;
            this.description = description;
            // The upper-cased symbol is not a constant name, so toString output cannot be read
            // back with valueOf.
            this.name = description.toUpperCase();
        }

        public double getConvertFactor() {
            return convertFactor;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static enum RatioUnit implements WithDescriptionIF {

        /**
         * PERCENT is the base unit. One per mille is 0.1 percent.
         */
        PERCENT(1, "%"), PERMILLE(0.1, "\u2030");

        private final double convertFactor;
        private final String description;
        private final String name;

        private RatioUnit(double convertFactor, String description) {
            this.convertFactor = convertFactor;
            this.description = description;
            this.name = description.toUpperCase();
        }

        public double getConvertFactor() {
            return convertFactor;
        }

        @Override
        public String getDescription() {

            return description;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static enum SurfaceUnit implements WithDescriptionIF {

        /**
         * Factors are square millimetres per unit, the linear factor squared: 25.4² = 645.16 for
         * IN2 and 304.8² = 92903.04 for FT2.
         */
        MM2(1, "mm"), CM2(100, "cm"),
        DM2(10000, "dm"), M2(1000000, "m"),
        KM2(1e12, "km"),
        IN2(645.16, "in"),
        FT2(92903.04000000001, "ft"),
        YD2(836127.36, "yd");

        private final double convertFactor;
        private final String description;
        private final String name;

        private SurfaceUnit(double convertFactor, String partialDescription) {
            this.convertFactor = convertFactor;
            description = partialDescription + '\u00b2';
            // toString gives "M2" for M2, which matches the constant name. The description gives
            // "m²" for display.
            name = partialDescription.toUpperCase() + '2';
        }

        public double getConvertFactor() {
            return convertFactor;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static enum VolumeUnit implements WithDescriptionIF {

        /**
         * Factors are cubic millimetres per unit, the linear factor cubed: 25.4³ = 16387.064 for
         * IN3 and (1e6)³ = 1e18 for KM3.
         */
        MM3(1, "mm"), CM3(1000, "cm"),
        DM3(1e6, "dm"), M3(1e9, "m"),
        KM3(1e18, "km"),
        IN3(16387.064, "in"),
        FT3(2.8316846592000004E07, "ft"),
        YD3(7.64554857984E08, "yd");

        private final double convertFactor;
        private final String description;
        private final String name;

        private VolumeUnit(double convertFactor, String partialDescription) {
            this.convertFactor = convertFactor;
            description = partialDescription + '\u00b3';
            // toString gives e.g. "FT3", the constant name, so it reads back through
            // getVolumeUnit.
            name = partialDescription.toUpperCase() + '3';
        }

        public double getConvertFactor() {
            return convertFactor;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Unités de poids.
     */
    public static enum WeightUnit implements WithDescriptionIF {

        /**
         * Factors are grams per unit.
         */
        G(1, "g"), KG(1000, "kg");

        private final double factorToGrams;
        private final String description;
        private final String name;

        private WeightUnit(double factorToGrams, String partialDescription) {
            description = partialDescription;
            name = partialDescription.toUpperCase();
            this.factorToGrams = factorToGrams;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return name;
        }

        public double getFactorToGrams() {
            return factorToGrams;
        }
    }
}
