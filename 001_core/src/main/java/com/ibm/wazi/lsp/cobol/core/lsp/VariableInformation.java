package com.ibm.wazi.lsp.cobol.core.lsp;

import java.util.Objects;

/**
 * One variable reported by the variable information command: its name, kind, declaration and
 * the name and declaration of its parent item. Equal values are one entry of the reply's set.
 */
public class VariableInformation {

    private String name;
    private String type;
    private String declaration;
    private String parentName;
    private String parentDeclaration;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDeclaration(String declaration) {
        this.declaration = declaration;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setParentDeclaration(String parentDeclaration) {
        this.parentDeclaration = parentDeclaration;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type, declaration, parentName, parentDeclaration);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VariableInformation other && Objects.equals(name, other.name)
                && Objects.equals(type, other.type) && Objects.equals(declaration, other.declaration)
                && Objects.equals(parentName, other.parentName)
                && Objects.equals(parentDeclaration, other.parentDeclaration);
    }
}
