package com.adyen.threeds2.internal;

/**
 * Describes a Warning which may occur during any action of the SDK.
 */
public final class Warning implements com.adyen.threeds2.Warning {

    /** identifies the warning. */
    private String id;

    /** message information in case this Warning is invoked. */
    private String message;

     /** severity of this warning. */
    private Severity severity;

    /**
     * Constructs an {@link Warning} object.
     * @param id id of the warning.
     * @param message description of the warning.
     * @param severity severity of the warning.
     */
    public Warning(final String id, final String message, final Severity severity) {
        this.id = id;
        this.message = message;
        this.severity = severity;
    }

    /**
     * Returns the identifier of the Warning.
     *
     * @return the id of the Warning as {@link String}
     */
    @Override
    public final String getID() { return id; }

    /**
     * Returns the warning message.
     *
     * @return the warning message as {@link String}
     */
    @Override
    public final String getMessage() { return message; }

    /**
     * Returns the severity of the warning.
     *
     * @return the severity of the warning as {@link Severity}
     */
   @Override
   public final Severity getSeverity() { return severity; }

    public final void clear() {
        id = null;
        message = null;
        severity = null;
    }

}
