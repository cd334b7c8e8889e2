/*
 * Reads and builds one FlatBuffers table that describes a single treatment assignment: three
 * strings, two 64-bit second counts and three flags. A reader is bound to a table position in a
 * ByteBuffer, and each getter looks up its field's slot in the table's vtable, returning null, 0L
 * or false when the field was not written. To build, the string offsets must already be created in
 * the same FlatBufferBuilder before startAssignment or createAssignment opens the object, and
 * endAssignment then returns the table offset.
 */
package com.amazon.weblab.mobile.model.flatbuffer;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Assignment extends Table {
    public static Assignment getRootAsAssignment(ByteBuffer _bb) { return getRootAsAssignment(_bb, new Assignment()); }
    /**
     * Forces little-endian order, then reads the root offset stored at the buffer's current
     * position and adds that position to find the table; e.g. position 0 holding 12 puts the table
     * at 12.
     */
    public static Assignment getRootAsAssignment(ByteBuffer _bb, Assignment obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
    // flatbuffers-java 1.11 reads fields through the vtable position and size set here.
    public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; vtable_start = bb_pos - bb.getInt(bb_pos); vtable_size = bb.getShort(vtable_start); }
    /**
     * Rebinds this same object to a new position, so one instance can be reused across many tables
     * without allocating.
     */
    public Assignment __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

    /**
     * Vtable offset 4 is field id 0; __offset yields 0 when the field is absent, which is why a
     * missing name reads as null rather than failing.
     */
    public String name() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
    /**
     * Exposes the raw UTF-8 bytes of the name without decoding; 4 is the vtable offset and 1 the
     * element size in bytes.
     */
    public ByteBuffer nameAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
    public ByteBuffer nameInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 4, 1); }
    public String treatment() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
    public ByteBuffer treatmentAsByteBuffer() { return __vector_as_bytebuffer(6, 1); }
    public ByteBuffer treatmentInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 6, 1); }
    public String version() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
    public ByteBuffer versionAsByteBuffer() { return __vector_as_bytebuffer(8, 1); }
    public ByteBuffer versionInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 8, 1); }
    /**
     * A missing field reads as 0L, the same default addCacheInsertionSecs passes, so a zero that
     * the builder skipped still reads back as zero.
     */
    public long cacheInsertionSecs() { int o = __offset(10); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
    public long expirationSecs() { int o = __offset(12); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
    /**
     * Flags are stored as one byte, and any nonzero byte counts as true; an absent flag reads
     * false.
     */
    public boolean canTrigger() { int o = __offset(14); return o != 0 && 0!=bb.get(o + bb_pos); }
    public boolean sampleTrigger() { int o = __offset(16); return o != 0 && 0!=bb.get(o + bb_pos); }
    public boolean isLocked() { int o = __offset(18); return o != 0 && 0!=bb.get(o + bb_pos); }

    public static int createAssignment(FlatBufferBuilder builder,
                                       int nameOffset,
                                       int treatmentOffset,
                                       int versionOffset,
                                       long cache_insertion_secs,
                                       long expiration_secs,
                                       boolean can_trigger,
                                       boolean sample_trigger,
                                       boolean is_locked) {
        // Eight vtable slots match field ids 0 to 7. The adds go 8-byte longs first, then 4-byte
        // offsets, then 1-byte flags, which keeps alignment padding small.
        builder.startObject(8);
        Assignment.addExpirationSecs(builder, expiration_secs);
        Assignment.addCacheInsertionSecs(builder, cache_insertion_secs);
        Assignment.addVersion(builder, versionOffset);
        Assignment.addTreatment(builder, treatmentOffset);
        Assignment.addName(builder, nameOffset);
        Assignment.addIsLocked(builder, is_locked);
        Assignment.addSampleTrigger(builder, sample_trigger);
        Assignment.addCanTrigger(builder, can_trigger);
        return Assignment.endAssignment(builder);
    }

    /**
     * Manual path: after this call, use the add methods in any order and close with endAssignment,
     * and start no other object in between.
     */
    public static void startAssignment(FlatBufferBuilder builder) { builder.startObject(8); }
    /**
     * Field id n maps to vtable offset 4 + 2n, so id 0 is read at 4 by name(); an offset equal to
     * the default 0 is left out, and name() then returns null.
     */
    public static void addName(FlatBufferBuilder builder, int nameOffset) { builder.addOffset(0, nameOffset, 0); }
    public static void addTreatment(FlatBufferBuilder builder, int treatmentOffset) { builder.addOffset(1, treatmentOffset, 0); }
    public static void addVersion(FlatBufferBuilder builder, int versionOffset) { builder.addOffset(2, versionOffset, 0); }
    /**
     * Field id 3 is vtable offset 10; a value equal to the default 0L is not written unless the
     * builder forces defaults.
     */
    public static void addCacheInsertionSecs(FlatBufferBuilder builder, long cacheInsertionSecs) { builder.addLong(3, cacheInsertionSecs, 0L); }
    public static void addExpirationSecs(FlatBufferBuilder builder, long expirationSecs) { builder.addLong(4, expirationSecs, 0L); }
    /**
     * Ids 5 to 7 are read at vtable offsets 14, 16 and 18; false is the default, so only true
     * flags take space.
     */
    public static void addCanTrigger(FlatBufferBuilder builder, boolean canTrigger) { builder.addBoolean(5, canTrigger, false); }
    public static void addSampleTrigger(FlatBufferBuilder builder, boolean sampleTrigger) { builder.addBoolean(6, sampleTrigger, false); }
    public static void addIsLocked(FlatBufferBuilder builder, boolean isLocked) { builder.addBoolean(7, isLocked, false); }
    /**
     * endObject writes the vtable and returns the table's offset, which callers put into a vector
     * or pass to finish.
     */
    public static int endAssignment(FlatBufferBuilder builder) {
        int o = builder.endObject();
        return o;
    }
}
