/*
 * Turns CICS command and option entries from a bundled JSON resource into markdown hover text. A
 * static initializer sets up a Velocity engine with a string resource loader and registers two
 * templates read from the classpath. Each build method then fills a VelocityContext and merges one
 * of those templates. buildCICSHoverMarkup is the entry point. It tries, in order, command hover
 * when the node text equals a command keyword, then the command's own option, then the shared
 * COMMON_OPTIONS object, and finally returns null.
 */
package com.ibm.wazi.lsp.common.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lpg.runtime.IAst;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.StringResourceLoader;
import org.eclipse.lsp4j.MarkupContent;

/**
 * Hover utilities for building CICS command and option documentation.
 *
 */
public class CICSHoverContentProvider {

    // Constants
    private static final String OPTION_TITLE = "title";
    private static final String COMMAND_OPTIONS = "options";
    private static final String COMMAND_DESCRIPTION = "description";
    /**
     * Two newlines, so each appended description line ends as its own markdown paragraph.
     */
    private static final String NEW_LINE = "\n\n";
    private static final String CICS_KEYWORD_JSON_RESOURCE = "cics-elements/cics-keyword-instructions.json";
    /**
     * Names under which templates are stored in the string loader's repository; getTemplate must
     * use exactly these names.
     */
    private static final String COMMANDS_TEMPLATE_NAME = "commands";
    private static final String OPTIONS_TEMPLATE_NAME = "options";

    // Velocity engine for template processing
    private static VelocityEngine velocityEngine = new VelocityEngine();
    
    static {
        // Initialize Velocity engine
        velocityEngine.setProperty("resource.loader", "string");
        // The string resource loader serves templates from an in-memory repository, so getTemplate
        // only finds names put there below.
        velocityEngine.setProperty("string.resource.loader.class", "org.apache.velocity.runtime.resource.loader.StringResourceLoader");
        // Templates are registered after init; a CICSTemplateLoadException thrown here escapes the
        // static initializer and makes initialization of the whole class fail.
        velocityEngine.init();
        
        // Load templates
        StringResourceLoader.getRepository().putStringResource(COMMANDS_TEMPLATE_NAME, 
            loadTemplateAsString("cics-elements/templates/commands.vm"));
        StringResourceLoader.getRepository().putStringResource(OPTIONS_TEMPLATE_NAME, 
            loadTemplateAsString("cics-elements/templates/options.vm"));
    }

    /**
     * Always throws, so the class is used only through its static methods.
     */
    private CICSHoverContentProvider() {
        throw new IllegalStateException("Do not create instances");
    }

    /**
     * Load a top-level JSON array from the CICS instructions resource.
     *
     * @param member the member name within the resource JSON
     * @return a JsonArray instance, <code>null</code> otherwise
     */
    public static JsonArray loadResourceAsArray(String member) {
        // An absent member gives null; a member that is present but not an array makes Gson's
        // getAsJsonArray throw IllegalStateException.
        final JsonElement jsonElement = ResourceReader.resourceToJSON(CICS_KEYWORD_JSON_RESOURCE).get(member);
        return jsonElement == null ? null : jsonElement.getAsJsonArray();
    }

    /**
     * Load a top-level JSON object from the CICS instructions resource.
     *
     * @param member the member name within the resource JSON
     * @return a JsonObject instance, <code>null</code> otherwise
     */
    public static JsonObject loadResourceAsObject(String member) {
        final JsonElement jsonElement = ResourceReader.resourceToJSON(CICS_KEYWORD_JSON_RESOURCE).get(member);
        return jsonElement == null ? null : jsonElement.getAsJsonObject();
    }

    /**
     * Builds a markdown link from the "label" and "url" members, e.g. label LINK and url u give
     * "[LINK](u)"; both members must be present.
     */
    private static String buildDocumentationLink(JsonObject data) {
        final String title = getCommandLabel(data);
        return new StringBuilder().append("[").append(title).append("]")
                .append("(").append(data.get("url").getAsString()).append(")")
                .toString();
    }

    private static JsonObject getConditions(JsonObject data) {
        // Requires a "conditions" member that is a JSON object.
        return data.get("conditions").getAsJsonObject();
    }

    /**
     * Produces one map per condition, in the JSON object's key order, which the command template
     * iterates. Each map holds rc (the code), rc_desc (the condition name), rc_default,
     * rc_desc_long and r2c_values, a list of r2c/r2c_desc maps built from resp2_values. Each
     * condition must have code, default_action and resp2_values.
     */
    private static List<Map<String, Object>> buildConditionsParameters(JsonObject data) {
        List<Map<String, Object>> list = new ArrayList<>();

        final JsonObject conditions = getConditions(data);
        if (conditions != null) {
            for (String key : conditions.keySet()) {
                final JsonObject rcObj = conditions.get(key).getAsJsonObject();
                if (rcObj != null) {
                    Map<String, Object> respCode = new HashMap<>();
                    respCode.put("rc", rcObj.get("code").getAsString());
                    respCode.put("rc_desc", key);
                    respCode.put("rc_default", rcObj.get("default_action").getAsString());
                    // Stays null rather than an empty string when the condition has no
                    // description.
                    respCode.put("rc_desc_long", rcObj.get("description") == null ? null : buildDescriptionText(rcObj.get("description")));

                    final JsonObject r2cObj = rcObj.get("resp2_values").getAsJsonObject();
                    List<Map<String, String>> resp2List = new ArrayList<>();
                    for (String r2cKey : r2cObj.keySet()) {
                        Map<String, String> resp2Code = new HashMap<>();
                        resp2Code.put("r2c", r2cKey);
                        resp2Code.put("r2c_desc", r2cObj.get(r2cKey).getAsString());
                        resp2List.add(resp2Code);
                    }
                    respCode.put("r2c_values", resp2List);
                    list.add(respCode);
                }
            }
            return list;
        }
        return list;
    }

    /**
     * Each example's code lines are indented for the template. The first line gets 11 leading
     * spaces, and every line is followed by a newline and 14 spaces. For example, code ["A","B"]
     * yields 11 spaces, "A\n", 14 spaces, "B\n", 14 spaces and then "\n\n".
     */
    private static List<Map<String, String>> buildExamplesList(JsonObject data) {
        List<Map<String, String>> examples = new ArrayList<>();
        data.get("examples").getAsJsonArray().forEach(example -> {
            final String desc = example.getAsJsonObject().get("description").getAsString();
            final String lang = example.getAsJsonObject().get("language").getAsString();
            final StringBuilder ex = new StringBuilder(" ".repeat(11));
            example.getAsJsonObject().get("code").getAsJsonArray().forEach(sample -> {
                ex.append(sample.getAsString() + "\n" + " ".repeat(14));
            });
            ex.append(NEW_LINE);
            
            // Add each individual example
            Map<String, String> exampleMap = new HashMap<>();
            exampleMap.put("code", ex.toString());
            exampleMap.put("desc", desc);
            exampleMap.put("lang", lang);
            examples.add(exampleMap);
        });
        return examples;
    }

    /**
     * A missing or non-object "options" member gives an empty list. Each option must have a title,
     * while a missing description becomes "".
     */
    private static List<Map<String, String>> buildOptionsList(JsonObject data) {
        List<Map<String, String>> options = new ArrayList<>();
        
        final JsonElement optionsElement = data.get(COMMAND_OPTIONS);
        if (optionsElement != null && optionsElement.isJsonObject()) {
            final JsonObject optionsObj = optionsElement.getAsJsonObject();
            for (String optionKey : optionsObj.keySet()) {
                final JsonObject optionData = optionsObj.get(optionKey).getAsJsonObject();
                
                Map<String, String> optionMap = new HashMap<>();
                optionMap.put("name", optionKey);
                optionMap.put("title", optionData.get(OPTION_TITLE).getAsString());
                optionMap.put("description", buildDescriptionText(optionData.get(COMMAND_DESCRIPTION)));
                options.add(optionMap);
            }
            return options;
        }
        return options;
    }

    /**
     * A null element gives "". Otherwise the element must be an array, and each string is followed
     * by a blank line, e.g. ["a","b"] becomes "a\n\nb\n\na" without the final "a", i.e.
     * "a\n\nb\n\n".
     */
    private static String buildDescriptionText(JsonElement data) {
        if (data == null) {
            return "";
        }
        final StringBuilder description = new StringBuilder();
        data.getAsJsonArray().forEach(line -> {
            description.append(line.getAsString() + NEW_LINE);
        });
        return description.toString();
    }

    /**
     * Build markdown hover content for a CICS command.
     */
    public static MarkupContent buildCommandHoverContent(JsonObject commandData) {
        final String title = getCommandLabel(commandData);
        
        // Create Velocity context and populate with data
        VelocityContext context = new VelocityContext();
        // These context keys are the variable names the commands template reads, so renaming one
        // here requires the same change in the template.
        context.put("title", title);
        context.put("description", buildDescriptionText(commandData.get(COMMAND_DESCRIPTION)));
        context.put("link", buildDocumentationLink(commandData));
        context.put("examples", buildExamplesList(commandData));
        context.put("conditions", buildConditionsParameters(commandData));
        context.put("options", buildOptionsList(commandData));
        
        // Render template
        StringWriter writer = new StringWriter();
        // Looks up the template registered in the static initializer under this name.
        Template template = velocityEngine.getTemplate(COMMANDS_TEMPLATE_NAME);
        template.merge(context, writer);
        
        String markdown = writer.toString();
        return new MarkupContent("markdown", markdown);
    }

    private static String getCommandLabel(JsonObject commandData) {
        return commandData.get("label").getAsString();
    }

    /**
     * Build hover content for a common option.
     */
    public static MarkupContent buildCommonOptionHoverContent(JsonElement commonElement) {
        // Delegates to the same rendering as command options; only the method name differs.
        return buildGenericHoverContent(commonElement);
    }

    /**
     * Build hover content for a command option.
     */
    public static MarkupContent buildOptionHoverContent(JsonElement optionElement) {
        return buildGenericHoverContent(optionElement);
    }

    /**
     * Build hover content for a generic option.
     */
    public static MarkupContent buildGenericHoverContent(JsonElement optionElement) {
        // The element must be a JSON object with a "title"; its description is optional.
        final JsonObject optionData = optionElement.getAsJsonObject();
        
        // Create Velocity context and populate with data
        VelocityContext context = new VelocityContext();
        context.put("title", optionData.get(OPTION_TITLE).getAsString());
        context.put("description", buildDescriptionText(optionData.get(COMMAND_DESCRIPTION)));
        
        // Render template
        StringWriter writer = new StringWriter();
        Template template = velocityEngine.getTemplate(OPTIONS_TEMPLATE_NAME);
        template.merge(context, writer);
        
        return new MarkupContent("markdown", writer.toString());
    }

    /**
     * Build the hover markup for a selected CICS AST node and resolved command data.
     */
    public static MarkupContent buildCICSHoverMarkup(IAst selectedNode, JsonObject commandData, boolean selectedNodeIsPartOfCommand) {
        // Node text is upper-cased before it is compared with command keywords and used as an
        // option key, so only entries stored in upper case can match.
        final String text = selectedNode.toString().toUpperCase();

        if (selectedNodeIsPartOfCommand) {
            // Requires a "command" array. Non-string entries are skipped, and a match needs exact
            // equality with the upper-cased text.
            if (commandData.get("command").getAsJsonArray().asList().stream()
                    .filter(JsonElement::isJsonPrimitive)
                    .filter(e -> e.getAsJsonPrimitive().isString())
                    .map(JsonElement::getAsString).anyMatch(keyword -> keyword.equals(text))) {
                return buildCommandHoverContent(commandData);
            }
        }

        // A missing or non-object "options" in commandData falls through to the common options.
        final JsonElement optionsElement = commandData.get(COMMAND_OPTIONS);
        final JsonElement optionElement = optionsElement != null && optionsElement.isJsonObject()
                ? optionsElement.getAsJsonObject().get(text) : null;
        // An option defined on the command takes precedence over a common option of the same name.
        if (optionElement != null) {
            return buildOptionHoverContent(optionElement);
        }
        // COMMON_OPTIONS is loaded through loadResourceAsObject on every call that reaches this
        // point.
        final JsonObject common = loadResourceAsObject("COMMON_OPTIONS");
        if (common != null) {
            final JsonElement commonElement = common.get(text);
            if (commonElement != null) {
                return buildCommonOptionHoverContent(commonElement);
            }
        }
        // Null means no hover, so callers must handle it.
        return null;
    }

    /**
     * Load a template file from resources and return its content as a string using UTF-8 encoding.
     *
     * @param templatePath the path to the template file relative to resources root
     * @return the template content as a string
     * @throws CICSTemplateLoadException if the template cannot be loaded
     */
    private static String loadTemplateAsString(String templatePath) {
        // The leading slash makes the path absolute from the classpath root. A null stream means
        // the resource does not exist.
        try (InputStream inputStream = CICSHoverContentProvider.class.getResourceAsStream("/" + templatePath)) {
            if (inputStream == null) {
                throw new CICSTemplateLoadException("Template not found: " + templatePath);
            }
            try (InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
                StringBuilder content = new StringBuilder();
                char[] buffer = new char[1024];
                int bytesRead;
                // read returns a count of chars, not bytes, and only that many chars from the
                // 1024-char buffer are appended.
                while ((bytesRead = reader.read(buffer)) != -1) {
                    content.append(buffer, 0, bytesRead);
                }
                return content.toString();
            }
        } catch (CICSTemplateLoadException e) {
            // Rethrown as is, so a not-found error keeps its message and is neither logged nor
            // wrapped again. Other failures, such as I/O errors, are logged and then wrapped
            // below.
            throw e;
        } catch (Exception e) {
            Logger.logException("Failed to load template: " + templatePath, e);
            throw new CICSTemplateLoadException("Failed to load template: " + templatePath, e);
        }
    }
}
