/*
 * Holds two options for aligning TO clauses as Gson-mapped fields: whether INTO clauses are
 * aligned, and the target column. Each field maps to a fixed JSON key. A JSON object without a key
 * keeps its initializer default, because Gson builds the object through the implicit no-arg
 * constructor. hashCode and equals both cover exactly these two fields, so equal options hash
 * alike and can be compared as values.
 */
package com.ibm.wazi.zcodeformat.schema;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Options that apply when TO clauses are aligned: whether INTO clauses are aligned as well, and
 * the column they are aligned into (45 by default).
 */
public class AlignToOptions {

    @SerializedName("alignIntoClauses")
    @Expose
    private boolean alignIntoClauses = false;
    @SerializedName("alignToClausesIntoColumn")
    @Expose
    private int alignToClausesIntoColumn = 45;

    public boolean isAlignIntoClauses() {
        return alignIntoClauses;
    }

    public void setAlignIntoClauses(boolean alignIntoClauses) {
        this.alignIntoClauses = alignIntoClauses;
    }

    public int getAlignToClausesIntoColumn() {
        return alignToClausesIntoColumn;
    }

    public void setAlignToClausesIntoColumn(int alignToClausesIntoColumn) {
        this.alignToClausesIntoColumn = alignToClausesIntoColumn;
    }

    @Override
    public int hashCode() {
        // With the defaults, the hash is 31*1+0 = 31, then 31*31+45 = 1006. Int arithmetic wraps
        // silently on large columns, which only affects spread, not correctness.
        int result = 1;
        result = ((result * 31) + (this.alignIntoClauses ? 1 : 0));
        result = ((result * 31) + this.alignToClausesIntoColumn);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // instanceof is false for null, so a null argument returns false here. Subclass instances
        // still pass this check.
        if ((other instanceof AlignToOptions) == false) {
            return false;
        }
        AlignToOptions rhs = ((AlignToOptions) other);
        return ((this.alignIntoClauses == rhs.alignIntoClauses) && (this.alignToClausesIntoColumn == rhs.alignToClausesIntoColumn));
    }

}
