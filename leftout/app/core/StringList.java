/*
 * Holds an immutable message with one repeated field of strings read from and written as
 * length-delimited byte strings, plus any unrecognized fields kept verbatim. Parsing goes through
 * the static parser, which runs the stream constructor; building goes through Builder, which
 * shares lists with built messages and copies them only before its next edit. Serialized size and
 * the initialized check are computed once and cached on the instance.
 */
package app.core;

import java.io.IOException;

import app.core.u9;

public final class StringList extends Extensions implements MessageOrBuilder2 {
    /**
     * Each call builds a fresh message from the stream, so a parse failure can attach the partly
     * filled message to its exception.
     */
    public static  MessageParser<StringList> parser = new AbstractParser2<StringList>() {
        @Override
        public StringList parsePartialFrom(ByteStringInput input, ExtensionRegistry2 extensionRegistry) throws ParseException2 {
            return new StringList(input, extensionRegistry);
        }
    };
    /**
     * Made with the no-init constructor; the static block below then sets its list, so it is
     * usable once the class is loaded.
     */
    private static final StringList defaultInstance = new StringList(true);
    private final CodedInput unknownFields;
    private StringListType values;
    /**
     * -1 means not yet computed; after the first check it holds 1.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Cached by getSerializedSize; the message never changes after construction, so the cache
     * stays valid.
     */
    private int memoizedSerializedSize = -1;

    static {
        defaultInstance.initFields();
    }

    private StringList(Extensions.Builder builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Reads tags until the end of input, collecting field 1 into a list and copying any other
     * field into the unknown-field buffer.
     */
    private StringList(ByteStringInput input, ExtensionRegistry2 extensionRegistry) throws ParseException2 {
        initFields();

        CodedInput.Builder unknownFields2 = CodedInput.newBuilder();
        CodedOutput unknownFieldsCodedOutput = CodedOutput.newInstance(unknownFields2, 1);
        boolean done = false;
        int mutable_bitField0 = 0;
        while (!done) {
            try {
                try {
                    int tag = input.readTag();
                    // A tag of 0 means the input has no more fields.
                    if (tag == 0) {
                        done = true;
                    } else if (tag != 10) {
                        if (!parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry, tag)) {
                            done = true;
                        }
                    } else {
                        // field 1, length-delimited
                        CodedInput bs = input.readBytes();
                        // The list is made on the first field-1 entry only; with no entries,
                        // values stays the shared value set by initFields.
                        if ((mutable_bitField0 & 1) != 1) {
                            this.values = new u9();
                            mutable_bitField0 |= 1;
                        }
                        this.values.add(bs);
                    }
                } catch (ParseException2 e) {
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e2) {
                    throw new ParseException2(e2.getMessage()).setUnfinishedMessage(this);
                }
            } catch (Throwable th) {
                if ((mutable_bitField0 & 1) == 1) {
                    this.values = this.values.getUnmodifiableView();
                }
                try {
                    unknownFieldsCodedOutput.flush();
                } catch (IOException ex) {
                } finally {
                    this.unknownFields = unknownFields2.build();
                }
                makeImmutable();
                throw th;
            }
        }
        // Freezes the list only if this parse created it; the shared initial value is left as is.
        if ((mutable_bitField0 & 1) == 1) {
            this.values = this.values.getUnmodifiableView();
        }
        try {
            unknownFieldsCodedOutput.flush();
        } catch (IOException ex2) {
        } finally {
            this.unknownFields = unknownFields2.build();
        }
        makeImmutable();
    }

    /**
     * Leaves values unset; only the default instance uses this path, and the static block fills it
     * in.
     */
    private StringList(boolean noInit) {
        this.unknownFields = CodedInput.EMPTY;
    }

    public static StringList getDefaultInstance() {
        return defaultInstance;
    }

    private void initFields() {
        // Every message and builder starts from this same shared value until an entry is added.
        this.values = u9.e5gS7pmI85;
    }

    public static Builder newBuilder() {
        return Builder.create();
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder(StringList prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    @Override
    public void writeTo(CodedOutput output) throws IOException {
        // Fills the size cache before writing, so nested size lookups during output do not
        // recompute it.
        getSerializedSize();
        for (int i = 0; i < this.values.size(); i++) {
            output.writeBytes(1, this.values.getByteString(i));
        }
        output.writeUnknownFields(this.unknownFields);
    }

    @Override
    public MessageParser<StringList> getParserForType() {
        return parser;
    }

    @Override
    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        int dataSize = 0;
        for (int i = 0; i < this.values.size(); i++) {
            dataSize += CodedOutput.computeBytesSizeNoTag(this.values.getByteString(i));
        }
        // Adds one tag byte per entry; for entries "ab" and "" the data is (1+2)+(1+0)=4 bytes,
        // plus 2 tag bytes gives 6, then the unknown-field size.
        int result = 0 + dataSize + (1 * getValuesList().size()) + this.unknownFields.size();
        this.memoizedSerializedSize = result;
        return result;
    }

    public StringCollection getValuesList() {
        return this.values;
    }

    public String getValue(int index) {
        return this.values.get(index);
    }

    @Override
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public Builder toBuilder() {
        return newBuilder(this);
    }

    /**
     * Bit 1 of bitField0 is set only while values is a private mutable copy owned by this builder.
     */
    public static final class Builder extends Extensions.Builder<StringList, Builder> implements MessageOrBuilder2 {
        private int bitField0;
        private StringListType values = u9.e5gS7pmI85;

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
        }

        /**
         * Copy-on-write: a list shared with a message or the initial shared value is copied before
         * the first edit.
         */
        private void ensureValuesIsMutable() {
            if ((this.bitField0 & 1) != 1) {
                this.values = new u9(this.values);
                this.bitField0 |= 1;
            }
        }

        private static Builder create() {
            return new Builder();
        }

        @Override
        public Builder clone() {
            return create().mergeFrom(buildPartial());
        }

        @Override
        public StringList build() {
            StringList result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw Response.INSTANCE.createUninitializedException(result);
        }

        /**
         * Hands the builder's list to the message after freezing it and clears bit 1, so a later
         * edit on this builder copies first instead of changing the built message.
         */
        public StringList buildPartial() {
            StringList result = new StringList(this);
            if ((this.bitField0 & 1) == 1) {
                this.values = this.values.getUnmodifiableView();
                this.bitField0 &= -2;
            }
            result.values = this.values;
            return result;
        }

        @Override
        public Builder mergeFrom(StringList other) {
            // Merging the default instance changes nothing and skips the unknown-field merge.
            if (other == StringList.getDefaultInstance()) {
                return this;
            }
            if (!other.values.isEmpty()) {
                // An empty builder adopts the other message's list without copying; clearing bit 1
                // makes the next edit copy it.
                if (this.values.isEmpty()) {
                    this.values = other.values;
                    this.bitField0 &= -2;
                } else {
                    ensureValuesIsMutable();
                    this.values.addAll(other.values);
                }
            }
            setUnknownFields(getUnknownFields().mergeFrom(other.unknownFields));
            return this;
        }

        @Override
        public Builder mergeFrom(ByteStringInput input, ExtensionRegistry2 extensionRegistry) throws IOException {
            // If parsing fails partway, the fields read so far are merged into this builder before
            // the exception is rethrown.
            StringList unfinishedMessage = null;
            StringList parsedMessage;
            try {
                try {
                    parsedMessage = StringList.parser.parsePartialFrom(input, extensionRegistry);
                } catch (ParseException2 e) {
                    unfinishedMessage = (StringList) e.getUnfinishedMessage();
                    throw e;
                }
            } catch (Throwable th) {
                if (unfinishedMessage != null) {
                    mergeFrom(unfinishedMessage);
                }
                throw th;
            }
            if (parsedMessage != null) {
                mergeFrom(parsedMessage);
            }
            return this;
        }
    }
}
