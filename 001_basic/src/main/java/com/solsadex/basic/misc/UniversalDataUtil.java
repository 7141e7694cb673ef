package com.solsadex.basic.misc;

import com.solsadex.basic.logger.Logger;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.sql.Date;
import java.util.Collection;
import java.util.Map;

public class UniversalDataUtil {

    /**
     * @param o objet à tester
     * @return vrai si un toString spécifique existe
     */
    private static boolean toStringExists(Object o) {
        // getDeclaredMethod only sees the object's own class, so a toString inherited from a
        // superclass other than Object is not detected.
        try {
            o.getClass().getDeclaredMethod("toString", (Class[]) null);
            // Si ca n'a pas généré une NoSuchMethodException c'est qu'on a une implémentation de cette méthode
            return true;
        } catch (NoSuchMethodException | SecurityException noSuchMethodException) {
            return false;
        }
    }

    /**
     * @param o objet à utiliser
     * @return chaîne listant tous les getters de o
     */
    public static String toString(Object o) {
        // The public entry passes primitiveAllowed false, so the top-level object is always listed
        // by its getters, even if it declares toString.
        return toString(o, ", ", false);
    }

    public static String toString(Object o, String sep) {
        return toString(o, sep, false);
    }

    /**
     * @param o                objet à utiliser
     * @param sep              séparateur pour les listes
     * @param primitiveAllowed désigne si le toString déclaré par la classe de o est utilisé s'il existe
     * @return chaîne listant tous les getters de o
     */
    private static String toString(Object o, String sep, boolean primitiveAllowed) {
        StringBuilder sb = new StringBuilder();
        // A null top-level object returns null. A null element nested in a list or map is appended
        // as "null".
        if (o == null) {
            return null;
        }
        // Enums always print through their toString.
        if ((!primitiveAllowed || !toStringExists(o)) && (!o.getClass().isEnum())) {
            if (o.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(o); i++) {
                    if (i > 0) {
                        sb.append(sep);
                    }
                    // Elements are printed with primitiveAllowed true, so values such as String or
                    // Integer, whose class declares toString, print as themselves.
                    sb.append(toString(Array.get(o, i), sep, true));
                }
            } else {
                if (o instanceof Collection<?>) {
                    Collection<?> c = (Collection<?>) o;
                    boolean first = true;
                    for (Object i : c) {
                        if (!first) {
                            sb.append(sep);
                        }
                        first = false;
                        sb.append(toString(i, sep, true));
                    }
                } else {
                    if (o instanceof Map<?, ?>) {
                        Map<?, ?> m = (Map<?, ?>) o;
                        boolean first = true;
                        for (Object k : m.keySet()) {
                            if (!first) {
                                sb.append(sep);
                            }
                            first = false;
                            sb.append("{");
                            // Each map entry renders as {key=value}, and entries are joined by
                            // sep.
                            sb.append(toString(k, sep, true));
                            sb.append("=");
                            sb.append(toString(m.get(k), sep, true));
                            sb.append("}");
                        }
                    } else {
                        // Object
                        try {
                            // Output has the form "ClassName [a=1, b=x]". Properties whose value
                            // ValuesConstants.isNull treats as null are left out.
                            BeanInfo bi = Introspector.getBeanInfo(o.getClass());
                            for (PropertyDescriptor pd : bi.getPropertyDescriptors()) {
                                // Getter existant et non lié à la classe
                                if (pd.getReadMethod() != null) {
                                    // Pas une méthode avec paramètre
                                    if (pd.getReadMethod().getParameterTypes() != null &&
                                            pd.getReadMethod().getParameterTypes().length != 0) {
                                        continue;
                                    }
                                    // Pas une méthode liée à la classe
                                    if (Class.class.equals(pd.getPropertyType())) {
                                        continue;
                                    }
                                    // Values are followed recursively with no record of visited
                                    // objects, so the object graph must have no cycles.
                                    Object v = pd.getReadMethod().invoke(o, (Object[]) null);
                                    if (!ValuesConstants.isNull(v)) {
                                        if (sb.length() != 0) {
                                            sb.append(sep);
                                        }
                                        sb.append(pd.getName());
                                        sb.append('=');
                                        sb.append(toString(v, sep, true));
                                    }
                                }
                            }
                        } catch (IllegalAccessException iae) {
                            Logger.getLogger(UniversalDataUtil.class).warn("toString IllegalAccessException " + o.getClass());
                            return o.toString();
                        } catch (Exception e) {
                            // Any other failure, including a getter that throws, discards the
                            // partial output and returns o.toString().
                            Logger.getLogger(UniversalDataUtil.class).error("toString", e);
                            return o.toString();
                        }
                    }
                }
            }
        } else {
            return o.toString();
        }
        sb.insert(0, " [");
        sb.insert(0, o.getClass().getSimpleName());
        sb.append("]");
        return sb.toString();
    }

    private static boolean equalsExists(Object o) {
        // java.sql.Date inherits equals from java.util.Date, so the declared-method lookup alone
        // would not find it.
        if (o instanceof Date) {
            return true;
        }
        try {
            o.getClass().getDeclaredMethod("equals", Object.class);
            // Si ca n'a pas généré une NoSuchMethodException c'est qu'on a une implémentation de cette méthode
            return true;
        } catch (NoSuchMethodException | SecurityException ex) {
            return false;
        }
    }

    /**
     * The comparison ignores order. Each element of o1 needs some equal element in o2, and
     * duplicates are not counted, so [1, 1, 2] equals [1, 2, 2].
     */
    private static boolean equalsArray(Object o1, Object o2) throws Exception {
        int l1 = Array.getLength(o1);
        int l2 = Array.getLength(o2);
        if (l1 != l2) {
            return false;
        }
        for (int i = 0; i < l1; i++) {
            Object oi1 = Array.get(o1, i);
            boolean found = false;
            for (int j = 0; j < l2; j++) {
                if (equals(oi1, Array.get(o2, j), false)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param o1 objet 1
     * @param o2 objet 2
     * @return true si les deux objets sont égaux
     * @throws Exception -
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean equals(Object o1, Object o2) throws Exception {
        // At the top level o1's own equals is skipped and the objects are compared structurally.
        // Nested values may use their declared equals.
        return equals(o1, o2, true);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean equals(Object o1, Object o2, boolean skeepEqualMethod) throws Exception {
        if (o1 == null) {
            return o2 == null;
        }
        if (o2 == null) {
            return false;
        }
        // For two Comparables of the same class, compareTo decides, so BigDecimal 1.0 equals 1.00.
        if ((o1 instanceof Comparable) && (o1.getClass().equals(o2.getClass()))) {
            // Un comparable et de même classe
            return ((Comparable) o1).compareTo(o2) == 0;
        }
        if (!skeepEqualMethod && equalsExists(o1)) {
            // Une implémentation de equals est dispo
            return o1.equals(o2);
        }
        if ((o1.getClass().isArray()) && (o2.getClass().isArray())) {
            return equalsArray(o1, o2);
        }
        if ((o1 instanceof Collection<?>) && (o2 instanceof Collection<?>)) {
            Collection<?> col1 = (Collection<?>) o1;
            Collection<?> col2 = (Collection<?>) o2;
            // Collections are compared as arrays, so a List and a Set holding the same elements
            // are equal regardless of order.
            return equalsArray(col1.toArray(), col2.toArray());
        }
        // Pas de equal et pas comparable => parcours de réflexion
        // Object => tester tous les getter
        // The getters of o1's class apply only to an instance of it
        if (!o1.getClass().isInstance(o2)) {
            return false;
        }
        BeanInfo bi = Introspector.getBeanInfo(o1.getClass());
        // A class with no readable property besides getClass compares equal to any other instance of it.
        for (PropertyDescriptor pd : bi.getPropertyDescriptors()) {
            // Getter existant et non lié à la classe
            if (pd.getReadMethod() != null) {
                // Pas une méthode avec paramètre
                if (pd.getReadMethod().getParameterTypes().length != 0) {
                    continue;
                }
                // Pas une méthode liée à la classe
                if (Class.class.equals(pd.getPropertyType())) {
                    continue;
                }
                Object v1 = pd.getReadMethod().invoke(o1, (Object[]) null);
                // Getters come from o1's class and are invoked on o2, an instance of that class.
                Object v2 = pd.getReadMethod().invoke(o2, (Object[]) null);
                if (!equals(v1, v2, false)) {
                    return false;
                }
            }
        }
        return true;
    }

    private UniversalDataUtil() {

    }

}
