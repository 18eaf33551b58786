/*
 * Models a parsed receipt as a tree of plain objects: a named container holds a list of blocks.
 * Each block holds text lines, key/value tags and sections, and each section holds key/value pairs
 * and key/label/value rows. Getters return the stored list itself and setters keep the reference
 * they are given, so changes made through a returned list show up in the model.
 */
package com.cyvenia.mintegrate.sdk.dto;

import java.util.ArrayList;

/**
 * Receipt response model.
 */
public class ReceiptContainer {

    private String name;
    /**
     * Unlike the nested lists below, this one has no initializer, so getBlocks returns null until
     * setBlocks is called.
     */
    private ArrayList<ReceiptBlock> blocks;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ReceiptBlock> getBlocks() {
        return blocks;
    }

    public void setBlocks(ArrayList<ReceiptBlock> blocks) {
        this.blocks = blocks;
    }

    /**
     * The constructor starts all three lists empty, so callers can add to them at once without a
     * null check, unless a setter later stores null.
     */
    public static class ReceiptBlock {

        private ArrayList<ReceiptText> texts;
        private ArrayList<ReceiptTag> tags;
        private ArrayList<ReceiptSection> sections;


        public ReceiptBlock() {
            this.texts = new ArrayList<>();
            this.tags = new ArrayList<>();
            this.sections = new ArrayList<>();
        }

        public ArrayList<ReceiptText> getTexts() {
            return texts;
        }

        public void setTexts(ArrayList<ReceiptText> texts) {
            this.texts = texts;
        }

        public ArrayList<ReceiptTag> getTags() {
            return tags;
        }

        public void setTags(ArrayList<ReceiptTag> tags) {
            this.tags = tags;
        }

        public ArrayList<ReceiptSection> getSections() {
            return sections;
        }

        public void setSections(ArrayList<ReceiptSection> sections) {
            this.sections = sections;
        }

    }

    public static class ReceiptText {

        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

    }

    /**
     * Has the same two fields as ReceiptPair but is a separate type, so tags and pairs are not
     * interchangeable in the typed lists.
     */
    public static class ReceiptTag {

        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

    public static class ReceiptSection {

        private ArrayList<ReceiptPair> items;
        private ArrayList<ReceiptLine> rows;

        /**
         * Both lists start empty; items hold key/value pairs, while rows also carry a label.
         */
        public ReceiptSection() {
            this.items = new ArrayList<>();
            this.rows = new ArrayList<>();
        }

        public ArrayList<ReceiptPair> getItems() {
            return items;
        }

        public void setItems(ArrayList<ReceiptPair> items) {
            this.items = items;
        }

        public ArrayList<ReceiptLine> getRows() {
            return rows;
        }

        public void setRows(ArrayList<ReceiptLine> rows) {
            this.rows = rows;
        }

    }

    /**
     * A row carries a label in addition to the key and value that ReceiptPair holds.
     */
    public static class ReceiptLine {

        private String key;
        private String label;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

    public static class ReceiptPair {

        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
