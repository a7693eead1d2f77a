/*
 * Stand-in for ML Kit's TextRecognizer: process() starts recognition of one image and returns
 * the pending result (a Future in place of a Play-services Task).
 */
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.common.InputImage;

import java.util.concurrent.Future;

public interface TextRecognizer {
    Future<Text> process(InputImage image);
}
