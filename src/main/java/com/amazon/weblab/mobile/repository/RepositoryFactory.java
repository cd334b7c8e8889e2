package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.cache.ICachePolicy;

import java.util.HashSet;
import java.util.Set;

/**
 * A set of factory methods for creating repositories based on {@link RepositoryType} and {@link ICachePolicy}
 */
public class RepositoryFactory {

    /**
     * Static and unsynchronized: a path stays reserved for the life of the process and no
     * repository ever releases it.
     */
    private static Set<String> sFolder = new HashSet<>();

    /**
     * This method creates and returns repositories with the given repo type and cache policy.
     * Each folder can only be used by one repository.
     *
     * @param repoType repository type: FILE, LAZY or FLATBUFFERS.
     * @param path folder in which to store the cached information
     * @param policy cache policy
     * @param clientIdentifier weblab client identifier for which the repository is created.
     * @return an instance of an {@link IRepository}
     */
    public static IRepository createRepository(RepositoryType repoType, String path, String clientIdentifier, ICachePolicy policy) {
        // Rejects a second repository for a path even if its type or client identifier differs.
        if (sFolder.contains(path)) {
            throw new RuntimeException(String.format("The %s it is in use by another repository", path));
        }

        Repository repository;
        switch (repoType) {
            case LAZY:
                sFolder.add(path);
                repository = new Repository(policy, new LazyStorage(path, clientIdentifier), clientIdentifier);
                // The lazy repository falls back to a file-backed repository on the same path;
                // that path is reserved only once, so both share it.
                repository.setFailsafeRepository(new Repository(policy, new FileStorage(path, clientIdentifier), clientIdentifier));
                break;
            case FILE:
                sFolder.add(path);
                repository = new Repository(policy, new FileStorage(path, clientIdentifier), clientIdentifier);
                break;
            case FLATBUFFERS:
                sFolder.add(path);
                repository = new Repository(policy, new FlatBufferStorage(path, clientIdentifier), clientIdentifier);
                // As for LAZY, the failsafe is a file-backed repository on the same path.
                repository.setFailsafeRepository(new Repository(policy, new FileStorage(path, clientIdentifier),clientIdentifier));
                break;
            default:
                // Reached only by an enum value not handled above; the path is not reserved in
                // that case.
                throw new RuntimeException(String.format("The %s is not supported", repoType.toString()));
        }
        return repository;
    }
}
