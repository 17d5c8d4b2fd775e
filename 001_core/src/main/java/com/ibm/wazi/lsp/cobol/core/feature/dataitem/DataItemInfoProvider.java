/*
 * Builds one JSON array that describes analyzed COBOL file-control entries, file descriptions and
 * data items. Each entry pairs the item's source statement, with its whitespace collapsed, with a
 * properties object. The constructor only stores the three input lists. getDataItemAsJson turns
 * each list into response objects in a fixed order (file entries, then file descriptions, then
 * data items), converts each list to a Gson JsonArray and joins them. File description responses
 * refer to data items by unique id, found by matching AST nodes against dataItemList.
 */
package com.ibm.wazi.lsp.cobol.core.feature.dataitem;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;
import com.ibm.systemz.cobol.analysis.core.data.adapter.StreamedElementAdapter;
import com.ibm.systemz.cobol.editor.core.parser.Ast.ASTNode;
import com.ibm.systemz.cobol.editor.core.parser.Ast.IDataDescriptionEntry;
import com.ibm.ztest.cobol.analysis.core.model.DataItem;
import com.ibm.ztest.cobol.analysis.core.model.FileDescriptionItem;
import com.ibm.ztest.cobol.analysis.core.model.FileEntryItem;
import com.ibm.ztest.cobol.analysis.core.util.CobolDataItemUtil;
import com.ibm.ztest.cobol.analysis.core.util.CobolDataItemWrapper;

import java.util.ArrayList;
import java.util.List;

public class DataItemInfoProvider {

    /**
     * Besides being the source of data item responses, this list is scanned by each
     * ResponseFileDescriptionItem, which reaches it through the enclosing instance, to resolve
     * file layouts to unique ids.
     */
    private final List<DataItem> dataItemList;
    /**
     * The three response lists are filled by getDataItemAsJson and never cleared, so they
     * accumulate across calls on the same instance.
     */
    private final List<ResponseDataItem> resDataItemList;
    private final List<FileEntryItem> fileEntryItemList;
    private final List<ResponseFileEntryItem> resFileEntryItemList;
    private final List<FileDescriptionItem> fileDescItemList;
    private final List<ResponseFileDescriptionItem> resFileDescItemList;

    /**
     * The input lists are stored as given, not copied. A null list is not rejected here; it only
     * fails with a NullPointerException when getDataItemAsJson iterates it.
     */
    public DataItemInfoProvider(List<DataItem> dataItemList, List<FileEntryItem> fileEntryItemList, List<FileDescriptionItem> fileDescItemList) {
        this.dataItemList = dataItemList;
        this.fileEntryItemList = fileEntryItemList;
        this.fileDescItemList = fileDescItemList;
        this.resDataItemList = new ArrayList<>();
        this.resFileEntryItemList = new ArrayList<>();
        this.resFileDescItemList = new ArrayList<>();
    }

    /**
     * Output order is all file entries, then all file descriptions, then top-level data items.
     * Nested data items appear inside their parent's children array, not as top-level elements.
     */
    public String getDataItemAsJson() {
        Gson gson = new Gson();
        for (FileEntryItem fileEntry : this.fileEntryItemList) {
            this.resFileEntryItemList.add(generateResponseFileEntryItem(fileEntry));
        }
        for (FileDescriptionItem fileDescItem : this.fileDescItemList) {
            resFileDescItemList.add(generateResponseFileDescItem(fileDescItem));
        }
        for (DataItem topLevelDataItem : this.dataItemList) {
            // dataItemList holds the top-level data items; children are added recursively
            this.resDataItemList.add(generateResponseDataItem(topLevelDataItem));
        }
        // Converting to a JSON string and back into a JsonArray turns three lists of unrelated
        // response types into JsonElements that one array can hold. Gson builds the JSON keys from
        // the fields by reflection and, with its default settings, leaves out fields that are
        // null.
        JsonArray jsonFileEntryItem = new Gson().fromJson(new Gson().toJson(resFileEntryItemList),
                JsonArray.class);
        JsonArray jsonFileDescItem = new Gson().fromJson(new Gson().toJson(resFileDescItemList),
                JsonArray.class);
        JsonArray jsonDataItem = new Gson().fromJson(new Gson().toJson(resDataItemList),
                JsonArray.class);

        // The combined array holds the elements of the three arrays back to back. For example, 2
        // file entries, 1 file description and 3 top-level data items give 6 elements, with the
        // data items at positions 3 to 5.
        JsonArray combinedArray = new JsonArray();
        // Add items from fileEntryArray
        jsonFileEntryItem.forEach(combinedArray::add);
        // Add items from fileDescArray
        jsonFileDescItem.forEach(combinedArray::add);
        // Add items from dataItemArray
        jsonDataItem.forEach(combinedArray::add);
        return gson.toJson(combinedArray);
    }

    private ResponseFileDescriptionItem generateResponseFileDescItem(final FileDescriptionItem fileDescItem) {
        return new ResponseFileDescriptionItem(fileDescItem);
    }

    /**
     * Recursively builds a data item response, depth first, so that the result mirrors the item
     * hierarchy in the order getChildren returns it. Each nesting level adds one stack frame.
     */
    private ResponseDataItem generateResponseDataItem(final DataItem dataItem) {
        CobolDataItemWrapper dataItemWrapper = new CobolDataItemWrapper(dataItem);
        // Items without an AST node keep an empty statement rather than null, so the statement key
        // is still serialized.
        String statement = "";
        if (dataItemWrapper.getNode() != null) {
            // Any run of whitespace, such as a line break followed by indentation, becomes a
            // single space, giving a one-line statement.
            statement = StreamedElementAdapter.packASTNode((ASTNode) dataItemWrapper.getNode()).replaceAll("\\s+", " ");
        }
        ResponseDataItem resDataItem = new ResponseDataItem(statement, dataItemWrapper);
        // A leaf still gets an empty children list, which serializes as an empty array.
        if (dataItemWrapper.getChildren() == null || dataItemWrapper.getChildren().isEmpty()) {
            //BASE CASE 
            return resDataItem;
        }
        for (int i = 0; i < dataItemWrapper.getChildren().size(); i++){
            // Every child is cast to DataItem; a child of another type would throw
            // ClassCastException here.
            DataItem child = (DataItem) dataItemWrapper.getChildren().get(i);
            ResponseDataItem childResDataItem = generateResponseDataItem(child);
            resDataItem.getChildren().add(childResDataItem);
        }
        return resDataItem;
    }

    //<editor-fold defaultstate="collapsed" desc="ResponseDataItem">
    private class ResponseDataItem {

        /**
         * Gson writes these three fields as the keys statement, properties and children.
         */
        private final String statement;
        private final DataItemProperties properties;
        private final List<ResponseDataItem> children;

        public ResponseDataItem(String statement, CobolDataItemWrapper dataItemWrapper) {
            this.children = new ArrayList<>();
            this.statement = statement;
            this.properties = new DataItemProperties(dataItemWrapper);
        }

        public List<ResponseDataItem> getChildren() {
            return this.children;
        }

        private class DataItemProperties {

            /**
             * The serialized form depends on each field's type. Primitive fields (levelNum,
             * physicalLength, maxOccurs, isSlackBytes, hasSign, isSignSeparate, isSynchronized)
             * are always written. Boxed Boolean fields are set through toTrueOrNull and are
             * present only when true. Strings set through emptyToNull are present only when
             * non-empty. redefines and dependingOn fall back to an empty string, so they are
             * always present.
             */
            private final String uniqueId;
            private final String type;
            private final String caseSensitiveDataName;
            private final String pictureString;
            private final int levelNum;
            private final boolean isSlackBytes;
            private final int physicalLength;
            private final CobolDataItemUtil.UsageType usageType;
            private final CobolDataItemUtil.ItemType itemType;
            private final Boolean hasRedefines;
            private final String redefinesName;
            private final String redefines;
            private final Boolean occurs;
            private final Boolean occursDependingOn;
            private final int maxOccurs;
            private final String occursDependingOnName;
            private final String dependingOn;
            private final boolean hasSign;
            private final boolean isSignSeparate;
            private final String signPosition;
            private final boolean isSynchronized;
            private final Boolean isSynchronizedLeft;
            private final Boolean isSynchronizedRight;
            private final Boolean isJustified;
            private final Boolean blankWhenZero;
            private final Boolean groupUsage;
            private final Boolean isExternal;
            private final String valueString;

            public DataItemProperties(CobolDataItemWrapper dataItemWrapper) {
                // The type value lets a consumer of the combined array tell the three kinds of
                // entries apart: DATA_ITEM, FILE_ENTRY or FILE_DESCRIPTION.
                this.type = "DATA_ITEM";
                this.uniqueId = dataItemWrapper.uniqueId();
                this.caseSensitiveDataName = dataItemWrapper.getCaseSensitiveName();
                this.pictureString = dataItemWrapper.getPictureString();
                this.levelNum = dataItemWrapper.getLevelNumber();
                this.physicalLength = dataItemWrapper.getPhysicalLength();
                this.isSlackBytes = dataItemWrapper.isSlackBytes();
                this.usageType = dataItemWrapper.getUsageType();
                this.itemType = dataItemWrapper.getItemType();
                this.hasSign = dataItemWrapper.hasSign();
                this.isSignSeparate = dataItemWrapper.isSignSeparate();
                this.signPosition = dataItemWrapper.getSignPosition();

                // These clause flags and the value string are read from the underlying DataItem
                // returned by getDataItemForRead, not through wrapper methods.
                DataItem di = dataItemWrapper.getDataItemForRead();
                this.isSynchronized = di.isSynchronized();
                this.isSynchronizedLeft = toTrueOrNull(di.isSynchronizedLeft());
                this.isSynchronizedRight = toTrueOrNull(di.isSynchronizedRight());
                this.isJustified = toTrueOrNull(di.isJustified());
                this.blankWhenZero = toTrueOrNull(di.isBlankWhenZero());
                this.groupUsage = toTrueOrNull(di.isGroupUsage());
                this.isExternal = toTrueOrNull(di.isExternal());
                this.valueString = emptyToNull(di.getValueString());

                this.hasRedefines = toTrueOrNull(dataItemWrapper.hasRedefines());
                this.redefinesName = emptyToNull(dataItemWrapper.getRedefinesName());
                // getRedefines is only called after hasRedefines returns true. An item that
                // redefines nothing gets an empty string rather than an id.
                this.redefines = dataItemWrapper.hasRedefines() ? dataItemWrapper.getRedefines().getUniqueId() : "";
                this.occurs = toTrueOrNull(dataItemWrapper.isOccurs());
                this.occursDependingOn = toTrueOrNull(dataItemWrapper.isOccursDependingOn());
                // maxOccurs is a primitive, so it is serialized even for items without an OCCURS
                // clause.
                this.maxOccurs = dataItemWrapper.getMaxOccursValue();
                this.occursDependingOnName = emptyToNull(di.getOccursDependingOnName());
                this.dependingOn = resolveDependingOn(dataItemWrapper);
            }
        }

        /**
         * Maps false to null so that Gson drops the key. For example, an item that is not
         * JUSTIFIED has no isJustified key, while a justified one gets isJustified: true.
         */
        private static Boolean toTrueOrNull(boolean value) {
            return value ? Boolean.TRUE : null;
        }

        /**
         * Treats null and the empty string alike, returning null for both so the key is omitted;
         * any other string is returned unchanged.
         */
        private static String emptyToNull(String value) {
            return (value == null || value.isEmpty()) ? null : value;
        }

        /**
         * Returns the unique id of the DEPENDING ON item only when the item has OCCURS DEPENDING
         * ON and the referenced item was resolved. Otherwise it returns an empty string, so an
         * unresolved reference looks the same as no reference.
         */
        private static String resolveDependingOn(CobolDataItemWrapper dataItemWrapper) {
            if (dataItemWrapper.isOccursDependingOn() && dataItemWrapper.getDependingOnItem() != null) {
                return dataItemWrapper.getDependingOnItem().getUniqueId();
            }
            return "";
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="ResponseFileEntryItem">
    private ResponseFileEntryItem generateResponseFileEntryItem(final FileEntryItem fileEntry) {
        return new ResponseFileEntryItem(fileEntry);
    }

    private class ResponseFileEntryItem {

        private final String statement;
        private final FileEntryProperties properties;

        /**
         * Builds the statement in the same way as for data items, then copies the SELECT details
         * into a properties object. The select clause and the assignTo and fileStatus lists are
         * stored by reference and serialized by Gson as nested structures.
         */
        public ResponseFileEntryItem(final FileEntryItem fileEntry) {
            if (fileEntry.getNode() != null) {
                this.statement = StreamedElementAdapter.packASTNode((ASTNode) fileEntry.getNode()).replaceAll("\\s+", " ");
            } else {
                this.statement = "";
            }
            this.properties = new FileEntryProperties();
            this.properties.setUniqueId(fileEntry.getUniqueId());
            this.properties.setType("FILE_ENTRY");
            this.properties.setSelect(fileEntry.getSelect());
            this.properties.setAssignTo(fileEntry.getAssignTo());
            this.properties.setOrganization(fileEntry.getOrganization());
            this.properties.setFileStatus(fileEntry.getFileStatus());
            this.properties.setAccessMode(fileEntry.getAccessMode());

        }

        /**
         * Gson reads these fields directly by reflection, so the JSON keys follow the field names;
         * the getters and setters play no part in the output.
         */
        private class FileEntryProperties {

            private String uniqueId;
            private String type;
            private FileEntryItem.SelectClause select;
            private List<String> assignTo;
            private String organization;
            private List<String> fileStatus;
            private String accessMode;

            public String getUniqueId() {
                return uniqueId;
            }

            public void setUniqueId(String uniqueId) {
                this.uniqueId = uniqueId;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public FileEntryItem.SelectClause getSelect() {
                return select;
            }

            public void setSelect(FileEntryItem.SelectClause select) {
                this.select = select;
            }

            public List<String> getAssignTo() {
                return assignTo;
            }

            public void setAssignTo(List<String> assignTo) {
                this.assignTo = assignTo;
            }

            public String getOrganization() {
                return organization;
            }

            public void setOrganization(String organization) {
                this.organization = organization;
            }

            public List<String> getFileStatus() {
                return fileStatus;
            }

            public void setFileStatus(List<String> fileStatus) {
                this.fileStatus = fileStatus;
            }

            public String getAccessMode() {
                return accessMode;
            }

            public void setAccessMode(String accessMode) {
                this.accessMode = accessMode;
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="ResponseFileDescriptionItem">
    private class ResponseFileDescriptionItem {

        private final String statement;
        private final FileDescriptionProperties properties;

        /**
         * Builds the statement and copies the FD properties, then turns the file's record layouts
         * into a list of data item unique ids.
         */
        public ResponseFileDescriptionItem(final FileDescriptionItem fileDescItem) {
            if (fileDescItem.getNode() != null) {
                this.statement = StreamedElementAdapter.packASTNode((ASTNode) fileDescItem.getNode()).replaceAll("\\s+", " ");
            } else {
                this.statement = "";
            }
            this.properties = new FileDescriptionProperties();
            this.properties.setUniqueId(fileDescItem.getUniqueId());
            this.properties.setType("FILE_DESCRIPTION");
            this.properties.setFileName(fileDescItem.getFileName());
            this.properties.setRecordClause(fileDescItem.getRecordClause());
            this.properties.setRecordingMode(fileDescItem.getRecordingMode());

            // Each layout entry is compared by equals against the AST node of every item in
            // dataItemList, and the first match contributes its unique id. A layout with no
            // matching top-level item is skipped. For example, layouts [A, B] where only A matches
            // an item with id X give ["X"]. A null layout list gives an empty list, serialized as
            // an empty array. The cost is the number of layouts times the size of dataItemList.
            List<IDataDescriptionEntry> fileLayouts = fileDescItem.getFileLayouts();
            List<String> fileLayoutsUniqueIds = new ArrayList<>();
            if (fileLayouts != null) {
                for (IDataDescriptionEntry ddEntry : fileLayouts) {
                    DataItem matchedDataItem = dataItemList.stream()
                            .filter(item -> item.getNode() != null && item.getNode().equals(ddEntry)).findFirst().orElse(null);
                    if (matchedDataItem != null) {
                        fileLayoutsUniqueIds.add(matchedDataItem.getUniqueId());
                    }
                }
            }
            this.properties.setFileLayouts(fileLayoutsUniqueIds);
        }

        private class FileDescriptionProperties {

            private String uniqueId;
            private String type;
            private String fileName;
            /**
             * Gson writes this field under the key record instead of recordClause; like the other
             * fields, it is serialized even though it is package-private rather than private.
             */
            @SerializedName("record")
            FileDescriptionItem.RecordClause recordClause;
            private String recordingMode;
            private List<String> fileLayouts;

            public String getUniqueId() {
                return uniqueId;
            }

            public void setUniqueId(String uniqueId) {
                this.uniqueId = uniqueId;
            }

            public String getFileName() {
                return fileName;
            }

            public void setFileName(String fileName) {
                this.fileName = fileName;
            }

            public String getRecordingMode() {
                return recordingMode;
            }

            public void setRecordingMode(String recordingMode) {
                this.recordingMode = recordingMode;
            }

            public List<String> getFileLayouts() {
                return fileLayouts;
            }

            public void setFileLayouts(List<String> fileLayouts) {
                this.fileLayouts = fileLayouts;
            }

            public FileDescriptionItem.RecordClause getRecordClause() {
                return recordClause;
            }

            public void setRecordClause(FileDescriptionItem.RecordClause recordClause) {
                this.recordClause = recordClause;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }
    //</editor-fold>

}
