/*
 * Stand-in for ML Kit's text recognizer client: runs its recognition task for each image on the
 * component's executor.
 */
package com.google.mlkit.vision.text.internal;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.logging.Logger;

import b5.RecognizedText;
import b5.TextScanner;
import d5.RecognizerOptions;
import e5.RecognitionTask;
import z4.ImageInput;

public final class zzn implements TextScanner {
    private final RecognitionTask task;
    private final Executor executor;
    private final Logger logger;
    private final RecognizerOptions options;

    public zzn(RecognitionTask task, Executor executor, Logger logger, RecognizerOptions options) {
        this.task = task;
        this.executor = executor;
        this.logger = logger;
        this.options = options;
    }

    @Override
    public Future<RecognizedText> process(ImageInput image) {
        logger.fine(options.getLoggingName() + ": recognize");
        FutureTask<RecognizedText> future = new FutureTask<>(() -> task.run(image));
        executor.execute(future);
        return future;
    }
}
