package com.ibm.wazi.lsp.hlasm.core.parser;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

public class HLASMExpressionEvaluator {

    private HLASMExpressionEvaluator() {
    }

    public static String evaluateSETAExpression(String expression) {

        StringBuilder translatedExpression = new StringBuilder();
        Matcher matcher = HLASMConstants.BINARY_HEX_CONST_PATTERN.matcher(expression);

        while (matcher.find()) {
            try {
                if (matcher.group(2) != null) {
                    int convertedVal = Integer.parseInt(matcher.group(4), 2);
                    String convertedString = matcher.group(0) + "(" + convertedVal + ")";
                    matcher.appendReplacement(translatedExpression, Matcher.quoteReplacement(convertedString));
                } else if (matcher.group(3) != null) {
                    int convertedVal = Integer.parseInt(matcher.group(4), 16);
                    String convertedString = matcher.group(0) + "(" + convertedVal + ")";
                    matcher.appendReplacement(translatedExpression, Matcher.quoteReplacement(convertedString));
                }
            } catch (NumberFormatException e) {
                LanguageServerPlugin.logException(e.getMessage(), e);
                return expression;
            }
        }
        matcher.appendTail(translatedExpression);
        return translatedExpression.toString();

    }
    /**
     * Evaluate the SETC expression
     * 
     * @param expression
     * @param ctx
     * @param currLine
     * @return
     */
    public static String evaluateSETCExpression(String expression, ASTContext ctx, int currLine) {

        StringBuilder builder = new StringBuilder();

        // Split the SETC expression by the concatenation character
        String[] characterExpressions = splitExpression(expression);

        // Process each part of the SETC expression
        for (String part : characterExpressions) {
            Matcher matcher = HLASMConstants.SETC_EXPRESSION_PATTERN.matcher(part);

            // Find and process each character expression within the part
            while (matcher.find()) {
                String duplicationFactorString = matcher.group(1);
                String content = matcher.group(2);
                String substringExpression = matcher.group(3);

                // Replace variable symbols with actual values
                content = replaceVariableSymbols(content, ctx, currLine);

                // Process substring expression if present
                content = processSubstringExpression(content, substringExpression);

                // Handle duplication factor and append to the result
                handleDuplication(builder, content, duplicationFactorString);
            }
        }

        return builder.toString();
    }

    /**
     * Replace variable symbols in the content with actual values
     * 
     * @param content
     * @param ctx
     * @param currLine
     * @return
     */
    private static String replaceVariableSymbols(String content, ASTContext ctx, int currLine) {

        StringBuilder builder = new StringBuilder();
        if (content.startsWith("&") && ctx.hasSymbol(content)) {
            ASTSymbol symbol = findSymbol(content, ctx, currLine);
            getOperandsFromSymbol(symbol, builder);
            return builder.toString();
        }
        return content;
    }

    /**
     * Find the symbol in the context
     * 
     * @param symbol
     * @param ctx
     * @param currLine
     * @return
     */
    private static ASTSymbol findSymbol(String symbol, ASTContext ctx, int currLine) {
        ASTSymbol astSymbol = ctx.getSymbol(symbol);
        for (String key : ctx.getSymbolTable().keySet()) {
            if (key.startsWith(symbol + "(")) {
                ASTSymbol duplicateSymbol = ctx.getSymbol(key);
                if (astSymbol != null && astSymbol.getLine() < duplicateSymbol.getLine()
                        && duplicateSymbol.getLine() < currLine && astSymbol.getURI().equals(duplicateSymbol.getURI())) {
                    astSymbol = duplicateSymbol;
                }
            }
        }
        return astSymbol;
    }

    /**
     * Process the substring expression if present
     * 
     * @param content
     * @param substringExpression
     * @return
     */
    private static String processSubstringExpression(String content, String substringExpression) {

        if (substringExpression != null && substringExpression.length() > 1) {
            try {
                substringExpression = substringExpression.substring(1, substringExpression.length() - 1);
                int[] vals = Arrays.stream(substringExpression.split(",")).mapToInt(Integer::parseInt).toArray();
                int beginIndex = vals[0] - 1;
                int endIndex = Math.min(beginIndex + vals[1], content.length());
                if (content.length() >= beginIndex) {
                    content = content.substring(beginIndex, endIndex);
                }
            } catch (NumberFormatException e) {
                LanguageServerPlugin.logException(e.getMessage(), e);
            }
        }
        return content;
    }

    /**
     * Handle the duplication factor and append to the result
     * 
     * @param builder
     * @param content
     * @param duplicationFactorString
     */
    private static void handleDuplication(StringBuilder builder, String content, String duplicationFactorString) {

        int duplicationFactor = -1;

        if (duplicationFactorString != null && duplicationFactorString.length() > 1) {
            try {
                duplicationFactor = Integer
                        .parseInt(duplicationFactorString.substring(1, duplicationFactorString.length() - 1));
            } catch (NumberFormatException e) {
                LanguageServerPlugin.logException(e.getMessage(), e);
            }
        }

        if (duplicationFactor > 0) {
            for (int i = 0; i < duplicationFactor; i++) {
                builder.append(content);
            }
        } else if (duplicationFactor == 0) {
            builder.append("");
        } else {
            builder.append(content);
        }
    }

    /**
     * Split the SETC expression by the concatenation character
     * 
     * @param expression
     * @return
     */
    private static String[] splitExpression(String expression) {
        // Split the expression by the concatenation character
        String[] characterExpressions = expression.split(HLASMConstants.CONCATENATION_CHARACTER_REGEX);

        // Move the concatenation character from the beginning of the next element to
        // the end of the previous element
        if (characterExpressions.length > 1) {
            for (int i = 1; i < characterExpressions.length; i++) {
                if (characterExpressions[i].length() > 2) {
                    String carriedCharacter = characterExpressions[i].substring(0, 1);
                    characterExpressions[i - 1] = characterExpressions[i - 1].concat(carriedCharacter);
                    characterExpressions[i] = characterExpressions[i].substring(2);
                }
            }
        }

        return characterExpressions;
    }

    public static void getOperandsFromSymbol(ASTSymbol astSymbol, StringBuilder builder) {
        if (astSymbol == null || astSymbol.getOperation() == null) {
            return;
        }
        List<ASTNode> operands = astSymbol.getOperation().getChildren();
        if (astSymbol.getOperation().isEmbeddedLanguage()) {
            builder.append(astSymbol.getOperation().getOperation() + " ");
        }
        for (ASTNode operand : operands) {
            builder.append(((ASTOperand) operand).text());
        }
        if (!builder.isEmpty() && builder.toString().endsWith(",")) {
            builder.deleteCharAt(builder.length() - 1);
        }
    }
}
