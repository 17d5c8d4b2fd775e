/*
 * Holds procedure-division indentation settings that Gson maps to and from JSON keys of the same
 * names. These are two area start columns, a continuation indent, list and clause alignment
 * switches with their options, a shared block indent and per-block settings. Numeric and boolean
 * fields carry initial values that survive deserialization when their keys are absent, since Gson
 * creates the object with the implicit no-argument constructor before filling fields. The two
 * object fields have no initializer and stay null unless supplied. toString, hashCode and equals
 * all cover the eight fields.
 */
package com.ibm.wazi.zcodeformat.schema;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProcDivIndent {

    /**
     * Defaults to 8, and startOfAreaB below to 12. Nothing here checks that A stays before B or
     * that either is positive, so any int from JSON is accepted as is.
     */
    @SerializedName("startOfAreaA")
    @Expose
    private int startOfAreaA = 8;
    @SerializedName("startOfAreaB")
    @Expose
    private int startOfAreaB = 12;
    @SerializedName("indentMultipleLineStatements")
    @Expose
    private int indentMultipleLineStatements = 3;
    @SerializedName("alignLists")
    @Expose
    private boolean alignLists = true;
    @SerializedName("alignToClauses")
    @Expose
    private boolean alignToClauses = false;
    /**
     * Null by default; it is stored, hashed and compared independently of alignToClauses, so the
     * two values are not kept in agreement here.
     */
    @SerializedName("alignToOptions")
    @Expose
    private AlignToOptions alignToOptions;
    /**
     * Starts at -1 rather than 0, so the default and an explicit 0 compare unequal and hash
     * differently.
     */
    @SerializedName("indentForAllBlocks")
    @Expose
    private int indentForAllBlocks = -1;
    @SerializedName("blocks")
    @Expose
    private BlockIndent blocks;

    public int getStartOfAreaA() {
        return startOfAreaA;
    }

    public void setStartOfAreaA(int startOfAreaA) {
        this.startOfAreaA = startOfAreaA;
    }

    public int getStartOfAreaB() {
        return startOfAreaB;
    }

    public void setStartOfAreaB(int startOfAreaB) {
        this.startOfAreaB = startOfAreaB;
    }

    public int getIndentMultipleLineStatements() {
        return indentMultipleLineStatements;
    }

    public void setIndentMultipleLineStatements(int indentMultipleLineStatements) {
        this.indentMultipleLineStatements = indentMultipleLineStatements;
    }

    public boolean isAlignLists() {
        return alignLists;
    }

    public void setAlignLists(boolean alignLists) {
        this.alignLists = alignLists;
    }

    public boolean isAlignToClauses() {
        return alignToClauses;
    }

    public void setAlignToClauses(boolean alignToClauses) {
        this.alignToClauses = alignToClauses;
    }

    public AlignToOptions getAlignToOptions() {
        return alignToOptions;
    }

    public void setAlignToOptions(AlignToOptions alignToOptions) {
        this.alignToOptions = alignToOptions;
    }

    public int getIndentForAllBlocks() {
        return indentForAllBlocks;
    }

    public void setIndentForAllBlocks(int indentForAllBlocks) {
        this.indentForAllBlocks = indentForAllBlocks;
    }

    public BlockIndent getBlocks() {
        return blocks;
    }

    public void setBlocks(BlockIndent blocks) {
        this.blocks = blocks;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(ProcDivIndent.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("startOfAreaA");
        sb.append('=');
        sb.append(this.startOfAreaA);
        sb.append(',');
        sb.append("startOfAreaB");
        sb.append('=');
        sb.append(this.startOfAreaB);
        sb.append(',');
        sb.append("indentMultipleLineStatements");
        sb.append('=');
        sb.append(this.indentMultipleLineStatements);
        sb.append(',');
        sb.append("alignLists");
        sb.append('=');
        sb.append(this.alignLists);
        sb.append(',');
        sb.append("alignToClauses");
        sb.append('=');
        sb.append(this.alignToClauses);
        sb.append(',');
        sb.append("alignToOptions");
        sb.append('=');
        sb.append(((this.alignToOptions == null) ? "<null>" : this.alignToOptions));
        sb.append(',');
        sb.append("indentForAllBlocks");
        sb.append('=');
        sb.append(this.indentForAllBlocks);
        sb.append(',');
        sb.append("blocks");
        sb.append('=');
        sb.append(((this.blocks == null) ? "<null>" : this.blocks));
        sb.append(',');
        // Every field appends a comma, so this replaces the final one, giving e.g.
        // ProcDivIndent@<hash>[startOfAreaA=8,startOfAreaB=12,...,blocks=<null>].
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
        result = ((result * 31) + (this.alignLists ? 1 : 0));
        result = ((result * 31) + (this.alignToClauses ? 1 : 0));
        result = ((result * 31) + ((this.blocks == null) ? 0 : this.blocks.hashCode()));
        // int fields are added directly, so large or negative values such as the default -1 just
        // wrap or lower the sum under Java's int arithmetic; the additions themselves cannot
        // throw.
        result = ((result * 31) + this.startOfAreaB);
        result = ((result * 31) + ((this.alignToOptions == null) ? 0 : this.alignToOptions.hashCode()));
        result = ((result * 31) + this.indentForAllBlocks);
        result = ((result * 31) + this.startOfAreaA);
        result = ((result * 31) + this.indentMultipleLineStatements);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ProcDivIndent) == false) {
            return false;
        }
        ProcDivIndent rhs = ((ProcDivIndent) other);
        // All six primitive fields are compared with ==. The two object fields match when both are
        // null or the left one's equals accepts the right. A subclass instance passes the
        // instanceof check above.
        return ((((((((this.alignLists == rhs.alignLists) && (this.alignToClauses == rhs.alignToClauses)) && ((this.blocks == rhs.blocks) || ((this.blocks != null) && this.blocks.equals(rhs.blocks)))) && (this.startOfAreaB == rhs.startOfAreaB)) && ((this.alignToOptions == rhs.alignToOptions) || ((this.alignToOptions != null) && this.alignToOptions.equals(rhs.alignToOptions)))) && (this.indentForAllBlocks == rhs.indentForAllBlocks)) && (this.startOfAreaA == rhs.startOfAreaA)) && (this.indentMultipleLineStatements == rhs.indentMultipleLineStatements));
    }

}
