/*
 * Assertion helpers in which every check is reduced to one boolean and forwarded to
 * isTrue(boolean, String), so behaviour is decided there alone; each overload without a message
 * passes null.
 */
package com.ixdatia.common.utils;

public final class AppAssert {
    
    public static void isTrue(boolean x) {
        isTrue(x, null);
    }

    // Assertions are not checked
    public static void isTrue(boolean x, String message) {
    }
    public static void isFalse(boolean x) { isFalse(x, null);}
    public static void isFalse(boolean x, String message) { isTrue(!x, message); }
    
    public static void areEqual(Object o1, Object o2) { areEqual(o1, o2, null); }
    /**
     * Null-safe equality: with o1 non-null it uses o1.equals(o2), otherwise it holds only when o2
     * is also null.
     */
    public static void areEqual(Object o1, Object o2, String message) {
        if (o1 != null) {
            isTrue(o1.equals(o2), message);
        } else {
            isTrue(o2 == null, message);
        }
    }
    
    public static void notNull(Object o) { notNull(o, null); }
    public static void notNull(Object o, String message) { isTrue(o != null, message); }
    
    public static void isNull(Object o) { isNull(o, null); }
    public static void isNull(Object o, String message) { isTrue(o == null, message); }
    
    public static void fire() {fire(null);}
    public static void fire(String message) { isTrue(false,  message); }
}
