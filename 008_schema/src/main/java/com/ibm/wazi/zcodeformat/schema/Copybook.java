/*
 * Holds the two capitalization choices for copybooks, each one of four options, as a Gson-mapped
 * settings object. Gson reads and writes the fields under the keys given by @SerializedName, and
 * writes each enum constant as its lowercase string. fromValue offers the same string-to-constant
 * lookup for code outside Gson. toString, hashCode and equals all cover both fields and accept
 * null in either.
 */
package com.ibm.wazi.zcodeformat.schema;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class Copybook {

    /**
     * Has no initializer, so it stays null until set or read from JSON; toString shows null as
     * <null> and hashCode counts it as 0.
     */
    @SerializedName("codeCase")
    @Expose
    private CopybookCapitalizationOptions codeCase;
    @SerializedName("commentCase")
    @Expose
    private CopybookCapitalizationOptions commentCase;

    public enum CopybookCapitalizationOptions {
        @SerializedName("none")
        NONE("none"), @SerializedName("upper")
        UPPER("upper"), @SerializedName("lower")
        LOWER("lower"), @SerializedName("mixed")
        MIXED("mixed");

        private final String value;
        /**
         * Filled by the static block below, which Java runs after every constant has been
         * constructed, so all four value strings are present.
         */
        private final static Map<String, CopybookCapitalizationOptions> CONSTANTS = new HashMap<String, CopybookCapitalizationOptions>();

        static {
            for (CopybookCapitalizationOptions c : values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private CopybookCapitalizationOptions(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }

        public String value() {
            return this.value;
        }

        /**
         * Lookup is exact and case-sensitive: fromValue("upper") returns UPPER, while "Upper", an
         * unknown word or null finds nothing in the map and throws IllegalArgumentException
         * carrying that input as its message.
         */
        public static CopybookCapitalizationOptions fromValue(String value) {
            CopybookCapitalizationOptions constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

    public CopybookCapitalizationOptions getCodeCase() {
        return codeCase;
    }

    public void setCodeCase(CopybookCapitalizationOptions codeCase) {
        this.codeCase = codeCase;
    }

    public CopybookCapitalizationOptions getCommentCase() {
        return commentCase;
    }

    public void setCommentCase(CopybookCapitalizationOptions commentCase) {
        this.commentCase = commentCase;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Produces e.g. Copybook@<identity hash in hex>[codeCase=upper,commentCase=<null>], the
        // enum printing its lowercase value; the comma left after the last field is overwritten
        // with the closing bracket below.
        sb.append(Copybook.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("codeCase");
        sb.append('=');
        sb.append(((this.codeCase == null) ? "<null>" : this.codeCase));
        sb.append(',');
        sb.append("commentCase");
        sb.append('=');
        sb.append(((this.commentCase == null) ? "<null>" : this.commentCase));
        sb.append(',');
        if (sb.charAt((sb.length() - 1)) == ',') {
            sb.setCharAt((sb.length() - 1), ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }

    @Override
    public int hashCode() {
        int result = 1;
        // With both fields null the result is 31*(31*1+0)+0 = 961. Enum hash codes are
        // identity-based, so non-null values can hash differently from one JVM run to the next.
        result = ((result * 31) + ((this.codeCase == null) ? 0 : this.codeCase.hashCode()));
        result = ((result * 31) + ((this.commentCase == null) ? 0 : this.commentCase.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof Copybook) == false) {
            return false;
        }
        Copybook rhs = ((Copybook) other);
        return ((((this.codeCase == rhs.codeCase) || ((this.codeCase != null) && this.codeCase.equals(rhs.codeCase))) && ((this.commentCase == rhs.commentCase) || ((this.commentCase != null) && this.commentCase.equals(rhs.commentCase)))));
    }

}
