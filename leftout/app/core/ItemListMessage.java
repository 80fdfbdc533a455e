/*
 * A protobuf-style message with one repeated field of ListItem entries plus the raw bytes of
 * unrecognised fields. PARSER builds messages by reading a stream tag by tag in the private stream
 * constructor. ItemListBuilder builds them by merging other messages and then freezing its list in
 * buildPartial. A built message's list is either unmodifiable or the shared empty list, so a
 * builder copies it before appending. The serialized size is computed once and cached, and writeTo
 * computes it before writing.
 */
package app.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ItemListMessage extends Extensions implements MessageOrBuilder2 {
    /**
     * Delegates to the stream constructor; on a parse failure the thrown ParseException2 carries
     * the partly read message.
     */
    public static MessageParser<ItemListMessage> PARSER = new AbstractParser2<ItemListMessage>() {
        @Override
        public ItemListMessage parseFromByteString(ByteStringInput input, ExtensionRegistry2 extensionRegistry) throws ParseException2 {
            return new ItemListMessage(input, extensionRegistry);
        }
    };
    /**
     * Built by the no-init constructor, so its items stay null until the static block at the end
     * of the class runs initFields.
     */
    private static final ItemListMessage DEFAULT_INSTANCE = new ItemListMessage(true);
    /**
     * -1 means not yet computed, 1 means true, 0 means false.
     */
    private byte memoizedIsInitialized = (byte) -1;
    /**
     * -1 means the size has not been computed yet.
     */
    private int memoizedSize = -1;
    private List<ListItem> items;
    private final CodedInput unknownFields;

    public static final class ItemListBuilder extends Builder<ItemListMessage, ItemListBuilder> implements MessageOrBuilder2 {
        /**
         * Bit 1 set means items is an ArrayList this builder owns and may change. Clear means the
         * list may be shared with a message or be immutable.
         */
        private int bitField0;
        private List<ListItem> items = Collections.emptyList();

        private ItemListBuilder() {
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
        }

        /**
         * Copy on write: the first append after adopting a shared list copies it, so the other
         * message is never changed.
         */
        private void ensureItemsIsMutable() {
            if ((this.bitField0 & 1) != 1) {
                this.items = new ArrayList<>(this.items);
                this.bitField0 |= 1;
            }
        }

        private static ItemListBuilder create() {
            return new ItemListBuilder();
        }

        @Override
        public ItemListBuilder mergeFrom(ItemListMessage other) {
            // Identity check only; merging the default instance adds nothing.
            if (other == ItemListMessage.getDefaultInstance()) {
                return this;
            }
            if (!other.items.isEmpty()) {
                // An empty builder adopts the other message's list without copying and clears bit
                // 1, so a later append copies it first.
                if (this.items.isEmpty()) {
                    this.items = other.items;
                    this.bitField0 &= -2;
                } else {
                    ensureItemsIsMutable();
                    this.items.addAll(other.items);
                }
            }
            // Unknown bytes from the other message are appended after this builder's own.
            mergeUnknownFields(getUnknownFields().mergeFrom(other.unknownFields));
            return this;
        }

        @Override
        public ItemListBuilder clone() {
            // buildPartial freezes the list, so the old and new builders share an unmodifiable
            // list until one of them appends and copies it.
            return ItemListBuilder.create().mergeFrom(buildPartial());
        }

        @Override
        public ItemListMessage build() {
            ItemListMessage result = buildPartial();
            // As written, isInitialized only ever stores and returns true, so this returns the
            // result.
            if (result.isInitialized()) {
                return result;
            }
            throw Response.INSTANCE.newUninitializedMessageException(result);
        }

        @Override
        public ItemListBuilder mergeFrom(ByteStringInput input, ExtensionRegistry2 extensionRegistry) throws IOException {
            ItemListMessage itemListMessage = null;
            ItemListMessage parsedMessage;
            try {
                try {
                    parsedMessage = ItemListMessage.PARSER.parseFromByteString(input, extensionRegistry);
                } catch (ParseException2 e) {
                    itemListMessage = (ItemListMessage) e.getUnfinishedMessage();
                    throw e;
                }
            } catch (Throwable th) {
                if (itemListMessage != null) {
                    mergeFrom(itemListMessage);
                }
                throw th;
            }
            if (parsedMessage != null) {
                mergeFrom(parsedMessage);
            }
            return this;
        }

        /**
         * Wraps an owned list as unmodifiable and clears bit 1, so the message and builder share
         * it safely; the next append in the builder copies it.
         */
        public ItemListMessage buildPartial() {
            ItemListMessage result = new ItemListMessage(this);
            if ((this.bitField0 & 1) == 1) {
                this.items = Collections.unmodifiableList(this.items);
                this.bitField0 &= -2;
            }
            result.items = this.items;
            return result;
        }
    }

    /**
     * Only the unknown fields are taken from the builder; buildPartial assigns items right after
     * this returns.
     */
    private ItemListMessage(Builder<ItemListMessage, ?> builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Reads tags until tag 0, which marks the end of input, or until parseUnknownField returns
     * false. Unrecognised fields are copied into a buffer that becomes unknownFields.
     */
    private ItemListMessage(ByteStringInput input, ExtensionRegistry2 extensionRegistry) throws ParseException2 {
        initFields();
        CodedInput.Output unknownFieldsOutput = CodedInput.newOutput();
        CodedOutput unknownFieldsCodedOutput = CodedOutput.newInstance(unknownFieldsOutput, 1);
        boolean done = false;
        int mutableBits = 0;
        while (!done) {
            try {
                try {
                    int tag = input.readTag();
                    if (tag != 0) {
                        // field 1, length-delimited: one list item
                        if (tag == 10) {
                            // The list is allocated on the first item only, so a message with no
                            // items keeps the shared empty list from initFields.
                            if ((mutableBits & 1) != 1) {
                                this.items = new ArrayList<>();
                                mutableBits |= 1;
                            }
                            this.items.add(input.readMessage(ListItem.PARSER, extensionRegistry));
                            continue;
                        }
                        if (parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry, tag)) {
                            continue;
                        }
                    }
                    done = true;
                } catch (ParseException2 e) {
                    // Both kinds of failure attach this partly built object, so a caller can
                    // recover the items read so far.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw new ParseException2(e.getMessage()).setUnfinishedMessage(this);
                }
            } catch (Throwable th) {
                // The same finishing steps as on success run before rethrowing: freeze the list,
                // then collect the unknown bytes. This keeps the unfinished message attached to
                // the exception consistent.
                if ((mutableBits & 1) == 1) {
                    this.items = Collections.unmodifiableList(this.items);
                }
                try {
                    unknownFieldsCodedOutput.flush();
                } catch (IOException e) {
                    // nothing to do, the unknown fields are taken as they are
                } finally {
                    this.unknownFields = unknownFieldsOutput.toCodedInput();
                }
                makeExtensionsImmutable();
                throw th;
            }
        }
        if ((mutableBits & 1) == 1) {
            this.items = Collections.unmodifiableList(this.items);
        }
        try {
            unknownFieldsCodedOutput.flush();
        } catch (IOException e) {
            // nothing to do, the unknown fields are taken as they are
        } finally {
            this.unknownFields = unknownFieldsOutput.toCodedInput();
        }
        makeExtensionsImmutable();
    }

    /**
     * Used only for DEFAULT_INSTANCE; items is left unset here.
     */
    private ItemListMessage(boolean noInit) {
        this.unknownFields = CodedInput.EMPTY;
    }

    public static ItemListMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void initFields() {
        this.items = Collections.emptyList();
    }

    @Override
    public void writeTo(CodedOutput codedOutput) throws IOException {
        // Called only so the size is computed and cached before anything is written.
        getSerializedSize();
        for (int i = 0; i < this.items.size(); i++) {
            codedOutput.writeMessage(1, this.items.get(i));
        }
        codedOutput.writeUnknownFields(this.unknownFields);
    }

    @Override
    public int getSerializedSize() {
        // Cached after the first call; the list is unmodifiable, so the value stays correct. Each
        // item adds computeMessageSize for field 1, then the unknown bytes are added.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        for (int i = 0; i < this.items.size(); i++) {
            size += CodedOutput.computeMessageSize(1, this.items.get(i));
        }
        size += this.unknownFields.size();
        this.memoizedSize = size;
        return size;
    }

    @Override
    public final boolean isInitialized() {
        // There are no required fields to check, so the first call stores 1 and every call returns
        // true.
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
    public MessageParser<ItemListMessage> getParserForType() {
        return PARSER;
    }

    @Override
    public ItemListBuilder newBuilderForType() {
        return newBuilder();
    }

    public static ItemListBuilder newBuilder() {
        return ItemListBuilder.create();
    }

    @Override
    public ItemListBuilder toBuilder() {
        return newBuilderFrom(this);
    }

    public static ItemListBuilder newBuilderFrom(ItemListMessage prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    /**
     * Returns the stored list itself, not a copy; it is unmodifiable or the shared empty list.
     */
    public List<ListItem> getItemsList() {
        return this.items;
    }

    public int getItemsCount() {
        return this.items.size();
    }

    static {
        // Runs after PARSER and DEFAULT_INSTANCE are assigned, and gives the default instance its
        // empty list.
        DEFAULT_INSTANCE.initFields();
    }
}
