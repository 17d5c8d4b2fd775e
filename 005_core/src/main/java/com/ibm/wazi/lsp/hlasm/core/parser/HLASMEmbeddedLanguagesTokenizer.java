package com.ibm.wazi.lsp.hlasm.core.parser;

import java.util.StringTokenizer;

import org.eclipse.lsp4j.Range;

/**
 * A tokenizer to parse HLASM embedded operations like SQL and CICS.
 *
 */
public class HLASMEmbeddedLanguagesTokenizer {

    private HLASMEmbeddedLanguagesTokenizer(){}

    public static HLASMToken tokenize(StringTokenizer tokenizer, HLASMTokenizer parent,
            HLASMToken token) {
        if (tokenizer.hasMoreTokens()) {
            // grab next token
            String embeddedLang = parent.getNextToken();
            if (embeddedLang.strip().equalsIgnoreCase(HLASMConstants.CICS)
                    || embeddedLang.strip().equalsIgnoreCase(HLASMConstants.SQL)
                    || embeddedLang.strip().equalsIgnoreCase(HLASMConstants.DLI)) {
                HLASMToken embeddLangPrefixToken = new HLASMToken(token.getParent(), token.getToken() + embeddedLang, token.getTokenInLine(),
                    token.calculateRangeWithConcatenation(embeddedLang));
                return captureEmbeddedOperation(parent, embeddLangPrefixToken);
            }
        }
        token.setEmbedded(true);
        return token;
    }

    /**
     * Scans the [SQL, DLI, CICS] for the embedded operation as well.
     * 
     * @param parent tokenizer
     * @param token
     * @return tokenized embedded operation, if any
     */
    private static HLASMToken captureEmbeddedOperation(HLASMTokenizer parent, HLASMToken token) {
        String operation = parent.getNextToken();
        Range range = token.calculateRangeWithConcatenation(operation);
        HLASMToken embeddedLangOperation = new HLASMToken(parent, token.getToken() + operation, token.getTokenInLine(), range);
        embeddedLangOperation.setType(TokenType.OPERATION);
        embeddedLangOperation.setEmbedded(true);
        return embeddedLangOperation;
    }
}
