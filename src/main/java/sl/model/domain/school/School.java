/*
 * School row holder, filled through setId and placed under request attribute schoolId.
 */
package sl.model.domain.school;

public class School {

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
