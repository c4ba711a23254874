/*
 * Contract for resolving a login user detail to its parent or worker record, each failing with its
 * own checked exception when absent.
 */
package sl.app.api.login.service;

import sl.exception.parent.ParentNotFoundException;
import sl.exception.worker.WorkerNotFoundException;
import sl.model.api.login.LoginUserDetail;
import sl.model.domain.parent.Parent;
import sl.model.domain.worker.Worker;

public interface ILoginService {

    Parent getParent(LoginUserDetail userDetail) throws ParentNotFoundException;

    Worker getWorker(LoginUserDetail userDetail) throws WorkerNotFoundException;
}
