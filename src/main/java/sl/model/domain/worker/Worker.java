/*
 * Worker row holder; only id is mapped, through setId.
 */
package sl.model.domain.worker;

public class Worker {

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
