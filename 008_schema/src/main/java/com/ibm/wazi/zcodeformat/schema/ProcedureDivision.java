/*
 * Pairs a flag with an optional nested indentation object, both mapped to JSON keys through Gson.
 * The flag keeps its true default when its key is absent, and the indentation stays null. hashCode
 * and equals treat a null indentation as a value of its own. Otherwise they delegate to the nested
 * object's own hashCode and equals, so this class compares by value only as far as that type does.
 */
package com.ibm.wazi.zcodeformat.schema;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Procedure-division settings, shaped like {@link DataDivision}: the flag defaults to true and the
 * indentation is null when absent.
 */
public class ProcedureDivision {

    @SerializedName("enableIndentation")
    @Expose
    private boolean enableIndentation = true;
    @SerializedName("indentation")
    @Expose
    private ProcDivIndent indentation;

    public boolean isEnableIndentation() {
        return enableIndentation;
    }

    public void setEnableIndentation(boolean enableIndentation) {
        this.enableIndentation = enableIndentation;
    }

    public ProcDivIndent getIndentation() {
        return indentation;
    }

    public void setIndentation(ProcDivIndent indentation) {
        this.indentation = indentation;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = ((result * 31) + (this.enableIndentation ? 1 : 0));
        // A null indentation contributes 0. With the defaults (true, null) the hash is 31+1 = 32,
        // then 32*31+0 = 992.
        result = ((result * 31) + ((this.indentation == null) ? 0 : this.indentation.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ProcedureDivision) == false) {
            return false;
        }
        ProcedureDivision rhs = ((ProcedureDivision) other);
        // The reference test also covers both being null. If only this side is null and the other
        // is not, the result is false without calling equals.
        return ((this.enableIndentation == rhs.enableIndentation) && ((this.indentation == rhs.indentation) || ((this.indentation != null) && this.indentation.equals(rhs.indentation))));
    }

}
