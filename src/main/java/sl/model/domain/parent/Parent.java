/*
 * Parent row holder; BeanPropertyRowMapper fills its id through setId.
 */
package sl.model.domain.parent;

public class Parent {

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
