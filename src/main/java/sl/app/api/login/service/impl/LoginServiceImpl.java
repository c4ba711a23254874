/*
 * Maps a logged-in user's id to their parent or worker row by user_id. When no row exists, it
 * raises a checked not-found exception.
 */
package sl.app.api.login.service.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import sl.app.api.login.service.ILoginService;
import sl.exception.parent.ParentNotFoundException;
import sl.exception.worker.WorkerNotFoundException;
import sl.model.api.login.LoginUserDetail;
import sl.model.domain.parent.Parent;
import sl.model.domain.worker.Worker;

@Component
public class LoginServiceImpl implements ILoginService {

    @Autowired
    private JdbcTemplate jdbc;

    @Override
    public Parent getParent(LoginUserDetail userDetail) throws ParentNotFoundException {
        // Only id is selected, so the Parent carries just its id; if several rows match, the first
        // one returned wins.
        return jdbc.query("SELECT id FROM tb_parent WHERE user_id = ?", new BeanPropertyRowMapper<>(Parent.class), userDetail.getUserId())
                .stream().findFirst().orElseThrow(ParentNotFoundException::new);
    }

    @Override
    public Worker getWorker(LoginUserDetail userDetail) throws WorkerNotFoundException {
        // Same lookup against tb_worker; one user may hold both roles, as user 9001 does in the
        // tests.
        return jdbc.query("SELECT id FROM tb_worker WHERE user_id = ?", new BeanPropertyRowMapper<>(Worker.class), userDetail.getUserId())
                .stream().findFirst().orElseThrow(WorkerNotFoundException::new);
    }
}
