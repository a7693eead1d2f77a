/*
 * Stand-in for ML Kit's text-recognizer component: the recognition task per options and the
 * executor that recognition runs on.
 */
package com.google.mlkit.vision.text.internal;

import com.google.mlkit.common.sdkinternal.LazyInstanceMap;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public final class TextRecognizerRegistry {
    public final LazyInstanceMap<ChineseTextRecognizerOptions, TextRecognizerTaskWithResource> taskCache = new LazyInstanceMap<ChineseTextRecognizerOptions, TextRecognizerTaskWithResource>() {
        @Override
        protected TextRecognizerTaskWithResource create(ChineseTextRecognizerOptions key) {
            return new TextRecognizerTaskWithResource();
        }
    };
    public final ExecutorSource executors = new ExecutorSource();

    public static final class ExecutorSource {
        private final Executor executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "text-recognizer");
            thread.setDaemon(true);
            return thread;
        });
        public final Supplier<Executor> provider = () -> executor;
    }
}
