/*
 * Contract for building a MessageType from an InputStream, a CodedInput or a ByteStringInput, each
 * with an extension registry. Any of the four methods may throw ParseException2.
 */
package app.core;

import java.io.InputStream;

public interface MessageParser<MessageType> {
    MessageType parseFrom(InputStream input, ExtensionRegistry2 extensionRegistry) throws ParseException2;

    MessageType parseFromCodedStream(CodedInput codedStream, ExtensionRegistry2 extensionRegistry) throws ParseException2;

    MessageType parseDelimitedFrom(InputStream input, ExtensionRegistry2 extensionRegistry) throws ParseException2;

    MessageType parseFromByteString(ByteStringInput data, ExtensionRegistry2 extensionRegistry) throws ParseException2;
}
