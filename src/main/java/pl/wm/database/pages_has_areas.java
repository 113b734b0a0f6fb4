/*
 * Plain holder for one page-to-area link: a nullable page id and a nullable area id, with getters
 * and setters and no key of its own.
 */
package pl.wm.database;

public class pages_has_areas {

    private Long page_id;
    private Long area_id;

    public pages_has_areas() {
    }

    public pages_has_areas(Long page_id, Long area_id) {
        this.page_id = page_id;
        this.area_id = area_id;
    }

    public Long getPage_id() {
        return page_id;
    }

    public void setPage_id(Long page_id) {
        this.page_id = page_id;
    }

    public Long getArea_id() {
        return area_id;
    }

    public void setArea_id(Long area_id) {
        this.area_id = area_id;
    }

}
