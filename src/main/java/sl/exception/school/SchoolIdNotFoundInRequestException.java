/*
 * Checked exception with no message or state; its type alone signals the case.
 */
package sl.exception.school;

public class SchoolIdNotFoundInRequestException extends Exception {
}
