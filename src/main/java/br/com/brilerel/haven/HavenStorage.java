package br.com.brilerel.haven;

import android.app.Application;

/** The facade's storage part, over the application; the facade only creates it. */
public class HavenStorage {
    private final Application application;

    public HavenStorage(Application application) {
        this.application = application;
    }
}
