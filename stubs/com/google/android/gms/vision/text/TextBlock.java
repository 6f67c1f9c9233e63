package com.google.android.gms.vision.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play Services Vision's text block: lines of words, each a Text whose
 * components are the next level down (a word has none).
 */
public class TextBlock implements Text {
    private final String value;
    private final List<TextBlock> components;

    TextBlock(String value, List<TextBlock> components) {
        this.value = value;
        this.components = components;
    }

    /** A block of the given lines, each split into its words at white space. */
    static TextBlock ofLines(List<String> lines) {
        List<TextBlock> lineTexts = new ArrayList<>();
        for (String line : lines) {
            List<TextBlock> words = new ArrayList<>();
            for (String word : line.trim().split("\\s+")) {
                if (!word.isEmpty()) {
                    words.add(new TextBlock(word, Collections.<TextBlock>emptyList()));
                }
            }
            lineTexts.add(new TextBlock(line.trim(), words));
        }
        return new TextBlock(String.join("\n", lines), lineTexts);
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public List<? extends Text> getComponents() {
        return components;
    }
}
