/*
 * Stand-in for ML Kit's recognized text (com.google.mlkit.vision.text.Text): blocks of lines of
 * elements, each with its text and bounding box in image pixels.
 */
package b5;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public final class RecognizedText {
    public final List<Block> textBlocks = new ArrayList<>();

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

    public static final class Block extends TextItem {
        public final List<Line> lines = new ArrayList<>();

        public Block(String text, Rect boundingBox) {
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
