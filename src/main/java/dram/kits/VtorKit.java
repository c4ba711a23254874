/*
 * Runs jodd Vtor validation on an object and returns the violations found.
 */
package dram.kits;

import java.util.List;

import jodd.vtor.Violation;
import jodd.vtor.Vtor;

public class VtorKit {
    public static List<Violation> validate(Object object) {
        return Vtor.create().validate(object);
    }
}
