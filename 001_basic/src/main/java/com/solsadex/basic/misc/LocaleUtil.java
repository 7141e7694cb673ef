/*
 * Turns language tags such as "fr_FR" or "es-MX" into Locale objects, renders locales as tags, and
 * matches or orders them. The static block fills a fixed map of common locales once. toLocale
 * consults that map before searching the JVM's available locales. COMPARATOR and
 * getLocaleComparator order locales by language, then country, then variant, with an empty country
 * or variant first. The second comparator also moves a chosen language and then English ahead of
 * other languages.
 */
package com.solsadex.basic.misc;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.stream.Stream;

public class LocaleUtil {
    /**
     * Keys are lower-cased Locale.toString values such as "fr", "fr_fr" or "zh_tw", so they use
     * '_' as the separator.
     */
    private static final Map<String, Locale> PREDEFINED_LOCALE_MAP = new HashMap<>();
    
    public static final Comparator<Locale> COMPARATOR;

    static {
        Stream.of(
                Locale.ENGLISH,
                Locale.FRENCH,
                Locale.FRANCE,
                new Locale ("nl"),
                new Locale ("es"),
                new Locale ("pt"),
                new Locale ("ru"),
                new Locale ("ro"),
                new Locale ("es", "MX"),
                Locale.ITALIAN,
                Locale.JAPANESE,
                Locale.GERMAN,
                Locale.TRADITIONAL_CHINESE,
                Locale.KOREAN,
                Locale.SIMPLIFIED_CHINESE
                ).forEachOrdered(locale -> PREDEFINED_LOCALE_MAP.put(locale.toString().toLowerCase(), locale));

        // Within one language, an empty country comes before a filled one, so "fr" sorts before
        // "fr_CA", which sorts before "fr_FR"; different languages compare as plain strings.
        COMPARATOR = (locale0, locale1) -> {
        	final int result;
        	if (locale0.getLanguage().equals(locale1.getLanguage())) {
        		if (locale0.getCountry().equals(locale1.getCountry())) {
        			if (locale0.getVariant().equals(locale1.getVariant())) {
        				result = 0;
        			}
        			else if (locale0.getVariant().isEmpty()) {
        				result = -1;
        			}
        			else if (locale1.getVariant().isEmpty()) {
        				result = 1;
        			}
        			else {
        				result = locale0.getVariant().compareTo(locale1.getVariant());
        			}
        		}
        		else if (locale0.getCountry().isEmpty()) {
        			result = -1;
        		}
        		else if (locale1.getCountry().isEmpty()) {
        			result = 1;
        		}
        		else {
        			result = locale0.getCountry().compareTo(locale1.getCountry());
        		}
        	}
        	else {
        		result = locale0.getLanguage().compareTo(locale1.getLanguage());
        	}
        	
        	return result;
        };
    }

    /**
     * Only the first two tokens split on '-' or '_' are checked for having at most two characters:
     * "en-US" is true, "eng" is false, extra tokens are ignored and "" is true.
     */
    public static boolean isRFC1766(final String lang) {
		final StringTokenizer tk = new StringTokenizer(lang, "-_");
		final String language = tk.hasMoreTokens() ? tk.nextToken() : "";
		final String country = tk.hasMoreTokens() ? tk.nextToken() : "";

		return (language.length() <= 2) && (country.length() <= 2);
    }

    public static Locale toLocale(final String lang) {
        final Locale result;
        if (lang == null) {
            result = null;
        }
        else {
        	// Text after the first comma is dropped, so "fr-FR,fr;q=0.9" becomes "fr-FR".
        	final int firstIndexOfComma = lang.indexOf(',');
        	final String safeLang = (firstIndexOfComma == -1) ? lang : lang.substring(0, firstIndexOfComma);
        	// Because the map keys use '_', only underscore tags such as "ES_mx" hit here;
        	// hyphenated tags go through the search below.
        	final Locale predefinedLocale = PREDEFINED_LOCALE_MAP.get(safeLang.toLowerCase());
        	if (predefinedLocale == null) {
        		final StringTokenizer tk = new StringTokenizer(safeLang, "-_");
        		final String language = tk.hasMoreTokens() ? tk.nextToken() : "";
        		final String country = tk.hasMoreTokens() ? tk.nextToken() : "";
        		final String variant = tk.hasMoreTokens() ? tk.nextToken() : "";
        		
        		// Searches the available locales in three steps, matching case-insensitively:
        		// language, country and variant; then language and country; then language alone.
        		// If none matches, it builds a new Locale from the parsed parts, so "de-AT" gives
        		// some "de" locale if "de_AT" is unavailable.
        		result = Arrays.stream(Locale.getAvailableLocales())
        				.filter(currentLocale -> currentLocale.getLanguage().equalsIgnoreCase(language)
        				&& currentLocale.getCountry().equalsIgnoreCase(country)
        				&& currentLocale.getVariant().equalsIgnoreCase(variant))
        				.findFirst()
        				.orElse(Arrays.stream(Locale.getAvailableLocales())
        						.filter(currentLocale -> currentLocale.getLanguage().equalsIgnoreCase(language)
                				&& currentLocale.getCountry().equalsIgnoreCase(country))
        				.findFirst()
        				.orElse(Arrays.stream(Locale.getAvailableLocales())
        						.filter(currentLocale -> currentLocale.getLanguage().equalsIgnoreCase(language))
        						.findFirst()
        						.orElse(new Locale(language, country, variant))));
        		
            }
    		else {
    			result = predefinedLocale;
    		}
        }
        
        return result;
    }

    /**
     * Hyphenated and lower-cased, so zh_TW becomes "zh-tw".
     */
    public static String toLang(final Locale locale) {
        return toXmlString(locale).toLowerCase();
    }

    public static String toXmlString(final Locale locale) {
        // Only '_' is swapped, so Locale("es", "MX") becomes "es-MX".
        return locale.toString().replace('_', '-');
    }

    /**
     * True when the locales are equal, share a language, share ref's non-empty country or share
     * ref's non-empty variant; en_US and fr_US therefore match on country alone.
     */
    public static boolean isCompatible(final Locale test, final Locale ref) {
        if ((test == null) || (ref == null)) {
            return false;
        }
        if (test.equals(ref)) {
            return true;
        }
        if (test.getLanguage().equals(ref.getLanguage())) {
            return true;
        }
        final String refCountry = ref.getCountry();
        if ((refCountry.length() > 0) && test.getCountry().equals(refCountry)) {
            return true;
        }
        final String refVariant = ref.getVariant();

        return (refVariant.length() > 0) && test.getVariant().equals(refVariant);
    }

    /**
     * Orders like COMPARATOR within a language; across languages, the given locale's language
     * comes first, then English, then alphabetical order. With locale German, [fr, en, de] sorts
     * to [de, en, fr].
     */
    public static final Comparator<Locale> getLocaleComparator(final Locale locale) {
        return (locale0, locale1) -> {
            final int result;
            if (locale0.getLanguage().equals(locale1.getLanguage())) {
                if (locale0.getCountry().equals(locale1.getCountry())) {
                    if (locale0.getVariant().equals(locale1.getVariant())) {
                        result = 0;
                    }
                    else if (locale0.getVariant().isEmpty()) {
                        result = -1;
                    }
                    else if (locale1.getVariant().isEmpty()) {
                        result = 1;
                    }
                    else {
                        result = locale0.getVariant().compareTo(locale1.getVariant());
                    }
                }
                else if (locale0.getCountry().isEmpty()) {
                    result = -1;
                }
                else if (locale1.getCountry().isEmpty()) {
                	result = 1;
                }
                else {
                    result = locale0.getCountry().compareTo(locale1.getCountry());
                }
            }
            else if (locale0.getLanguage().equals(locale.getLanguage())) {
                result = -1;
            }
            else if (locale1.getLanguage().equals(locale.getLanguage())) {
                result = 1;
            }
            else if (locale0.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                result = -1;
            }
            else if (locale1.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                result = 1;
            }
            else {
                result = locale0.getLanguage().compareTo(locale1.getLanguage());
            }
            
            return result;
        };
    }

    private LocaleUtil() {
    }
}
