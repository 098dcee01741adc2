package unnamed;

/**
 * One fixed step over a shared BitsliceState.
 */
interface BlockTransform {
	void process(byte[] input, byte[] output);
}
