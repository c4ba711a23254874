/*
 * Test endpoints that return whatever argument resolution supplies for the user, parent, worker
 * and school, so tests compare its JSON.
 */
package ext;

import java.util.Objects;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import sl.model.annotation.LoginParent;
import sl.model.annotation.LoginSchool;
import sl.model.annotation.LoginWorker;
import sl.model.api.login.LoginUserDetail;
import sl.model.domain.parent.Parent;
import sl.model.domain.school.School;
import sl.model.domain.worker.Worker;

/**
 * The caller of the login chain in the tests; its handlers rely on getting a parent or worker.
 */
@RestController
public class LoginTestController {

    @GetMapping("/api/user")
    public LoginUserDetail user(LoginUserDetail user) {
        return user;
    }

    @GetMapping("/api/parent")
    public Parent parent(@LoginParent Parent parent) {
        // requireNonNull turns a missing parent into a NullPointerException rather than an empty
        // response.
        return Objects.requireNonNull(parent);
    }

    @GetMapping("/api/worker")
    public Worker worker(@LoginWorker Worker worker) {
        return Objects.requireNonNull(worker);
    }

    @GetMapping("/api/school")
    public School school(@LoginSchool School school) {
        // Returned as is, so a missing school gives the empty body the school test expects.
        return school;
    }
}
