/*
 * Holds one text per locale, plus an optional default value and a plain fallback string, and
 * resolves it for a requested locale. get tries, in order, the default value, the exact locale, a
 * locale that LocaleUtil.isCompatible accepts, English, the fallback string and finally the first
 * stored entry. It then passes the result through process, which appends the suffix chosen by the
 * instance's Process. The static getProcessToken and getTokenWithProcess strip such suffixes from
 * raw tokens and add them back. Instances change through add and setDefaultValue, and clone gives
 * the copy its own locale map.
 */
package com.solsadex.basic.dictionnary;

import com.solsadex.basic.misc.LocaleUtil;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class DictionnaryValue implements Serializable, Cloneable {
    
    /**
     * Selects the suffix added to resolved values: nothing, an ellipsis or a colon.
     */
    public enum Process {
        NONE,
        ELLIPSE,
        TWO_POINTS;
    }
    
    /**
     * Pairs a token that has its suffix stripped with the Process that the suffix stood for, as
     * built by getProcessToken.
     */
    public static class ProcessToken {
        
        private final String token;
        private final Process process;
        
        public ProcessToken(final String token, final Process process) {
            this.token = token;
            this.process = process;
        }
        
        public String getToken() {
            return token;
        }
        
        public Process getProcess() {
            return process;
        }
        
    }
    
    /**
     * Retourne une copie de l'objet DicValue
     * 
     * @param dicValue l'objet DicValue a copier
     * @return une copie de l'objet, null en entree donne null en sortie
     */
    static public DictionnaryValue clone(DictionnaryValue dicValue) {
        DictionnaryValue ret = null;
        if (dicValue != null) {
            try {
                // Dispatches to the overriding instance clone below, which copies the locale map
                // so the result can be edited apart from dicValue.
                ret = (DictionnaryValue) dicValue.clone();
            } catch (CloneNotSupportedException ex) {
                // ret = null s'il y a une exception
            }
        }
        return ret;
    }
    
    private static final String ELLIPSE_TAG = "..."; //$NON-NLS-1$
        
    private static final String TWO_POINTS_TAG = ":"; //$NON-NLS-1$
        
    /**
     * Unlike the instance process method, this always appends the bare colon with no
     * locale-dependent space, so ("Name", TWO_POINTS) gives "Name:"; a null process throws
     * NullPointerException from the switch.
     */
    public static String getTokenWithProcess(String token, Process process) {
        switch (process) {
            case NONE:
                return token;
            case ELLIPSE:
                return token + ELLIPSE_TAG;
            case TWO_POINTS:
                return token + TWO_POINTS_TAG;
        }
        // Reached only if a constant is added to Process without a matching case above.
        throw new AssertionError("Invalid enum value " + process); // NOSONAR
    }
    
    /**
     * Permet de remonter la chaine originale et le process
     *
     * @param token le texte a analyser
     * @return un ProcessToken contenant la chaine et le process
     */
    static public ProcessToken getProcessToken(String token) {
        // Only one suffix is removed, and the ellipsis is tested first, so "Note:..." gives
        // ("Note:", ELLIPSE); a null token throws NullPointerException.
        if (token.endsWith(ELLIPSE_TAG)) {
            return new ProcessToken(token.substring(0, token.length() - ELLIPSE_TAG.length()), Process.ELLIPSE);
        }
        if (token.endsWith(TWO_POINTS_TAG)) {
            // Only the exact tag is cut, so "Nom :" gives "Nom " with its trailing space kept.
            return new ProcessToken(token.substring(0, token.length() - TWO_POINTS_TAG.length()), Process.TWO_POINTS);
        }
        
        return new ProcessToken(token, Process.NONE);
    }
    
    /**
     * Insertion order decides which compatible locale wins in get and which entry is the
     * last-resort value.
     */
    private LinkedHashMap<Locale, String> values = new LinkedHashMap<>();
    
    /**
     * Plain text that get falls back to only after the locale and English lookups fail.
     */
    private String toString;
    /**
     * When non-null, get and getExactly return it for every locale without reading the map.
     */
    private String defaultValue;
    /**
     * Set only by its constructor and read by isDifferentValues; equals, hashCode and the copy
     * constructor ignore it.
     */
    private boolean differentValues;
    /**
     * Applied by process to every value returned by get and getExactly.
     */
    private Process process = Process.NONE;
    
    public DictionnaryValue() {
    }
    
    public DictionnaryValue(boolean differentValues) {
        this.differentValues = differentValues;
    }
    
    public DictionnaryValue(String toString) {
        this.toString = toString;
    }
    
    /**
     * The new instance shares dicValue's locale map rather than copying it, so add on either one
     * is seen by both; differentValues stays false.
     */
    public DictionnaryValue(DictionnaryValue dicValue, Process process) {
        this.values = dicValue.values;
        this.defaultValue = dicValue.defaultValue;
        this.toString = dicValue.toString;
        this.process = process;
    }
    
    public boolean isDifferentValues() {
        return differentValues;
    }
    
    /**
     * A null or empty value removes the locale, so entries stored through this method are never
     * null or empty.
     */
    public void add(Locale locale, String value) {
        if (value == null || value.isEmpty()) {
            values.remove(locale);
        } else {
            values.put(locale, value);
        }
    }
    
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
    
    public String getDefaultValue() {
        return defaultValue;
    }
    
    public boolean hasDefaultValue() {
        return defaultValue != null;
    }
    
    public boolean hasLocale() {
        return !values.isEmpty();
    }
    
    /**
     * A missing value stays null so callers can still tell it apart; the locale matters only for
     * TWO_POINTS.
     */
    private String process(String value, Locale locale) {
        if (value == null) {
            return null;
        }
        
        switch (process) {
            case NONE:
                return value;
            case ELLIPSE:
                return value + ELLIPSE_TAG;
            case TWO_POINTS:
                // For a locale that LocaleUtil.isCompatible matches with French, a space goes
                // before the colon: "Nom" becomes "Nom :", while other locales give "Nom:".
                if (LocaleUtil.isCompatible(locale, Locale.FRENCH)) {
                    return value + " " + TWO_POINTS_TAG; //$NON-NLS-1$
                }
                return value + TWO_POINTS_TAG;
        }
        
        throw new AssertionError("Invalid enum value " + process); // NOSONAR
    }
    
    /**
     * An exact key hit returns at once, and each later fallback runs only while value is still
     * null.
     */
    public String get(Locale locale) {
        String value;
        
        if (hasDefaultValue()) {
            value = getDefaultValue();
        } else {
            value = values.get(locale);
        }
        
        if (value == null) {
            // On cherche s'il y a une locale compatible
            for (Map.Entry<Locale, String> valueEntry : values.entrySet()) {
                if (LocaleUtil.isCompatible(locale, valueEntry.getKey())) {
                    if (valueEntry.getValue() != null) {
                        value = valueEntry.getValue();
                        break;
                    }
                }
            }
            
            // Sinon, on essaie l'anglais
            if (value == null) {
                value = values.get(Locale.ENGLISH);
            }
            
            // Si pas de type locale valide, voir si la simple chaine est acceptable
            if (value == null && toString != null) {
                value = toString;
            }
            
            // Si pas local standard, utiliser first value de la liste
            if (value == null && !values.values().isEmpty()) {
                // Last resort is the first inserted entry, whatever its locale; with an empty map
                // and a null toString the value stays null and process returns null.
                value = values.values().iterator().next();
            }
        }
        
        return process(value, locale);
    }
    
    /**
     * Same first step as get but with no fallback, so a locale missing from the map gives null
     * unless a default value is set.
     */
    public String getExactly(Locale locale) {
        String value;
        if (hasDefaultValue()) {
            value = getDefaultValue();
        } else {
            value = values.get(locale);
        }
        return process(value, locale);
    }
    
    /**
     * Checks only the map and ignores defaultValue and toString, so this can be false while get
     * still returns text.
     */
    public boolean exists(Locale locale) {
        return values.containsKey(locale);
    }
    
    /**
     * Si aucune locale est specifie, la locale par defaut du system est utilise
     *
     * @return les langues a traiter
     */
    public Locale[] getLocales() {
        // The returned array follows insertion order and is a new array, so callers may change it
        // without touching the map.
        Set<Locale> languages = values.keySet();
        
        if (languages.isEmpty()) {
            return new Locale[] { Locale.getDefault() };
        }
        return languages.toArray(new Locale[languages.size()]);
    }
    
    @Override
    public String toString() {
        // Resolves through the full get fallback and suffix with the JVM default locale; a null
        // result becomes the empty string.
        return Objects.toString(get(Locale.getDefault()), ""); //$NON-NLS-1$
    }
    
    @Override
    public int hashCode() {
        // NB: on ignore le toString
        return Objects.hash(values, defaultValue);
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean result;
        if (obj == null || getClass() != obj.getClass()) {
            result = false;
        } else if (this == obj) {
            result = true;
        } else {
            // process and differentValues are not compared, so a copy made with another Process
            // equals its source.
            final DictionnaryValue other = (DictionnaryValue) obj;
            // NB: on ignore le toString
            result = Objects.equals(defaultValue, other.defaultValue)
                    && Objects.equals(values, other.values);
        }
        return result;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly; cloning the map afterwards keeps add on the copy
        // from reaching the original.
        final DictionnaryValue o = (DictionnaryValue) super.clone();
        
        if (values != null) {
            o.values = (LinkedHashMap<Locale, String>) values.clone();
        }
        
        return o;
    }
    
}
