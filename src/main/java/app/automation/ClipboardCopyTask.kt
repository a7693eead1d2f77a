/*
 * Copies the given text to the system clipboard as a plain-text clip labelled "text" whenever
 * call() runs, replacing any current primary clip.
 */
package app.automation

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import java.util.concurrent.Callable

internal class ClipboardCopyTask(
    private val context: Context,
    private val text: String
) : Callable<Unit> {
    override fun call() {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        manager.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
