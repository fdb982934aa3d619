/*
 * Exposes a list of setInstaller values and a method mapping one setInstaller to another.
 */
package io.unico.sdk.security;

import java.util.List;

public interface HavenInfo$HavenAppOrigin {

    List<setInstaller> all();

    setInstaller UnicoSecuritySDK(setInstaller secured);
}
