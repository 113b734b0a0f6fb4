/*
 * Writes greenDAO sources for the content schema (version 1, package pl.wm.database) and for the
 * local user schema into one directory. With no argument, main throws before anything is
 * generated.
 */
package pl.wm.daogenerator;

import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Schema;

public class MDaoGenerator {
    public static void main(String args[]) throws Exception {
        Schema schema = new MDatabaseSchema(1, "pl.wm.database");
        Schema localSchema = new MDatabaseUserLocalSchema("pl.wm.localdatabase");

        // args[0] is the output directory for the generated sources
        new DaoGenerator().generateAll(schema, args[0]);
        new DaoGenerator().generateAll(localSchema, args[0]);
    }
}
