/*
 * Holds a set of integer indent settings and one boolean flag. Gson binds each field to a JSON key
 * of the same name and presets it to a default, so a configuration read from JSON only needs the
 * keys it changes. Every field is reached through a plain getter and setter pair that does no
 * checking. toString, hashCode and equals each walk all seventeen fields. That gives value
 * semantics: two instances loaded from different JSON text compare equal when every setting
 * matches, and they can serve as hash keys as long as no setter runs while an instance sits in a
 * hash-based collection.
 */
package com.ibm.wazi.zcodeformat.schema;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson builds instances through the implicit no-argument constructor, so the field initializers
 * below run first. Any key absent from the JSON keeps its default, and a key that is present
 * overwrites the field. For example, the JSON {"indentIfBlock": 6} yields indentIfBlock 6 with
 * every other field at its default.
 */
public class BlockIndent {

    @SerializedName("indentAtEndBlock")
    @Expose
    private int indentAtEndBlock = 3;
    @SerializedName("indentAtEndOfPageBlock")
    @Expose
    private int indentAtEndOfPageBlock = 3;
    @SerializedName("indentExecBlock")
    @Expose
    private int indentExecBlock = 5;
    @SerializedName("indentEndExecPhrase")
    @Expose
    private boolean indentEndExecPhrase = true;
    @SerializedName("indentIfBlock")
    @Expose
    private int indentIfBlock = 3;
    @SerializedName("indentInvalidKeyBlock")
    @Expose
    private int indentInvalidKeyBlock = 8;
    @SerializedName("indentNotAtEndBlock")
    @Expose
    private int indentNotAtEndBlock = 4;
    @SerializedName("indentNotAtEndOfPageBlock")
    @Expose
    private int indentNotAtEndOfPageBlock = 4;
    @SerializedName("indentNotInvalidKeyBlock")
    @Expose
    private int indentNotInvalidKeyBlock = 4;
    @SerializedName("indentNotOnExceptionBlock")
    @Expose
    private int indentNotOnExceptionBlock = 4;
    @SerializedName("indentNotOnOverflowBlock")
    @Expose
    private int indentNotOnOverflowBlock = 4;
    @SerializedName("indentNotOnSizeErrorBlock")
    @Expose
    private int indentNotOnSizeErrorBlock = 4;
    @SerializedName("indentOnExceptionBlock")
    @Expose
    private int indentOnExceptionBlock = 3;
    @SerializedName("indentOnOverflowBlock")
    @Expose
    private int indentOnOverflowBlock = 3;
    @SerializedName("indentOnSizeErrorBlock")
    @Expose
    private int indentOnSizeErrorBlock = 3;
    @SerializedName("indentPerformBlock")
    @Expose
    private int indentPerformBlock = 8;
    @SerializedName("indentWhenBlock")
    @Expose
    private int indentWhenBlock = 5;

    /**
     * 
     * @return
     *     The indentAtEndBlock
     */
    public int getIndentAtEndBlock() {
        // Returns the stored value, which is 3 unless the JSON or setIndentAtEndBlock changed it.
        return indentAtEndBlock;
    }

    /**
     * 
     * @param indentAtEndBlock
     *     The indentAtEndBlock
     */
    public void setIndentAtEndBlock(int indentAtEndBlock) {
        // There is no range check: zero, negative or very large values are stored as given. Any
        // validation must happen in the code that consumes these settings.
        this.indentAtEndBlock = indentAtEndBlock;
    }

    /**
     * 
     * @return
     *     The indentAtEndOfPageBlock
     */
    public int getIndentAtEndOfPageBlock() {
        return indentAtEndOfPageBlock;
    }

    /**
     * 
     * @param indentAtEndOfPageBlock
     *     The indentAtEndOfPageBlock
     */
    public void setIndentAtEndOfPageBlock(int indentAtEndOfPageBlock) {
        this.indentAtEndOfPageBlock = indentAtEndOfPageBlock;
    }

    /**
     * 
     * @return
     *     The indentExecBlock
     */
    public int getIndentExecBlock() {
        return indentExecBlock;
    }

    /**
     * 
     * @param indentExecBlock
     *     The indentExecBlock
     */
    public void setIndentExecBlock(int indentExecBlock) {
        this.indentExecBlock = indentExecBlock;
    }

    /**
     * 
     * @return
     *     The indentEndExecPhrase
     */
    public boolean isIndentEndExecPhrase() {
        // The boolean getter uses the is-prefix, unlike the int getters, which matters to any code
        // that finds accessors by name.
        return indentEndExecPhrase;
    }

    /**
     * 
     * @param indentEndExecPhrase
     *     The indentEndExecPhrase
     */
    public void setIndentEndExecPhrase(boolean indentEndExecPhrase) {
        // The flag takes part in equals and hashCode like the int fields, so flipping it makes two
        // otherwise identical instances unequal.
        this.indentEndExecPhrase = indentEndExecPhrase;
    }

    /**
     * 
     * @return
     *     The indentIfBlock
     */
    public int getIndentIfBlock() {
        return indentIfBlock;
    }

    /**
     * 
     * @param indentIfBlock
     *     The indentIfBlock
     */
    public void setIndentIfBlock(int indentIfBlock) {
        // Every setter changes a field that hashCode reads. Calling one on an instance already
        // stored in a HashSet or used as a HashMap key strands that entry under its old hash.
        this.indentIfBlock = indentIfBlock;
    }

    /**
     * 
     * @return
     *     The indentInvalidKeyBlock
     */
    public int getIndentInvalidKeyBlock() {
        return indentInvalidKeyBlock;
    }

    /**
     * 
     * @param indentInvalidKeyBlock
     *     The indentInvalidKeyBlock
     */
    public void setIndentInvalidKeyBlock(int indentInvalidKeyBlock) {
        this.indentInvalidKeyBlock = indentInvalidKeyBlock;
    }

    /**
     * 
     * @return
     *     The indentNotAtEndBlock
     */
    public int getIndentNotAtEndBlock() {
        return indentNotAtEndBlock;
    }

    /**
     * 
     * @param indentNotAtEndBlock
     *     The indentNotAtEndBlock
     */
    public void setIndentNotAtEndBlock(int indentNotAtEndBlock) {
        this.indentNotAtEndBlock = indentNotAtEndBlock;
    }

    /**
     * 
     * @return
     *     The indentNotAtEndOfPageBlock
     */
    public int getIndentNotAtEndOfPageBlock() {
        return indentNotAtEndOfPageBlock;
    }

    /**
     * 
     * @param indentNotAtEndOfPageBlock
     *     The indentNotAtEndOfPageBlock
     */
    public void setIndentNotAtEndOfPageBlock(int indentNotAtEndOfPageBlock) {
        this.indentNotAtEndOfPageBlock = indentNotAtEndOfPageBlock;
    }

    /**
     * 
     * @return
     *     The indentNotInvalidKeyBlock
     */
    public int getIndentNotInvalidKeyBlock() {
        return indentNotInvalidKeyBlock;
    }

    /**
     * 
     * @param indentNotInvalidKeyBlock
     *     The indentNotInvalidKeyBlock
     */
    public void setIndentNotInvalidKeyBlock(int indentNotInvalidKeyBlock) {
        this.indentNotInvalidKeyBlock = indentNotInvalidKeyBlock;
    }

    /**
     * 
     * @return
     *     The indentNotOnExceptionBlock
     */
    public int getIndentNotOnExceptionBlock() {
        return indentNotOnExceptionBlock;
    }

    /**
     * 
     * @param indentNotOnExceptionBlock
     *     The indentNotOnExceptionBlock
     */
    public void setIndentNotOnExceptionBlock(int indentNotOnExceptionBlock) {
        this.indentNotOnExceptionBlock = indentNotOnExceptionBlock;
    }

    /**
     * 
     * @return
     *     The indentNotOnOverflowBlock
     */
    public int getIndentNotOnOverflowBlock() {
        return indentNotOnOverflowBlock;
    }

    /**
     * 
     * @param indentNotOnOverflowBlock
     *     The indentNotOnOverflowBlock
     */
    public void setIndentNotOnOverflowBlock(int indentNotOnOverflowBlock) {
        this.indentNotOnOverflowBlock = indentNotOnOverflowBlock;
    }

    /**
     * 
     * @return
     *     The indentNotOnSizeErrorBlock
     */
    public int getIndentNotOnSizeErrorBlock() {
        return indentNotOnSizeErrorBlock;
    }

    /**
     * 
     * @param indentNotOnSizeErrorBlock
     *     The indentNotOnSizeErrorBlock
     */
    public void setIndentNotOnSizeErrorBlock(int indentNotOnSizeErrorBlock) {
        this.indentNotOnSizeErrorBlock = indentNotOnSizeErrorBlock;
    }

    /**
     * 
     * @return
     *     The indentOnExceptionBlock
     */
    public int getIndentOnExceptionBlock() {
        return indentOnExceptionBlock;
    }

    /**
     * 
     * @param indentOnExceptionBlock
     *     The indentOnExceptionBlock
     */
    public void setIndentOnExceptionBlock(int indentOnExceptionBlock) {
        this.indentOnExceptionBlock = indentOnExceptionBlock;
    }

    /**
     * 
     * @return
     *     The indentOnOverflowBlock
     */
    public int getIndentOnOverflowBlock() {
        return indentOnOverflowBlock;
    }

    /**
     * 
     * @param indentOnOverflowBlock
     *     The indentOnOverflowBlock
     */
    public void setIndentOnOverflowBlock(int indentOnOverflowBlock) {
        this.indentOnOverflowBlock = indentOnOverflowBlock;
    }

    /**
     * 
     * @return
     *     The indentOnSizeErrorBlock
     */
    public int getIndentOnSizeErrorBlock() {
        return indentOnSizeErrorBlock;
    }

    /**
     * 
     * @param indentOnSizeErrorBlock
     *     The indentOnSizeErrorBlock
     */
    public void setIndentOnSizeErrorBlock(int indentOnSizeErrorBlock) {
        this.indentOnSizeErrorBlock = indentOnSizeErrorBlock;
    }

    /**
     * 
     * @return
     *     The indentPerformBlock
     */
    public int getIndentPerformBlock() {
        return indentPerformBlock;
    }

    /**
     * 
     * @param indentPerformBlock
     *     The indentPerformBlock
     */
    public void setIndentPerformBlock(int indentPerformBlock) {
        this.indentPerformBlock = indentPerformBlock;
    }

    /**
     * 
     * @return
     *     The indentWhenBlock
     */
    public int getIndentWhenBlock() {
        return indentWhenBlock;
    }

    /**
     * 
     * @param indentWhenBlock
     *     The indentWhenBlock
     */
    public void setIndentWhenBlock(int indentWhenBlock) {
        this.indentWhenBlock = indentWhenBlock;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The prefix is the fully qualified class name, '@' and the identity hash in hex. Two
        // equal instances therefore still print different prefixes, while the field list that
        // follows is in declaration order.
        sb.append(BlockIndent.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("indentAtEndBlock");
        sb.append('=');
        sb.append(this.indentAtEndBlock);
        sb.append(',');
        sb.append("indentAtEndOfPageBlock");
        sb.append('=');
        sb.append(this.indentAtEndOfPageBlock);
        sb.append(',');
        sb.append("indentExecBlock");
        sb.append('=');
        sb.append(this.indentExecBlock);
        sb.append(',');
        sb.append("indentEndExecPhrase");
        sb.append('=');
        sb.append(this.indentEndExecPhrase);
        sb.append(',');
        sb.append("indentIfBlock");
        sb.append('=');
        sb.append(this.indentIfBlock);
        sb.append(',');
        sb.append("indentInvalidKeyBlock");
        sb.append('=');
        sb.append(this.indentInvalidKeyBlock);
        sb.append(',');
        sb.append("indentNotAtEndBlock");
        sb.append('=');
        sb.append(this.indentNotAtEndBlock);
        sb.append(',');
        sb.append("indentNotAtEndOfPageBlock");
        sb.append('=');
        sb.append(this.indentNotAtEndOfPageBlock);
        sb.append(',');
        sb.append("indentNotInvalidKeyBlock");
        sb.append('=');
        sb.append(this.indentNotInvalidKeyBlock);
        sb.append(',');
        sb.append("indentNotOnExceptionBlock");
        sb.append('=');
        sb.append(this.indentNotOnExceptionBlock);
        sb.append(',');
        sb.append("indentNotOnOverflowBlock");
        sb.append('=');
        sb.append(this.indentNotOnOverflowBlock);
        sb.append(',');
        sb.append("indentNotOnSizeErrorBlock");
        sb.append('=');
        sb.append(this.indentNotOnSizeErrorBlock);
        sb.append(',');
        sb.append("indentOnExceptionBlock");
        sb.append('=');
        sb.append(this.indentOnExceptionBlock);
        sb.append(',');
        sb.append("indentOnOverflowBlock");
        sb.append('=');
        sb.append(this.indentOnOverflowBlock);
        sb.append(',');
        sb.append("indentOnSizeErrorBlock");
        sb.append('=');
        sb.append(this.indentOnSizeErrorBlock);
        sb.append(',');
        sb.append("indentPerformBlock");
        sb.append('=');
        sb.append(this.indentPerformBlock);
        sb.append(',');
        sb.append("indentWhenBlock");
        sb.append('=');
        sb.append(this.indentWhenBlock);
        sb.append(',');
        // Each field append ends with a comma, so the last comma is overwritten with the closing
        // bracket. With default values the text ends "indentPerformBlock=8,indentWhenBlock=5]".
        if (sb.charAt((sb.length()- 1)) == ',') {
            sb.setCharAt((sb.length()- 1), ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier accumulation over all seventeen fields. The order differs
        // from declaration order, but it covers exactly the fields equals compares, so equal
        // objects get equal hashes. Int overflow simply wraps around. With defaults, the first two
        // steps give 1*31+4 = 35 and then 35*31+5 = 1090.
        int result = 1;
        result = ((result* 31)+ this.indentNotInvalidKeyBlock);
        result = ((result* 31)+ this.indentExecBlock);
        result = ((result* 31)+ this.indentInvalidKeyBlock);
        result = ((result* 31)+ this.indentPerformBlock);
        result = ((result* 31)+ this.indentOnSizeErrorBlock);
        result = ((result* 31)+ this.indentWhenBlock);
        result = ((result* 31)+ this.indentNotOnExceptionBlock);
        result = ((result* 31)+ this.indentNotOnSizeErrorBlock);
        // The boolean is mapped to 1 or 0 so it can join the int arithmetic.
        result = ((result* 31)+(this.indentEndExecPhrase? 1 : 0));
        result = ((result* 31)+ this.indentAtEndBlock);
        result = ((result* 31)+ this.indentIfBlock);
        result = ((result* 31)+ this.indentOnOverflowBlock);
        result = ((result* 31)+ this.indentOnExceptionBlock);
        result = ((result* 31)+ this.indentNotOnOverflowBlock);
        result = ((result* 31)+ this.indentNotAtEndOfPageBlock);
        result = ((result* 31)+ this.indentAtEndOfPageBlock);
        result = ((result* 31)+ this.indentNotAtEndBlock);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        // Same reference means equal, without comparing any fields.
        if (other == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false before the cast. An instance
        // of a subclass passes this test.
        if ((other instanceof BlockIndent) == false) {
            return false;
        }
        BlockIndent rhs = ((BlockIndent) other);
        // Compares every field with ==, which is exact for ints and booleans. The && chain stops
        // at the first mismatch.
        return (((((((((((((((((this.indentNotInvalidKeyBlock == rhs.indentNotInvalidKeyBlock)&&(this.indentExecBlock == rhs.indentExecBlock))&&(this.indentInvalidKeyBlock == rhs.indentInvalidKeyBlock))&&(this.indentPerformBlock == rhs.indentPerformBlock))&&(this.indentOnSizeErrorBlock == rhs.indentOnSizeErrorBlock))&&(this.indentWhenBlock == rhs.indentWhenBlock))&&(this.indentNotOnExceptionBlock == rhs.indentNotOnExceptionBlock))&&(this.indentNotOnSizeErrorBlock == rhs.indentNotOnSizeErrorBlock))&&(this.indentEndExecPhrase == rhs.indentEndExecPhrase))&&(this.indentAtEndBlock == rhs.indentAtEndBlock))&&(this.indentIfBlock == rhs.indentIfBlock))&&(this.indentOnOverflowBlock == rhs.indentOnOverflowBlock))&&(this.indentOnExceptionBlock == rhs.indentOnExceptionBlock))&&(this.indentNotOnOverflowBlock == rhs.indentNotOnOverflowBlock))&&(this.indentNotAtEndOfPageBlock == rhs.indentNotAtEndOfPageBlock))&&(this.indentAtEndOfPageBlock == rhs.indentAtEndOfPageBlock))&&(this.indentNotAtEndBlock == rhs.indentNotAtEndBlock));
    }

}
