package br.com.brilerel.haven.deviceprofiling;

import android.app.Application;

import br.com.brilerel.haven.LanleRex_2;
import br.com.brilerel.haven.deviceprofiling.enums.EnumHandler;
import br.com.brilerel.haven.deviceprofiling.enums.EnvTypes;

/** The facade's device profiling, for one environment: PROD unless one is given. */
public class DeviceProfiling {
    private final Application application;
    private final LanleRex_2 lanleRex;
    private final EnvTypes envTypes;

    public DeviceProfiling(Application application, LanleRex_2 lanleRex) {
        this(application, lanleRex, null);
    }

    public DeviceProfiling(Application application, LanleRex_2 lanleRex, EnvTypes envTypes) {
        this.application = application;
        this.lanleRex = lanleRex;
        this.envTypes = EnumHandler.handleEnvrioment(envTypes);
    }
}
