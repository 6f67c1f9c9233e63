package com.dratezo.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * How a bundle is loaded: "port" from a packager at ip:port, "file" from a downloaded archive.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({"port", "file"})
public @interface LoadMode {
}
