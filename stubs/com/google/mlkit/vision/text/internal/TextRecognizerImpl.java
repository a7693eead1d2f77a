/*
 * Stand-in for ML Kit's text recognizer client: runs its recognition task for each image on the
 * component's executor.
 */
package com.google.mlkit.vision.text.internal;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.logging.Logger;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;

public final class TextRecognizerImpl implements TextRecognizer {
    private final TextRecognizerTaskWithResource task;
    private final Executor executor;
    private final Logger logger;
    private final ChineseTextRecognizerOptions options;

    public TextRecognizerImpl(TextRecognizerTaskWithResource task, Executor executor, Logger logger, ChineseTextRecognizerOptions options) {
        this.task = task;
        this.executor = executor;
        this.logger = logger;
        this.options = options;
    }

    @Override
    public Future<Text> process(InputImage image) {
        logger.fine(options.getLoggingName() + ": recognize");
        FutureTask<Text> future = new FutureTask<>(() -> task.run(image));
        executor.execute(future);
        return future;
    }
}
