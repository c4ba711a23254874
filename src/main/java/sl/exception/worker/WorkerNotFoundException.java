/*
 * Checked exception getWorker throws when no tb_worker row matches the user.
 */
package sl.exception.worker;

public class WorkerNotFoundException extends Exception {
}
