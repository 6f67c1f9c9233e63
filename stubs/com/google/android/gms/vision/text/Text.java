package com.google.android.gms.vision.text;

import java.util.List;

/** Stand-in for Google Play Services Vision's recognized text: a block, a line or a word. */
public interface Text {
    String getValue();

    List<? extends Text> getComponents();
}
