package org.unimodules.core.interfaces;

/** Stand-in for the unimodules core's package interface (built from npm sources by Gradle). */
public interface Package {
}
