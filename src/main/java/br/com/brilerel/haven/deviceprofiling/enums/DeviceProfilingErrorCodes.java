package br.com.brilerel.haven.deviceprofiling.enums;

public enum DeviceProfilingErrorCodes {
    DECRYPT(1);

    private final int errorCode;

    DeviceProfilingErrorCodes(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
