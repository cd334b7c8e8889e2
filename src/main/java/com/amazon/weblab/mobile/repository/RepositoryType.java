package com.amazon.weblab.mobile.repository;

/**
 * How treatments are stored on disk.
 */
public enum RepositoryType {
    /** A JSON file, parsed whole. */
    FILE,
    /** The same JSON file, each assignment decoded when it is read. */
    LAZY,
    /** A FlatBuffers file. */
    FLATBUFFERS
}
