/*
 * Abstracts resolving a file from a parent and path, and writing string content into a file.
 */
package io.unico.sdk.capture;

import java.io.File;
import java.io.FileNotFoundException;

public interface FileResolver {

    File resolveFile(final File parent, final String path);

    void writeFile(final File file, final String asset) throws FileNotFoundException;
}
