/*
 * Tests two helpers: BufferDram's line building with {} placeholders, and VtorKit reporting a
 * broken @NotNull constraint by its field name.
 */
package dram;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import jodd.vtor.Violation;
import jodd.vtor.constraint.NotNull;

import org.junit.jupiter.api.Test;

import dram.io.BufferDram;
import dram.kits.VtorKit;

class DramTest {

    @Test
    void bufferDramAppendsLinesAndLastText() {
        String text = new BufferDram().append("a").append("b{}", 1).appendLast("c").appendLast("{}", 2).toString();
        // Each append starts a new line and fills {} with its argument, while appendLast joins the
        // current line, so c and 2 become c2.
        assertEquals("\na\nb1\nc2", text);
    }

    static class Named {
        @NotNull
        String name;
    }

    @Test
    void vtorKitGivesTheBrokenConstraint() {
        List<Violation> violations = VtorKit.validate(new Named());
        assertEquals(1, violations.size());
        assertEquals("name", violations.get(0).getName());
    }
}
