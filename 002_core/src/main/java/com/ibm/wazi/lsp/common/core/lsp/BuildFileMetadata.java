/*
 * Holds build metadata for one file as a plain mutable bean: a schema version, a file name, four
 * Boolean flags and an array of dependency names, each with its own getter and setter.
 */
package com.ibm.wazi.lsp.common.core.lsp;

public class BuildFileMetadata {
    /**
     * Field defaults make a new instance read as version 1.0, an empty name, all flags false and
     * no dependencies, so getters return null only after a setter stores null.
     */
    private Double schemaVersion = 1.0;
    private String fileName = "";
    private Boolean isCICS = false;
    private Boolean isSQL = false;
    private Boolean isDLI = false;
    private Boolean isMQ = false;
    private String[] dependencies = new String[0];

    public Double getSchemaVersion() {
        return schemaVersion;
    }

    /**
     * The parameter is a primitive double boxed into the field, so this setter can never store
     * null.
     */
    public void setSchemaVersion(double schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Boolean getIsCICS() {
        return isCICS;
    }

    public void setIsCICS(Boolean isCICS) {
        this.isCICS = isCICS;
    }

    public Boolean getIsSQL() {
        return isSQL;
    }

    public void setIsSQL(Boolean isSQL) {
        this.isSQL = isSQL;
    }

    public Boolean getIsDLI() {
        return isDLI;
    }

    public void setIsDLI(Boolean isDLI) {
        this.isDLI = isDLI;
    }

    public Boolean getIsMQ() {
        return isMQ;
    }

    public void setIsMQ(Boolean isMQ) {
        this.isMQ = isMQ;
    }

    public String[] getDependencies() {
        return dependencies;
    }

    public void setDependencies(String[] dependencies) {
        this.dependencies = dependencies;
    }
}
