package unnamed;

/**
 * One step of a bitsliced circuit that works on the CipherState its implementation was built with.
 */
interface BlockTransform {
    void transform(byte[] input, byte[] output);
}
