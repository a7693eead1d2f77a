/*
 * Stand-in for ML Kit's TextRecognizer: process() starts recognition of one image and returns
 * the pending result (a Future in place of a Play-services Task).
 */
package b5;

import java.util.concurrent.Future;

public interface TextScanner {
    Future<RecognizedText> process(z4.ImageInput image);
}
