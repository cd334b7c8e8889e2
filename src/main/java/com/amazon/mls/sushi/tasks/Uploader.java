/*
 * A single-method contract that UploadTask calls on every scheduled run.
 */
package com.amazon.mls.sushi.tasks;

/**
 * Uploads the events written to disk so far.
 */
public interface Uploader {

    void upload();
}
