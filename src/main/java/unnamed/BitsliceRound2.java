package unnamed;

/**
 * Bitsliced boolean circuit step that updates the shared state words in place.
 * The byte array arguments are not read or written.
 */
final class BitsliceRound2 implements BlockTransform
{
	/**
	 * Holds the word set this step reads and rewrites. Only the reference is stored, so every
	 * holder of the same CipherState sees each update once applyRound returns, and the field is
	 * never reassigned after construction.
	 */
	private final CipherState state;

	/**
	 * Stores the given reference without checking it, so a null state only shows up as a
	 * NullPointerException at the first field access inside applyRound.
	 */
	private BitsliceRound2(final CipherState state)
	{
		this.state = state;
	}

	/**
	 * Builds the step around the given state by delegating to the private constructor, which does
	 * the only field assignment.
	 */
	BitsliceRound2(final CipherState state, final byte marker)
	{
		this(state);
	}

	/**
	 * Runs one fixed sequence of AND, OR, XOR and AND-NOT assignments with no branches or loops,
	 * so every call executes the same statements whatever the word values are. Many fields are
	 * XOR-toggled against their earlier value, so two calls do not leave the same state as one.
	 * Callers read the results from the state afterwards.
	 */
	@Override
	public final void transform(final byte[] input, final byte[] output)
	{
		// Every operation is bitwise, so each bit position of the words is an independent
		// evaluation of the same circuit. Here a & ~b clears the bits of w67 that are set in w34:
		// w67 = 1100 and w34 = 1010 give 0100.
		state.w67 = state.w67 & (~state.w34);
		state.w67 = state.w139 ^ state.w67;
		state.w67 = state.w105 | state.w67;
		state.w67 = state.w69 ^ state.w67;
		// The assignment x = y ^ x keeps x's old bits and flips them where y is set, so the
		// freshly built w67 acts as a toggle mask for w64. The updated w64 then toggles w45.
		state.w64 = state.w67 ^ state.w64;
		state.w45 = state.w64 ^ state.w45;
		// w114 starts from its own current value here. That value is used up before the field is
		// reused as scratch further down.
		state.w114 = state.w2 | state.w114;
		state.w114 = state.w94 ^ state.w114;
		state.w114 = state.w114 | state.w34;
		state.w114 = state.w152 ^ state.w114;
		// Uses the same toggle pattern as w64: w96 is flipped by w114, masked by w10, offset by
		// w141, and the result is flipped into w43.
		state.w96 = state.w114 ^ state.w96;
		state.w96 = state.w10 & state.w96;
		state.w96 = state.w141 ^ state.w96;
		state.w43 = state.w96 ^ state.w43;
		// w78 is toggled and folded into w30, then overwritten on the next line. Every later read
		// of w78 sees the new w30 & w0 value, not its earlier contents.
		state.w78 = state.w116 ^ state.w78;
		state.w30 = state.w78 ^ state.w30;
		state.w78 = state.w30 & state.w0;
		// From here w116, w96, w141, w114, w152, w94, w64 and w67 are reused as scratch. Their
		// earlier values were already read above, so reordering these lines against the ones above
		// changes the results.
		state.w116 = state.w62 & (~state.w78);
		// w96 and w141 receive the same AND, but w141 is then narrowed by w54. Later steps read
		// the two fields separately, so both copies are needed.
		state.w96 = state.w62 & state.w78;
		state.w141 = state.w62 & state.w78;
		state.w141 = state.w54 & (~state.w141);
		state.w114 = state.w54 & state.w78;
		// w62 & ~w152 is evaluated three times to seed w94, w64 and w67 before the same expression
		// overwrites w152 itself. Moving that overwrite earlier would change the first three.
		state.w152 = state.w0 & (~state.w78);
		state.w94 = state.w62 & (~state.w152);
		state.w64 = state.w62 & (~state.w152);
		state.w64 = state.w30 ^ state.w64;
		state.w67 = state.w62 & (~state.w152);
		state.w67 = state.w78 ^ state.w67;
		state.w67 = state.w67 | state.w54;
		state.w152 = state.w62 & (~state.w152);
		// w69 is a temporary here that mixes w30, w160, w163 and w38. It is used up in w139 and
		// then rebuilt from scratch a few lines later.
		state.w69 = state.w30 | state.w160;
		state.w69 = state.w163 ^ state.w69;
		state.w69 = state.w69 ^ state.w38;
		state.w139 = state.w108 & (~state.w30);
		state.w139 = state.w139 & state.w38;
		state.w139 = state.w163 ^ state.w139;
		state.w139 = state.w139 & (~state.w6);
		state.w139 = state.w69 ^ state.w139;
		state.w69 = state.w160 & (~state.w30);
		state.w69 = state.w59 ^ state.w69;
		state.w69 = state.w69 & state.w38;
		// w97 = w30 | w0 is a short-lived temporary read by w87, w111, w162 and w116. It is
		// overwritten with w116 ^ w54 once those reads are done.
		state.w97 = state.w30 | state.w0;
		state.w87 = state.w62 & (~state.w97);
		state.w87 = state.w97 ^ state.w87;
		state.w87 = state.w54 & (~state.w87);
		state.w111 = state.w62 & state.w97;
		state.w111 = state.w30 ^ state.w111;
		state.w114 = state.w111 ^ state.w114;
		state.w114 = state.w38 | state.w114;
		state.w111 = state.w54 & state.w111;
		state.w162 = state.w97 | state.w54;
		state.w116 = state.w97 ^ state.w116;
		state.w97 = state.w116 ^ state.w54;
		// w18 holds w30 & ~w0 and feeds w152, w130, w96 and w116. It is then replaced by w62 & w18
		// and a further XOR.
		state.w18 = state.w30 & (~state.w0);
		state.w152 = state.w18 ^ state.w152;
		state.w152 = state.w152 & (~state.w54);
		state.w152 = state.w153 ^ state.w152;
		state.w130 = state.w18 ^ state.w62;
		state.w111 = state.w130 ^ state.w111;
		state.w130 = state.w18 & (~state.w54);
		state.w130 = state.w116 ^ state.w130;
		state.w130 = state.w38 | state.w130;
		state.w96 = state.w18 ^ state.w96;
		state.w116 = state.w62 & state.w18;
		state.w116 = state.w78 ^ state.w116;
		state.w116 = state.w54 & (~state.w116);
		state.w116 = state.w96 ^ state.w116;
		state.w116 = state.w116 & (~state.w38);
		state.w116 = state.w97 ^ state.w116;
		state.w18 = state.w62 & state.w18;
		// w97 is repurposed a third time, as w30 ^ w0, and feeds w18, w96 and w99.
		state.w97 = state.w30 ^ state.w0;
		state.w18 = state.w97 ^ state.w18;
		state.w67 = state.w18 ^ state.w67;
		state.w67 = state.w67 & (~state.w38);
		state.w96 = state.w62 & state.w97;
		state.w96 = state.w78 ^ state.w96;
		state.w99 = state.w62 & (~state.w97);
		state.w99 = state.w78 ^ state.w99;
		// a ^ (a & ~b) equals a & b. For a bit with w60 = 1 and w30 = 0, the AND-NOT gives 1 and
		// the XOR gives 0, which matches w60 & w30 = 0.
		state.w78 = state.w60 & (~state.w30);
		state.w78 = state.w60 ^ state.w78;
		state.w78 = state.w78 & state.w38;
		// These three steps form a bitwise selector. Call the previous w78 value t; the result is
		// w30 ^ ((w30 ^ t) & ~w6). Where a w6 bit is 1, the masked term is 0 and w30 passes
		// through. Where it is 0, the two w30 terms cancel and t passes through.
		state.w78 = state.w30 ^ state.w78;
		state.w78 = state.w78 & (~state.w6);
		state.w78 = state.w30 ^ state.w78;
		state.w78 = state.w14 & (~state.w78);
		// w147 = w0 & ~w30 lives longer than most temporaries. It is read again when w94 is
		// updated further down, so it must not be reused before then.
		state.w147 = state.w0 & (~state.w30);
		state.w144 = state.w62 & state.w147;
		state.w66 = state.w54 & (~state.w144);
		state.w66 = state.w64 ^ state.w66;
		state.w66 = state.w38 | state.w66;
		state.w66 = state.w111 ^ state.w66;
		state.w144 = state.w54 & state.w144;
		state.w144 = state.w99 ^ state.w144;
		state.w99 = state.w62 & state.w147;
		state.w99 = state.w97 ^ state.w99;
		state.w141 = state.w99 ^ state.w141;
		state.w141 = state.w38 | state.w141;
		state.w99 = state.w62 & state.w147;
		state.w99 = state.w147 ^ state.w99;
		state.w99 = state.w54 & state.w99;
		state.w99 = state.w18 ^ state.w99;
		state.w130 = state.w99 ^ state.w130;
		state.w130 = state.w46 & state.w130;
		state.w130 = state.w66 ^ state.w130;
		// w121 is toggled here, and w161, w76 and w130 then read its new form. Those three updates
		// must follow this line.
		state.w121 = state.w130 ^ state.w121;
		state.w161 = state.w121 | state.w161;
		state.w76 = state.w76 & (~state.w121);
		state.w130 = state.w121 | state.w157;
		state.w66 = state.w54 & state.w147;
		state.w66 = state.w153 ^ state.w66;
		state.w66 = state.w66 & (~state.w38);
		state.w66 = state.w144 ^ state.w66;
		state.w66 = state.w46 & (~state.w66);
		state.w66 = state.w116 ^ state.w66;
		// w9 is toggled by the computed w66. The new w9, together with w134, w115 and w89, drives
		// the block that follows.
		state.w9 = state.w66 ^ state.w9;
		state.w66 = state.w9 & state.w134;
		// w116 and w144 get identical values. Each is later XORed with different words, so both
		// copies are required.
		state.w116 = state.w66 & (~state.w115);
		state.w144 = state.w66 & (~state.w115);
		state.w137 = state.w66 ^ state.w137;
		state.w66 = state.w9 & (~state.w134);
		state.w153 = state.w66 & (~state.w115);
		state.w153 = state.w66 ^ state.w153;
		state.w99 = state.w66 ^ state.w115;
		state.w18 = state.w89 & (~state.w99);
		state.w97 = state.w89 & state.w99;
		state.w97 = state.w137 ^ state.w97;
		state.w66 = state.w66 & state.w89;
		state.w66 = state.w153 ^ state.w66;
		// w153 = w134 ^ w9 is a fresh temporary. Its earlier value was used up in the w66
		// computation just above.
		state.w153 = state.w134 ^ state.w9;
		state.w137 = state.w153 & (~state.w89);
		state.w151 = state.w153 ^ state.w151;
		state.w111 = state.w89 & state.w151;
		state.w64 = state.w89 & (~state.w151);
		state.w64 = state.w9 ^ state.w64;
		// w74 = w134 | w9 followed by w124 = w74 & ~w9 gives w134 & ~w9. A bit with w134 = 1 and
		// w9 = 0 gives 1, and any bit with w9 = 1 gives 0.
		state.w74 = state.w134 | state.w9;
		state.w124 = state.w74 & (~state.w9);
		state.w143 = state.w89 | state.w124;
		state.w143 = state.w99 ^ state.w143;
		state.w164 = state.w124 ^ state.w164;
		state.w124 = state.w164 & state.w89;
		state.w124 = state.w9 ^ state.w124;
		state.w164 = state.w164 & state.w89;
		state.w116 = state.w74 ^ state.w116;
		state.w164 = state.w116 ^ state.w164;
		state.w86 = state.w74 ^ state.w86;
		state.w86 = state.w86 & (~state.w89);
		state.w116 = state.w9 & (~state.w115);
		state.w116 = state.w134 ^ state.w116;
		state.w116 = state.w116 & (~state.w89);
		state.w116 = state.w151 ^ state.w116;
		// w151 was toggled from w153 earlier and already read into w111, w64 and w116. Reusing it
		// here for w134 & ~w9 leaves those reads unchanged.
		state.w151 = state.w134 & (~state.w9);
		state.w144 = state.w151 ^ state.w144;
		state.w18 = state.w144 ^ state.w18;
		state.w144 = state.w151 & (~state.w115);
		state.w144 = state.w74 ^ state.w144;
		state.w111 = state.w144 ^ state.w111;
		state.w137 = state.w144 ^ state.w137;
		state.w151 = state.w151 & (~state.w115);
		state.w151 = state.w9 ^ state.w151;
		state.w158 = state.w151 ^ state.w158;
		state.w151 = state.w9 ^ state.w115;
		state.w151 = state.w89 | state.w151;
		state.w151 = state.w153 ^ state.w151;
		// w94 combines the long-lived w147 with the value w94 got near the top. The result is
		// folded into w67.
		state.w94 = state.w147 ^ state.w94;
		state.w94 = state.w54 & state.w94;
		state.w94 = state.w96 ^ state.w94;
		state.w67 = state.w94 ^ state.w67;
		// This is another selector. (w126 ^ w30) & ~w38, XORed back with w126, yields w126 where
		// w38 is 1 and w30 where w38 is 0. ORing w6 in afterwards then sets those bits.
		state.w94 = state.w126 ^ state.w30;
		state.w94 = state.w94 & (~state.w38);
		state.w94 = state.w126 ^ state.w94;
		state.w94 = state.w6 | state.w94;
		state.w126 = state.w60 & (~state.w30);
		state.w65 = state.w126 ^ state.w65;
		state.w65 = state.w6 | state.w65;
		state.w96 = state.w126 & state.w38;
		state.w96 = state.w163 ^ state.w96;
		state.w96 = state.w6 | state.w96;
		state.w96 = state.w126 ^ state.w96;
		state.w96 = state.w14 & state.w96;
		state.w96 = state.w139 ^ state.w96;
		// w96 now holds a freshly computed word XORed with the current w33. The long block below
		// uses w96 as a mask, so it must come after this line.
		state.w96 = state.w96 ^ state.w33;
		state.w164 = state.w164 & (~state.w96);
		state.w164 = state.w137 ^ state.w164;
		// w137, w139, w126, w163, w147, w128, w144, w74, w131 and others are rebuilt here, mostly
		// from w96, w41, w57 and w3. Their earlier values were all read before this point.
		state.w137 = state.w96 & (~state.w41);
		state.w139 = state.w57 & state.w137;
		state.w137 = state.w137 ^ state.w57;
		state.w13 = state.w137 ^ state.w13;
		state.w158 = state.w158 | state.w96;
		state.w137 = state.w41 | state.w96;
		state.w126 = state.w57 & (~state.w137);
		state.w126 = state.w96 ^ state.w126;
		state.w126 = state.w126 & state.w3;
		state.w163 = state.w57 & state.w137;
		state.w147 = state.w57 & (~state.w137);
		state.w153 = state.w3 & (~state.w147);
		state.w153 = state.w128 ^ state.w153;
		// w128 was read into w153 on the line above, so its old contents are no longer needed from
		// here on.
		state.w128 = state.w137 & (~state.w96);
		state.w144 = state.w137 ^ state.w57;
		state.w74 = state.w3 | state.w144;
		state.w131 = state.w137 ^ state.w131;
		state.w126 = state.w131 ^ state.w126;
		state.w131 = state.w96 & state.w41;
		state.w99 = state.w3 | state.w131;
		state.w100 = state.w131 ^ state.w57;
		state.w100 = state.w100 ^ state.w3;
		state.w138 = state.w96 & (~state.w131);
		state.w139 = state.w138 ^ state.w139;
		state.w72 = state.w138 ^ state.w72;
		state.w72 = state.w3 | state.w72;
		state.w72 = state.w57 ^ state.w72;
		state.w150 = state.w138 ^ state.w150;
		state.w138 = state.w3 & (~state.w150);
		// w106 = w41 ^ w96 is used three ways. It feeds w163, it feeds w155 and w150 through w57 &
		// w106, and finally it is itself rewritten into a multi-step value.
		state.w106 = state.w41 ^ state.w96;
		state.w163 = state.w106 ^ state.w163;
		state.w163 = state.w3 | state.w163;
		state.w155 = state.w57 & state.w106;
		state.w155 = state.w131 ^ state.w155;
		state.w155 = state.w155 & (~state.w3);
		state.w155 = state.w150 ^ state.w155;
		state.w150 = state.w57 & state.w106;
		state.w150 = state.w128 ^ state.w150;
		state.w150 = state.w3 & (~state.w150);
		state.w106 = state.w57 & (~state.w106);
		state.w106 = state.w137 ^ state.w106;
		state.w106 = state.w3 | state.w106;
		state.w106 = state.w147 ^ state.w106;
		// w79 is toggled by w96, and the result is folded into both w163 and w127.
		state.w79 = state.w96 ^ state.w79;
		state.w163 = state.w79 ^ state.w163;
		state.w127 = state.w79 ^ state.w127;
		state.w124 = state.w96 | state.w124;
		state.w124 = state.w66 ^ state.w124;
		state.w66 = state.w3 & (~state.w96);
		state.w66 = state.w139 ^ state.w66;
		state.w18 = state.w18 & (~state.w96);
		state.w18 = state.w97 ^ state.w18;
		state.w64 = state.w64 & (~state.w96);
		state.w64 = state.w151 ^ state.w64;
		state.w151 = state.w57 & (~state.w96);
		state.w151 = state.w96 ^ state.w151;
		state.w150 = state.w151 ^ state.w150;
		state.w151 = state.w3 | state.w151;
		state.w111 = state.w111 & (~state.w96);
		state.w111 = state.w116 ^ state.w111;
		state.w86 = state.w96 | state.w86;
		state.w86 = state.w143 ^ state.w86;
		// w143 was just read by w86, so the field can be reused for (w75 & ~w30) ^ w59.
		state.w143 = state.w75 & (~state.w30);
		state.w143 = state.w59 ^ state.w143;
		state.w59 = state.w143 & state.w38;
		state.w71 = state.w143 ^ state.w71;
		state.w143 = state.w108 & (~state.w30);
		state.w143 = state.w160 ^ state.w143;
		state.w59 = state.w143 ^ state.w59;
		state.w59 = state.w6 | state.w59;
		state.w75 = state.w75 & (~state.w30);
		state.w75 = state.w108 ^ state.w75;
		state.w75 = state.w75 & state.w38;
		// w160 is overwritten after its earlier value was read through w69 and w143. The new w30 ^
		// w62 feeds w162 and w87.
		state.w160 = state.w30 ^ state.w62;
		state.w162 = state.w160 ^ state.w162;
		state.w141 = state.w162 ^ state.w141;
		state.w87 = state.w160 ^ state.w87;
		state.w114 = state.w87 ^ state.w114;
		state.w114 = state.w46 & (~state.w114);
		state.w114 = state.w67 ^ state.w114;
		// w11 is toggled here. It is read again near the end of the method, as an AND-NOT mask on
		// w160.
		state.w11 = state.w114 ^ state.w11;
		state.w114 = state.w30 | state.w60;
		state.w114 = state.w92 ^ state.w114;
		state.w69 = state.w114 ^ state.w69;
		state.w75 = state.w114 ^ state.w75;
		state.w59 = state.w75 ^ state.w59;
		state.w75 = state.w30 | state.w60;
		state.w75 = state.w22 ^ state.w75;
		state.w75 = state.w75 & (~state.w38);
		state.w75 = state.w6 | state.w75;
		state.w75 = state.w69 ^ state.w75;
		state.w75 = state.w14 & (~state.w75);
		state.w69 = state.w30 | state.w108;
		state.w69 = state.w38 & state.w69;
		state.w69 = state.w143 ^ state.w69;
		state.w94 = state.w69 ^ state.w94;
		state.w78 = state.w94 ^ state.w78;
		// w29 is toggled and becomes the main mask for the next block, where it is paired with
		// w45, w37, w95, w113, w145 and w107.
		state.w29 = state.w78 ^ state.w29;
		state.w78 = state.w45 ^ state.w29;
		state.w95 = state.w29 | state.w95;
		state.w95 = state.w73 ^ state.w95;
		state.w73 = state.w95 & (~state.w121);
		state.w95 = state.w121 & (~state.w95);
		state.w113 = state.w113 & (~state.w29);
		state.w113 = state.w110 ^ state.w113;
		state.w73 = state.w113 ^ state.w73;
		state.w34 = state.w73 ^ state.w34;
		state.w95 = state.w113 ^ state.w95;
		state.w149 = state.w95 ^ state.w149;
		state.w145 = state.w145 & (~state.w29);
		state.w145 = state.w85 ^ state.w145;
		state.w85 = state.w145 & (~state.w121);
		state.w145 = state.w121 & (~state.w145);
		state.w95 = state.w45 & (~state.w29);
		state.w113 = state.w95 & (~state.w37);
		state.w73 = state.w95 & (~state.w37);
		state.w110 = state.w45 & state.w29;
		state.w94 = state.w29 & (~state.w110);
		state.w69 = state.w37 | state.w94;
		// (w29 | w45) & ~w29 reduces to w45 & ~w29. A bit with w29 = 1 becomes 0; a bit with w29 =
		// 0 copies w45.
		state.w143 = state.w29 | state.w45;
		state.w143 = state.w143 & (~state.w29);
		state.w107 = state.w29 | state.w107;
		state.w107 = state.w120 ^ state.w107;
		state.w85 = state.w107 ^ state.w85;
		state.w62 = state.w85 ^ state.w62;
		state.w145 = state.w107 ^ state.w145;
		state.w52 = state.w145 ^ state.w52;
		state.w145 = state.w29 & (~state.w45);
		state.w122 = state.w30 ^ state.w122;
		state.w68 = state.w122 ^ state.w68;
		state.w68 = state.w68 & (~state.w38);
		state.w68 = state.w152 ^ state.w68;
		state.w68 = state.w46 & state.w68;
		state.w68 = state.w141 ^ state.w68;
		// w61 is toggled, and the block that follows rebuilds about a dozen temporaries from w61,
		// w15, w23, w31 and w7.
		state.w61 = state.w68 ^ state.w61;
		state.w68 = state.w31 | state.w61;
		// w141 and w152 get the same w15 & ~w61. Each is later XORed with w133 in a separate step,
		// after which they diverge.
		state.w141 = state.w15 & (~state.w61);
		state.w152 = state.w15 & (~state.w61);
		state.w122 = state.w15 & state.w61;
		state.w122 = state.w31 & (~state.w122);
		state.w133 = state.w61 ^ state.w133;
		state.w107 = state.w61 & (~state.w23);
		state.w85 = state.w15 & state.w107;
		state.w120 = state.w61 & (~state.w107);
		state.w114 = state.w31 & (~state.w120);
		state.w92 = state.w15 & (~state.w107);
		state.w92 = state.w107 ^ state.w92;
		state.w67 = state.w61 & state.w23;
		state.w87 = state.w67 ^ state.w15;
		state.w68 = state.w87 ^ state.w68;
		state.w87 = state.w87 & state.w31;
		state.w160 = state.w15 & state.w61;
		state.w162 = state.w15 & (~state.w61);
		state.w162 = state.w162 & state.w31;
		state.w162 = state.w140 ^ state.w162;
		state.w162 = state.w7 & (~state.w162);
		state.w140 = state.w15 & (~state.w61);
		state.w140 = state.w107 ^ state.w140;
		state.w107 = state.w15 & state.w61;
		state.w107 = state.w67 ^ state.w107;
		state.w116 = state.w107 & state.w31;
		state.w97 = state.w107 & (~state.w31);
		state.w97 = state.w107 ^ state.w97;
		state.w97 = state.w7 & state.w97;
		state.w97 = state.w39 | state.w97;
		// w107 is reset to w15 & w61 after its previous value was read by w116 and w97.
		state.w107 = state.w15 & state.w61;
		state.w139 = state.w15 & (~state.w61);
		state.w139 = state.w67 ^ state.w139;
		state.w139 = state.w139 & state.w31;
		state.w139 = state.w133 ^ state.w139;
		state.w139 = state.w7 & state.w139;
		state.w133 = state.w23 ^ state.w61;
		state.w107 = state.w133 ^ state.w107;
		state.w107 = state.w107 & (~state.w31);
		state.w107 = state.w140 ^ state.w107;
		state.w67 = state.w15 & (~state.w133);
		state.w67 = state.w67 & state.w31;
		state.w141 = state.w133 ^ state.w141;
		state.w116 = state.w141 ^ state.w116;
		state.w116 = state.w7 & state.w116;
		state.w116 = state.w68 ^ state.w116;
		state.w87 = state.w133 ^ state.w87;
		state.w136 = state.w87 ^ state.w136;
		state.w87 = state.w61 & (~state.w110);
		state.w133 = state.w23 & (~state.w61);
		state.w68 = state.w31 & (~state.w133);
		state.w68 = state.w140 ^ state.w68;
		state.w68 = state.w7 & state.w68;
		state.w152 = state.w133 ^ state.w152;
		state.w140 = state.w31 & (~state.w152);
		state.w140 = state.w120 ^ state.w140;
		state.w68 = state.w140 ^ state.w68;
		state.w68 = state.w68 & (~state.w39);
		state.w68 = state.w116 ^ state.w68;
		state.w50 = state.w68 ^ state.w50;
		state.w152 = state.w31 & (~state.w152);
		state.w152 = state.w92 ^ state.w152;
		state.w162 = state.w152 ^ state.w162;
		state.w152 = state.w133 | state.w61;
		state.w160 = state.w152 ^ state.w160;
		state.w122 = state.w160 ^ state.w122;
		state.w122 = state.w7 & state.w122;
		state.w122 = state.w114 ^ state.w122;
		state.w122 = state.w122 | state.w39;
		state.w122 = state.w136 ^ state.w122;
		// w122 ends by absorbing w28. It is later read as a mask against w60 and combined with w6.
		state.w122 = state.w122 ^ state.w28;
		state.w85 = state.w152 ^ state.w85;
		state.w67 = state.w85 ^ state.w67;
		state.w139 = state.w67 ^ state.w139;
		state.w139 = state.w139 & (~state.w39);
		state.w139 = state.w162 ^ state.w139;
		// w54 is toggled here. Earlier reads of w54 saw its incoming value; later ones, such as
		// the w155 to w99 group, see this updated value.
		state.w54 = state.w139 ^ state.w54;
		state.w139 = state.w15 & state.w133;
		state.w139 = state.w133 ^ state.w139;
		state.w139 = state.w7 & (~state.w139);
		state.w139 = state.w107 ^ state.w139;
		state.w97 = state.w139 ^ state.w97;
		// w32 is toggled by w97. It is later combined with w16 and then with w0.
		state.w32 = state.w97 ^ state.w32;
		// The incoming w108 is read here for the last time. The field is then rebuilt through w60,
		// w38, w6 and w71.
		state.w108 = state.w108 & (~state.w30);
		state.w108 = state.w60 ^ state.w108;
		state.w108 = state.w108 & state.w38;
		state.w108 = state.w6 | state.w108;
		state.w108 = state.w71 ^ state.w108;
		state.w75 = state.w108 ^ state.w75;
		// w55 is toggled. The new value immediately clears bits in w48, and w91 is set to the w55
		// bits not present in w91.
		state.w55 = state.w75 ^ state.w55;
		state.w48 = state.w48 & (~state.w55);
		state.w91 = state.w55 & (~state.w91);
		state.w75 = state.w30 | state.w60;
		state.w75 = state.w38 & (~state.w75);
		state.w65 = state.w75 ^ state.w65;
		state.w65 = state.w14 & state.w65;
		state.w65 = state.w59 ^ state.w65;
		// w51 is toggled and first flips w142. It is then combined with w5, w27 and w121
		// throughout the block below.
		state.w51 = state.w65 ^ state.w51;
		state.w142 = state.w51 ^ state.w142;
		// w27 | w65 is written twice in a row: the first copy feeds w59, and the second overwrites
		// w65 itself. For that reason the two lines cannot be swapped.
		state.w65 = state.w5 | state.w51;
		state.w59 = state.w27 | state.w65;
		state.w59 = state.w121 | state.w59;
		state.w65 = state.w27 | state.w65;
		state.w75 = state.w51 & (~state.w5);
		state.w108 = state.w75 & (~state.w27);
		state.w71 = state.w75 & (~state.w121);
		state.w97 = state.w75 ^ state.w27;
		state.w97 = state.w97 ^ state.w121;
		state.w139 = state.w51 & (~state.w75);
		state.w107 = state.w121 | state.w139;
		state.w107 = state.w51 ^ state.w107;
		state.w133 = state.w139 ^ state.w27;
		state.w133 = state.w133 & (~state.w121);
		state.w133 = state.w157 ^ state.w133;
		state.w65 = state.w139 ^ state.w65;
		state.w65 = state.w65 & (~state.w121);
		state.w65 = state.w51 ^ state.w65;
		state.w139 = state.w75 & (~state.w27);
		state.w157 = state.w27 | state.w75;
		state.w76 = state.w157 ^ state.w76;
		state.w157 = state.w51 & (~state.w27);
		// w162 = w51 & w5 and w67 = w5 ^ w51 are scratch values built only from the updated w51.
		state.w162 = state.w51 & state.w5;
		state.w67 = state.w5 ^ state.w51;
		state.w85 = state.w67 & (~state.w27);
		state.w85 = state.w162 ^ state.w85;
		state.w161 = state.w85 ^ state.w161;
		state.w85 = state.w67 & (~state.w27);
		state.w85 = state.w75 ^ state.w85;
		state.w157 = state.w67 ^ state.w157;
		state.w157 = state.w121 | state.w157;
		state.w75 = state.w5 & (~state.w51);
		state.w162 = state.w27 | state.w75;
		state.w162 = state.w67 ^ state.w162;
		state.w157 = state.w162 ^ state.w157;
		state.w162 = state.w27 | state.w75;
		state.w162 = state.w5 ^ state.w162;
		state.w152 = state.w121 | state.w162;
		state.w71 = state.w162 ^ state.w71;
		state.w162 = state.w75 | state.w51;
		state.w136 = state.w162 & (~state.w27);
		state.w130 = state.w136 ^ state.w130;
		state.w59 = state.w136 ^ state.w59;
		state.w136 = state.w162 & (~state.w27);
		state.w136 = state.w51 ^ state.w136;
		state.w152 = state.w136 ^ state.w152;
		state.w136 = state.w162 & (~state.w27);
		state.w136 = state.w67 ^ state.w136;
		state.w136 = state.w121 | state.w136;
		state.w139 = state.w162 ^ state.w139;
		state.w136 = state.w139 ^ state.w136;
		state.w139 = state.w75 & (~state.w27);
		state.w139 = state.w67 ^ state.w139;
		state.w139 = state.w121 | state.w139;
		state.w139 = state.w142 ^ state.w139;
		state.w108 = state.w75 ^ state.w108;
		state.w108 = state.w108 ^ state.w121;
		// w1 and w17 are read here with their incoming values. Both are overwritten as temporaries
		// a few lines later, so this step must stay first.
		state.w1 = state.w17 & (~state.w1);
		state.w25 = state.w1 & (~state.w25);
		state.w25 = state.w33 & (~state.w25);
		state.w80 = state.w25 ^ state.w80;
		state.w80 = state.w80 | state.w63;
		state.w80 = state.w103 ^ state.w80;
		// w12 is toggled and becomes the mask for the next block, where it is paired with w4,
		// w101, w112, w146, w20, w104 and w129.
		state.w12 = state.w80 ^ state.w12;
		state.w80 = state.w12 & (~state.w101);
		state.w80 = state.w80 & (~state.w36);
		state.w103 = state.w12 & state.w4;
		state.w103 = state.w20 ^ state.w103;
		state.w25 = state.w4 ^ state.w12;
		// (w12 & ~w112) ^ w112 equals w12 | w112. A bit with w112 = 1 gives 0 ^ 1 = 1; a bit with
		// w112 = 0 gives w12.
		state.w33 = state.w12 & (~state.w112);
		state.w33 = state.w112 ^ state.w33;
		state.w33 = state.w33 | state.w36;
		state.w1 = state.w12 & state.w4;
		state.w1 = state.w70 ^ state.w1;
		state.w70 = state.w12 & (~state.w146);
		state.w70 = state.w112 ^ state.w70;
		state.w17 = state.w70 | state.w36;
		state.w17 = state.w25 ^ state.w17;
		state.w70 = state.w70 | state.w36;
		state.w70 = state.w1 ^ state.w70;
		state.w70 = state.w28 | state.w70;
		state.w1 = state.w12 & (~state.w20);
		state.w1 = state.w98 ^ state.w1;
		state.w33 = state.w1 ^ state.w33;
		state.w104 = state.w12 & state.w104;
		state.w104 = state.w36 | state.w104;
		state.w1 = state.w12 & (~state.w4);
		state.w1 = state.w146 ^ state.w1;
		state.w104 = state.w1 ^ state.w104;
		state.w70 = state.w104 ^ state.w70;
		state.w129 = state.w12 & (~state.w129);
		state.w129 = state.w101 ^ state.w129;
		state.w80 = state.w129 ^ state.w80;
		state.w129 = state.w12 & (~state.w146);
		state.w129 = state.w129 & (~state.w36);
		state.w129 = state.w103 ^ state.w129;
		state.w129 = state.w129 & (~state.w28);
		state.w129 = state.w17 ^ state.w129;
		state.w146 = state.w12 & state.w146;
		state.w146 = state.w112 ^ state.w146;
		state.w77 = state.w146 ^ state.w77;
		state.w77 = state.w28 | state.w77;
		state.w77 = state.w33 ^ state.w77;
		// w58 is still at its incoming value here. It builds w33 and, through w63, the next block;
		// w58 itself is overwritten only much later.
		state.w33 = state.w58 & (~state.w77);
		state.w33 = state.w70 ^ state.w33;
		// w63 is toggled and, with w31, w39 and w55, masks the next block.
		state.w63 = state.w33 ^ state.w63;
		state.w33 = state.w31 & (~state.w63);
		state.w112 = state.w39 & (~state.w33);
		state.w17 = state.w33 ^ state.w39;
		state.w17 = state.w17 & (~state.w55);
		state.w103 = state.w39 & state.w33;
		state.w103 = state.w103 & (~state.w55);
		state.w103 = state.w33 ^ state.w103;
		state.w101 = state.w31 & (~state.w33);
		// By the identity used for w33, (w39 & ~w101) ^ w101 equals w39 | w101. After that, w101
		// is narrowed to w39 & ~w101 and widened by w55.
		state.w104 = state.w39 & (~state.w101);
		state.w104 = state.w101 ^ state.w104;
		state.w101 = state.w39 & (~state.w101);
		state.w101 = state.w55 | state.w101;
		state.w1 = state.w39 & (~state.w33);
		state.w98 = state.w63 ^ state.w31;
		state.w25 = state.w39 & state.w98;
		state.w25 = state.w33 ^ state.w25;
		state.w142 = state.w39 & state.w98;
		state.w67 = state.w98 ^ state.w39;
		state.w67 = state.w67 & (~state.w55);
		state.w112 = state.w98 ^ state.w112;
		state.w101 = state.w112 ^ state.w101;
		state.w98 = state.w39 & (~state.w98);
		state.w98 = state.w33 ^ state.w98;
		state.w48 = state.w98 ^ state.w48;
		state.w48 = state.w47 & (~state.w48);
		// w98 is reset to w63 & w31. Its previous value was already read into w48 just above.
		state.w98 = state.w63 & state.w31;
		state.w98 = state.w39 & state.w98;
		state.w98 = state.w31 ^ state.w98;
		state.w98 = state.w55 | state.w98;
		state.w33 = state.w39 & (~state.w63);
		state.w98 = state.w33 ^ state.w98;
		state.w124 = state.w63 & (~state.w124);
		state.w124 = state.w64 ^ state.w124;
		// w12 is toggled a second time. Every read between the two updates used the first updated
		// value.
		state.w12 = state.w124 ^ state.w12;
		state.w164 = state.w164 & (~state.w63);
		state.w164 = state.w86 ^ state.w164;
		// w30 changes for the second time. All reads since its first update near the top saw that
		// value, while later reads, such as the w116 and w67 group, see this one.
		state.w30 = state.w164 ^ state.w30;
		state.w164 = state.w63 | state.w31;
		state.w118 = state.w164 ^ state.w118;
		state.w124 = state.w55 & (~state.w118);
		state.w124 = state.w104 ^ state.w124;
		state.w124 = state.w47 & (~state.w124);
		state.w118 = state.w55 | state.w118;
		state.w64 = state.w55 & (~state.w164);
		state.w64 = state.w112 ^ state.w64;
		state.w64 = state.w47 & state.w64;
		state.w112 = state.w39 & state.w63;
		state.w111 = state.w63 & (~state.w111);
		state.w111 = state.w86 ^ state.w111;
		// w26 is toggled and at once combined with w50 and w34 to produce seven scratch words.
		state.w26 = state.w111 ^ state.w26;
		state.w111 = state.w50 & state.w26;
		state.w86 = state.w34 ^ state.w26;
		state.w33 = state.w34 & state.w26;
		state.w162 = state.w34 & (~state.w26);
		// w26 | (w34 & ~w26) equals w26 | w34, the same value w92 gets two lines later. Both
		// fields are kept because they are later combined with different words.
		state.w114 = state.w26 | state.w162;
		state.w160 = state.w26 & (~state.w34);
		state.w92 = state.w26 | state.w34;
		state.w68 = state.w39 & (~state.w63);
		state.w68 = state.w63 ^ state.w68;
		state.w116 = state.w68 & (~state.w55);
		state.w158 = state.w63 & state.w158;
		state.w158 = state.w18 ^ state.w158;
		// w40 is only toggled here, by w158 after it is masked with w63 and mixed with w18.
		state.w40 = state.w158 ^ state.w40;
		state.w123 = state.w63 ^ state.w123;
		state.w91 = state.w123 ^ state.w91;
		state.w67 = state.w123 ^ state.w67;
		state.w67 = state.w47 & state.w67;
		state.w67 = state.w91 ^ state.w67;
		// w91 becomes w63 & ~w31. Its earlier value was just read into w67, and the new one feeds
		// w142, w125, w112 and w1.
		state.w91 = state.w63 & (~state.w31);
		state.w142 = state.w91 ^ state.w142;
		state.w17 = state.w142 ^ state.w17;
		state.w48 = state.w17 ^ state.w48;
		state.w125 = state.w91 ^ state.w125;
		state.w125 = state.w125 & (~state.w55);
		state.w125 = state.w25 ^ state.w125;
		state.w125 = state.w47 & state.w125;
		state.w125 = state.w103 ^ state.w125;
		state.w125 = state.w89 | state.w125;
		state.w112 = state.w91 ^ state.w112;
		state.w112 = state.w47 & (~state.w112);
		state.w112 = state.w101 ^ state.w112;
		state.w125 = state.w112 ^ state.w125;
		// w8 is toggled. It is read again later as a mask in the w138 computation.
		state.w8 = state.w125 ^ state.w8;
		state.w125 = state.w39 & state.w91;
		state.w125 = state.w91 ^ state.w125;
		state.w125 = state.w125 & (~state.w55);
		state.w125 = state.w164 ^ state.w125;
		state.w124 = state.w125 ^ state.w124;
		state.w124 = state.w124 & (~state.w89);
		state.w124 = state.w48 ^ state.w124;
		// w58 still holds its incoming value at this point.
		state.w124 = state.w124 ^ state.w58;
		state.w1 = state.w91 ^ state.w1;
		state.w116 = state.w1 ^ state.w116;
		state.w64 = state.w116 ^ state.w64;
		state.w91 = state.w31 | state.w91;
		state.w116 = state.w91 ^ state.w39;
		state.w116 = state.w116 & (~state.w55);
		state.w116 = state.w68 ^ state.w116;
		state.w116 = state.w47 & (~state.w116);
		state.w116 = state.w98 ^ state.w116;
		state.w116 = state.w89 | state.w116;
		state.w116 = state.w67 ^ state.w116;
		// w60 is toggled, and the lines below copy w60 & ~w30 into w67, w68 and w48. w68 and w48
		// are later XORed with different words.
		state.w60 = state.w116 ^ state.w60;
		// (w30 | w60) ^ w60 equals w30 & ~w60. Bits where w60 is 1 cancel, and bits where it is 0
		// keep w30.
		state.w116 = state.w30 | state.w60;
		state.w116 = state.w60 ^ state.w116;
		state.w67 = state.w60 & (~state.w30);
		state.w98 = state.w60 & (~state.w122);
		state.w68 = state.w60 & (~state.w30);
		state.w1 = state.w30 | state.w60;
		state.w48 = state.w60 & (~state.w30);
		state.w91 = state.w39 & state.w91;
		state.w91 = state.w164 ^ state.w91;
		state.w118 = state.w91 ^ state.w118;
		state.w118 = state.w47 & state.w118;
		state.w91 = state.w55 | state.w91;
		state.w91 = state.w104 ^ state.w91;
		state.w118 = state.w91 ^ state.w118;
		state.w118 = state.w118 & (~state.w89);
		state.w118 = state.w64 ^ state.w118;
		// w10 is toggled. The later groups built around w2 and w105 use the new w10 as an OR or
		// AND-NOT mask.
		state.w10 = state.w118 ^ state.w10;
		state.w77 = state.w77 & (~state.w58);
		state.w77 = state.w70 ^ state.w77;
		// w53 is toggled and, with w29, w45, w37 and w61, drives the next block.
		state.w53 = state.w77 ^ state.w53;
		state.w77 = state.w29 ^ state.w53;
		state.w77 = state.w77 & (~state.w37);
		state.w70 = state.w53 & state.w110;
		state.w70 = state.w70 & (~state.w37);
		state.w118 = state.w53 & state.w145;
		state.w118 = state.w78 ^ state.w118;
		state.w118 = state.w118 & (~state.w37);
		state.w64 = state.w53 & state.w78;
		state.w64 = state.w78 ^ state.w64;
		state.w91 = state.w53 & (~state.w29);
		state.w91 = state.w91 & state.w37;
		state.w104 = state.w53 & (~state.w45);
		state.w113 = state.w104 ^ state.w113;
		state.w113 = state.w61 & state.w113;
		state.w104 = state.w53 & (~state.w45);
		state.w104 = state.w94 ^ state.w104;
		state.w118 = state.w104 ^ state.w118;
		state.w113 = state.w118 ^ state.w113;
		state.w113 = state.w113 | state.w7;
		state.w118 = state.w95 ^ state.w53;
		state.w118 = state.w118 ^ state.w37;
		state.w104 = state.w53 & (~state.w29);
		state.w104 = state.w29 ^ state.w104;
		state.w164 = state.w104 & (~state.w37);
		state.w164 = state.w78 ^ state.w164;
		state.w104 = state.w37 | state.w104;
		state.w104 = state.w53 ^ state.w104;
		state.w104 = state.w61 & state.w104;
		state.w104 = state.w164 ^ state.w104;
		state.w113 = state.w104 ^ state.w113;
		// w2 is toggled. The next lines use it with w149, w162, w86 and w160.
		state.w2 = state.w113 ^ state.w2;
		// w113, w104 and w125 all start as w2 & ~w149. w125 then becomes w2 ^ (w2 & ~w149), which
		// equals w2 & w149.
		state.w113 = state.w2 & (~state.w149);
		state.w104 = state.w2 & (~state.w149);
		state.w164 = state.w162 & state.w2;
		state.w164 = state.w10 | state.w164;
		state.w125 = state.w2 & (~state.w149);
		state.w125 = state.w2 ^ state.w125;
		state.w112 = state.w86 & (~state.w2);
		state.w101 = state.w2 & (~state.w160);
		state.w101 = state.w101 & (~state.w10);
		state.w103 = state.w53 & (~state.w29);
		state.w103 = state.w110 ^ state.w103;
		state.w73 = state.w103 ^ state.w73;
		state.w73 = state.w61 & state.w73;
		state.w103 = state.w53 & state.w110;
		state.w103 = state.w78 ^ state.w103;
		state.w25 = state.w53 & state.w45;
		state.w91 = state.w25 ^ state.w91;
		state.w91 = state.w61 & state.w91;
		state.w91 = state.w70 ^ state.w91;
		state.w91 = state.w7 | state.w91;
		state.w25 = state.w37 | state.w25;
		state.w25 = state.w64 ^ state.w25;
		state.w73 = state.w25 ^ state.w73;
		state.w95 = state.w53 & state.w95;
		state.w95 = state.w29 ^ state.w95;
		state.w69 = state.w95 ^ state.w69;
		state.w69 = state.w61 & (~state.w69);
		state.w145 = state.w145 ^ state.w53;
		state.w95 = state.w53 & (~state.w110);
		state.w95 = state.w143 ^ state.w95;
		state.w95 = state.w37 & (~state.w95);
		state.w95 = state.w103 ^ state.w95;
		state.w87 = state.w95 ^ state.w87;
		state.w91 = state.w87 ^ state.w91;
		// w4 is toggled and paired with w26 and w50 to produce the long run of scratch values
		// below.
		state.w4 = state.w91 ^ state.w4;
		state.w91 = state.w12 & state.w4;
		state.w87 = state.w4 & state.w26;
		state.w95 = state.w50 & state.w87;
		state.w111 = state.w87 ^ state.w111;
		state.w143 = state.w4 & (~state.w26);
		// w4 & ~(w4 & ~w26) equals w4 & w26, so only bits set in both words survive.
		state.w25 = state.w4 & (~state.w143);
		state.w64 = state.w50 & (~state.w25);
		state.w70 = state.w50 & (~state.w143);
		// w142, w123 and w158 also start from this same w50 & w143, and each is then XORed with a
		// different word.
		state.w17 = state.w50 & state.w143;
		state.w142 = state.w50 & state.w143;
		state.w123 = state.w50 & state.w143;
		state.w123 = state.w26 ^ state.w123;
		state.w95 = state.w143 ^ state.w95;
		state.w158 = state.w50 & state.w143;
		state.w143 = state.w50 & (~state.w143);
		state.w143 = state.w26 ^ state.w143;
		state.w18 = state.w50 & (~state.w4);
		state.w18 = state.w4 ^ state.w18;
		state.w140 = state.w26 ^ state.w4;
		state.w70 = state.w140 ^ state.w70;
		state.w120 = state.w50 & (~state.w140);
		state.w120 = state.w87 ^ state.w120;
		state.w87 = state.w50 & state.w140;
		state.w87 = state.w25 ^ state.w87;
		state.w25 = state.w26 | state.w4;
		state.w158 = state.w25 ^ state.w158;
		state.w64 = state.w25 ^ state.w64;
		state.w141 = state.w50 & (~state.w4);
		state.w141 = state.w140 ^ state.w141;
		state.w79 = state.w50 & (~state.w4);
		state.w79 = state.w25 ^ state.w79;
		state.w25 = state.w26 & (~state.w4);
		state.w147 = state.w50 & state.w25;
		state.w142 = state.w25 ^ state.w142;
		state.w137 = state.w25 | state.w4;
		state.w128 = state.w50 & state.w137;
		state.w128 = state.w140 ^ state.w128;
		state.w131 = state.w50 & state.w137;
		state.w131 = state.w26 ^ state.w131;
		state.w154 = state.w53 & (~state.w94);
		state.w154 = state.w78 ^ state.w154;
		state.w154 = state.w37 | state.w154;
		state.w154 = state.w103 ^ state.w154;
		state.w69 = state.w154 ^ state.w69;
		state.w69 = state.w69 & (~state.w7);
		state.w69 = state.w73 ^ state.w69;
		// w16 is toggled, and w69, w73, w154 and w103 are derived from it and w32 just below.
		state.w16 = state.w69 ^ state.w16;
		state.w69 = state.w16 & (~state.w32);
		state.w69 = state.w32 ^ state.w69;
		state.w73 = state.w16 & (~state.w32);
		state.w154 = state.w32 ^ state.w16;
		state.w103 = state.w16 & state.w32;
		state.w94 = state.w53 & (~state.w94);
		state.w94 = state.w110 ^ state.w94;
		state.w77 = state.w94 ^ state.w77;
		state.w94 = state.w61 & (~state.w77);
		state.w94 = state.w118 ^ state.w94;
		state.w77 = state.w61 & state.w77;
		state.w118 = state.w45 ^ state.w53;
		state.w118 = state.w118 & (~state.w37);
		state.w118 = state.w145 ^ state.w118;
		state.w77 = state.w118 ^ state.w77;
		state.w77 = state.w77 & (~state.w7);
		state.w77 = state.w94 ^ state.w77;
		// w22 is toggled. Together with w60 and w30 it feeds the w77, w94, w118 and related
		// scratch words.
		state.w22 = state.w77 ^ state.w22;
		state.w77 = state.w60 | state.w22;
		state.w48 = state.w77 ^ state.w48;
		state.w94 = state.w77 & (~state.w60);
		state.w94 = state.w30 | state.w94;
		// w118 = w22 & w60, so the later w78 = w60 & ~w118 equals w60 & ~w22 for each bit.
		state.w118 = state.w22 & state.w60;
		state.w145 = state.w30 | state.w118;
		state.w145 = state.w77 ^ state.w145;
		state.w110 = state.w30 | state.w118;
		state.w78 = state.w60 & (~state.w118);
		state.w132 = state.w78 ^ state.w30;
		state.w68 = state.w22 ^ state.w68;
		// w82 = w22 ^ w60 marks the bits where the two words differ. w81 and w102 are built on it.
		state.w82 = state.w22 ^ state.w60;
		state.w81 = state.w30 | state.w82;
		state.w81 = state.w118 ^ state.w81;
		state.w102 = state.w82 & (~state.w30);
		state.w102 = state.w77 ^ state.w102;
		state.w77 = state.w22 & (~state.w60);
		state.w110 = state.w77 ^ state.w110;
		state.w56 = state.w77 & (~state.w30);
		state.w56 = state.w60 ^ state.w56;
		state.w119 = state.w77 & (~state.w30);
		state.w77 = state.w77 & (~state.w30);
		state.w77 = state.w82 ^ state.w77;
		state.w88 = state.w146 ^ state.w88;
		state.w88 = state.w28 | state.w88;
		state.w88 = state.w80 ^ state.w88;
		state.w80 = state.w58 & (~state.w88);
		state.w80 = state.w129 ^ state.w80;
		// w49 is toggled. It is then combined by OR or AND-NOT into w138, w72, w150, w144, w74,
		// w155, w13 and w151.
		state.w49 = state.w80 ^ state.w49;
		state.w138 = state.w49 | state.w138;
		state.w138 = state.w99 ^ state.w138;
		state.w138 = state.w134 | state.w138;
		state.w72 = state.w49 | state.w72;
		state.w72 = state.w127 ^ state.w72;
		state.w150 = state.w49 | state.w150;
		state.w150 = state.w66 ^ state.w150;
		state.w150 = state.w150 & (~state.w134);
		state.w144 = state.w144 & (~state.w49);
		state.w144 = state.w100 ^ state.w144;
		state.w74 = state.w49 | state.w74;
		state.w74 = state.w106 ^ state.w74;
		state.w74 = state.w134 | state.w74;
		state.w74 = state.w144 ^ state.w74;
		// w14 is toggled. All earlier reads of w14 in the method used its incoming value.
		state.w14 = state.w74 ^ state.w14;
		state.w74 = state.w14 | state.w30;
		state.w144 = state.w1 & (~state.w14);
		state.w155 = state.w49 | state.w155;
		state.w155 = state.w163 ^ state.w155;
		state.w138 = state.w155 ^ state.w138;
		// w0 is toggled for the first time. The w54-and-w0 group below reads the new value.
		state.w0 = state.w138 ^ state.w0;
		state.w138 = state.w32 & (~state.w0);
		state.w138 = state.w8 & (~state.w138);
		state.w155 = state.w54 & (~state.w0);
		state.w163 = state.w54 & (~state.w0);
		state.w106 = state.w54 & state.w0;
		state.w100 = state.w54 & state.w0;
		// w30 & ~(w54 & w0) keeps a w30 bit unless both w54 and w0 are set.
		state.w100 = state.w30 & (~state.w100);
		state.w66 = state.w54 & (~state.w0);
		state.w73 = state.w0 & state.w73;
		state.w154 = state.w154 & (~state.w0);
		state.w127 = state.w54 & (~state.w0);
		state.w127 = state.w127 & state.w30;
		state.w99 = state.w54 & (~state.w0);
		state.w13 = state.w13 & (~state.w49);
		state.w13 = state.w153 ^ state.w13;
		state.w13 = state.w134 | state.w13;
		state.w13 = state.w72 ^ state.w13;
		state.w36 = state.w13 ^ state.w36;
		state.w151 = state.w151 & (~state.w49);
		state.w151 = state.w126 ^ state.w151;
		state.w150 = state.w151 ^ state.w150;
		// w105 is toggled and then combined with w160, w34, w114, w92, w86 and w26, with w2 and
		// w10 acting as masks.
		state.w105 = state.w150 ^ state.w105;
		state.w150 = state.w105 & state.w160;
		state.w150 = state.w150 & (~state.w2);
		state.w151 = state.w160 ^ state.w105;
		state.w151 = state.w2 | state.w151;
		state.w126 = state.w105 & state.w34;
		state.w126 = state.w33 ^ state.w126;
		state.w33 = state.w126 & (~state.w2);
		state.w13 = state.w105 & state.w114;
		state.w13 = state.w2 | state.w13;
		state.w72 = state.w105 & (~state.w92);
		state.w72 = state.w86 ^ state.w72;
		state.w112 = state.w72 ^ state.w112;
		state.w112 = state.w112 & (~state.w10);
		state.w112 = state.w150 ^ state.w112;
		state.w150 = state.w105 & (~state.w34);
		state.w150 = state.w86 ^ state.w150;
		state.w13 = state.w150 ^ state.w13;
		state.w150 = state.w105 & state.w34;
		state.w150 = state.w34 ^ state.w150;
		state.w150 = state.w2 | state.w150;
		state.w162 = state.w105 & state.w162;
		state.w151 = state.w162 ^ state.w151;
		state.w151 = state.w151 | state.w10;
		state.w162 = state.w105 & state.w34;
		state.w162 = state.w160 ^ state.w162;
		state.w162 = state.w162 & (~state.w2);
		state.w162 = state.w126 ^ state.w162;
		state.w162 = state.w162 & (~state.w10);
		state.w162 = state.w13 ^ state.w162;
		// w13 is overwritten here after being read into w162 on the line above.
		state.w13 = state.w2 | state.w105;
		state.w13 = state.w10 & state.w13;
		state.w126 = state.w105 & (~state.w86);
		state.w126 = state.w34 ^ state.w126;
		state.w153 = state.w2 | state.w126;
		state.w80 = state.w105 & (~state.w34);
		state.w80 = state.w2 | state.w80;
		state.w80 = state.w126 ^ state.w80;
		state.w92 = state.w105 & (~state.w92);
		state.w92 = state.w160 ^ state.w92;
		state.w126 = state.w105 & state.w160;
		state.w126 = state.w26 ^ state.w126;
		state.w126 = state.w2 | state.w126;
		state.w126 = state.w72 ^ state.w126;
		state.w101 = state.w126 ^ state.w101;
		state.w126 = state.w105 & (~state.w26);
		state.w126 = state.w86 ^ state.w126;
		state.w150 = state.w126 ^ state.w150;
		state.w13 = state.w150 ^ state.w13;
		state.w150 = state.w10 | state.w150;
		state.w150 = state.w80 ^ state.w150;
		state.w33 = state.w126 ^ state.w33;
		state.w33 = state.w33 | state.w10;
		state.w33 = state.w92 ^ state.w33;
		state.w92 = state.w105 & (~state.w160);
		state.w92 = state.w34 ^ state.w92;
		state.w92 = state.w92 & (~state.w2);
		state.w151 = state.w92 ^ state.w151;
		state.w114 = state.w105 & state.w114;
		state.w114 = state.w160 ^ state.w114;
		state.w153 = state.w114 ^ state.w153;
		state.w164 = state.w153 ^ state.w164;
		// w58 is finally rewritten. Its incoming value had been read by w33, w124, w77 and w80.
		state.w58 = state.w88 & (~state.w58);
		state.w58 = state.w129 ^ state.w58;
		// w35 is toggled. The rest of the method works mostly with w35, w19, w27, w57 and w3.
		state.w35 = state.w58 ^ state.w35;
		state.w161 = state.w35 | state.w161;
		state.w161 = state.w133 ^ state.w161;
		state.w161 = state.w161 & state.w43;
		state.w65 = state.w65 & (~state.w35);
		state.w65 = state.w108 ^ state.w65;
		state.w75 = state.w35 | state.w75;
		state.w75 = state.w97 ^ state.w75;
		// w19 & ~(w19 & ~w35) equals w19 & w35, so w108 first holds only bits set in both words.
		state.w97 = state.w19 & (~state.w35);
		state.w108 = state.w19 & (~state.w97);
		state.w133 = state.w3 | state.w108;
		state.w58 = state.w27 | state.w108;
		state.w108 = state.w27 | state.w108;
		state.w108 = state.w57 & state.w108;
		state.w129 = state.w97 & (~state.w27);
		state.w129 = state.w97 ^ state.w129;
		state.w129 = state.w57 & state.w129;
		state.w157 = state.w157 & (~state.w35);
		state.w157 = state.w152 ^ state.w157;
		state.w161 = state.w157 ^ state.w161;
		// w6 is toggled. Every earlier read of w6 in the method used its incoming value.
		state.w6 = state.w161 ^ state.w6;
		// (w6 | w122) ^ w122 equals w6 & ~w122. Bits with w122 = 1 give 1 ^ 1 = 0; bits with w122
		// = 0 copy w6.
		state.w161 = state.w6 | state.w122;
		state.w161 = state.w122 ^ state.w161;
		state.w157 = state.w161 & state.w60;
		state.w161 = state.w161 & state.w60;
		state.w152 = state.w60 & (~state.w6);
		state.w152 = state.w52 & (~state.w152);
		state.w88 = state.w6 | state.w122;
		state.w153 = state.w88 & (~state.w60);
		state.w88 = state.w60 | state.w88;
		state.w114 = state.w35 ^ state.w27;
		state.w114 = state.w57 & state.w114;
		state.w160 = state.w35 & (~state.w27);
		state.w160 = state.w19 ^ state.w160;
		state.w160 = state.w57 & (~state.w160);
		state.w160 = state.w19 ^ state.w160;
		state.w160 = state.w3 | state.w160;
		state.w160 = state.w129 ^ state.w160;
		state.w160 = state.w160 & (~state.w11);
		state.w130 = state.w35 | state.w130;
		state.w130 = state.w59 ^ state.w130;
		state.w130 = state.w43 & (~state.w130);
		state.w130 = state.w65 ^ state.w130;
		// w135 is toggled. It then clears bits in w151, w101 and w125 and sets bits in w112 and
		// w33.
		state.w135 = state.w130 ^ state.w135;
		state.w151 = state.w151 & (~state.w135);
		state.w151 = state.w13 ^ state.w151;
		state.w39 = state.w151 ^ state.w39;
		state.w101 = state.w101 & (~state.w135);
		state.w101 = state.w164 ^ state.w101;
		// w45 receives its second XOR update of the call; the first came near the start.
		state.w45 = state.w101 ^ state.w45;
		state.w101 = state.w2 & (~state.w135);
		state.w112 = state.w135 | state.w112;
		state.w112 = state.w162 ^ state.w112;
		state.w134 = state.w112 ^ state.w134;
		state.w33 = state.w135 | state.w33;
		state.w33 = state.w150 ^ state.w33;
		state.w33 = state.w33 ^ state.w43;
		state.w125 = state.w125 & (~state.w135);
		state.w76 = state.w35 | state.w76;
		state.w76 = state.w107 ^ state.w76;
		state.w76 = state.w76 & state.w43;
		// w107 becomes w35 ^ w19 once w76 has read its previous value.
		state.w107 = state.w35 ^ state.w19;
		state.w159 = state.w107 ^ state.w159;
		// w159 is toggled and read as w159 ^ w57 into w150 before being overwritten with w57 |
		// w159.
		state.w150 = state.w159 ^ state.w57;
		state.w159 = state.w57 | state.w159;
		state.w112 = state.w35 & (~state.w19);
		state.w162 = state.w112 ^ state.w27;
		state.w162 = state.w162 ^ state.w57;
		state.w93 = state.w112 ^ state.w93;
		state.w108 = state.w93 ^ state.w108;
		state.w108 = state.w108 & (~state.w3);
		state.w164 = state.w112 & (~state.w27);
		state.w151 = state.w112 & (~state.w27);
		state.w151 = state.w97 ^ state.w151;
		state.w58 = state.w112 ^ state.w58;
		state.w13 = state.w57 & (~state.w58);
		state.w13 = state.w151 ^ state.w13;
		state.w108 = state.w13 ^ state.w108;
		state.w58 = state.w57 & state.w58;
		// w13 is set twice from w35 & ~w27. The first copy becomes w97 ^ value and is read into
		// w114 before the second copy overwrites it.
		state.w13 = state.w35 & (~state.w27);
		state.w13 = state.w97 ^ state.w13;
		state.w114 = state.w13 ^ state.w114;
		state.w114 = state.w114 & (~state.w3);
		state.w13 = state.w35 & (~state.w27);
		state.w13 = state.w57 & (~state.w13);
		state.w151 = state.w27 | state.w35;
		state.w151 = state.w97 ^ state.w151;
		// The method ends with this write to w130. It is an overwrite, not an XOR toggle, so
		// w130's previous contents do not carry into the result.
		state.w130 = state.w151 | state.w57;
	}
}
