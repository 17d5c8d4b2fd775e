/*
 * Carries the data-division layout switches that Gson reads from JSON: whether to indent, the
 * indentation details held in a separate object, and whether to align picture and value clauses.
 * The three switches start as true. Gson keeps those values for absent keys because it builds the
 * object through the implicit no-argument constructor. toString, hashCode and equals each take in
 * all four fields, with the nested indentation compared and hashed through its own methods.
 */
package com.ibm.wazi.zcodeformat.schema;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataDivision {

    @SerializedName("enableIndentation")
    @Expose
    private boolean enableIndentation = true;
    @SerializedName("indentation")
    @Expose
    private DataDivIndent indentation;
    @SerializedName("alignPictureClauses")
    @Expose
    private boolean alignPictureClauses = true;
    @SerializedName("alignValueClauses")
    @Expose
    private boolean alignValueClauses = true;

    public boolean isEnableIndentation() {
        return enableIndentation;
    }

    public void setEnableIndentation(boolean enableIndentation) {
        this.enableIndentation = enableIndentation;
    }

    public DataDivIndent getIndentation() {
        return indentation;
    }

    public void setIndentation(DataDivIndent indentation) {
        this.indentation = indentation;
    }

    public boolean isAlignPictureClauses() {
        return alignPictureClauses;
    }

    public void setAlignPictureClauses(boolean alignPictureClauses) {
        this.alignPictureClauses = alignPictureClauses;
    }

    public boolean isAlignValueClauses() {
        return alignValueClauses;
    }

    public void setAlignValueClauses(boolean alignValueClauses) {
        this.alignValueClauses = alignValueClauses;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(DataDivision.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("enableIndentation");
        sb.append('=');
        sb.append(this.enableIndentation);
        sb.append(',');
        sb.append("indentation");
        sb.append('=');
        sb.append(((this.indentation == null) ? "<null>" : this.indentation));
        sb.append(',');
        sb.append("alignPictureClauses");
        sb.append('=');
        sb.append(this.alignPictureClauses);
        sb.append(',');
        sb.append("alignValueClauses");
        sb.append('=');
        sb.append(this.alignValueClauses);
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
        // Fields are hashed in a different order from their declaration, which keeps the contract
        // as long as equals compares the same set. With every default and a null indentation:
        // 1*31+1=32, 32*31+1=993, 993*31+0=30783, 30783*31+1=954274.
        result = ((result * 31) + (this.alignPictureClauses ? 1 : 0));
        result = ((result * 31) + (this.enableIndentation ? 1 : 0));
        result = ((result * 31) + ((this.indentation == null) ? 0 : this.indentation.hashCode()));
        result = ((result * 31) + (this.alignValueClauses ? 1 : 0));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof DataDivision) == false) {
            return false;
        }
        DataDivision rhs = ((DataDivision) other);
        // A null other already failed the instanceof test above; the indentation pair counts as
        // equal when both are null or its equals says so.
        return ((((this.alignPictureClauses == rhs.alignPictureClauses) && (this.enableIndentation == rhs.enableIndentation)) && ((this.indentation == rhs.indentation) || ((this.indentation != null) && this.indentation.equals(rhs.indentation)))) && (this.alignValueClauses == rhs.alignValueClauses));
    }

}
