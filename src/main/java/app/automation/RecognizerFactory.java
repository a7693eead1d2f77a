/*
 * Builds the text recognizer the first time the lazy field in ScreenText is read. It takes default
 * options, looks up the recognizer registry from the component context, and combines the cached
 * recognition task for those options with the registry's executor and a logger named from the
 * options.
 */
package app.automation;

import com.google.mlkit.vision.text.internal.zzn;

import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import x2.PrefKeys;

public final class RecognizerFactory extends Lambda implements Function0 {
    public static final RecognizerFactory INSTANCE = new RecognizerFactory();

    public RecognizerFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        d5.RecognizerOptions options = new d5.RecognizerOptions();
        e5.TextRecognizerRegistry registry = x4.ComponentContext.getInstance().get(e5.TextRecognizerRegistry.class);
        b1.InstanceCache taskCache = registry.taskCache;
        return new zzn((e5.RecognitionTask) taskCache.get(options), (Executor) registry.executors.provider.get(), PrefKeys.createLogger(options.getLoggingName()), options);
    }
}
