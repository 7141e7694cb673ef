package com.solsadex.basic.misc;

import com.solsadex.basic.dictionnary.DictionnaryValue;

import java.awt.Color;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * Valeurs particulières pour Objet uniquement
 * <p>
 * Les valeurs NULL sont valides, ces chiffres sont jugés assez rares (en particulier comparés aux valeurs nulles)
 * <p>
 * Les valeurs DIFFERENT sont uniquement pour l'object. Déclaré en int et autres, elles servent pour savoir qu'il y a des valeurs différentes.
 */
public class ValuesConstants {

    /**
     * Each NULL_ constant marks a missing primitive. isNull checks them through every Number view,
     * so the marker of one type can match a value of another.
     */
    public static final int NULL_INT = Integer.MIN_VALUE;

    public static final long NULL_LONG = NumberUtil.NULL_LONG;

    /**
     * Float.MIN_VALUE and Double.MIN_VALUE are the smallest positive values, not the most
     * negative.
     */
    public static final float NULL_FLOAT = Float.MIN_VALUE;

    public static final double NULL_DOUBLE = Double.MIN_VALUE;

    public static final char NULL_CHAR = Character.MIN_VALUE;

    /**
     * Valeur correspondant à des valeurs différentes.
     */
    public static final int DIFFERENT_INT_VALUES = Integer.MAX_VALUE;

    public static final long DIFFERENT_LONG_VALUES = Long.MAX_VALUE;

    public static final float DIFFERENT_FLOAT_VALUES = Float.MAX_VALUE;

    public static final double DIFFERENT_DOUBLE_VALUES = Double.MAX_VALUE;

    public static final char DIFFERENT_CHAR_VALUES = Character.MAX_VALUE;

    /**
     * The text is bracketed by U+FFFF so it does not equal ordinary text.
     */
    public static final String DIFFERENT_STRING_VALUES = Character.MAX_VALUE + "DIFFERENT_STRING_VALUES" + Character.MAX_VALUE;

    public static final Date DIFFERENT_DATE_VALUES = new Date(Long.MAX_VALUE);

    public static final Timestamp DIFFERENT_TIMESTAMP_VALUES = new Timestamp(Long.MAX_VALUE);

    /**
     * Its value equals Long.MAX_VALUE, so isDifferentValues catches it through the longValue test.
     */
    public static final BigDecimal DIFFERENT_BIG_DECIMAL_VALUES = new BigDecimal(Long.MAX_VALUE);

    public static final DictionnaryValue DIFFERENT_DICTIONNARY_VALUE_VALUES = new DictionnaryValue(true);

    // Texte affichable pour les valeurs différentes
    private static String DIFFERENT_VALUE_VALUES = "<Unchanged value>";

    // Ce n'est pas vraiment la même gestion que précédemment, la couleur est bel et bien une valeur
    public static final Color DIFFERENT_COLOR_VALUES = new DifferentValuesColor();
    /**
     * Created on the first addDifferentValues call. Null means no extra types are registered.
     */
    private static Map<Class<?>, IsDifferentValuesIF> isDifferentValuesMap;

    // Codes des erreurs SQLNet

    public static final int USER_ERROR = 20001;
    public static final int UNIQUE_CONSTRAINT_VIOLATED = 1;
    public static final int TABLE_OR_VIEW_DOES_NOT_EXIST = 942;
    public static final int CHILD_FOUND = 2292;
    public static final int CANNOT_INSERT_NULL = 1400;
    public static final int INSERTED_VALUE_TOO_LARGE_FOR_COLUMN = 1401;
    public static final int RESOURCE_BUSY_AND_ACQUIRE_WITH_NOWAIT_SPECIFIED = 54;
    public static final int RESOURCE_BUSY_AND_ACQUIRE_WITH_WAIT_SPECIFIED = 30006;
    public static final int NO_MORE_DATA_FROM_SOCKET = 17410;
    public static final int NO_DATA_FOUND = 1403;


    /**
     * TABLE_OR_VIEW_DOES_NOT_EXIST and NO_MORE_DATA_FROM_SOCKET are not part of this list.
     */
    public static final int[] HANDLED_ERRORS = {CHILD_FOUND, CANNOT_INSERT_NULL, INSERTED_VALUE_TOO_LARGE_FOR_COLUMN,
            NO_DATA_FOUND, UNIQUE_CONSTRAINT_VIOLATED, USER_ERROR, RESOURCE_BUSY_AND_ACQUIRE_WITH_NOWAIT_SPECIFIED,
            RESOURCE_BUSY_AND_ACQUIRE_WITH_WAIT_SPECIFIED};

    // on définit ici les extensions utilisées plusieurs fois dans le code pour les comparaisons,
    // sortir des String litérales évitant de devoir enlever des mêmes chaines ailleurs
    // pour les comparaisons de noms de fichiers surtout
    public static final String CDB_EXT = ".cdb";
    public static final String CSV_EXT = ".csv";
    public static final String DRL_EXT = ".drl";
    public static final String DRW_EXT = ".drw";
    public static final String EXT_EXT = ".ext";
    public static final String TXT_EXT = ".txt";
    public static final String XML_EXT = ".xml";
    public static final String ZIP_EXT = ".zip";


    /**
     * Nom par défaut de l'application web
     */
    public static final String DEFAULT_WEB_APPLICATION_NAME = "webapp";

    /**
     * Nom du paramètre donnant le nom de l'application web
     */
    public static final String WEB_APPLICATION_PARAM_NAME = "webApplicationName";

    public static final String DISPLAY_ACTION = "doDisplay";
    public static final String INIT_COMMAND = "Init";

    public static final String DICTIONNARY_COMMAND = "Dictionnary";

    /**
     * Paramètres des requêtes (paramètre Servlet)
     */
    public static final String COMMAND_PARAM = "Command";
    public static final String SESSION_ID_PARAM = "SessionID";
    public static final String JUNON_COMPILER_PARAM = "junon_compiler";

    /**
     * The values are "TRUE" and "FALSE".
     */
    public static String TRUE = Boolean.TRUE.toString().toUpperCase();
    public static String FALSE = Boolean.FALSE.toString().toUpperCase();

    /**
     * @param o Valeur de l'objet
     * @return vrai si o contient des valeurs gérées comme "Différentes"
     */
    public static boolean isDifferentValues(Object o) {
        if (o == null) {
            return false;
        }
        // Any Number is tested through its long, float and double views. longValue saturates, so
        // Double 1e19 gives Long.MAX_VALUE and counts as different.
        if (o.equals(DIFFERENT_STRING_VALUES) ||
                (o instanceof Integer && ((Integer) o).intValue() == DIFFERENT_INT_VALUES) ||
                o instanceof Number && (((Number) o).longValue() == DIFFERENT_LONG_VALUES ||
                        ((Number) o).floatValue() == DIFFERENT_FLOAT_VALUES
                        || ((Number) o).doubleValue() == DIFFERENT_DOUBLE_VALUES)
                || o instanceof Character && ((Character) o).charValue() == DIFFERENT_CHAR_VALUES ||
                o.equals(DIFFERENT_DATE_VALUES) || o.equals(DIFFERENT_TIMESTAMP_VALUES) ||
                (o instanceof DictionnaryValue && ((DictionnaryValue) o).isDifferentValues()) ||
                (o instanceof DifferentValuesColor)) {
            return true;
        }
        // Si la classe de l'object est le body d'une classe déclarée
        return isDifferentValuesMap != null &&
                isDifferentValuesMap.keySet().stream().anyMatch(objectClass ->
                        objectClass.isInstance(o) && isDifferentValuesMap.get(objectClass).isDifferentValues(o));
    }

    public static void addDifferentValues(Class<?> objectClass, IsDifferentValuesIF isDifferentValues) {
        if (isDifferentValuesMap == null) {
            isDifferentValuesMap = new HashMap<>();
        }
        // Registering the same class again replaces the previous checker.
        isDifferentValuesMap.put(objectClass, isDifferentValues);
    }

    /**
     * @param differentValuesText texte affichage des différentes valeurs
     */
    public static void setDifferentValuesText(String differentValuesText) {
        // The text is wrapped in angle brackets, e.g. "Mixed" is stored as "<Mixed>".
        DIFFERENT_VALUE_VALUES = '<' + differentValuesText + '>';
    }

    /**
     * @return texte d'affichage des valeurs différentes
     */
    public static String getDifferentValuesText() {
        return DIFFERENT_VALUE_VALUES;
    }

    /**
     * @param o Valeur de l'objet
     * @return vrai si o contient une valeur "non nulle" (sert pour ne remonter que des attributs valides)
     */
    public static boolean nonNull(Object o) {
        return !isNull(o);
    }

    public static boolean nonNullLong(long val) {
        return val != NULL_LONG;
    }

    /**
     * @param o Valeur de l'objet
     * @return vrai si o contient une valeur de NULL
     */
    public static boolean isNull(Object o) {
        // Any IsEmptyIF instance counts as null whatever its content. Only the empty string
        // counts, not blank text. The float view rounds, so Double 1e-45 becomes Float.MIN_VALUE
        // and counts as null. Double -1e19 saturates to Long.MIN_VALUE and counts too.
        return (o == null) ||
                (o instanceof IsEmptyIF) ||
                (o instanceof Integer && ((Integer) o).intValue() == NULL_INT) ||
                (o instanceof Number && (((Number) o).longValue() == NULL_LONG ||
                        ((Number) o).floatValue() == NULL_FLOAT ||
                        ((Number) o).doubleValue() == NULL_DOUBLE)) ||
                (o instanceof Character && ((Character) o).charValue() == NULL_CHAR) ||
                (o instanceof String && ((String) o).isEmpty());
    }

    /**
     * Gère une valeur de couleur renvoyée comme valeur "Différente"
     */
    private static class DifferentValuesColor extends Color {
        /**
         * isDifferentValues matches this color by type only. Its RGB value 0 is opaque black,
         * equal to Color.BLACK, so a real black must not count.
         */
        DifferentValuesColor() {
            super(0);
        }
    }

    private ValuesConstants() {
    }
}
