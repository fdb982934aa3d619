package br.com.brilerel.haven;

import android.app.Application;

/** The facade's HSE part, over the application; the facade only creates it. */
public class HavenHSE {
    private final Application application;

    public HavenHSE(Application application) {
        this.application = application;
    }
}
