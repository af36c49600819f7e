package lornerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class NumberTextTest {

    @Test
    public void stateRoundTripRefillsTheSameBuffers() throws Exception {
        NumberText text = new NumberText("-1.5", "3", "1", "4");
        text.setStart(2);
        text.setEnd(5);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            text.writeState(out);
        }

        NumberText restored = new NumberText();
        StringBuffer mantissa = restored.getMantissa();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            restored.readState(in, new Version(1));
        }

        assertEquals(text, restored);
        assertTrue(mantissa == restored.getMantissa());
        assertTrue(restored.isNegative());
        assertEquals("-1.5 x 10^3 + 1 / 4", restored.toString());
    }
}
