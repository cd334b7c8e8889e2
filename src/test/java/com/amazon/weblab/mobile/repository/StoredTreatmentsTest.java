/*
 * Builds the weblab repositories through RepositoryFactory over a temporary folder holding one
 * stored JSON file named after the client, then checks how each repository type reads it. The lazy
 * repository is restored and asked for single assignments, the flat-buffer repository must refuse
 * the JSON file on restore while its failsafe repository reads it, and two TreatmentAssignment
 * instances differing in one long value must be equal with equal hashes.
 */
package com.amazon.weblab.mobile.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stored treatments: a file that an earlier app version stored (without the keep-in-cache date)
 * read back through the repositories the factory makes, and the assignments' equality.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredTreatmentsTest {
    private static final String CLIENT = "WfmMobileAndroid";
    /**
     * Assignment A has no keep_in_cache_date_in_millis key while B has 5, so a reader that carries
     * a value from one entry to the next would show 5 for A.
     */
    private static final String STORED = "{\"app_version\":\"6.5.758\","
            + "\"session_info\":{\"session_id\":\"123-4567890-1234567\",\"marketplace_id\":\"M1\"},"
            + "\"treatment_assignments\":["
            + "{\"weblab\":\"A\",\"treatment\":\"T1\",\"version\":\"1\",\"date_modified\":1,"
            + "\"suggested_expiration\":2,\"can_trigger\":true,\"is_locked\":false},"
            + "{\"weblab\":\"B\",\"treatment\":\"C\",\"version\":\"1\",\"date_modified\":1,"
            + "\"suggested_expiration\":2,\"can_trigger\":false,\"is_locked\":true,"
            + "\"keep_in_cache_date_in_millis\":5}]}";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call makes a new folder, and the file name equals CLIENT, so a factory given this
     * folder and client finds the file.
     */
    private String storedFolder() throws Exception {
        File dir = folder.newFolder();
        Files.write(new File(dir, CLIENT).toPath(), STORED.getBytes(StandardCharsets.UTF_8));
        return dir.getPath();
    }

    @Test
    public void lazyTreatmentReadsOnlyItsOwnEntry() throws Exception {
        // The listener passed as the last argument does nothing here.
        IRepository repository = RepositoryFactory.createRepository(RepositoryType.LAZY, storedFolder(), CLIENT, t -> { });
        // restore must run before any getTreatmentAssignment call reads the stored file.
        repository.restore();

        TreatmentAssignment a = repository.getTreatmentAssignment("A");
        assertEquals("T1", a.getTreatment());
        // A has no keep-in-cache date of its own; B's 5 is not its value.
        assertEquals(0, a.getKeepInCacheDateInMillis());
        assertEquals(5, repository.getTreatmentAssignment("B").getKeepInCacheDateInMillis());
    }

    @Test
    public void flatBufferRepositoryFallsBackToTheStoredFile() throws Exception {
        IRepository repository = RepositoryFactory.createRepository(RepositoryType.FLATBUFFERS, storedFolder(), CLIENT, t -> { });
        try {
            // Reaching the next line means restore accepted JSON as a flat buffer, which fails the
            // test.
            repository.restore();
            fail("the stored file is no flat buffer");
        } catch (MobileWeblabException expected) {
            // The failsafe repository is only fetched after the flat-buffer restore has thrown.
            IRepository failsafe = repository.getFailsafeRepository();
            failsafe.restore();
            assertEquals("T1", failsafe.getTreatmentAssignment("A").getTreatment());
        }
    }

    @Test
    public void assignmentsEqualWhateverTheirSuggestedExpirationHashAlike() {
        // Only the fifth constructor argument differs, 2 in the first and 9 in the second.
        TreatmentAssignment first = new TreatmentAssignment("A", "T1", "1", 1L, 2L, true, 5L);
        TreatmentAssignment second = new TreatmentAssignment("A", "T1", "1", 1L, 9L, true, 5L);
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
    }
}
