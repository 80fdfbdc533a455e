package app.core;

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

public final class FileMergeProtos {

    public static final class MergeFile extends GeneratedMessage implements MergeFileOrBuilder {
        private static final MergeFile defaultInstance = new MergeFile();
        @Deprecated
        public static final Parser<MergeFile> PARSER = new AbstractParser<MergeFile>() {
            @Override
            public MergeFile parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new MergeFile(input, extensionRegistry);
            }
        };
        private byte memoizedIsInitialized = -1;
        // cusu_merge.Cusu_file.v2_0
        private ByteString v20;

        // cusu_merge.Cusu_file.v2_1
        private ByteString v21;
        private int bitField0;

        private MergeFile() {
            v20 = ByteString.EMPTY;
            v21 = ByteString.EMPTY;
        }

        private MergeFile(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            UnknownFieldSet.Builder unknownFields_builder = UnknownFieldSet.newBuilder();
            boolean done = false;
            try {
                while (!done) {
                    int tag = input.readTag();
                    if (tag == 0) {
                        done = true;
                    } else if (tag == 10) {
                        bitField0 |= 1;
                        v20 = input.readBytes();
                    } else if (tag == 18) {
                        bitField0 |= 2;
                        v21 = input.readBytes();
                    } else if (!parseUnknownField(input, unknownFields_builder, extensionRegistry, tag)) {
                        done = true;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e2) {
                throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields_builder.build();
                makeExtensionsImmutable();
            }
        }

        private MergeFile(GeneratedMessage.Builder<?> builder) {
            super(builder);
        }

        public static MergeFileBuilder newBuilder() {
            return defaultInstance.createBuilder();
        }

        public static MergeFile getDefaultInstance() {
            return defaultInstance;
        }

        public static MergeFile parseFrom(InputStream input) throws IOException {
            return GeneratedMessage.parseWithIOException(PARSER, input);
        }

        public ByteString getV20() {
            return this.v20;
        }

        public boolean hasV21() {
            return (bitField0 & 2) == 2;
        }

        public ByteString getV21() {
            return this.v21;
        }

        protected MergeFileBuilder newBuilder(GeneratedMessage.BuilderParent parent) {
            return new MergeFileBuilder(parent);
        }

        public boolean hasV20() {
            return (bitField0 & 1) == 1;
        }

        @Override
        public Parser<MergeFile> getParserForType() {
            return PARSER;
        }

        @Override
        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0 & 1) == 1) {
                size = 0 + CodedOutputStream.computeBytesSize(1, this.v20);
            }
            if ((this.bitField0 & 2) == 2) {
                size += CodedOutputStream.computeBytesSize(2, this.v21);
            }
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        @Override
        protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
            return fieldAccessorTable.ensureFieldAccessorsInitialized(MergeFile.class, MergeFileBuilder.class);
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == (byte) 1) {
                return true;
            }
            if (isInitialized == (byte) 0) {
                return false;
            }
            if (hasV20()) {
                if (hasV21()) {
                    this.memoizedIsInitialized = (byte) 1;
                    return true;
                }
                this.memoizedIsInitialized = (byte) 0;
                return false;
            }
            this.memoizedIsInitialized = (byte) 0;
            return false;
        }

        @Override
        public Message.Builder newBuilderForType() {
            return newBuilderInstance();
        }

        @Override
        protected Message.Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
            return newBuilder(parent);
        }

        public MergeFileBuilder createBuilder() {
            return defaultInstance == this ? new MergeFileBuilder() : new MergeFileBuilder().mergeFromMergeFile(this);
        }

        public MergeFileBuilder newBuilderInstance() {
            return newBuilder();
        }

        @Override
        public MergeFileBuilder toBuilder() {
            return createBuilder();
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0 & 1) == 1) {
                output.writeBytes(1, this.v20);
            }
            if ((this.bitField0 & 2) == 2) {
                output.writeBytes(2, this.v21);
            }
            this.unknownFields.writeTo(output);
        }

        @Override
        public MergeFile getDefaultInstanceForType() {
            return defaultInstance;
        }

        public static final class MergeFileBuilder extends GeneratedMessage.Builder<MergeFileBuilder>
                implements MergeFileOrBuilder {
            private int bitField0;
            // cusu_merge.Cusu_file.v2_0
            private ByteString v20 = ByteString.EMPTY;

            // cusu_merge.Cusu_file.v2_1
            private ByteString v21 = ByteString.EMPTY;

            private MergeFileBuilder() {
                maybeForceBuilderInitialization();
            }

            private MergeFileBuilder(GeneratedMessage.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                boolean maybeForceBuilderInitialization = MergeFile.alwaysUseFieldBuilders;
            }

            public MergeFileBuilder setV21(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0 |= 2;
                v21 = value;
                onChanged();
                return this;
            }

            @Override
            public MergeFile build() {
                MergeFile result = buildPartialMergeFile();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            public MergeFile buildPartialMergeFile() {
                MergeFile out = new MergeFile(this);
                int from_bitField0 = this.bitField0;
                int to_bitField0 = 0;
                if ((from_bitField0 & 1) == 1) {
                    to_bitField0 = 1;
                }
                out.v20 = this.v20;
                if ((from_bitField0 & 2) == 2) {
                    to_bitField0 |= 2;
                }
                out.v21 = this.v21;
                out.bitField0 = to_bitField0;
                onBuilt();
                return out;
            }

            public boolean hasV20() {
                return (bitField0 & 1) == 1;
            }

            @Override
            public Message buildPartial() {
                return buildPartialMergeFile();
            }

            public MergeFileBuilder setV20(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0 |= 1;
                v20 = value;
                onChanged();
                return this;
            }

            @Override
            public MergeFileBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                MergeFile parsedMessage = null;
                try {
                    parsedMessage = MergeFile.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (MergeFile) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFromMergeFile(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public MergeFileBuilder mergeFrom(Message other) {
                if (other instanceof MergeFile) {
                    return mergeFromMergeFile((MergeFile) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public MergeFileBuilder mergeFromMergeFile(MergeFile other) {
                if (other == MergeFile.getDefaultInstance()) {
                    return this;
                }
                if (other.hasV20()) {
                    setV20(other.getV20());
                }
                if (other.hasV21()) {
                    setV21(other.getV21());
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public MergeFile getDefaultInstanceForType() {
                return MergeFile.getDefaultInstance();
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return mergeFileDescriptor;
            }

            @Override
            protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
                return fieldAccessorTable.ensureFieldAccessorsInitialized(MergeFile.class, MergeFileBuilder.class);
            }

            @Override
            public final boolean isInitialized() {
                if (!hasV20()) {
                    return false;
                }
                if (!hasV21()) {
                    return false;
                }
                return true;
            }

            public boolean hasV21() {
                return (bitField0 & 2) == 2;
            }
        }
    }

    public interface MergeFileOrBuilder extends MessageOrBuilder {
    }

    private static Descriptors.FileDescriptor fileDescriptor;
    private static final Descriptors.Descriptor mergeFileDescriptor;
    private static final GeneratedMessage.FieldAccessorTable fieldAccessorTable;

    static {
        String[] descriptorData = new String[]{
                "\n\u0010cusu_proto.proto\u0012\ncusu_merge\"'\n\tCusu_file\u0012\f\n\u0004v2_0\u0018\u0001 \u0002(\f\u0012\f\n\u0004v2_1\u0018\u0002 \u0002(\fB\u000f\n\rcom.dat.proto"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    @Override
                    public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                        FileMergeProtos.fileDescriptor = root;
                        return null;
                    }
                };

        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0],
                assigner);

        mergeFileDescriptor = getDescriptor().getMessageTypes().get(0);

        fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(mergeFileDescriptor, new String[]{"V20", "V21"});
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return fileDescriptor;
    }
}
