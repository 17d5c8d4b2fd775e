package com.ibm.wazi.lsp.pli.core.commands;

import com.ibm.systemz.common.language.expandsource.ExpansionResult;

/**
 * Response object for PL/I expansion operations.
 * 
 * This class wraps the ExpansionResult from PL1Macro library, including
 * its listing content.
 */
public class PliExpansionResponse {
    
    /**
     * Immutable snapshot of one expansion outcome: every field is set once in the constructor and
     * exposed only through getters.
     */
    private final String expandedSource;
    /**
     * -1 marks that no ExpansionResult was available; any other value comes straight from the
     * result.
     */
    private final int exitCode;
    private final boolean clean;
    private final boolean success;
    private final boolean timeout;
    private final boolean abnormalTermination;
    /**
     * Null when the result had no listing or there was no result at all.
     */
    private final String listingContent;
    
    /**
     * Constructs a new PliExpansionResponse.
     * 
     * @param expandedSource the expanded source code, or null if expansion failed
     * @param exitCode the exit code of the expansion (-1 if no result was available)
     * @param clean true if expansion completed cleanly with no errors
     * @param success true if the expansion succeeded
     * @param timeout true if the operation timed out
     * @param abnormalTermination true if PL1MACRO terminated abnormally (ABEND)
     * @param listingContent the listing content, or null if not available
     */
    public PliExpansionResponse(String expandedSource, int exitCode, boolean clean, 
                               boolean success, boolean timeout, boolean abnormalTermination,
                               String listingContent) {
        // Values are stored as given; the flags are not checked against each other.
        this.expandedSource = expandedSource;
        this.exitCode = exitCode;
        this.clean = clean;
        this.success = success;
        this.timeout = timeout;
        this.abnormalTermination = abnormalTermination;
        this.listingContent = listingContent;
    }
    
    /**
     * Creates a PliExpansionResponse from an ExpansionResult.
     * 
     * This factory method converts an ExpansionResult from PL1Macro library
     * into a PliExpansionResponse, preserving all metadata and error information.
     * 
     * @param result the ExpansionResult from PL1Macro
     * @return a new PliExpansionResponse with data from the ExpansionResult
     */
    public static PliExpansionResponse fromExpansionResult(ExpansionResult result) {
        // A null result maps to exit code -1, no source and no listing. abnormalTermination is set
        // to true and the other flags to false.
        if (result == null) {
            // Null result - report abnormal termination
            return new PliExpansionResponse(null, -1, false, false, false, true, null);
        }
        
        // This branch and the final return build the same response: both copy every field, so a
        // missing expanded source simply stays null.
        if (result.getExpandedSource() == null) {
            // Expansion failed but we have error information
            return new PliExpansionResponse(
                null,
                result.getExitCode(),
                result.isClean(),
                result.isSuccess(),
                result.isTimeout(),
                result.isAbnormalTermination(),
                result.getListingContent()
            );
        }
        
        // Successful or partial expansion
        return new PliExpansionResponse(
            result.getExpandedSource(),
            result.getExitCode(),
            result.isClean(),
            result.isSuccess(),
            result.isTimeout(),
            result.isAbnormalTermination(),
            result.getListingContent()
        );
    }
    
    /**
     * Creates a PliExpansionResponse from an ExpansionResult with a fallback source.
     * 
     * This factory method is used when the original source needs to be provided
     * as a fallback if the ExpansionResult doesn't contain an expanded source.
     * 
     * @param result the ExpansionResult from PL1Macro
     * @param fallbackSource the source to use if result doesn't have an expanded source
     * @return a new PliExpansionResponse with data from the ExpansionResult
     */
    public static PliExpansionResponse fromExpansionResultWithFallback(ExpansionResult result, 
                                                                       String fallbackSource) {
        // Unlike fromExpansionResult, a null result here leaves abnormalTermination false. The
        // fallback source is returned with exit code -1 and every flag false.
        if (result == null) {
            // Null result - use fallback with error indicators
            return new PliExpansionResponse(fallbackSource, -1, false, false, false, false, null);
        }
        
        // The result's flags and listing are kept as reported, so a caller can see the failure
        // while still receiving the fallback text.
        if (result.getExpandedSource() == null) {
            // Expansion failed - use fallback with error information
            return new PliExpansionResponse(
                fallbackSource,
                result.getExitCode(),
                result.isClean(),
                result.isSuccess(),
                result.isTimeout(),
                result.isAbnormalTermination(),
                result.getListingContent()
            );
        }
        
        // Successful expansion
        String expandedSource = result.getExpandedSource();
        if (expandedSource == null) {
            expandedSource = fallbackSource;
        }
        
        return new PliExpansionResponse(
            expandedSource,
            result.getExitCode(),
            result.isClean(),
            result.isSuccess(),
            result.isTimeout(),
            result.isAbnormalTermination(),
            result.getListingContent()
        );
    }
    
    /**
     * Gets the expanded source code.
     * 
     * @return the expanded source, or null if expansion failed
     */
    public String getExpandedSource() {
        return expandedSource;
    }
    
    /**
     * Gets the exit code of the expansion.
     * 
     * @return the exit code (-1 if no result was available)
     */
    public int getExitCode() {
        return exitCode;
    }
    
    /**
     * Gets whether the expansion completed cleanly with no errors.
     * 
     * @return true if clean, false otherwise
     */
    public boolean isClean() {
        return clean;
    }
    
    /**
     * Gets whether the expansion succeeded.
     * 
     * @return true if successful, false otherwise
     */
    public boolean isSuccess() {
        return success;
    }
    
    /**
     * Gets whether the expansion operation timed out.
     * 
     * @return true if timed out, false otherwise
     */
    public boolean isTimeout() {
        return timeout;
    }
    
    /**
     * Gets whether expansion resulted in an abnormal termination (ABEND).
     * 
     * @return true if terminated abnormally, false otherwise
     */
    public boolean isAbnormalTermination() {
        return abnormalTermination;
    }
    
    /**
     * Gets the listing content of the expansion.
     * 
     * @return the listing content, or null if not available
     */
    public String getListingContent() {
        return listingContent;
    }
    
    @Override
    public String toString() {
        // Reports only whether source and listing are present, not their text, so large content
        // stays out of the string.
        return "PliExpansionResponse{" +
                "exitCode=" + exitCode +
                ", clean=" + clean +
                ", success=" + success +
                ", timeout=" + timeout +
                ", abnormalTermination=" + abnormalTermination +
                ", hasExpandedSource=" + (expandedSource != null) +
                ", hasListingContent=" + (listingContent != null) +
                '}';
    }
}
