package com.ibm.wazi.lsp.pli.core.providers;

import com.ibm.systemz.pl1.editor.core.include.parser.Ast.IIncludeDirective;
import com.ibm.wazi.lsp.pli.core.utils.PliUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lpg.runtime.IAst;
import lpg.runtime.IAstVisitor;
import lpg.runtime.IToken;

/**
 * Reads the include name and library of an include directive into its provider, by the rules the
 * include pre-fetch of the Validator applies to the source text: "%INCLUDE LIB(MEM);" names MEM in
 * LIB, "%INCLUDE MEM;" names MEM in the default library "". Of several names the first is taken.
 */
class IncludeDirectiveVisitor implements IAstVisitor {

    private final DocumentRequestIncludeProvider provider;

    IncludeDirectiveVisitor(DocumentRequestIncludeProvider provider) {
        this.provider = provider;
    }

    @Override
    public boolean preVisit(IAst node) {
        if (!(node instanceof IIncludeDirective)) {
            return true;
        }
        IToken left = node.getLeftIToken();
        IToken right = node.getRightIToken();
        String text = left.getILexStream().toString(left.getStartOffset(), right.getEndOffset());

        // The directive's words after the include command, joined and split as the pre-fetch does.
        List<String> words = new ArrayList<>(Arrays.asList(PliUtils.tokenize(text)));
        words.removeIf(PliUtils::isIncludeCommand);
        provider.setLibrary("");
        for (String include : PliUtils.splitIncludes(PliUtils.stripWhitespace(words))) {
            if (!include.isEmpty() && !include.equals(",") && !include.equals(";")) {
                provider.setLibrary(PliUtils.extractLibrary(include));
                provider.setIncludeFileName(PliUtils.formatIncludeName(include).split(",")[0]);
                break;
            }
        }
        return false;
    }

    @Override
    public void postVisit(IAst node) {
    }
}
