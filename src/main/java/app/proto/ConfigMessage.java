package app.proto;

import protolite.ConfigBuilderTag;
import protolite.LiteMessage;
import protolite.LiteMessageOrBuilder;
import protolite.MessageBuilder;
import protolite.MessageSchemaInfo;

public final class ConfigMessage extends LiteMessage implements LiteMessageOrBuilder {

	private static final ConfigMessage DEFAULT_INSTANCE;

	static {
		ConfigMessage instance = new ConfigMessage();
		DEFAULT_INSTANCE = instance;
		LiteMessage.register(ConfigMessage.class, instance);
	}

	private int bitField0_;
	private ConfigSection section_;

	// Dispatches on the requested method ordinal, which is one-based.
	@Override
	public final Object invokeMethod(LiteMessage obj, int methodIndex) {
		switch (methodIndex - 1) {
			case 0:
				return (byte) 1;
			case 2:
				Object[] objects = new Object[2];
				objects[0] = "";
				objects[1] = "";
				return new MessageSchemaInfo(DEFAULT_INSTANCE, "", objects);
			case 3:
				return new ConfigMessage();
			case 4:
				return new MessageBuilder((ConfigBuilderTag) null);
			case 5:
				return DEFAULT_INSTANCE;
			default:
				return null;
		}
	}

	public final static ConfigMessage getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
}
