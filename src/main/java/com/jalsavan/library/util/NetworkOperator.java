/*
 * Lists known mobile network operators, each with a code string and a display name, plus lookups
 * in both directions. byCode falls back to Other when nothing matches, while byName returns null.
 * The exist methods report whether any of their arguments matches some constant.
 */
package com.jalsavan.library.util;

public enum NetworkOperator {
    MobiFone("45201", "MobiFone"),
    Vinaphone("45202", "Vinaphone"),
    SFone("45203", "S-Fone"),
    Viettel("45204", "Viettel Mobile"),
    Vietnamobile("45205", "Vietnamobile"),
    EVNTelecom("45206", "EVNTelecom"),
    Gmobile("45207", "Gmobile"),
    EVNTelecom_Viettel("45208", "EVNTelecom ( Viettel)"),
    /**
     * Other is a real constant with the code "UNKNOWN", so byCode("UNKNOWN") and
     * existCode("UNKNOWN") both match it.
     */
    Other("UNKNOWN", "Mạng khác");

    private final String code;
    private final String name;

    private NetworkOperator(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public static NetworkOperator byCode(String code) {
        NetworkOperator[] op = NetworkOperator.values();
        for (NetworkOperator no : op) {
            // equals is called on the constant's code, so a null argument compares as unequal
            // instead of throwing, and byCode(null) returns Other.
            if (no.getCode().equals(code))
                return no;
        }
        return Other;
    }

    public static NetworkOperator byName(String name) {
        NetworkOperator[] op = NetworkOperator.values();
        for (NetworkOperator no : op) {
            if (no.getName().equals(name))
                return no;
        }
        // Unlike byCode there is no fallback here: an unknown or null name gives null, so callers
        // must check the result.
        return null;
    }

    /**
     * True as soon as any one of the given codes matches; a null or empty array gives false.
     */
    public static boolean existCode(String... code) {
        if (code != null) {
            for (String c : code) {
                NetworkOperator[] op = NetworkOperator.values();
                for (NetworkOperator no : op) {
                    if (no.getCode().equals(c))
                        return true;
                }
            }
        }
        return false;
    }

    public static boolean existName(String... name) {
        if (name != null) {
            for (String n : name) {
                NetworkOperator[] op = NetworkOperator.values();
                for (NetworkOperator no : op) {
                    if (no.getName().equals(n))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Since every constant appears in values(), this returns true for any non-null argument; only
     * null elements, or a null or empty array, give false.
     */
    public static boolean exist(NetworkOperator... op) {
        if (op != null) {
            for (NetworkOperator no : op) {
                NetworkOperator[] values = NetworkOperator.values();
                for (NetworkOperator value : values) {
                    if (value.equals(no))
                        return true;
                }
            }
        }
        return false;
    }

}
