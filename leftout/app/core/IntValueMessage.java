/*
 * Protocol-buffer-style message with one optional int32 field (number 1), plus extension fields
 * and preserved unknown bytes. Parsing goes through PARSER, which calls the stream constructor.
 * Building goes through Builder, which tracks set fields in a bit mask and copies them into a new
 * message in buildPartial. Bit 0 of bitField0 separates an explicit value from the default 0.
 * Serialization writes the field only when that bit is set, followed by extensions and the raw
 * unknown bytes. isInitialized and getSerializedSize cache their results, with -1 meaning not yet
 * computed.
 */
package app.core;

import java.io.IOException;

public final class IntValueMessage extends Extensions.ExtendableMessage<IntValueMessage> {
    /**
     * Shared parser that builds a message straight from the stream through the private stream
     * constructor, without any initialization check.
     */
    public static MessageParser<IntValueMessage> PARSER = new AbstractParser2<IntValueMessage>() {
        @Override
        public IntValueMessage parsePartialFrom(ByteStringInput input, ExtensionRegistry2 extensionRegistry2) throws ParseException2 {
            return new IntValueMessage(input, extensionRegistry2);
        }
    };
    /**
     * Shared empty message: no presence bit and no unknown bytes. Builder.mergeFrom compares
     * against it by reference to skip merging.
     */
    private static final IntValueMessage DEFAULT_INSTANCE = new IntValueMessage(true);
    /**
     * Bit 0 set means value was present when the message was parsed or built.
     */
    private int bitField0;
    /**
     * Cached result of isInitialized: -1 unknown, 0 false, 1 true.
     */
    private byte memoizedIsInitialized;
    /**
     * Byte count cached by getSerializedSize, -1 until first computed.
     */
    private int memoizedSerializedSize;
    private final CodedInput unknownFields;
    private int value;

    static {
        // Needed because the boolean constructor does not call initFields.
        DEFAULT_INSTANCE.initFields();
    }

    public static final class Builder extends Extensions.ExtendableBuilder<IntValueMessage, Builder> {
        private int bitField0;
        private int value;

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
        }

        private static Builder create() {
            return new Builder();
        }

        @Override
        public Builder clone() {
            // Round-trips through buildPartial, so the clone gets the same value and presence bit
            // without sharing this builder.
            return create().mergeFrom(buildPartial());
        }

        @Override
        public IntValueMessage build() {
            // Throws when extensions are not initialized. buildPartial skips this check.
            IntValueMessage buildPartial = buildPartial();
            if (buildPartial.isInitialized()) {
                return buildPartial;
            }
            throw Response.BuilderBase.newUninitializedMessageException(buildPartial);
        }

        public IntValueMessage buildPartial() {
            IntValueMessage intValueMessage = new IntValueMessage(this);
            int i = this.bitField0;
            // Copies the builder's bit 0 onto the message. A builder that never called setValue
            // yields value 0 with bit 0 clear, so hasValue is false.
            int i2 = (i & 1) != 1 ? 0 : 1;
            intValueMessage.value = this.value;
            intValueMessage.bitField0 = i2;
            return intValueMessage;
        }

        @Override
        public Builder mergeFrom(IntValueMessage intValueMessage) {
            if (intValueMessage == IntValueMessage.getDefaultInstance()) {
                return this;
            }
            // Only a present value overwrites. An absent one leaves this builder's value and
            // presence bit unchanged.
            if (intValueMessage.hasValue()) {
                setValue(intValueMessage.getValue());
            }
            mergeExtensionFields(intValueMessage);
            // Unknown bytes are appended, not replaced, so repeated merges accumulate them.
            setUnknownFields(getUnknownFields().concat(intValueMessage.unknownFields));
            return this;
        }

        @Override
        public Builder mergeFrom(ByteStringInput input, ExtensionRegistry2 extensionRegistry2) throws IOException {
            IntValueMessage intValueMessage = null;
            IntValueMessage parsePartialFrom;
            try {
                try {
                    parsePartialFrom = IntValueMessage.PARSER.parsePartialFrom(input, extensionRegistry2);
                } catch (ParseException2 e) {
                    // A failed parse still carries the partly read message. It is kept so the
                    // catch below can merge it before rethrowing.
                    intValueMessage = (IntValueMessage) e.getUnfinishedMessage();
                    throw e;
                }
            } catch (Throwable th) {
                // keep whatever was parsed before the failure
                if (intValueMessage != null) {
                    mergeFrom(intValueMessage);
                }
                throw th;
            }
            if (parsePartialFrom != null) {
                mergeFrom(parsePartialFrom);
            }
            return this;
        }

        public Builder setValue(int i) {
            // Marks the field present. Setting 0 still counts as present, unlike never calling
            // this.
            this.bitField0 |= 1;
            this.value = i;
            return this;
        }
    }

    public static IntValueMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public IntValueMessage getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public MessageParser<IntValueMessage> getParserForType() {
        return PARSER;
    }

    private IntValueMessage(Extensions.ExtendableBuilder<IntValueMessage, ?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Used only for DEFAULT_INSTANCE; the flag is ignored.
     */
    private IntValueMessage(boolean z) {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = CodedInput.EMPTY;
    }

    /**
     * Reads tags until tag 0 or until parseUnknownField returns false. Every tag other than 8 is
     * handed to parseUnknownField, together with the registry and the unknown-bytes output.
     */
    private IntValueMessage(ByteStringInput input, ExtensionRegistry2 extensionRegistry2) throws ParseException2 {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
        // Resets value to 0, so an absent field reads as 0.
        initFields();
        CodedInput.Output unknownFieldsOutput = CodedInput.newOutput();
        CodedOutput unknownFieldsCodedOutput = CodedOutput.newInstance(unknownFieldsOutput, 1);
        boolean z = false;
        while (!z) {
            try {
                try {
                    int tag = input.readTag();
                    if (tag == 0) {
                        z = true;
                    } else if (tag != 8) {
                        if (!parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry2, tag)) {
                            z = true;
                        }
                    } else {
                        // Tag 8 is field 1 shifted left by 3 with wire type 0 (varint). A repeated
                        // occurrence overwrites the earlier value.
                        this.bitField0 |= 1;
                        this.value = input.readInt32();
                    }
                } catch (ParseException2 e) {
                    // Attaching this partly filled message lets Builder.mergeFrom keep what was
                    // read.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e2) {
                    throw new ParseException2(e2.getMessage()).setUnfinishedMessage(this);
                }
            } catch (Throwable th) {
                // On any failure, the unknown bytes read so far are still flushed into
                // unknownFields and extensions are frozen before rethrowing. The unfinished
                // message attached to the exception therefore holds them.
                try {
                    unknownFieldsCodedOutput.flush();
                } catch (IOException e3) {
                } finally {
                    this.unknownFields = unknownFieldsOutput.toCodedInput();
                }
                makeExtensionsImmutable();
                throw th;
            }
        }
        // Same finishing steps on success. A flush error is ignored, and unknownFields is assigned
        // regardless.
        try {
            unknownFieldsCodedOutput.flush();
        } catch (IOException e4) {
        } finally {
            this.unknownFields = unknownFieldsOutput.toCodedInput();
        }
        makeExtensionsImmutable();
    }

    private void initFields() {
        this.value = 0;
    }

    public boolean hasValue() {
        return (this.bitField0 & 1) == 1;
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public final boolean isInitialized() {
        // No field of this message is checked here, so only extensions can make this false.
        byte b = this.memoizedIsInitialized;
        if (b == 1) {
            return true;
        }
        if (b == 0) {
            return false;
        }
        if (!extensionsAreInitialized()) {
            this.memoizedIsInitialized = 0;
            return false;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutput output) throws IOException {
        // Called only to fill the size cache before writing; its result is not used.
        getSerializedSize();
        Extensions.ExtendableMessage<IntValueMessage>.ExtensionWriter extensionWriter = newExtensionWriter();
        if ((this.bitField0 & 1) == 1) {
            output.writeInt32(1, this.value);
        }
        // Extensions are written after field 1 and before the unknown bytes, which are copied out
        // unchanged.
        extensionWriter.writeUntil(200, output);
        output.writeRawBytes(this.unknownFields);
    }

    @Override
    public int getSerializedSize() {
        int i = this.memoizedSerializedSize;
        if (i != -1) {
            return i;
        }
        int i2 = 0;
        // Example: value 5 present costs 1 tag byte plus 1 varint byte, so 2. A negative value
        // takes 10 varint bytes, so 11.
        if ((this.bitField0 & 1) == 1) {
            i2 = 0 + CodedOutput.computeInt32Size(1, this.value);
        }
        int size = i2 + extensionsSerializedSize() + this.unknownFields.size();
        this.memoizedSerializedSize = size;
        return size;
    }

    public static Builder newBuilder() {
        return Builder.create();
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilderFrom(IntValueMessage intValueMessage) {
        // Copies this message's value, extensions and unknown bytes into a fresh builder. The
        // default instance yields an empty builder.
        return newBuilder().mergeFrom(intValueMessage);
    }

    @Override
    public Builder toBuilder() {
        return newBuilderFrom(this);
    }
}
