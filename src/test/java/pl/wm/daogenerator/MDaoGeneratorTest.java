/*
 * Runs the DAO generator's entry point into a temporary folder and checks, by substrings of the
 * sources it writes, that two packages come out: pl.wm.database at schema version 1, with a MENUS
 * table whose entity implements MenuAction, and pl.wm.localdatabase at schema version 5, with a
 * LOCAL_COMMENTS table.
 */
package pl.wm.daogenerator;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MDaoGeneratorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reads a generated source, given by its package path under the output root, as UTF-8 text for
     * the contains checks.
     */
    private String read(File root, String path) throws Exception {
        return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void generatesBothSchemasIntoTheGivenFolder() throws Exception {
        File out = folder.getRoot();
        // The one argument is the output directory; each package is written as nested folders
        // beneath it.
        MDaoGenerator.main(new String[]{out.getPath()});

        assertTrue(read(out, "pl/wm/database/DaoMaster.java").contains("SCHEMA_VERSION = 1;"));
        assertTrue(read(out, "pl/wm/database/menusDao.java").contains("TABLENAME = \"MENUS\""));
        assertTrue(read(out, "pl/wm/database/menus.java").contains("implements MenuAction"));
        assertTrue(read(out, "pl/wm/localdatabase/DaoMaster.java").contains("SCHEMA_VERSION = 5;"));
        assertTrue(read(out, "pl/wm/localdatabase/local_commentsDao.java").contains("TABLENAME = \"LOCAL_COMMENTS\""));
    }
}
