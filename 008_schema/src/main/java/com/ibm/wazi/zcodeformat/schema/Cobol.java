/*
 * Holds COBOL-level formatting configuration, with each field mapped by Gson to a JSON key. It
 * contains nested DataDivision and ProcedureDivision settings, six capitalization choices, an
 * endOfAreaB number and a line-wrapping style. Two nested enums pair every constant with the exact
 * string used in JSON, expose it through value() and toString(), and offer fromValue to turn that
 * string back into a constant. Only endOfAreaB and lineWrappingStyle have defaults; the other
 * eight fields stay null when their key is missing, so callers must check them for null. toString,
 * hashCode and equals cover all ten fields and tolerate null members.
 */
package com.ibm.wazi.zcodeformat.schema;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class Cobol {

    /**
     * There is no initializer, so this stays null unless the JSON has a "dataDivision" entry or
     * setDataDivision is called. The same holds for procedureDivision and the six capitalization
     * fields below.
     */
    @SerializedName("dataDivision")
    @Expose
    private DataDivision dataDivision;
    @SerializedName("procedureDivision")
    @Expose
    private ProcedureDivision procedureDivision;
    @SerializedName("reservedWordCase")
    @Expose
    private CobolCapitalizationOptions reservedWordCase;
    @SerializedName("userDefinedWordCase")
    @Expose
    private CobolCapitalizationOptions userDefinedWordCase;
    @SerializedName("commentCase")
    @Expose
    private CobolCapitalizationOptions commentCase;
    @SerializedName("functionCase")
    @Expose
    private CobolCapitalizationOptions functionCase;
    @SerializedName("dateFormatCase")
    @Expose
    private CobolCapitalizationOptions dateFormatCase;
    @SerializedName("compilerDirectiveCase")
    @Expose
    private CobolCapitalizationOptions compilerDirectiveCase;
    /**
     * Defaults to -1 when the key is absent. The value is stored, hashed and compared as a plain
     * int with no range check.
     */
    @SerializedName("endOfAreaB")
    @Expose
    private int endOfAreaB = -1;
    /**
     * Resolved through fromValue at every construction, so this string must match one of the
     * LineWrappingStyle values exactly. A typo would make every new Cobol throw
     * IllegalArgumentException. Calling fromValue first initializes the enum class, which fills
     * its CONSTANTS map before the lookup.
     */
    @SerializedName("lineWrappingStyle")
    @Expose
    private LineWrappingStyle lineWrappingStyle = LineWrappingStyle.fromValue("wrapToNextLine");

    /**
     * 
     * @return
     *     The dataDivision
     */
    public DataDivision getDataDivision() {
        return dataDivision;
    }

    /**
     * 
     * @param dataDivision
     *     The dataDivision
     */
    public void setDataDivision(DataDivision dataDivision) {
        // Stores the reference as given. A null argument clears the setting, and later changes
        // made to the passed object are visible through this Cobol.
        this.dataDivision = dataDivision;
    }

    /**
     * 
     * @return
     *     The procedureDivision
     */
    public ProcedureDivision getProcedureDivision() {
        return procedureDivision;
    }

    /**
     * 
     * @param procedureDivision
     *     The procedureDivision
     */
    public void setProcedureDivision(ProcedureDivision procedureDivision) {
        this.procedureDivision = procedureDivision;
    }

    /**
     * 
     * @return
     *     The reservedWordCase
     */
    public CobolCapitalizationOptions getReservedWordCase() {
        return reservedWordCase;
    }

    /**
     * 
     * @param reservedWordCase
     *     The reservedWordCase
     */
    public void setReservedWordCase(CobolCapitalizationOptions reservedWordCase) {
        this.reservedWordCase = reservedWordCase;
    }

    /**
     * 
     * @return
     *     The userDefinedWordCase
     */
    public CobolCapitalizationOptions getUserDefinedWordCase() {
        return userDefinedWordCase;
    }

    /**
     * 
     * @param userDefinedWordCase
     *     The userDefinedWordCase
     */
    public void setUserDefinedWordCase(CobolCapitalizationOptions userDefinedWordCase) {
        this.userDefinedWordCase = userDefinedWordCase;
    }

    /**
     * 
     * @return
     *     The commentCase
     */
    public CobolCapitalizationOptions getCommentCase() {
        return commentCase;
    }

    /**
     * 
     * @param commentCase
     *     The commentCase
     */
    public void setCommentCase(CobolCapitalizationOptions commentCase) {
        this.commentCase = commentCase;
    }

    /**
     * 
     * @return
     *     The functionCase
     */
    public CobolCapitalizationOptions getFunctionCase() {
        return functionCase;
    }

    /**
     * 
     * @param functionCase
     *     The functionCase
     */
    public void setFunctionCase(CobolCapitalizationOptions functionCase) {
        this.functionCase = functionCase;
    }

    /**
     * 
     * @return
     *     The dateFormatCase
     */
    public CobolCapitalizationOptions getDateFormatCase() {
        return dateFormatCase;
    }

    /**
     * 
     * @param dateFormatCase
     *     The dateFormatCase
     */
    public void setDateFormatCase(CobolCapitalizationOptions dateFormatCase) {
        this.dateFormatCase = dateFormatCase;
    }

    /**
     * 
     * @return
     *     The compilerDirectiveCase
     */
    public CobolCapitalizationOptions getCompilerDirectiveCase() {
        return compilerDirectiveCase;
    }

    /**
     * 
     * @param compilerDirectiveCase
     *     The compilerDirectiveCase
     */
    public void setCompilerDirectiveCase(CobolCapitalizationOptions compilerDirectiveCase) {
        this.compilerDirectiveCase = compilerDirectiveCase;
    }

    /**
     * 
     * @return
     *     The endOfAreaB
     */
    public int getEndOfAreaB() {
        return endOfAreaB;
    }

    /**
     * 
     * @param endOfAreaB
     *     The endOfAreaB
     */
    public void setEndOfAreaB(int endOfAreaB) {
        // There is no range check, so -1 or any other int is kept as is.
        this.endOfAreaB = endOfAreaB;
    }

    /**
     * 
     * @return
     *     The lineWrappingStyle
     */
    public LineWrappingStyle getLineWrappingStyle() {
        return lineWrappingStyle;
    }

    /**
     * 
     * @param lineWrappingStyle
     *     The lineWrappingStyle
     */
    public void setLineWrappingStyle(LineWrappingStyle lineWrappingStyle) {
        // Passing null is accepted. toString then prints "<null>", and hashCode counts the field
        // as 0.
        this.lineWrappingStyle = lineWrappingStyle;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(Cobol.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("dataDivision");
        sb.append('=');
        // Null members print as "<null>". Non-null ones use their own toString, so enum fields
        // print their JSON string, such as "upper" rather than UPPER.
        sb.append(((this.dataDivision == null)?"<null>":this.dataDivision));
        sb.append(',');
        sb.append("procedureDivision");
        sb.append('=');
        sb.append(((this.procedureDivision == null)?"<null>":this.procedureDivision));
        sb.append(',');
        sb.append("reservedWordCase");
        sb.append('=');
        sb.append(((this.reservedWordCase == null)?"<null>":this.reservedWordCase));
        sb.append(',');
        sb.append("userDefinedWordCase");
        sb.append('=');
        sb.append(((this.userDefinedWordCase == null)?"<null>":this.userDefinedWordCase));
        sb.append(',');
        sb.append("commentCase");
        sb.append('=');
        sb.append(((this.commentCase == null)?"<null>":this.commentCase));
        sb.append(',');
        sb.append("functionCase");
        sb.append('=');
        sb.append(((this.functionCase == null)?"<null>":this.functionCase));
        sb.append(',');
        sb.append("dateFormatCase");
        sb.append('=');
        sb.append(((this.dateFormatCase == null)?"<null>":this.dateFormatCase));
        sb.append(',');
        sb.append("compilerDirectiveCase");
        sb.append('=');
        sb.append(((this.compilerDirectiveCase == null)?"<null>":this.compilerDirectiveCase));
        sb.append(',');
        sb.append("endOfAreaB");
        sb.append('=');
        sb.append(this.endOfAreaB);
        sb.append(',');
        sb.append("lineWrappingStyle");
        sb.append('=');
        sb.append(((this.lineWrappingStyle == null)?"<null>":this.lineWrappingStyle));
        sb.append(',');
        // The trailing comma after lineWrappingStyle is replaced by the closing bracket.
        if (sb.charAt((sb.length()- 1)) == ',') {
            sb.setCharAt((sb.length()- 1), ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // A null member adds 0, so a null userDefinedWordCase makes the first step 1*31+0 = 31.
        // Non-null members add their own hashCode. Enum.hashCode is identity-based, so the result
        // for a Cobol holding any enum value can differ between JVM runs and must not be persisted
        // or compared across processes.
        int result = 1;
        result = ((result* 31)+((this.userDefinedWordCase == null)? 0 :this.userDefinedWordCase.hashCode()));
        result = ((result* 31)+((this.compilerDirectiveCase == null)? 0 :this.compilerDirectiveCase.hashCode()));
        result = ((result* 31)+((this.procedureDivision == null)? 0 :this.procedureDivision.hashCode()));
        result = ((result* 31)+((this.reservedWordCase == null)? 0 :this.reservedWordCase.hashCode()));
        result = ((result* 31)+((this.commentCase == null)? 0 :this.commentCase.hashCode()));
        result = ((result* 31)+((this.lineWrappingStyle == null)? 0 :this.lineWrappingStyle.hashCode()));
        result = ((result* 31)+((this.functionCase == null)? 0 :this.functionCase.hashCode()));
        // endOfAreaB is added directly, so the default -1 lowers the running total by one at this
        // step.
        result = ((result* 31)+ this.endOfAreaB);
        result = ((result* 31)+((this.dateFormatCase == null)? 0 :this.dateFormatCase.hashCode()));
        result = ((result* 31)+((this.dataDivision == null)? 0 :this.dataDivision.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof Cobol) == false) {
            return false;
        }
        Cobol rhs = ((Cobol) other);
        // Each reference field passes when both sides hold the same reference, including both
        // null, or when this side is non-null and its equals accepts the other. For enum fields
        // equals is identity, so the == test already decides. endOfAreaB is compared numerically.
        return (((((((((((this.userDefinedWordCase == rhs.userDefinedWordCase)||((this.userDefinedWordCase!= null)&&this.userDefinedWordCase.equals(rhs.userDefinedWordCase)))&&((this.compilerDirectiveCase == rhs.compilerDirectiveCase)||((this.compilerDirectiveCase!= null)&&this.compilerDirectiveCase.equals(rhs.compilerDirectiveCase))))&&((this.procedureDivision == rhs.procedureDivision)||((this.procedureDivision!= null)&&this.procedureDivision.equals(rhs.procedureDivision))))&&((this.reservedWordCase == rhs.reservedWordCase)||((this.reservedWordCase!= null)&&this.reservedWordCase.equals(rhs.reservedWordCase))))&&((this.commentCase == rhs.commentCase)||((this.commentCase!= null)&&this.commentCase.equals(rhs.commentCase))))&&((this.lineWrappingStyle == rhs.lineWrappingStyle)||((this.lineWrappingStyle!= null)&&this.lineWrappingStyle.equals(rhs.lineWrappingStyle))))&&((this.functionCase == rhs.functionCase)||((this.functionCase!= null)&&this.functionCase.equals(rhs.functionCase))))&&(this.endOfAreaB == rhs.endOfAreaB))&&((this.dateFormatCase == rhs.dateFormatCase)||((this.dateFormatCase!= null)&&this.dateFormatCase.equals(rhs.dateFormatCase))))&&((this.dataDivision == rhs.dataDivision)||((this.dataDivision!= null)&&this.dataDivision.equals(rhs.dataDivision))));
    }

    public enum CobolCapitalizationOptions {

        @SerializedName("none")
        NONE("none"),
        @SerializedName("upper")
        UPPER("upper"),
        @SerializedName("lower")
        LOWER("lower"),
        @SerializedName("mixed")
        MIXED("mixed");
        private final String value;
        /**
         * Filled exactly once by the static block below. Lookups are exact and case-sensitive.
         */
        private final static Map<String, CobolCapitalizationOptions> CONSTANTS = new HashMap<String, CobolCapitalizationOptions>();

        static {
            // Runs after every constant is constructed, because enum constants are initialized
            // before later static initializers, in textual order. values() therefore returns all
            // four constants here.
            for (CobolCapitalizationOptions c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private CobolCapitalizationOptions(String value) {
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
         * "mixed" returns MIXED. "Mixed", an unknown word or null finds no map entry and throws
         * IllegalArgumentException with the argument as its message.
         */
        public static CobolCapitalizationOptions fromValue(String value) {
            CobolCapitalizationOptions constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

    /**
     * Follows the same pattern as CobolCapitalizationOptions, with four wrapping styles keyed by
     * their JSON spelling.
     */
    public enum LineWrappingStyle {

        @SerializedName("wrapToNextLine")
        WRAP_TO_NEXT_LINE("wrapToNextLine"),
        @SerializedName("noIndent")
        NO_INDENT("noIndent"),
        @SerializedName("indentToAreaB")
        INDENT_TO_AREA_B("indentToAreaB"),
        @SerializedName("indentPastAreaB")
        INDENT_PAST_AREA_B("indentPastAreaB");
        private final String value;
        /**
         * Maps each JSON spelling to its constant, filled by the static block below.
         */
        private final static Map<String, LineWrappingStyle> CONSTANTS = new HashMap<String, LineWrappingStyle>();

        static {
            for (LineWrappingStyle c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private LineWrappingStyle(String value) {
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
         * "indentToAreaB" returns INDENT_TO_AREA_B. The Cobol field initializer calls this method,
         * so it must succeed for "wrapToNextLine" every time a Cobol is created.
         */
        public static LineWrappingStyle fromValue(String value) {
            LineWrappingStyle constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
