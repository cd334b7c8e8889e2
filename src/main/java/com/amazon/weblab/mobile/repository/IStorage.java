/*
 * Storage behind a repository: a backup is written and read whole, as one StorageEntity.
 */
package com.amazon.weblab.mobile.repository;

import java.io.IOException;

/**
 * Where a repository keeps its backup.
 */
interface IStorage {

    boolean hasBackup();

    /**
     * Replaces the backup with the given data.
     */
    void writeBackup(StorageEntity data) throws IOException, RuntimeException;

    /**
     * @throws IOException if there is no backup or it can't be read
     */
    StorageEntity readBackup() throws IOException, RuntimeException;
}
