package com.veldelor;

public final class R {
    private R() {
    }
}
