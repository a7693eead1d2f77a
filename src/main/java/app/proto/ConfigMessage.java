package app.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ConfigMessage extends GeneratedMessageLite<ConfigMessage, ConfigMessage.Builder> implements MessageLiteOrBuilder {

	private static final ConfigMessage DEFAULT_INSTANCE;

	static {
		ConfigMessage instance = new ConfigMessage();
		DEFAULT_INSTANCE = instance;
		GeneratedMessageLite.registerDefaultInstance(ConfigMessage.class, instance);
	}

	private int bitField0_;
	private ConfigSection section_;

	// Dispatches on the requested method's zero-based ordinal (the +1 and -1 cancel out).
	@Override
	protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
		int methodIndex = method.ordinal() + 1;
		switch (methodIndex - 1) {
			case 0:
				return (byte) 1;
			case 2:
				Object[] objects = new Object[2];
				objects[0] = "";
				objects[1] = "";
				return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "", objects);
			case 3:
				return new ConfigMessage();
			case 4:
				return new Builder();
			case 5:
				return DEFAULT_INSTANCE;
			default:
				return null;
		}
	}

	public static final class Builder extends GeneratedMessageLite.Builder<ConfigMessage, Builder> implements MessageLiteOrBuilder {
		private Builder() {
			super(DEFAULT_INSTANCE);
		}
	}

	public final static ConfigMessage getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
}
