/*
 * Defines a one-entity schema of visited points, with at most one row per object.
 */
package pl.wm.daogenerator;

import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Schema;

public class MDatabseCastlesUserSchema extends Schema {
    public MDatabseCastlesUserSchema(int version, String defaultJavaPackage) {
        super(version, defaultJavaPackage);
        enableKeepSectionsByDefault();
        createEntities();
    }

    private void createEntities() {
        // #########################################
        // ################ POINTS,
        // #########################################
        Entity visited_points = addEntity("visited_points");
        // autoincrement makes SQLite never reuse an id after a row is deleted.
        visited_points.addLongProperty("id").primaryKey().autoincrement();
        // unique rejects a second row with the same object_id.
        visited_points.addLongProperty("object_id").unique();
    }
}
