/*
 * Checked exception that only carries a message string to Exception.
 */
package io.unico.sdk.capture;

public class BioMaskSilhouette extends Exception {

    public BioMaskSilhouette(String str) {
        super(str);
    }
}
