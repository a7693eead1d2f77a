package app.thread;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CallbackThread extends Thread {
	public final Function0<Unit> callback;

	public CallbackThread(Function0<Unit> callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		callback.invoke();
	}
}
