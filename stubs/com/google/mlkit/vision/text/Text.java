/*
 * Stand-in for ML Kit's Text, the recognized text: blocks of lines of elements, each with its
 * text and bounding box in image pixels.
 */
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public final class Text {
    public final List<TextBlock> textBlocks = new ArrayList<>();

    public static class TextItem {
        private final String text;
        public final Rect boundingBox;

        TextItem(String text, Rect boundingBox) {
            this.text = text;
            this.boundingBox = boundingBox;
        }

        public String getText() {
            return text;
        }
    }

    public static final class TextBlock extends TextItem {
        public final List<Line> lines = new ArrayList<>();

        public TextBlock(String text, Rect boundingBox) {
            super(text, boundingBox);
        }
    }

    public static final class Line extends TextItem {
        public final List<Element> elements = new ArrayList<>();

        public Line(String text, Rect boundingBox) {
            super(text, boundingBox);
        }
    }

    public static final class Element extends TextItem {
        public Element(String text, Rect boundingBox) {
            super(text, boundingBox);
        }
    }
}
