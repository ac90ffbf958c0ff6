/*
 * A single yes-or-no check for whether something is ready.
 */
package com.pelverio.goCatch.maps;

public interface ReadyChecker {
    boolean isReady();
}
