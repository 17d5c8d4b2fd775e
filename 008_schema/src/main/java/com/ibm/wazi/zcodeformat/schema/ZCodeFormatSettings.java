/*
 * Top-level formatter settings object that Gson maps from a JSON document with keys
 * additionalProperties, cobol and copybook, each held as a nested object. None of the three fields
 * has an initializer, so any key missing from the JSON leaves its field null. toString, hashCode
 * and equals delegate to the nested objects. They treat null as <null>, as 0 and as a match with
 * another null, respectively.
 */
package com.ibm.wazi.zcodeformat.schema;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZCodeFormatSettings {

    @SerializedName("additionalProperties")
    @Expose
    private Object additionalProperties;
    @SerializedName("cobol")
    @Expose
    private Cobol cobol;
    @SerializedName("copybook")
    @Expose
    private Copybook copybook;

    public Object getAdditionalProperties() {
        return additionalProperties;
    }

    public void setAdditionalProperties(Object additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    public Cobol getCobol() {
        return cobol;
    }

    public void setCobol(Cobol cobol) {
        this.cobol = cobol;
    }

    public Copybook getCopybook() {
        return copybook;
    }

    public void setCopybook(Copybook copybook) {
        this.copybook = copybook;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(ZCodeFormatSettings.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("additionalProperties");
        sb.append('=');
        sb.append(((this.additionalProperties == null) ? "<null>" : this.additionalProperties));
        sb.append(',');
        sb.append("cobol");
        sb.append('=');
        sb.append(((this.cobol == null) ? "<null>" : this.cobol));
        sb.append(',');
        sb.append("copybook");
        sb.append('=');
        sb.append(((this.copybook == null) ? "<null>" : this.copybook));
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
        result = ((result * 31) + ((this.cobol == null) ? 0 : this.cobol.hashCode()));
        result = ((result * 31) + ((this.copybook == null) ? 0 : this.copybook.hashCode()));
        result = ((result * 31) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ZCodeFormatSettings) == false) {
            return false;
        }
        ZCodeFormatSettings rhs = ((ZCodeFormatSettings) other);
        // Two settings objects are equal only when all three nested values are pairwise null or
        // equal, so Copybook.equals and the other nested equals methods decide the result.
        return ((((this.cobol == rhs.cobol) || ((this.cobol != null) && this.cobol.equals(rhs.cobol))) && ((this.copybook == rhs.copybook) || ((this.copybook != null) && this.copybook.equals(rhs.copybook)))) && ((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties))));
    }

}
