package unnamed;

/**
 * QR code encoder.
 */
public class QrEncoder {

    private int initialVersion, version, ecLevel, mode, mask;

    private QrEncoder2 spec;

    public QrEncoder(QrEncoder2 spec) {
        this.spec = spec;
        this.ecLevel = 1;
        mode = -1;
        initialVersion = -1;
    }

    /**
     * Sets the version to use. Zero lets the encoder choose one.
     *
     * @param version number in the range 0 to {@code spec.maxVersion()}.
     */
    public final void setVersion(int version) {
        if (version >= 0 && version <= spec.maxVersion()) {
            // Versions are stored zero-based, so 0 becomes -1, which means the encoder chooses.
            initialVersion = version - 1;
        }
    }

    /**
     * Sets the error correction level, one of L, M, Q or H. Any other
     * value selects M.
     */
    public final void setEcLevel(char level) {
        // Index into "LMQH": L=0, M=1, Q=2, H=3.
        ecLevel = "LMQH".indexOf(level);
        if (ecLevel == -1) {
            ecLevel = 1;
        }
    }

    /**
     * Sets the segment mode used for all of the data, or -1 to choose
     * the modes automatically.
     */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Returns the one-based version of the current symbol.
     */
    public final int getVersion() {
        return version + 1;
    }

    /**
     * Returns the effective error correction level.
     */
    public final char getEcLevel() {
        return "LMQH".charAt(ecLevel);
    }

    /**
     * Returns the number of codewords in the symbol for the current version.
     */
    public final int getCodeWordCount() {
        return spec.getTotalCodewords(version);
    }

    /**
     * Returns the number of data bytes for the current version and
     * EC level.
     */
    public final int getDataCodeWordCount() {
        return spec.getEcBlocks(version, ecLevel)[0] >> 3;
    }

    /**
     * Returns the spec's dimension for the one-based current version.
     */
    public final int getGridSize() {
        return spec.getDimension(version + 1);
    }

    /**
     * Returns the mask number of the last encoded symbol.
     */
    public final int getMask() {
        return mask;
    }

    private static void encodeSegment(int mode, byte[] data, int offset, int length,
                                      BitArray bits) throws EncodeException {
        switch (mode) {
            case 1: { // numeric
                // In groups of 3 decimal digits, encode 10 bits
                int b, n = 0, num = 0;
                // Digits are packed three at a time into 10 bits, e.g. "123" gives 123; a leftover
                // of one or two digits takes 4 or 7 bits.
                for (int i = offset, end = i + length; i < end; i++) {
                    b = data[i] - '0';
                    if (b < 0 || b > 9) {
                        throw new EncodeException("Non-numeric character found");
                    }
                    if (n++ == 0) {
                        num = b;
                    } else {
                        num = num * 10 + b;
                        if (n != 3) continue;
                        bits.appendBits(num, 10);
                        n = 0;
                    }
                }

                // Encode remaining digits in binary form
                switch (n) {
                    case 1:
                        bits.appendBits(num, 4);
                        break;
                    case 2:
                        bits.appendBits(num, 7);
                        break;
                }
                break;
            }


            case 2: { // alphanumeric
                // In groups of 2 alphanumeric characters, encode 11 bits
                int b, n = 0, first = 0;
                for (int i = offset, end = i + length; i < end; i++) {
                    b = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:".indexOf((char) data[i]);
                    if (b == -1) {
                        throw new EncodeException("Non-alphanumeric character found");
                    }
                    if (n != 0) {
                        // A pair packs as first * 45 + second in 11 bits, e.g. "AC" = 10 * 45 + 12
                        // = 462; an odd last character takes 6 bits.
                        bits.appendBits(first * 45 + b, 11);
                        n = 0;
                    } else {
                        first = b;
                        n = 1;
                    }
                }
                if (n != 0) {
                    bits.appendBits(first, 6);
                }
                break;

            }

            // length counts bytes, and each character consumes two of them, so length is expected
            // to be even.
            case 8: { // kanji, two bytes per character
                int b;
                for (int i = offset, end = i + length; i < end; i++) {
                    b = (data[i] << 8) & 0xff00;
                    i++;
                    b += (data[i] & 0xff);
                    // Two-byte codes up to 0x9FFC are shifted from 0x8140, higher ones from
                    // 0xC140, then the high byte times 0xC0 plus the low byte fits 13 bits.
                    if (b <= 0x9ffc) {
                        b -= 0x8140;
                    } else {
                        b -= 0xc140;
                    }
                    b = ((b & 0xff00) >> 8) * 0xc0 + (b & 0xff);
                    bits.appendBits(b, 13);
                }
                break;
            }

            default: { // 8-bit bytes
                for (int i = offset, end = i + length; i < end; i++) {
                    bits.appendBits(data[i], 8);
                }
                break;
            }
        }
    }

    /**
     * Encodes the data into a new bit array and records the mask
     * number reported by the spec.
     */
    public final BitArray encode(byte[] data) throws EncodeException {

        // Empty input skips segment encoding, so version keeps its previous value.
        data = data.length != 0
                ? encodeCodewords(data) : new byte[0];
        // Encode and return the data
        BitArray bits = new BitArray();
        mask = spec.encode(data, version + 1, ecLevel, bits);
        return bits;
    }

    private byte[] encodeCodewords(byte[] data) throws EncodeException {
        byte[] full;
        BitArray bits;
        int bitLength, unusedBits;
        version = initialVersion;
        if (mode == -1) {
            // Gather stats and find optimal encoding pattern
            OptimalEncoder enc;
            // A minimum cost of zero means no version can hold the data.
            if ((bitLength = (enc = new OptimalEncoder(data, spec, ecLevel)).getMinCost()) == 0) {
                throw new EncodeException("Version number too small for that many data");
            }

            bits = new BitArray(bitLength);
            // An explicit initial version wins over the start version found by the optimizer.
            if (version == -1) {
                version = enc.getStart();
            }
            unusedBits = 0;

            // Encode data in segments
            int mode, offset = 0, n;
            while (enc.advance()) {
                mode = enc.getMode();
                spec.writeSegmentHeader(version, mode,
                        n = enc.getCount(), bits);
                encodeSegment(mode, data, offset, n, bits);
                offset += n;
            }
        } else {
            // Encode the entire block in the single given mode
            bits = new BitArray();
            // Twenty zero bits reserve room for the mode and count header, whose true size is only
            // known once the version is fixed.
            bits.appendBits(0, 20); // Room for the header written below
            encodeSegment(mode, data, 0, data.length, bits);
            int bitCount = bits.getSize();
            if (version == -1) {
                version = spec.findVersion(bitCount - 20, ecLevel, mode);
            }

            // Write the header at the end of the reserved bits
            unusedBits = 20 - spec
                            .getHeaderBits(version, mode);
            bits.setLength(unusedBits);
            spec.writeCodewords(-1, bits);
            spec.writeSegmentHeader(version, mode, data.length, bits);

            // Skip the unused reserved bits
            bits.readBits(unusedBits);
            // Restores the full length so the segment data written after the reserved bits is
            // kept.
            bits.setLength(bitCount);
        }

        // Free bits left in the symbol, past the skipped reserved bits, and the terminator length
        int freeBits = spec.getEcBlocks(version, ecLevel)[0] - bits.getSize();
        int terminatorBits = spec.getTerminatorBits(version);

        // Verify that encoding is possible
        if (freeBits < 0) {
            throw new EncodeException("Version number too small for that many data");
        } else if (freeBits >= terminatorBits) {
            bits.appendBits(0, terminatorBits);
        } else if (freeBits > 0) {
            bits.appendBits(0, freeBits);
        }
        // Calculate error correction info
        char[] ecInfo;
        char ecSize = (ecInfo = spec.getEcBlocks(version, ecLevel))[1];
        int size = spec
                .getTotalCodewords(version);
        // Pack the bits into bytes and fill up with pad codewords
        int offset = 0, end = ecInfo[0] + 4 >> 3, n = ecInfo[0] % 8;
        boolean pad = n != 0;
        byte[] source = new byte[size];
        if ((n = bits.getSize()) >= 8) {
            do {
                source[offset++] = (byte) bits.readBits(8);
            } while ((n -= 8) >= 8);
        }
        if (n > 0) {
            int b = 0, shift = 8;
            do {
                b |= bits.readBits(1) << --shift;
            } while (--n > 0);
            source[offset++] = (byte) b;
        }
        // Pad codewords alternate 0xEC and 0x11 starting with 0xEC; when the last data byte is
        // partial it is zeroed instead of padded.
        for (n = 1; offset < end; n = (n == 0 ? 1 : 0)) {
            if (pad && offset == end - 1) {
                source[offset] = (byte) 0;
                break;
            }
            source[offset++] = n != 0 ? (byte) 0xEC : (byte) 0x11;
        }

        // Perform Reed-Solomon ECC
        GaloisField rs = new GaloisField(8, 0x011d, 0, 1);
        int sourceOffset = 0;
        // ecInfo holds pairs from index 2 on: a block count, then the total bytes per block; data
        // bytes per block are that total minus ecSize.
        for (n = 0, offset = end, end = 2; end < ecInfo.length; end += 2) {
            char blockCount = ecInfo[end];
            n += blockCount;
            int dataPerBlock = ecInfo[end + 1] - ecSize;
            for (int y = 0; y < blockCount; y++) {
                // EC bytes for each block are written after all data, so offset starts at end, the
                // first byte past the packed data codewords.
                rs.encodeBytes(source, sourceOffset, dataPerBlock,
                        source, offset, ecSize);
                sourceOffset += dataPerBlock;
                offset += ecSize;
            }
        }
        // Interleave all EC blocks with data blocks
        if (n == 1) {
            full = source;
        } else {
            int[] sTop = new int[n];
            for (n = 0, end = 2, offset = 0; end < ecInfo.length; end += 2) {
                char blockCount = ecInfo[end];
                for (int i = 0; i < blockCount; i++) {
                    offset += ecInfo[end + 1] - ecSize;
                    sTop[n++] = offset;
                }
            }
            int[] srcOff = new int[sTop.length];
            for (n = 1; n < srcOff.length; n++) {
                srcOff[n] = sTop[n - 1];
            }
            full = new byte[size];

            // Take one byte from each block in turn, first data then EC
            pad = false;
            n = 0;
            // Blocks are drained round-robin, so output byte k comes from block k mod count until
            // short blocks run out; exhausted blocks are skipped by the loop below.
            offset = 0;
            interleave:
            while (true) {
                full[offset] = source[srcOff[n]++];
                if (++n >= srcOff.length) {
                    n = 0;
                }
                // When every data block is exhausted, the cursors are reset to the EC blocks that
                // follow the data in source, each ecSize long; the second exhaustion ends
                // interleaving.
                while (srcOff[n] >= sTop[n]) {
                    if (++n >= srcOff.length) {
                        if (pad) {
                            break interleave;
                        }
                        end = offset + 1;
                        for (int i = 0; i < srcOff.length; i++) {
                            srcOff[i] = end;
                            end += ecSize;
                            sTop[i] = end;
                        }
                        pad = true;
                        n = 0;
                    }
                }
                offset++;
            }
        }
        return full;
    }
}
