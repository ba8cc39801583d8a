/*
 * Holds one function definition as plain mutable state: two function numbers, a repeat-row value,
 * a mode, a stock-index flag and three ordered lists of input, outset and output definitions. The
 * nested beans are just as plain, each holding what one child element names. Nothing here
 * validates or converts. The lists start empty and are handed out live, so whatever fills or reads
 * them works on the same objects this bean keeps.
 */
package com.android.thinkive.framework.config;

import java.util.ArrayList;

/**
 * A {@code <function byteFuncNo jsonFuncNo repeatRowNum mode isStockIndex>} of a quote config XML:
 * how a JSON request is turned into a binary quote request (inputs) and how the answer is read
 * (outsets, then outputs per row; mode 1 gives rows as maps).
 */
public class FunctionBean {

    private String byteFuncNo;
    /**
     * QuotationConfigBean.putFunctionBean files functions under a jsonFuncNo string, and a second
     * put with the same string replaces the first.
     */
    private String jsonFuncNo;
    /**
     * Kept as a string, so nothing here says whether it holds a number or a name; it stays null
     * until set.
     */
    private String repeatRowNum;
    /**
     * An int that is 0 when never set, which is not the map-row mode.
     */
    private int mode;
    /**
     * Read through isStockIndex() and written through setIsStockIndex(), whose name keeps the Is;
     * false until set.
     */
    private boolean isStockIndex;
    /**
     * The three lists start empty rather than null, so callers may iterate or add to them straight
     * away; their order is the order in which entries were added.
     */
    private ArrayList<InputBean> inputs = new ArrayList<InputBean>();
    private ArrayList<OutSetBean> outsets = new ArrayList<OutSetBean>();
    private ArrayList<OutPutBean> outPuts = new ArrayList<OutPutBean>();

    public String getByteFuncNo() {
        return byteFuncNo;
    }

    public void setByteFuncNo(String byteFuncNo) {
        this.byteFuncNo = byteFuncNo;
    }

    public String getJsonFuncNo() {
        return jsonFuncNo;
    }

    public void setJsonFuncNo(String jsonFuncNo) {
        this.jsonFuncNo = jsonFuncNo;
    }

    public String getRepeatRowNum() {
        return repeatRowNum;
    }

    public void setRepeatRowNum(String repeatRowNum) {
        this.repeatRowNum = repeatRowNum;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isStockIndex() {
        return isStockIndex;
    }

    public void setIsStockIndex(boolean isStockIndex) {
        this.isStockIndex = isStockIndex;
    }

    public ArrayList<InputBean> getInputs() {
        return inputs;
    }

    /**
     * Replaces the list reference itself, so a list passed here is shared with the caller, and
     * passing null would replace the empty default.
     */
    public void setInputs(ArrayList<InputBean> inputs) {
        this.inputs = inputs;
    }

    public ArrayList<OutSetBean> getOutsets() {
        return outsets;
    }

    public void setOutsets(ArrayList<OutSetBean> outsets) {
        this.outsets = outsets;
    }

    public ArrayList<OutPutBean> getOutPuts() {
        return outPuts;
    }

    public void setOutPuts(ArrayList<OutPutBean> outPuts) {
        this.outPuts = outPuts;
    }

    /** An {@code <input byteName jsonName defaultValue length type description>}. */
    public static class InputBean {
        private String byteName;
        private String jsonName;
        /**
         * Left null when no default is given; nothing in this class applies it to a missing JSON
         * value.
         */
        private String defaultValue;
        /**
         * 0 both when set to 0 and when never set, so the two cases cannot be told apart here.
         */
        private int length;
        private String type;
        private String description;

        public String getByteName() {
            return byteName;
        }

        public void setByteName(String byteName) {
            this.byteName = byteName;
        }

        public String getJsonName() {
            return jsonName;
        }

        public void setJsonName(String jsonName) {
            this.jsonName = jsonName;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    /** An {@code <outset name type length description>}: a value read once before the rows. */
    public static class OutSetBean {
        private String name;
        private String type;
        private int length;
        private String description;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    /** An {@code <output jsonName byteName type length description unsign>}: a column of each row. */
    public static class OutPutBean {
        private String jsonName;
        private String byteName;
        private String type;
        private int length;
        private String description;
        /**
         * False unless set, so an output counts as signed by default.
         */
        private boolean unsign;

        public String getJsonName() {
            return jsonName;
        }

        public void setJsonName(String jsonName) {
            this.jsonName = jsonName;
        }

        public String getByteName() {
            return byteName;
        }

        public void setByteName(String byteName) {
            this.byteName = byteName;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public boolean isUnsign() {
            return unsign;
        }

        public void setUnsign(boolean unsign) {
            this.unsign = unsign;
        }
    }
}
