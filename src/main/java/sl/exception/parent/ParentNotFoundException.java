/*
 * Checked exception getParent throws when no tb_parent row matches the user.
 */
package sl.exception.parent;

public class ParentNotFoundException extends Exception {
}
