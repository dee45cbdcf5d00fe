/*
 * Static pass-throughs that run builder operations on a Message.Builder and return its result
 * unchanged, typed as MessageLite or MessageLite.Builder. Each merge variant matches one input
 * kind, with or without an extension registry.
 */
package com.alsatro.sdk.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.io.InputStream;

public abstract class MessageBuilders {
    /**
     * buildPartial returns the message even when required fields are unset, whereas build below
     * throws UninitializedMessageException in that case.
     */
    public static MessageLite buildPartial(Message.Builder builder) {
        return builder.buildPartial();
    }

    public static MessageLite build(Message.Builder builder) {
        return builder.build();
    }

    /**
     * Returns a separate builder with the same contents, so later changes to either one do not
     * affect the other.
     */
    public static MessageLite.Builder clone(Message.Builder builder) {
        return builder.clone();
    }

    /**
     * Resets this same builder and returns it rather than a new one.
     */
    public static MessageLite.Builder clear(Message.Builder builder) {
        return builder.clear();
    }

    public static MessageLite.Builder mergeFrom(Message.Builder builder, CodedInputStream cis, ExtensionRegistryLite registry) throws IOException {
        return builder.mergeFrom(cis, registry);
    }

    /**
     * Without a registry, extension fields are parsed as unknown fields.
     */
    public static MessageLite.Builder mergeFrom(Message.Builder builder, CodedInputStream cis) throws IOException {
        return builder.mergeFrom(cis);
    }

    public static MessageLite.Builder mergeFrom(Message.Builder builder, InputStream input, ExtensionRegistryLite registry) throws IOException {
        return builder.mergeFrom(input, registry);
    }

    /**
     * Reads the stream until it ends, so several messages cannot share one stream this way.
     */
    public static MessageLite.Builder mergeFrom(Message.Builder builder, InputStream input) throws IOException {
        return builder.mergeFrom(input);
    }

    public static MessageLite.Builder mergeFrom(Message.Builder builder, ByteString data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
        return builder.mergeFrom(data, registry);
    }

    public static MessageLite.Builder mergeFrom(Message.Builder builder, ByteString data) throws InvalidProtocolBufferException {
        return builder.mergeFrom(data);
    }

    /**
     * Only the bytes data[off] through data[off + len - 1] are parsed.
     */
    public static MessageLite.Builder mergeFrom(Message.Builder builder, byte[] data, int off, int len, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
        return builder.mergeFrom(data, off, len, registry);
    }

    public static MessageLite.Builder mergeFrom(Message.Builder builder, byte[] data, int off, int len) throws InvalidProtocolBufferException {
        return builder.mergeFrom(data, off, len);
    }

    public static MessageLite.Builder mergeFrom(Message.Builder builder, byte[] data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
        return builder.mergeFrom(data, registry);
    }

    public static MessageLite.Builder mergeFrom(Message.Builder builder, byte[] data) throws InvalidProtocolBufferException {
        return builder.mergeFrom(data);
    }
}
