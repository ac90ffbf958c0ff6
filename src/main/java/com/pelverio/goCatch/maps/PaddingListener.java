/*
 * Takes a padding array; MapManager.setPadding reads its first four entries.
 */
package com.pelverio.goCatch.maps;

public interface PaddingListener {
    void setPadding(int[] padding);
}
