package com.adyen.threeds2;

/**
 * A security warning found on the device; see SecurityChecks.
 */
public interface Warning {

    enum Severity { LOW, MEDIUM, HIGH }

    String getID();

    String getMessage();

    Severity getSeverity();
}
