package app.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class StatusMessage extends GeneratedMessageLite<StatusMessage, StatusMessage.Builder> implements MessageLiteOrBuilder {
    private static final StatusMessage DEFAULT_INSTANCE;

    static {
        StatusMessage statusMessage = new StatusMessage();
        DEFAULT_INSTANCE = statusMessage;
        GeneratedMessageLite.registerDefaultInstance(StatusMessage.class, statusMessage);
    }

    private int bitField0_;
    private boolean enabled_;
    private String label_ = "";

	// Dispatches on the requested method's zero-based ordinal (the +1 and -1 cancel out).
	@Override
	protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
		int methodIndex = method.ordinal() + 1;
		switch (methodIndex - 1) {
			case 0:
				return (byte) 1;
			case 2:
				Object[] objects = new Object[3];
				objects[0] = "";
				objects[1] = "";
				objects[2] = "";
				return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "", objects);
			case 3:
				return new StatusMessage();
			case 4:
				return new Builder();
			case 5:
				return DEFAULT_INSTANCE;
			default:
				return null;
		}
	}

	public static final class Builder extends GeneratedMessageLite.Builder<StatusMessage, Builder> implements MessageLiteOrBuilder {
		private Builder() {
			super(DEFAULT_INSTANCE);
		}
	}

	public final static StatusMessage getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
}
