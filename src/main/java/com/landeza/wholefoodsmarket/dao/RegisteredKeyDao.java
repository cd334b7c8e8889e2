/*
 * Keeps the app's single RegisteredKey on internal storage and caches it in memory. The DAO's
 * synchronized methods share the cached Optional: getKey loads from the store only while nothing
 * is cached, putKey replaces the stored files and the cache, and deleteKey clears both. The store
 * is a RegisteredKeyStoreImpl; SoftwareBackedRegisteredKeyStoreImpl writes the raw private key and
 * the JSON metadata to two private files. The DAO registers itself with the EventBus when
 * constructed, so a SignOutEvent deletes the key.
 */
package com.landeza.wholefoodsmarket.dao;

import android.content.Context;
import android.os.StrictMode;

import com.google.common.base.Optional;
import com.google.common.io.ByteStreams;
import com.landeza.wholefoodsmarket.Events;
import com.landeza.wholefoodsmarket.cache.WebUpdateHeader;
import com.landeza.wholefoodsmarket.qr.CryptoProvider;
import com.landeza.wholefoodsmarket.qr.key.RegisteredKey;
import com.landeza.wholefoodsmarket.qr.key.RegisteredKeyStoreException;
import com.landeza.wholefoodsmarket.util.ObjectMappers;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisteredKeyDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(RegisteredKeyDao.class);

    /**
     * Disk store behind the cache; it is only touched from the synchronized methods below.
     */
    private final RegisteredKeyStoreImpl impl;

    // Local reference to RegisteredKey for thread-safe operations between all callers
    private Optional<RegisteredKey> registeredKey = Optional.absent();

    /**
     * Factory method to create a {@link RegisteredKeyDao} backed by on-disk storage.
     */
    public static RegisteredKeyDao getInstance(final EventBus eventBus,
                                               final Context context,
                                               final CryptoProvider cryptoPrimitives) {
        // The store keeps the application context rather than the context passed in, so an
        // Activity given here is not held.
        RegisteredKeyStoreImpl impl = new SoftwareBackedRegisteredKeyStoreImpl(context.getApplicationContext(),
                eventBus, cryptoPrimitives);
        return new RegisteredKeyDao(impl, eventBus);
    }

    /**
     * Package-private, which lets code in this package supply another RegisteredKeyStoreImpl in
     * place of the disk store.
     */
    RegisteredKeyDao(final RegisteredKeyStoreImpl impl, EventBus eventBus) {
        this.impl = impl;

        // Listen for (EventBus) SignOut events to immediately delete registered key disk data.
        eventBus.register(this);
    }

    /**
     * Stores a new key to disk, overwriting the existing key.
     */
    public synchronized void putKey(RegisteredKey key) throws RegisteredKeyStoreException {
        // noteSlowCall marks this method as slow, so StrictMode reports it on any thread whose
        // policy enables custom slow-call detection.
        StrictMode.noteSlowCall("RegisteredKey storage access on main thread");
        // First, delete the existing key (if it exists)
        impl.deleteKey();
        // Then store the new key to disk
        impl.putKey(key);
        // Cache the new key
        this.registeredKey = Optional.of(key);
    }

    /**
     * Retrieves or loads from disk the stored {@link RegisteredKey}
     * @return the current {@link RegisteredKey}, or {@code null} if not found
     */
    public synchronized RegisteredKey getKey() throws RegisteredKeyStoreException {
        StrictMode.noteSlowCall("RegisteredKey storage access on main thread");
        // Lazy load: the first call reads disk and later calls return the cached key. When the
        // store returns null the Optional stays absent, so every call repeats the disk check until
        // a key is stored.
        if (!registeredKey.isPresent()) {
            registeredKey = Optional.fromNullable(impl.loadKey());
        }

        if (registeredKey.isPresent()) LOGGER.debug("fetched stored key: " + registeredKey.get());

        // Maps an absent key to null for callers.
        return registeredKey.isPresent() ? registeredKey.get() : null;
    }

    /**
     * Deletes the {@link RegisteredKey}, if present.
     * Called automatically on SignOut by EventBus subscription.
     */
    public synchronized void deleteKey() throws RegisteredKeyStoreException {
        StrictMode.noteSlowCall("RegisteredKey storage access on main thread");
        // Clears the cache before the files, so a later getKey cannot return the deleted key from
        // memory.
        registeredKey = Optional.absent();
        impl.deleteKey();
    }

    /**
     * Deletes the stored key when the user signs out.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public synchronized void onSignOut(Events.SignOutEvent signOutEvent)
            throws RegisteredKeyStoreException {
        // Locks the same monitor as deleteKey, and Java monitors are reentrant, so the nested lock
        // does not block. With ThreadMode.BACKGROUND, EventBus delivers this off the main thread.
        deleteKey();
    }

    /**
     * Storage contract behind the DAO: putKey persists a key, loadKey returns null when no key is
     * stored, and deleteKey removes any stored key.
     */
    interface RegisteredKeyStoreImpl {

        void putKey(RegisteredKey registeredKey) throws RegisteredKeyStoreException;

        // May return {@code null} if a key is absent
        RegisteredKey loadKey() throws RegisteredKeyStoreException;

        /**
         * Declares no checked exception, unlike the other two methods.
         */
        void deleteKey();
    }

    /**
     * An implementation of RegisteredKeyStoreImpl which loads/stores a {@link RegisteredKey} to local storage.
     */
    public static class SoftwareBackedRegisteredKeyStoreImpl implements RegisteredKeyStoreImpl {
        private static final Logger LOGGER = LoggerFactory.getLogger(SoftwareBackedRegisteredKeyStoreImpl.class);

        /**
         * Holds the raw private key bytes, while METADATA_FILE holds RegisteredKeyMetadata as
         * JSON; loadKey needs both files.
         */
        private static final String PRIVATE_KEY_FILE = "entry.key";
        private static final String METADATA_FILE = "entry.meta";

        private final CryptoProvider cryptoPrimitives;
        private final Context context;
        private final EventBus eventBus;

        SoftwareBackedRegisteredKeyStoreImpl(final Context context, final EventBus eventBus,
                                             final CryptoProvider cryptoPrimitives) {
            this.context = context;
            this.eventBus = eventBus;
            this.cryptoPrimitives = cryptoPrimitives;
        }

        @Override
        public void putKey(RegisteredKey registeredKey) throws RegisteredKeyStoreException {
            LOGGER.debug("Storing new RegisteredKey on disk");
            // Posted before the files are written, so subscribers are told even if a write then
            // throws.
            eventBus.post(new Events.NewRegisteredKeyEvent());
            try {
                // The key file is written first. If the metadata write then fails, the key file
                // stays, and loadKey returns null because it requires both files.
                writeBytesToFile(PRIVATE_KEY_FILE, registeredKey.getPrivateKey());

                // The metadata is built from the key and serialized with LAX_OBJECT_MAPPER;
                // loadKey reads it back with the same mapper.
                writeBytesToFile(METADATA_FILE, ObjectMappers.LAX_OBJECT_MAPPER.writeValueAsBytes(
                        new RegisteredKey.RegisteredKeyMetadata(registeredKey)));
            } catch (IOException e) {
                throw new RegisteredKeyStoreException("Unable to store RegisteredKey on disk", e);
            }
        }

        @Override
        public RegisteredKey loadKey() throws RegisteredKeyStoreException {
            // fileList names the files in the app's private files directory, the same directory
            // openFileOutput writes to.
            final List<String> internalFiles = Arrays.asList(context.fileList());

            // If either file is missing there is no usable key, so null is returned rather than an
            // exception.
            if(internalFiles.contains(PRIVATE_KEY_FILE) && internalFiles.contains(METADATA_FILE)){
                LOGGER.debug("Loading RegisteredKey from disk");

                try {
                    final byte[] privateKey = readBytesFromFile(PRIVATE_KEY_FILE);

                    final RegisteredKey.RegisteredKeyMetadata metadata = ObjectMappers.LAX_OBJECT_MAPPER.readValue(
                            readBytesFromFile(METADATA_FILE), RegisteredKey.RegisteredKeyMetadata.class);

                    // Rebuilds the key from the raw bytes plus the metadata's key id, with the
                    // headers derived by WebUpdateHeader.fromWithHeaders.
                    return new RegisteredKey(privateKey, metadata.getKeyId(),
                            WebUpdateHeader.fromWithHeaders(metadata));

                } catch (IOException e) {
                    // Read failures and JSON parse failures both arrive as IOException and are
                    // wrapped the same way.
                    throw new RegisteredKeyStoreException("Unable to load RegisteredKey from disk", e);
                }
            }
            return null;
        }

        @Override
        public void deleteKey()  {
            LOGGER.debug("Deleting RegisteredKey from disk");

            // deleteFile returns false for a missing file. Those results are ignored, so deleting
            // when nothing is stored does nothing.
            context.deleteFile(PRIVATE_KEY_FILE);
            context.deleteFile(METADATA_FILE);
        }

        private void writeBytesToFile(String file, byte[] bytes) throws IOException {
            FileOutputStream stream = null;
            try {
                // MODE_PRIVATE truncates any existing file, so each write replaces the previous
                // contents rather than appending.
                stream = context.openFileOutput(file, Context.MODE_PRIVATE);
                stream.write(bytes);
            } finally {
                // The stream is still null if openFileOutput threw, hence the check before
                // closing.
                if (stream != null) {
                    stream.close();
                }
            }
        }

        private byte[] readBytesFromFile(String file) throws IOException {
            FileInputStream stream = null;
            try {
                stream = context.openFileInput(file);
                // toByteArray reads to the end of the stream, so the whole file is returned.
                return ByteStreams.toByteArray(stream);
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }
    }
}
