/*
 * Splits an asset path into its file name and base name when constructed; the index is not derived
 * from the path and stays null until setIndex is called.
 */
package com.pelverio.goCatch.data;

public class AssetName {
    private String path;
    private String fileName;
    private String baseName;
    private Integer index;
    public AssetName(String path) {
        this.path = path;
        String[] components = path.split("/");
        // The file name is the segment after the last slash, so "img/cars/taxi.v2.png" gives
        // "taxi.v2.png"; a path with no slash is its own file name.
        this.fileName = components[components.length - 1];
        String[] baseComponents = this.fileName.split("\\.");
        // The base name stops at the first dot, so "taxi.v2.png" gives "taxi", not "taxi.v2".
        this.baseName = baseComponents[0];
    }

    public String getPath() {
        return path;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getBaseName() {
        return baseName;
    }
}
