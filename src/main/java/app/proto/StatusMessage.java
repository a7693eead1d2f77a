package app.proto;

import protolite.LiteMessage;
import protolite.LiteMessageOrBuilder;
import protolite.MessageBuilder;
import protolite.MessageSchemaInfo;
import protolite.StatusBuilderTag;

public final class StatusMessage extends LiteMessage implements LiteMessageOrBuilder {
    private static final StatusMessage DEFAULT_INSTANCE;

    static {
        StatusMessage statusMessage = new StatusMessage();
        DEFAULT_INSTANCE = statusMessage;
        LiteMessage.register(StatusMessage.class, statusMessage);
    }

    private int bitField0_;
    private boolean enabled_;
    private String label_ = "";

	// Dispatches on the requested method ordinal, which is one-based.
	@Override
	public final Object invokeMethod(LiteMessage obj, int methodIndex) {
		switch (methodIndex - 1) {
			case 0:
				return (byte) 1;
			case 2:
				Object[] objects = new Object[3];
				objects[0] = "";
				objects[1] = "";
				objects[2] = "";
				return new MessageSchemaInfo(DEFAULT_INSTANCE, "", objects);
			case 3:
				return new StatusMessage();
			case 4:
				return new MessageBuilder((StatusBuilderTag) null);
			case 5:
				return DEFAULT_INSTANCE;
			default:
				return null;
		}
	}

	public final static StatusMessage getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
}
