package app.core;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public final class ConsentProto {
    private static Descriptors.FileDescriptor fileDescriptor;
    private static final Descriptors.Descriptor messageDescriptor;
    private static final GeneratedMessage.FieldAccessorTable fieldAccessorTable;

    static {
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{"\n\u0010cusu_proto.proto\u0012\ncusu_merge\"'\n\tCusu_file\u0012\f\n\u0004v2_0\u0018\u0001 \u0002(\f\u0012\f\n\u0004v2_1\u0018\u0002 \u0002(\fB\u000f\n\rcom.dat.proto"}, new Descriptors.FileDescriptor[0], new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            @Override
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor fileDescriptor2) {
                ConsentProto.fileDescriptor = fileDescriptor2;
                return null;
            }
        });
        Descriptors.Descriptor descriptor = getDescriptor().getMessageTypes().get(0);
        messageDescriptor = descriptor;
        fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(descriptor, new String[]{"V20", "V21"});
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return fileDescriptor;
    }

    public static final class ConsentMessage extends GeneratedMessage implements MessageOrBuilder {
        private static final ConsentMessage DEFAULT_INSTANCE = new ConsentMessage();
        @Deprecated
        public static final Parser<ConsentMessage> PARSER = new AbstractParser<ConsentMessage>() {
            @Override
            public ConsentMessage parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
                return new ConsentMessage(codedInputStream, extensionRegistryLite);
            }
        };
        private int bitField0_;
        private byte memoizedIsInitialized = -1;
        private ByteString v20_;
        private ByteString v21_;

        private ConsentMessage() {
            ByteString byteString = ByteString.EMPTY;
            this.v21_ = byteString;
            this.v20_ = byteString;
        }

        private ConsentMessage(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            this();
            UnknownFieldSet.Builder newBuilder = UnknownFieldSet.newBuilder();
            boolean z = false;
            try {
                while (!z) {
                    try {
                        int readTag = codedInputStream.readTag();
                        if (readTag != 0) {
                            if (readTag != 10) {
                                if (readTag != 18) {
                                    if (!parseUnknownField(codedInputStream, newBuilder, extensionRegistryLite, readTag)) {
                                        z = true;
                                    }
                                } else {
                                    this.bitField0_ |= 2;
                                    this.v21_ = codedInputStream.readBytes();
                                }
                            } else {
                                this.bitField0_ |= 1;
                                this.v20_ = codedInputStream.readBytes();
                            }
                        } else {
                            z = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e2) {
                        throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
                    }
                }
            } finally {
                this.unknownFields = newBuilder.build();
                makeExtensionsImmutable();
            }
        }

        private ConsentMessage(GeneratedMessage.Builder<?> builder) {
            super(builder);
        }

        @Override
        protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
            return ConsentProto.fieldAccessorTable.ensureFieldAccessorsInitialized(ConsentMessage.class, ConsentMessageBuilder.class);
        }

        public static final class ConsentMessageBuilder extends GeneratedMessage.Builder<ConsentMessageBuilder> implements MessageOrBuilder {
            private int bitField0_;
            private ByteString v20_;
            private ByteString v21_;

            private void maybeForceBuilderInitialization() {
                ConsentMessage.alwaysUseFieldBuilders();
            }

            @Override
            protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
                return ConsentProto.fieldAccessorTable.ensureFieldAccessorsInitialized(ConsentMessage.class, ConsentMessageBuilder.class);
            }

            private ConsentMessageBuilder() {
                this.v21_ = ByteString.EMPTY;
                this.v20_ = ByteString.EMPTY;
                maybeForceBuilderInitialization();
            }

            private ConsentMessageBuilder(GeneratedMessage.BuilderParent builderParent) {
                super(builderParent);
                this.v21_ = ByteString.EMPTY;
                this.v20_ = ByteString.EMPTY;
                maybeForceBuilderInitialization();
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return ConsentProto.messageDescriptor;
            }

            @Override
            public ConsentMessage getDefaultInstanceForType() {
                return ConsentMessage.getDefaultInstance();
            }

            @Override
            public ConsentMessage build() {
                ConsentMessage buildPartial = buildPartial();
                if (buildPartial.isInitialized()) {
                    return buildPartial;
                }
                throw AbstractMessage.Builder.newUninitializedMessageException(buildPartial);
            }

            @Override
            public ConsentMessage buildPartial() {
                ConsentMessage consentMessage = new ConsentMessage(this);
                int i = this.bitField0_;
                int i2 = 0 | (i & 1);
                consentMessage.v20_ = this.v20_;
                if ((i & 2) == 2) {
                    i2 |= 2;
                }
                consentMessage.v21_ = this.v21_;
                consentMessage.bitField0_ = i2;
                onBuilt();
                return consentMessage;
            }

            @Override
            public ConsentMessageBuilder mergeFrom(Message message) {
                if (message instanceof ConsentMessage) {
                    return mergeFrom((ConsentMessage) message);
                }
                super.mergeFrom(message);
                return this;
            }

            public ConsentMessageBuilder mergeFrom(ConsentMessage consentMessage) {
                if (consentMessage == ConsentMessage.getDefaultInstance()) {
                    return this;
                }
                if (consentMessage.hasV20()) {
                    setV20(consentMessage.getV20());
                }
                if (consentMessage.hasV21()) {
                    setV21(consentMessage.getV21());
                }
                mergeUnknownFields(consentMessage.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public ConsentMessageBuilder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
                ConsentMessage consentMessage = null;
                try {
                    try {
                        ConsentMessage parsePartialFrom = ConsentMessage.PARSER.parsePartialFrom(codedInputStream, extensionRegistryLite);
                        if (parsePartialFrom != null) {
                            mergeFrom(parsePartialFrom);
                        }
                        return this;
                    } catch (InvalidProtocolBufferException e) {
                        consentMessage = (ConsentMessage) e.getUnfinishedMessage();
                        throw e.unwrapIOException();
                    }
                } catch (Throwable th) {
                    if (consentMessage != null) {
                        mergeFrom(consentMessage);
                    }
                    throw th;
                }
            }

            public ConsentMessageBuilder setV20(ByteString byteString) {
                Objects.requireNonNull(byteString);
                this.bitField0_ = 1 | this.bitField0_;
                this.v20_ = byteString;
                onChanged();
                return this;
            }

            public ConsentMessageBuilder setV21(ByteString byteString) {
                Objects.requireNonNull(byteString);
                this.bitField0_ |= 2;
                this.v21_ = byteString;
                onChanged();
                return this;
            }
        }

        public static ConsentMessageBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected ConsentMessageBuilder newBuilderForType(GeneratedMessage.BuilderParent builderParent) {
            return new ConsentMessageBuilder(builderParent);
        }

        public static ConsentMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static ConsentMessage parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessage.parseWithIOException(PARSER, inputStream);
        }

        public boolean hasV20() {
            return (this.bitField0_ & 1) == 1;
        }

        public ByteString getV20() {
            return this.v20_;
        }

        public boolean hasV21() {
            return (this.bitField0_ & 2) == 2;
        }

        public ByteString getV21() {
            return this.v21_;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        static boolean alwaysUseFieldBuilders() {
            return GeneratedMessage.alwaysUseFieldBuilders;
        }

        @Override
        public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                codedOutputStream.writeBytes(1, this.v20_);
            }
            if ((this.bitField0_ & 2) == 2) {
                codedOutputStream.writeBytes(2, this.v21_);
            }
            this.unknownFields.writeTo(codedOutputStream);
        }

        @Override
        public int getSerializedSize() {
            int i = this.memoizedSize;
            if (i != -1) {
                return i;
            }
            int i2 = 0;
            if ((this.bitField0_ & 1) == 1) {
                i2 = 0 + CodedOutputStream.computeBytesSize(1, this.v20_);
            }
            if ((this.bitField0_ & 2) == 2) {
                i2 += CodedOutputStream.computeBytesSize(2, this.v21_);
            }
            int serializedSize = i2 + this.unknownFields.getSerializedSize();
            this.memoizedSize = serializedSize;
            return serializedSize;
        }

        @Override
        public ConsentMessageBuilder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public ConsentMessageBuilder toBuilder() {
            if (this == DEFAULT_INSTANCE) {
                return new ConsentMessageBuilder();
            }
            return new ConsentMessageBuilder().mergeFrom(this);
        }

        @Override
        public Parser<ConsentMessage> getParserForType() {
            return PARSER;
        }

        @Override
        public ConsentMessage getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public final boolean isInitialized() {
            byte b = this.memoizedIsInitialized;
            if (b == 1) {
                return true;
            }
            if (b == 0) {
                return false;
            }
            if (!hasV20()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if (!hasV21()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }
    }
}
