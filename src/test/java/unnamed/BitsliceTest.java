/*
 * Tests two bitsliced block steps that work on a shared BitsliceState, whose fields the tests read
 * and set through reflection as longs and whose process calls get null for both arguments. One
 * test checks a worked example of the permutation. One checks that round 3 leaves word44 and
 * word160 as bitwise complements. A splice test shows that each bit position is computed on its
 * own.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.Function;

import org.junit.Test;

public class BitsliceTest {

    @Test
    public void permutationFoldsTheCommentsTermIntoF() {
        BitsliceState state = new BitsliceState();
        // The comment's own numbers: aD=1100, aF=1010, ci=1111, bK=0000 xor 1001 into F.
        state.aD = 0b1100;
        state.aF = 0b1010;
        state.ci = 0b1111;
        state.bK = 0b0000;
        state.F = 0b0101;
        BlockTransform step = new BitslicePermutation(state);
        step.process(null, null);
        // The expected value is 0101 ^ 1001 = 1100. Every other field starts at zero, so any
        // higher bit set in F fails the check.
        assertEquals(0b0101 ^ 0b1001, state.F);
    }

    @Test
    public void round3KeepsTheResultAndItsComplement() throws Exception {
        BitsliceState state = random(new Random(7));
        BlockTransform step = new BitsliceRound3(state);
        step.process(null, null);
        // The xor is -1 only when all 64 bits differ, that is when word160 == ~word44.
        assertEquals(-1L, state.word44 ^ state.word160);
    }

    @Test
    public void eachBitPositionIsAnIndependentLane() throws Exception {
        assertLanesIndependent(BitslicePermutation::new);
        assertLanesIndependent(BitsliceRound3::new);
    }

    /**
     * Gives mixed the low 32 bits of each field from low and the high 32 bits from high. It then
     * expects the same splice of the results after the step, so a step that mixes bits across the
     * split generally fails.
     */
    private static void assertLanesIndependent(Function<BitsliceState, BlockTransform> make) throws Exception {
        Random random = new Random(11);
        BitsliceState low = random(random);
        BitsliceState high = random(random);
        BitsliceState mixed = new BitsliceState();
        long lowMask = 0xFFFFFFFFL;
        for (Field f : BitsliceState.class.getDeclaredFields()) {
            f.setLong(mixed, (f.getLong(low) & lowMask) | (f.getLong(high) & ~lowMask));
        }
        make.apply(low).process(null, null);
        make.apply(high).process(null, null);
        make.apply(mixed).process(null, null);
        for (Field f : BitsliceState.class.getDeclaredFields()) {
            // The field name is the failure message, so a mismatch names the field that crossed
            // lanes.
            assertEquals(f.getName(), (f.getLong(low) & lowMask) | (f.getLong(high) & ~lowMask), f.getLong(mixed));
        }
    }

    /**
     * Fills every declared field with a random long; the fixed seeds make failures repeatable.
     */
    private static BitsliceState random(Random random) throws Exception {
        BitsliceState state = new BitsliceState();
        for (Field f : BitsliceState.class.getDeclaredFields()) {
            f.setLong(state, random.nextLong());
        }
        return state;
    }
}
