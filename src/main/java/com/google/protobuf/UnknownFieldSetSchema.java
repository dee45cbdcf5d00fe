/*
 * Lets the generic schema-driven parser and writer keep fields that a message's schema does not
 * know, with UnknownFieldSet as the stored form and its Builder used while parsing. Each add
 * method wraps one value in a single-value Field and merges it into the builder under its field
 * number, so a number seen twice gathers values instead of replacing them. Messages are cast to
 * GeneratedMessage, and their unknownFields slot is read, turned into a builder, or replaced.
 * Sizing and writing delegate to the set itself.
 */
package com.google.protobuf;

import java.io.IOException;

class UnknownFieldSetSchema extends UnknownFieldSchema<UnknownFieldSet, UnknownFieldSet.Builder> {
    public static final int a = 0;

    public UnknownFieldSetSchema() {
    }

    @Override
    boolean shouldDiscardUnknownFields(CodedInputStreamReader reader) {
        // The reader decides whether unknown fields are kept, not this schema.
        return reader.shouldDiscardUnknownFields();
    }

    @Override
    UnknownFieldSet.Builder newBuilder() {
        return UnknownFieldSet.newBuilder();
    }

    @Override
    void addVarint(UnknownFieldSet.Builder fields, int fieldNumber, long value) {
        fields.mergeField(fieldNumber, UnknownFieldSet.Field.newBuilder().addVarint(value).build());
    }

    @Override
    void addFixed32(UnknownFieldSet.Builder fields, int fieldNumber, int value) {
        fields.mergeField(fieldNumber, UnknownFieldSet.Field.newBuilder().addFixed32(value).build());
    }

    @Override
    void addFixed64(UnknownFieldSet.Builder fields, int fieldNumber, long value) {
        fields.mergeField(fieldNumber, UnknownFieldSet.Field.newBuilder().addFixed64(value).build());
    }

    @Override
    void addLengthDelimited(UnknownFieldSet.Builder fields, int fieldNumber, ByteString value) {
        fields.mergeField(fieldNumber, UnknownFieldSet.Field.newBuilder().addLengthDelimited(value).build());
    }

    @Override
    void addGroup(UnknownFieldSet.Builder fields, int fieldNumber, UnknownFieldSet subFieldSet) {
        fields.mergeField(fieldNumber, UnknownFieldSet.Field.newBuilder().addGroup(subFieldSet).build());
    }

    @Override
    UnknownFieldSet toImmutable(UnknownFieldSet.Builder builder) {
        return builder.build();
    }

    @Override
    UnknownFieldSet.Builder getBuilderFromMessage(Object message) {
        // The message keeps its current set until setBuilderToMessage or setToMessage assigns a
        // new one. These methods assume the message is a GeneratedMessage; any other type fails
        // the cast with ClassCastException.
        return ((GeneratedMessage) message).unknownFields.toBuilder();
    }

    @Override // com.alsatro.sdk.protobuf.UnknownFieldSchema
    UnknownFieldSet getFromMessage(Object message) {
        return ((GeneratedMessage) message).unknownFields;
    }

    @Override // com.alsatro.sdk.protobuf.UnknownFieldSchema
    void setBuilderToMessage(Object message, UnknownFieldSet.Builder builder) {
        ((GeneratedMessage) message).unknownFields = builder.build();
    }

    @Override // com.alsatro.sdk.protobuf.UnknownFieldSchema
    void setToMessage(Object message, UnknownFieldSet fields) {
        ((GeneratedMessage) message).unknownFields = fields;
    }

    @Override // com.alsatro.sdk.protobuf.UnknownFieldSchema
    void makeImmutable(Object message) {
    }

    @Override // com.alsatro.sdk.protobuf.UnknownFieldSchema
    UnknownFieldSet merge(UnknownFieldSet message, UnknownFieldSet other) {
        // The result holds message's fields with other's merged in after them, so for a field
        // number present in both, the values from both inputs are kept.
        return message.toBuilder().mergeFrom(other).build();
    }

    @Override
    int getSerializedSize(UnknownFieldSet unknowns) {
        return unknowns.getSerializedSize();
    }

    @Override
    int getSerializedSizeAsMessageSet(UnknownFieldSet unknowns) {
        // This is the MessageSet variant, matching writeAsMessageSetTo, for messages that use that
        // wire format.
        return unknowns.getSerializedSizeAsMessageSet();
    }

    @Override
    void writeTo(UnknownFieldSet unknowns, CodedOutputStreamWriter writer) throws IOException {
        unknowns.writeTo(writer);
    }

    @Override
    void writeAsMessageSetTo(UnknownFieldSet unknowns, CodedOutputStreamWriter writer) throws IOException {
        unknowns.writeAsMessageSetTo(writer);
    }
}
