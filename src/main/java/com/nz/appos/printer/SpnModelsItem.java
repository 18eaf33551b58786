package com.nz.appos.printer;

/**
 * One entry of the Epson series and language spinners: the label shown and the Printer constant it
 * stands for.
 */
public class SpnModelsItem {
    private String label;
    private int modelConstant;

    public SpnModelsItem(String label, int modelConstant) {
        this.label = label;
        this.modelConstant = modelConstant;
    }

    public int getModelConstant() {
        return modelConstant;
    }

    @Override
    public String toString() {
        return label;
    }
}
