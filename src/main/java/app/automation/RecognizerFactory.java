/*
 * Builds the text recognizer the first time the lazy field in ScreenText is read. It takes default
 * options, looks up the recognizer registry from the component context, and combines the cached
 * recognition task for those options with the registry's executor and a logger named from the
 * options.
 */
package app.automation;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.google.mlkit.vision.text.internal.LoggerFactory;
import com.google.mlkit.vision.text.internal.TextRecognizerImpl;
import com.google.mlkit.vision.text.internal.TextRecognizerRegistry;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RecognizerFactory extends Lambda implements Function0 {
    public static final RecognizerFactory INSTANCE = new RecognizerFactory();

    public RecognizerFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        ChineseTextRecognizerOptions options = new ChineseTextRecognizerOptions();
        TextRecognizerRegistry registry = MlKitContext.getInstance().get(TextRecognizerRegistry.class);
        return new TextRecognizerImpl(registry.taskCache.get(options), registry.executors.provider.get(), LoggerFactory.createLogger(options.getLoggingName()), options);
    }
}
