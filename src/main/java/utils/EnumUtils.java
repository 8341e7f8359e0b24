/*
 * Static helpers that look up or list the constants of an enum class passed as a raw Class, each
 * walking EnumSet.allOf, which yields constants in declaration order.
 */
package utils;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Vector;

public final class EnumUtils {

    private EnumUtils() {
    }

    /**
     * Linear scan by ordinal; returns null when ord is negative or not below the number of
     * constants.
     */
    public static final Enum getEnumFromOrdinal(int ord, Class enumClass) {
        for (Iterator it = EnumSet.allOf(enumClass).iterator(); it.hasNext();) {
            Enum e = (Enum) it.next();
            if (e.ordinal() == ord) {
                return e;
            }
        }
        return null;
    }

    public static final Vector<String> getEnumItemsAsString(Class enumClass) {
        Vector<String> v = new Vector<String>();
        for (Iterator it = EnumSet.allOf(enumClass).iterator(); it.hasNext();) {
            Enum e = (Enum) it.next();
            // Concatenation uses toString, so an overriding toString shows instead of the
            // constant's name.
            v.add("" + e);
        }
        return v;
    }

    public static final Vector<Enum> getEnumItems(Class enumClass) {
        Vector<Enum> v = new Vector<Enum>();
        for (Iterator it = EnumSet.allOf(enumClass).iterator(); it.hasNext();) {
            Enum e = (Enum) it.next();
            v.add(e);
        }
        return v;
    }
}
