package app.thread;

import callbacks.VoidCallback;
import y7.f_2;

public final class CallbackThread extends Thread {
	public final VoidCallback<f_2> callback;

	public CallbackThread(VoidCallback<f_2> callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		callback.invoke();
	}
}
