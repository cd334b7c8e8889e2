/*
 * Reads and builds the root FlatBuffers table for a set of assignments: an app version, a session
 * id, a marketplace id and a vector of Assignment tables. Building goes bottom-up in one
 * FlatBufferBuilder: first the strings and each Assignment, then the vector of their offsets, then
 * this table, and finally finishAssignmentsBuffer to record the root. Reading starts at
 * getRootAsAssignments, and treatmentAssignments binds Assignment readers to entries of the vector
 * in that same buffer.
 */
package com.amazon.weblab.mobile.model.flatbuffer;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Assignments extends Table {
    public static Assignments getRootAsAssignments(ByteBuffer _bb) { return getRootAsAssignments(_bb, new Assignments()); }
    /**
     * The first int at the position is the root offset relative to that position; the table begins
     * at their sum.
     */
    public static Assignments getRootAsAssignments(ByteBuffer _bb, Assignments obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
    // flatbuffers-java 1.11 reads fields through the vtable position and size set here.
    public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; vtable_start = bb_pos - bb.getInt(bb_pos); vtable_size = bb.getShort(vtable_start); }
    public Assignments __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

    public String appVersion() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
    public ByteBuffer appVersionAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
    public ByteBuffer appVersionInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 4, 1); }
    public String sessionId() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
    public ByteBuffer sessionIdAsByteBuffer() { return __vector_as_bytebuffer(6, 1); }
    public ByteBuffer sessionIdInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 6, 1); }
    public String marketplaceId() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
    public ByteBuffer marketplaceIdAsByteBuffer() { return __vector_as_bytebuffer(8, 1); }
    public ByteBuffer marketplaceIdInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 8, 1); }
    /**
     * Allocates a new Assignment on each call; the two-argument form reuses a caller's object in
     * loops.
     */
    public Assignment treatmentAssignments(int j) { return treatmentAssignments(new Assignment(), j); }
    /**
     * Each vector entry is a 4-byte offset, so entry j sits at the vector start + 4j (e.g. j = 2
     * is 8 bytes in), and __indirect follows it to the Assignment table. Callers keep j below
     * treatmentAssignmentsLength().
     */
    public Assignment treatmentAssignments(Assignment obj, int j) { int o = __offset(10); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
    /**
     * Returns 0 when the vector field is absent, so loops bounded by it simply skip a missing
     * list.
     */
    public int treatmentAssignmentsLength() { int o = __offset(10); return o != 0 ? __vector_len(o) : 0; }

    public static int createAssignments(FlatBufferBuilder builder,
                                        int app_versionOffset,
                                        int session_idOffset,
                                        int marketplace_idOffset,
                                        int treatment_assignmentsOffset) {
        // Four vtable slots for field ids 0 to 3; all four fields are 4-byte offsets, so add order
        // does not change padding.
        builder.startObject(4);
        Assignments.addTreatmentAssignments(builder, treatment_assignmentsOffset);
        Assignments.addMarketplaceId(builder, marketplace_idOffset);
        Assignments.addSessionId(builder, session_idOffset);
        Assignments.addAppVersion(builder, app_versionOffset);
        return Assignments.endAssignments(builder);
    }

    public static void startAssignments(FlatBufferBuilder builder) { builder.startObject(4); }
    public static void addAppVersion(FlatBufferBuilder builder, int appVersionOffset) { builder.addOffset(0, appVersionOffset, 0); }
    public static void addSessionId(FlatBufferBuilder builder, int sessionIdOffset) { builder.addOffset(1, sessionIdOffset, 0); }
    public static void addMarketplaceId(FlatBufferBuilder builder, int marketplaceIdOffset) { builder.addOffset(2, marketplaceIdOffset, 0); }
    public static void addTreatmentAssignments(FlatBufferBuilder builder, int treatmentAssignmentsOffset) { builder.addOffset(3, treatmentAssignmentsOffset, 0); }
    /**
     * Elements are 4 bytes wide and 4-byte aligned; the builder writes back to front, so adding
     * from the last index down leaves data[0] at index 0.
     */
    public static int createTreatmentAssignmentsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
    /**
     * After this call, add each element offset in reverse order and close with builder.endVector()
     * before starting the Assignments object.
     */
    public static void startTreatmentAssignmentsVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
    public static int endAssignments(FlatBufferBuilder builder) {
        int o = builder.endObject();
        return o;
    }
    /**
     * Records the root offset so the finished buffer can be read with getRootAsAssignments from
     * its start.
     */
    public static void finishAssignmentsBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
    /**
     * The buffer gains a leading 4-byte length, so a reader must move the position past it before
     * getRootAsAssignments, which expects the root offset first.
     */
    public static void finishSizePrefixedAssignmentsBuffer(FlatBufferBuilder builder, int offset) { builder.finishSizePrefixed(offset); }
}
