/*
 * Stand-in for ML Kit's text-recognizer component: the recognition task per options and the
 * executor that recognition runs on.
 */
package e5;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public final class TextRecognizerRegistry {
    public final b1.InstanceCache<d5.RecognizerOptions, RecognitionTask> taskCache = new b1.InstanceCache<d5.RecognizerOptions, RecognitionTask>() {
        @Override
        protected RecognitionTask create(d5.RecognizerOptions key) {
            return new RecognitionTask();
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
