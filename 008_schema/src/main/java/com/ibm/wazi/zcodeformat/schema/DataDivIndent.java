/*
 * Holds data-division indentation as two Gson-mapped ints: the column where Area A starts and the
 * step added per level. Keys absent from the JSON keep the initializer defaults, since Gson uses
 * the implicit no-arg constructor. hashCode and equals compare exactly these two values, so two
 * settings objects with the same numbers are interchangeable as map keys or in comparisons.
 */
package com.ibm.wazi.zcodeformat.schema;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Data-division indentation settings. The defaults match the exported ones: Area A starts at
 * column 8 and levels are indented by 3.
 */
public class DataDivIndent {

    @SerializedName("startOfAreaA")
    @Expose
    private int startOfAreaA = 8;
    @SerializedName("indentLength")
    @Expose
    private int indentLength = 3;

    public int getStartOfAreaA() {
        return startOfAreaA;
    }

    public void setStartOfAreaA(int startOfAreaA) {
        this.startOfAreaA = startOfAreaA;
    }

    public int getIndentLength() {
        return indentLength;
    }

    public void setIndentLength(int indentLength) {
        this.indentLength = indentLength;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // With the defaults (8 and 3), the hash is 31+8 = 39, then 39*31+3 = 1212.
        result = ((result * 31) + this.startOfAreaA);
        result = ((result * 31) + this.indentLength);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // A null argument fails instanceof and returns false. No range check is made on either int
        // anywhere in this class.
        if ((other instanceof DataDivIndent) == false) {
            return false;
        }
        DataDivIndent rhs = ((DataDivIndent) other);
        return ((this.startOfAreaA == rhs.startOfAreaA) && (this.indentLength == rhs.indentLength));
    }

}
