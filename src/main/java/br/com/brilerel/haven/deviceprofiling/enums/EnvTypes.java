package br.com.brilerel.haven.deviceprofiling.enums;

/** The environment that device profiling talks to; EnumHandler gives each its values. */
public enum EnvTypes {
    PROD,
    UAT
}
