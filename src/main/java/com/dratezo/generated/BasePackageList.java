package com.dratezo.generated;

import org.unimodules.core.interfaces.Package;

import java.util.Arrays;
import java.util.List;

/**
 * The unimodules that autolinking found in the JS project; this build links none.
 */
public class BasePackageList {
    public List<Package> getPackageList() {
        return Arrays.<Package>asList();
    }
}
