package org.unimodules.core.interfaces;

/** Stand-in for the unimodules core's singleton module interface (built from npm sources by Gradle). */
public interface SingletonModule {
    String getName();
}
