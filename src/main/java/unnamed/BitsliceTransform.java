/*
 * Evaluates a long straight-line boolean circuit over integer words held in a shared CipherState
 * object, using only AND, OR, XOR and AND-NOT steps. The class keeps nothing but a reference to
 * that state. transform reads every operand from the state and writes every result back into it,
 * so the state's contents on entry fully determine the outcome, and the outcome stays in the state
 * for later readers. Because ~ and the other operators act on each bit separately, every bit
 * position of the words runs its own copy of the same circuit. Many words double as scratch
 * registers and are overwritten several times, so the order of the steps is part of the logic.
 */
package unnamed;

/**
 * Implements BlockTransform with a single CipherState reference as its only field. Each instance
 * therefore works on whichever state object it was built with, and two instances built on the same
 * state act on the same words.
 */
final class BitsliceTransform implements BlockTransform {
    /**
     * Never reassigned after construction. transform takes every operand from this object and
     * writes every result back to it, so the instance holds no data of its own.
     */
    private final CipherState state;

    /**
     * Stores the reference as given, without copying or checking it. A null state is accepted here
     * and only fails with a NullPointerException on the first field access inside transform.
     */
    private BitsliceTransform(CipherState state) {
        this.state = state;
    }

    /**
     * Package-visible entry point that delegates to the private constructor. The byte argument is
     * never read or stored, so any value, including zero, builds an identical instance.
     */
    BitsliceTransform(CipherState state, byte unused) {
        this(state);
    }

    // Evaluates a fixed bitsliced boolean circuit over the shared state words in place; the byte arrays are not read.
    @Override
    public final void transform(byte[] input, byte[] output) {
            // The first three steps fold slice81, slice164 and slice140 into slice83, whose result
            // is then XORed into slice31, which the following block reads throughout. Per bit,
            // slice83 ends as slice140 XOR (slice164 AND NOT (slice81 XOR slice83)). With
            // slice81=1, old slice83=0, slice164=1 and slice140=0 this gives 0 XOR (1 AND NOT 1) =
            // 0.
            state.slice83 = state.slice81 ^ state.slice83;
            state.slice83 = state.slice164 & ~state.slice83;
            state.slice83 = state.slice140 ^ state.slice83;
            state.slice31 = state.slice83 ^ state.slice31;
            // The steps above have consumed the earlier values of slice83, slice140 and slice81,
            // so these words are reused as scratch for new combinations of slice15, slice31 and
            // slice63.
            state.slice83 = state.slice15 | state.slice31;
            state.slice140 = state.slice63 | state.slice31;
            state.slice81 = state.slice31 & state.slice63;
            state.slice18 = state.slice39 & state.slice81;
            // slice155 becomes the per-bit difference of slice63 and slice31 and then masks
            // slice39 in several forms. With slice63=1, slice31=0 and slice39=1, slice155 is 1, so
            // slice153 = slice140 XOR 0 = 1, slice48 = 1 XOR 1 = 0, slice160 = 0 and slice95 = 0.
            state.slice155 = state.slice63 ^ state.slice31;
            state.slice153 = state.slice39 & ~state.slice155;
            state.slice153 = state.slice140 ^ state.slice153;
            // An AND followed by an XOR with the same operand yields slice155 AND NOT slice39 in
            // two steps. This pattern recurs throughout: b XOR (a AND b) is 0 wherever a is 1 and
            // equals b elsewhere.
            state.slice48 = state.slice39 & state.slice155;
            state.slice48 = state.slice155 ^ state.slice48;
            state.slice160 = state.slice39 & ~state.slice155;
            state.slice95 = state.slice155 ^ state.slice39;
            state.slice58 = state.slice39 & ~state.slice31;
            state.slice178 = state.slice39 & state.slice31;
            state.slice178 = state.slice140 ^ state.slice178;
            // slice140 is recomputed from slice39 and slice31 and then XORed with slice81, which
            // at this point still holds slice31 AND slice63. slice81 is overwritten by the very
            // next step, so swapping the two would change slice140.
            state.slice140 = state.slice39 & state.slice31;
            state.slice140 = state.slice81 ^ state.slice140;
            state.slice81 = state.slice31 & state.slice15;
            // slice179 through slice187 start here as fresh temporaries built from slice31,
            // slice39 and slice63. Each time slice181 or slice179 is reused, the step reads the
            // previous value before replacing it. slice147 and slice85 take intermediate values by
            // XOR and are read again later.
            state.slice179 = state.slice63 & ~state.slice31;
            state.slice180 = state.slice39 & ~state.slice179;
            state.slice181 = state.slice179 | state.slice31;
            state.slice182 = state.slice39 & state.slice181;
            state.slice182 = state.slice179 ^ state.slice182;
            state.slice147 = state.slice181 ^ state.slice147;
            state.slice181 = state.slice39 & state.slice181;
            state.slice181 = state.slice155 ^ state.slice181;
            state.slice179 = state.slice39 & ~state.slice179;
            state.slice155 = state.slice39 & state.slice31;
            state.slice155 = state.slice63 ^ state.slice155;
            state.slice183 = state.slice39 & ~state.slice31;
            // slice184 holds slice31 AND NOT slice63, so slice185 = slice31 AND NOT slice184
            // equals slice31 AND slice63. With slice31=1 and slice63=1, slice184 is 0 and slice185
            // is 1; with slice63=0 the two values swap.
            state.slice184 = state.slice31 & ~state.slice63;
            state.slice185 = state.slice31 & ~state.slice184;
            state.slice180 = state.slice185 ^ state.slice180;
            state.slice85 = state.slice185 ^ state.slice85;
            state.slice185 = state.slice39 & ~state.slice184;
            state.slice185 = state.slice184 ^ state.slice185;
            state.slice183 = state.slice184 ^ state.slice183;
            state.slice186 = state.slice39 & ~state.slice184;
            state.slice186 = state.slice31 ^ state.slice186;
            state.slice187 = state.slice184 ^ state.slice39;
            // A separate chain begins here, folding slice24 into slice145 and using slice149,
            // slice62, slice40 and slice170. Its outcome is XORed into slice107 and then into
            // slice37, which the steps after slice7 read.
            state.slice145 = state.slice24 ^ state.slice145;
            state.slice188 = state.slice145 & state.slice149;
            state.slice188 = state.slice62 ^ state.slice188;
            // Each AND-NOT against slice40 clears the bits where slice40 is 1. slice40 is
            // rewritten only near the end of the method, so both uses here see its value from the
            // start of the call.
            state.slice188 = state.slice40 & ~state.slice188;
            state.slice188 = state.slice170 ^ state.slice188;
            state.slice107 = state.slice188 ^ state.slice107;
            state.slice37 = state.slice107 ^ state.slice37;
            // slice120 goes through an XOR, an AND-NOT with slice40, an XOR with slice77 and an
            // AND-NOT with slice32. It then absorbs slice103, which has itself taken in slice25
            // and slice145, and the result is folded into slice89. slice89 later serves as a mask
            // for many selections.
            state.slice120 = state.slice145 ^ state.slice120;
            state.slice120 = state.slice40 & ~state.slice120;
            state.slice120 = state.slice77 ^ state.slice120;
            state.slice120 = state.slice120 & ~state.slice32;
            state.slice25 = state.slice145 ^ state.slice25;
            state.slice103 = state.slice25 ^ state.slice103;
            state.slice120 = state.slice103 ^ state.slice120;
            state.slice89 = state.slice120 ^ state.slice89;
            // Clears every bit of slice0 that is set in slice129. This reads slice129 before its
            // own update further down, and the new slice0 flows through slice169 and slice109 into
            // slice42.
            state.slice0 = state.slice0 & ~state.slice129;
            state.slice169 = state.slice0 ^ state.slice169;
            state.slice109 = state.slice169 ^ state.slice109;
            state.slice109 = state.slice75 & ~state.slice109;
            state.slice109 = state.slice16 ^ state.slice109;
            state.slice42 = state.slice109 ^ state.slice42;
            // slice109 is reused to hold slice152 XOR the new slice42. Each step in the run that
            // follows combines slice42 with a different partner, and several apply slice26 as a
            // selector, so all of these results depend on the updated slice42.
            state.slice109 = state.slice152 ^ state.slice42;
            // Note the operand order here. slice42 AND NOT slice80 clears the bits of slice42
            // where the old slice80 is set, and the result replaces slice80, so slice80's earlier
            // value is gone after this step.
            state.slice80 = state.slice42 & ~state.slice80;
            state.slice141 = state.slice42 & state.slice141;
            state.slice141 = state.slice151 ^ state.slice141;
            state.slice141 = state.slice26 & ~state.slice141;
            state.slice151 = state.slice42 & ~state.slice34;
            state.slice151 = state.slice13 ^ state.slice151;
            state.slice151 = state.slice26 & state.slice151;
            state.slice13 = state.slice42 & state.slice50;
            state.slice13 = state.slice59 ^ state.slice13;
            state.slice144 = state.slice42 & state.slice144;
            state.slice144 = state.slice26 & state.slice144;
            state.slice144 = state.slice80 ^ state.slice144;
            // An OR with slice124 sets every bit where slice124 is 1, whatever the other operand
            // holds. slice165 and slice151 get the same treatment below, while slice73 gets the
            // complementary AND-NOT with slice124.
            state.slice144 = state.slice124 | state.slice144;
            state.slice78 = state.slice42 & state.slice78;
            state.slice78 = state.slice138 ^ state.slice78;
            state.slice27 = state.slice42 & state.slice27;
            state.slice27 = state.slice26 & ~state.slice27;
            state.slice165 = state.slice42 & ~state.slice165;
            state.slice165 = state.slice152 ^ state.slice165;
            state.slice165 = state.slice26 & ~state.slice165;
            state.slice165 = state.slice78 ^ state.slice165;
            state.slice165 = state.slice124 | state.slice165;
            state.slice52 = state.slice42 & ~state.slice52;
            state.slice52 = state.slice137 ^ state.slice52;
            // slice141, slice165 and slice7 are chained by XOR, so slice7 ends up carrying this
            // block's output. slice7 then drives the next five steps together with slice37.
            state.slice141 = state.slice52 ^ state.slice141;
            state.slice165 = state.slice141 ^ state.slice165;
            state.slice7 = state.slice165 ^ state.slice7;
            // slice81 is replaced by slice7 with the bits of the earlier slice31 AND slice15
            // cleared. It is not touched again until it is XORed with slice83 in the slice23
            // block.
            state.slice81 = state.slice7 & ~state.slice81;
            // These steps split slice7 and slice37 into their per-bit cases. slice165 and slice52
            // both end as slice7 AND NOT slice37, slice141 as the OR, slice137 as the AND, and
            // slice78 as slice37 AND NOT slice7. For slice7=1 and slice37=0 they give slice165=1,
            // slice141=1, slice52=1, slice137=0 and slice78=0.
            state.slice165 = state.slice7 & ~state.slice37;
            state.slice141 = state.slice37 | state.slice7;
            state.slice52 = state.slice141 & ~state.slice37;
            state.slice137 = state.slice7 & state.slice37;
            state.slice78 = state.slice37 & ~state.slice7;
            // As in the run above, slice79, slice110, slice166, slice142 and slice73 each start as
            // slice42 combined with their own old value by AND or AND-NOT. They then pass through
            // an XOR, some with a slice26 selection, so each reads its old contents exactly once
            // before replacing them.
            state.slice79 = state.slice42 & state.slice79;
            state.slice79 = state.slice106 ^ state.slice79;
            state.slice151 = state.slice79 ^ state.slice151;
            state.slice151 = state.slice124 | state.slice151;
            state.slice110 = state.slice42 & ~state.slice110;
            state.slice110 = state.slice116 ^ state.slice110;
            state.slice110 = state.slice26 & state.slice110;
            state.slice110 = state.slice13 ^ state.slice110;
            state.slice151 = state.slice110 ^ state.slice151;
            // slice47 absorbs slice151. slice85 then becomes slice47 with the bits of its own
            // earlier value cleared. After this, slice47 stays fixed and acts as a selector for
            // many of the slice55-based steps below.
            state.slice47 = state.slice151 ^ state.slice47;
            state.slice85 = state.slice47 & ~state.slice85;
            state.slice166 = state.slice42 & state.slice166;
            state.slice166 = state.slice35 ^ state.slice166;
            state.slice166 = state.slice26 & state.slice166;
            state.slice166 = state.slice109 ^ state.slice166;
            state.slice142 = state.slice42 & ~state.slice142;
            state.slice142 = state.slice118 ^ state.slice142;
            state.slice73 = state.slice42 & ~state.slice73;
            state.slice73 = state.slice69 ^ state.slice73;
            state.slice73 = state.slice26 & ~state.slice73;
            state.slice73 = state.slice142 ^ state.slice73;
            state.slice73 = state.slice73 & ~state.slice124;
            state.slice73 = state.slice166 ^ state.slice73;
            // slice161 takes this output, and slice73 is recycled as slice161 OR slice134.
            // slice161 is read as a selector in the slice117 part of the circuit and is not
            // rewritten afterwards.
            state.slice161 = state.slice73 ^ state.slice161;
            state.slice73 = state.slice161 | state.slice134;
            // slice3 keeps only the bits where slice42 is 0 before slice138 is mixed in. slice138
            // is read here before it is reused as a temporary holding slice38 AND slice43.
            state.slice3 = state.slice3 & ~state.slice42;
            state.slice3 = state.slice138 ^ state.slice3;
            state.slice27 = state.slice3 ^ state.slice27;
            state.slice144 = state.slice27 ^ state.slice144;
            // slice21 receives this chain and is read only once more, as slice21 AND NOT slice29
            // in the slice29 block.
            state.slice21 = state.slice144 ^ state.slice21;
            // slice19 uses slice0 as updated at the start of the slice42 chain, and slice117 from
            // the start of the call. slice117 is rewritten only much later, so this read sees its
            // original contents.
            state.slice19 = state.slice19 & ~state.slice0;
            state.slice19 = state.slice117 & ~state.slice19;
            state.slice19 = state.slice131 ^ state.slice19;
            state.slice128 = state.slice19 ^ state.slice128;
            // slice38 absorbs slice128 and becomes the pivot of the long section that follows,
            // where many steps mask slice38 against another word. slice38 is rewritten only after
            // all of those uses.
            state.slice38 = state.slice128 ^ state.slice38;
            // slice128 is recycled. Its old value has gone into slice38, and it now carries
            // slice43 XOR (slice38 AND NOT slice66). The next two steps split that into a copy
            // cleared by slice54, stored in slice19, and a copy forced to 1 by slice54.
            state.slice128 = state.slice38 & ~state.slice66;
            state.slice128 = state.slice43 ^ state.slice128;
            state.slice19 = state.slice128 & ~state.slice54;
            state.slice128 = state.slice54 | state.slice128;
            state.slice131 = state.slice157 ^ state.slice38;
            state.slice144 = state.slice131 & ~state.slice54;
            state.slice111 = state.slice131 ^ state.slice111;
            state.slice27 = state.slice125 ^ state.slice38;
            state.slice27 = state.slice27 & ~state.slice54;
            // slice3, slice88, slice143, slice104, slice90 and slice17 are each reloaded from
            // slice38 combined with one more word. Several of them read their own previous value
            // first, so those earlier contents feed in once and are then gone.
            state.slice3 = state.slice38 & state.slice164;
            state.slice3 = state.slice43 ^ state.slice3;
            state.slice88 = state.slice88 | state.slice38;
            state.slice88 = state.slice17 ^ state.slice88;
            // In some of these steps slice132 is an OR operand, which sets the result to 1
            // wherever slice132 is 1. In others it is applied as AND-NOT, which clears those bits
            // instead.
            state.slice143 = state.slice38 | state.slice143;
            state.slice143 = state.slice104 ^ state.slice143;
            state.slice143 = state.slice132 | state.slice143;
            state.slice104 = state.slice57 ^ state.slice38;
            state.slice100 = state.slice104 ^ state.slice100;
            state.slice104 = state.slice38 & ~state.slice164;
            state.slice104 = state.slice157 ^ state.slice104;
            state.slice90 = state.slice90 | state.slice38;
            state.slice90 = state.slice96 ^ state.slice90;
            state.slice17 = state.slice68 | state.slice38;
            state.slice17 = state.slice132 | state.slice17;
            state.slice138 = state.slice38 & state.slice43;
            state.slice166 = state.slice138 & ~state.slice54;
            state.slice142 = state.slice38 & state.slice30;
            state.slice142 = state.slice30 ^ state.slice142;
            state.slice144 = state.slice142 ^ state.slice144;
            state.slice142 = state.slice38 & ~state.slice91;
            state.slice142 = state.slice43 ^ state.slice142;
            state.slice19 = state.slice142 ^ state.slice19;
            state.slice19 = state.slice76 | state.slice19;
            state.slice146 = state.slice38 & state.slice146;
            state.slice146 = state.slice126 ^ state.slice146;
            // slice142 serves as a scratch word several times in a row. This run starts from
            // slice133 and slice38 and ends by XORing into slice112, after which slice142 is
            // reloaded from slice38 AND slice30.
            state.slice142 = state.slice133 & ~state.slice38;
            state.slice142 = state.slice92 ^ state.slice142;
            state.slice142 = state.slice142 & ~state.slice132;
            state.slice142 = state.slice113 ^ state.slice142;
            // slice56 chooses whether the intermediate is kept or cleared. It is rewritten only in
            // the slice117 section, so every use of slice56 before then sees its value from the
            // start of the call.
            state.slice142 = state.slice56 & ~state.slice142;
            state.slice142 = state.slice100 ^ state.slice142;
            state.slice112 = state.slice142 ^ state.slice112;
            state.slice142 = state.slice38 & state.slice30;
            state.slice142 = state.slice142 & ~state.slice54;
            state.slice100 = state.slice38 & ~state.slice30;
            state.slice100 = state.slice43 ^ state.slice100;
            state.slice100 = state.slice100 & ~state.slice54;
            state.slice100 = state.slice104 ^ state.slice100;
            state.slice100 = state.slice100 & ~state.slice76;
            state.slice100 = state.slice3 ^ state.slice100;
            // slice46 is ORed in here and AND-NOTed in later steps, so it either forces the
            // combined term to 1 or removes it. slice100 holds a partial output that is XORed with
            // slice19 before it reaches slice9.
            state.slice100 = state.slice46 | state.slice100;
            state.slice3 = state.slice38 & state.slice126;
            state.slice17 = state.slice3 ^ state.slice17;
            state.slice17 = state.slice56 & state.slice17;
            state.slice3 = state.slice38 & ~state.slice164;
            state.slice3 = state.slice139 ^ state.slice3;
            state.slice104 = state.slice54 | state.slice3;
            state.slice142 = state.slice3 ^ state.slice142;
            state.slice150 = state.slice150 | state.slice38;
            state.slice150 = state.slice87 ^ state.slice150;
            state.slice150 = state.slice150 & ~state.slice132;
            state.slice150 = state.slice88 ^ state.slice150;
            // slice88's earlier value has already been folded into slice150, so slice88 can be
            // reused here without affecting slice150.
            state.slice88 = state.slice38 & state.slice164;
            state.slice88 = state.slice139 ^ state.slice88;
            // Above, slice27 was set to (slice125 XOR slice38) AND NOT slice54. It now absorbs
            // slice88, an OR with slice76, slice144 and an OR with slice46. It then waits until it
            // is combined with slice128 just before slice61 is updated.
            state.slice27 = state.slice88 ^ state.slice27;
            state.slice27 = state.slice76 | state.slice27;
            state.slice27 = state.slice144 ^ state.slice27;
            state.slice27 = state.slice27 | state.slice46;
            state.slice144 = state.slice38 & state.slice157;
            state.slice144 = state.slice139 ^ state.slice144;
            state.slice65 = state.slice38 & state.slice65;
            state.slice65 = state.slice70 ^ state.slice65;
            state.slice143 = state.slice65 ^ state.slice143;
            // slice65 is reused, since its previous value has already been folded into slice143.
            // The new value, slice157 XOR (slice38 AND NOT slice139), feeds slice148, slice166 and
            // later slice91.
            state.slice65 = state.slice38 & ~state.slice139;
            state.slice65 = state.slice157 ^ state.slice65;
            state.slice148 = state.slice65 ^ state.slice148;
            state.slice166 = state.slice65 ^ state.slice166;
            state.slice166 = state.slice166 & ~state.slice76;
            // slice57 first gathers the slice90 and slice143 terms and is folded into slice51. It
            // is then recycled as (slice38 AND slice30) XOR slice91 and builds the terms that
            // finally end in slice129.
            state.slice57 = state.slice57 | state.slice38;
            state.slice57 = state.slice70 ^ state.slice57;
            state.slice57 = state.slice132 | state.slice57;
            state.slice57 = state.slice90 ^ state.slice57;
            state.slice57 = state.slice56 & state.slice57;
            state.slice57 = state.slice143 ^ state.slice57;
            state.slice51 = state.slice57 ^ state.slice51;
            state.slice57 = state.slice38 & state.slice30;
            state.slice57 = state.slice91 ^ state.slice57;
            // slice91 is read by the previous step before it is overwritten here. The new slice91
            // starts as slice54 AND NOT slice57 and is then folded with slice65, slice76, slice142
            // and slice46.
            state.slice91 = state.slice54 & ~state.slice57;
            state.slice91 = state.slice65 ^ state.slice91;
            state.slice91 = state.slice91 & ~state.slice76;
            state.slice91 = state.slice142 ^ state.slice91;
            state.slice91 = state.slice46 | state.slice91;
            state.slice57 = state.slice54 | state.slice57;
            state.slice57 = state.slice138 ^ state.slice57;
            state.slice57 = state.slice76 | state.slice57;
            state.slice57 = state.slice148 ^ state.slice57;
            state.slice57 = state.slice57 & ~state.slice46;
            state.slice148 = state.slice38 & ~state.slice66;
            state.slice148 = state.slice54 | state.slice148;
            state.slice148 = state.slice144 ^ state.slice148;
            state.slice19 = state.slice148 ^ state.slice19;
            state.slice100 = state.slice19 ^ state.slice100;
            // slice9 absorbs the partial output, and the next steps tabulate slice9, slice134 and
            // slice63. slice148 and slice138 both become slice134 AND NOT slice9, slice142 becomes
            // slice9 AND NOT slice134, and slice100 becomes their XOR.
            state.slice9 = state.slice100 ^ state.slice9;
            state.slice100 = state.slice9 ^ state.slice134;
            state.slice19 = state.slice100 & ~state.slice63;
            state.slice148 = state.slice134 & ~state.slice9;
            state.slice144 = state.slice148 & state.slice63;
            state.slice138 = state.slice134 & ~state.slice9;
            state.slice142 = state.slice134 & state.slice9;
            state.slice142 = state.slice9 ^ state.slice142;
            state.slice19 = state.slice142 ^ state.slice19;
            // slice89 gates the combined term. With slice9=1, slice134=0 and slice63=0: slice100
            // is 1, slice19 before gating is 1, slice142 is 1, and their XOR is 0, so this step
            // makes slice19 equal to slice89.
            state.slice19 = state.slice89 & ~state.slice19;
            state.slice133 = state.slice38 & ~state.slice133;
            state.slice133 = state.slice126 ^ state.slice133;
            state.slice133 = state.slice132 | state.slice133;
            state.slice133 = state.slice146 ^ state.slice133;
            state.slice133 = state.slice56 & ~state.slice133;
            state.slice133 = state.slice150 ^ state.slice133;
            // slice55 absorbs slice133 and becomes the selector for a block that revisits the
            // slice31, slice63 and slice39 temporaries computed at the top. None of those
            // temporaries is written in between, so these reads see their early values.
            state.slice55 = state.slice133 ^ state.slice55;
            // slice140 still holds (slice39 AND slice31) XOR slice81 from the top. Masking with
            // slice55 and XOR with slice153 combine it with the new selector, and slice47 then
            // gates the result.
            state.slice140 = state.slice140 & state.slice55;
            state.slice140 = state.slice153 ^ state.slice140;
            state.slice140 = state.slice47 & ~state.slice140;
            state.slice179 = state.slice55 | state.slice179;
            state.slice179 = state.slice153 ^ state.slice179;
            state.slice85 = state.slice179 ^ state.slice85;
            state.slice58 = state.slice58 & ~state.slice55;
            state.slice58 = state.slice147 ^ state.slice58;
            state.slice58 = state.slice47 & state.slice58;
            state.slice179 = state.slice180 & state.slice55;
            state.slice179 = state.slice160 ^ state.slice179;
            state.slice140 = state.slice179 ^ state.slice140;
            state.slice140 = state.slice89 & ~state.slice140;
            state.slice140 = state.slice85 ^ state.slice140;
            // slice86 receives this output and is not rewritten afterwards. In the slice24 section
            // it gates several terms, mostly in the form slice86 AND NOT x.
            state.slice86 = state.slice140 ^ state.slice86;
            state.slice140 = state.slice55 & state.slice147;
            state.slice140 = state.slice63 ^ state.slice140;
            // slice187 collects terms through slice8, slice47, slice180, slice89 and slice182, and
            // ends with an XOR with slice56. Its final value feeds the slice22 and slice14
            // combinations further down.
            state.slice187 = state.slice55 & ~state.slice187;
            state.slice187 = state.slice8 ^ state.slice187;
            state.slice187 = state.slice47 & ~state.slice187;
            state.slice184 = state.slice184 & state.slice55;
            state.slice184 = state.slice182 ^ state.slice184;
            state.slice184 = state.slice47 & ~state.slice184;
            state.slice184 = state.slice140 ^ state.slice184;
            state.slice140 = state.slice183 & state.slice55;
            state.slice140 = state.slice185 ^ state.slice140;
            state.slice140 = state.slice47 & state.slice140;
            state.slice185 = state.slice55 | state.slice63;
            state.slice185 = state.slice95 ^ state.slice185;
            state.slice182 = state.slice55 & ~state.slice95;
            state.slice182 = state.slice155 ^ state.slice182;
            state.slice182 = state.slice47 & state.slice182;
            state.slice182 = state.slice185 ^ state.slice182;
            state.slice186 = state.slice186 & ~state.slice55;
            state.slice186 = state.slice147 ^ state.slice186;
            state.slice180 = state.slice55 & ~state.slice180;
            state.slice180 = state.slice63 ^ state.slice180;
            state.slice187 = state.slice180 ^ state.slice187;
            state.slice187 = state.slice89 & ~state.slice187;
            state.slice187 = state.slice182 ^ state.slice187;
            // slice56 is read here, before the slice117 section reassigns it, so this XOR uses its
            // value from the start of the call. Moving this step past that reassignment would
            // change slice187 and everything derived from it.
            state.slice187 = state.slice187 ^ state.slice56;
            state.slice178 = state.slice55 & ~state.slice178;
            state.slice178 = state.slice95 ^ state.slice178;
            state.slice58 = state.slice178 ^ state.slice58;
            state.slice18 = state.slice18 & state.slice55;
            state.slice18 = state.slice48 ^ state.slice18;
            state.slice140 = state.slice18 ^ state.slice140;
            state.slice140 = state.slice89 & ~state.slice140;
            state.slice140 = state.slice184 ^ state.slice140;
            // slice10 absorbs this chain and is not read again in this method, so its new value is
            // left in the state for whoever reads it afterwards.
            state.slice10 = state.slice140 ^ state.slice10;
            state.slice183 = state.slice183 & state.slice55;
            state.slice183 = state.slice181 ^ state.slice183;
            state.slice183 = state.slice47 & ~state.slice183;
            state.slice183 = state.slice186 ^ state.slice183;
            state.slice183 = state.slice89 & state.slice183;
            state.slice183 = state.slice58 ^ state.slice183;
            // slice124 absorbs this output. Every earlier use of slice124 as an OR or AND-NOT mask
            // has already happened, while later uses, such as those in the slice26 block, see the
            // new value.
            state.slice124 = state.slice183 ^ state.slice124;
            // slice96 reads its own old value, inverted, before that value is replaced. The old
            // slice96 was used earlier as a term for slice90, so this is its last appearance with
            // that content.
            state.slice96 = state.slice38 & ~state.slice96;
            state.slice96 = state.slice68 ^ state.slice96;
            state.slice96 = state.slice96 & ~state.slice132;
            state.slice68 = state.slice38 & ~state.slice30;
            state.slice68 = state.slice139 ^ state.slice68;
            state.slice68 = state.slice68 & state.slice54;
            state.slice68 = state.slice131 ^ state.slice68;
            state.slice131 = state.slice38 & ~state.slice164;
            state.slice131 = state.slice125 ^ state.slice131;
            state.slice104 = state.slice131 ^ state.slice104;
            state.slice166 = state.slice104 ^ state.slice166;
            state.slice57 = state.slice166 ^ state.slice57;
            // slice129 absorbs the slice57 chain. Its old value was used to clear bits of slice0
            // at the top; from here on, the new value gates many of the terms in the slice117
            // section.
            state.slice129 = state.slice57 ^ state.slice129;
            state.slice125 = state.slice38 & state.slice125;
            state.slice125 = state.slice30 ^ state.slice125;
            state.slice125 = state.slice54 | state.slice125;
            state.slice125 = state.slice3 ^ state.slice125;
            state.slice125 = state.slice125 & ~state.slice76;
            state.slice125 = state.slice68 ^ state.slice125;
            state.slice91 = state.slice125 ^ state.slice91;
            // slice121 absorbs this result and is then combined with slice33 and slice154. Those
            // two steps write only slice91 and slice125.
            state.slice121 = state.slice91 ^ state.slice121;
            state.slice91 = state.slice121 | state.slice33;
            state.slice125 = state.slice154 & ~state.slice121;
            state.slice66 = state.slice38 & ~state.slice66;
            state.slice66 = state.slice127 ^ state.slice66;
            state.slice128 = state.slice66 ^ state.slice128;
            state.slice128 = state.slice76 | state.slice128;
            state.slice128 = state.slice111 ^ state.slice128;
            state.slice27 = state.slice128 ^ state.slice27;
            // slice61 absorbs the slice27 chain and becomes the main selector for the next block.
            // That block builds two- and three-input combinations of slice61 with slice7, slice31,
            // slice15 and slice37, and with the slice7/slice37 values computed earlier.
            state.slice61 = state.slice27 ^ state.slice61;
            state.slice27 = state.slice61 & ~state.slice7;
            // slice128 and slice66 both start as slice61 AND slice7 but are XORed with different
            // words, slice37 and slice141. With slice61=1, slice7=1, slice37=0 and hence
            // slice141=1, slice128 is 1 and slice66 is 0.
            state.slice128 = state.slice61 & state.slice7;
            state.slice128 = state.slice37 ^ state.slice128;
            state.slice111 = state.slice61 & state.slice137;
            state.slice66 = state.slice61 & state.slice7;
            state.slice66 = state.slice141 ^ state.slice66;
            state.slice127 = state.slice31 & ~state.slice61;
            state.slice68 = state.slice61 & ~state.slice15;
            state.slice3 = state.slice61 & state.slice78;
            state.slice3 = state.slice137 ^ state.slice3;
            state.slice57 = state.slice61 & ~state.slice7;
            state.slice57 = state.slice137 ^ state.slice57;
            state.slice166 = state.slice61 & ~state.slice37;
            state.slice166 = state.slice141 ^ state.slice166;
            state.slice104 = state.slice52 ^ state.slice61;
            // slice131 is slice61 OR slice31, so slice139 = slice131 AND NOT slice31 equals
            // slice61 AND NOT slice31. In the same way, slice186 and slice181 give slice61 AND
            // slice31 and slice31 AND NOT slice61.
            state.slice131 = state.slice61 | state.slice31;
            state.slice139 = state.slice131 & ~state.slice31;
            state.slice183 = state.slice15 | state.slice131;
            state.slice58 = state.slice131 & ~state.slice15;
            state.slice186 = state.slice61 & state.slice31;
            state.slice181 = state.slice31 & ~state.slice186;
            state.slice140 = state.slice181 & ~state.slice15;
            state.slice184 = state.slice15 | state.slice181;
            state.slice18 = state.slice141 ^ state.slice61;
            state.slice48 = state.slice61 & state.slice7;
            state.slice178 = state.slice61 ^ state.slice31;
            state.slice95 = state.slice61 & ~state.slice137;
            state.slice95 = state.slice7 ^ state.slice95;
            state.slice52 = state.slice61 & ~state.slice52;
            state.slice52 = state.slice37 ^ state.slice52;
            state.slice182 = state.slice61 & state.slice78;
            state.slice182 = state.slice7 ^ state.slice182;
            state.slice180 = state.slice61 & ~state.slice31;
            state.slice180 = state.slice180 & ~state.slice15;
            state.slice147 = state.slice61 & state.slice165;
            state.slice147 = state.slice137 ^ state.slice147;
            state.slice185 = state.slice61 & state.slice7;
            state.slice185 = state.slice137 ^ state.slice185;
            // slice137 was last read just above, so it can be replaced by slice113 XOR (slice38
            // AND NOT slice30). The new value feeds slice96 and then slice17 on the way into
            // slice29.
            state.slice137 = state.slice38 & ~state.slice30;
            state.slice137 = state.slice113 ^ state.slice137;
            state.slice96 = state.slice137 ^ state.slice96;
            state.slice17 = state.slice96 ^ state.slice17;
            // slice29 absorbs slice17 and then drives the next block. Each result there is
            // typically a value from the slice61 block masked by NOT slice29 and then by NOT
            // slice53, before slice45 gates it.
            state.slice29 = state.slice17 ^ state.slice29;
            // slice17 is recycled as soon as its value has gone into slice29. It now holds
            // slice128 XOR (slice29 AND NOT slice7).
            state.slice17 = state.slice29 & ~state.slice7;
            state.slice17 = state.slice128 ^ state.slice17;
            state.slice182 = state.slice182 & ~state.slice29;
            state.slice182 = state.slice18 ^ state.slice182;
            state.slice18 = state.slice111 & ~state.slice29;
            state.slice18 = state.slice37 ^ state.slice18;
            // slice53 appears either as AND-NOT, which clears a term wherever slice53 is 1, or as
            // an OR, which sets those bits. slice45 is then kept only where a term is 0, since
            // each of its uses has the form slice45 AND NOT x.
            state.slice18 = state.slice18 & ~state.slice53;
            state.slice147 = state.slice147 & ~state.slice29;
            state.slice147 = state.slice48 ^ state.slice147;
            state.slice141 = state.slice141 | state.slice29;
            state.slice141 = state.slice66 ^ state.slice141;
            state.slice141 = state.slice141 & ~state.slice53;
            state.slice66 = state.slice185 & ~state.slice29;
            state.slice66 = state.slice78 ^ state.slice66;
            state.slice66 = state.slice66 & ~state.slice53;
            state.slice78 = state.slice165 & ~state.slice29;
            state.slice78 = state.slice185 ^ state.slice78;
            state.slice78 = state.slice78 & ~state.slice53;
            state.slice78 = state.slice147 ^ state.slice78;
            state.slice78 = state.slice45 & ~state.slice78;
            state.slice147 = state.slice29 & ~state.slice7;
            state.slice147 = state.slice165 ^ state.slice147;
            state.slice165 = state.slice3 & ~state.slice29;
            state.slice165 = state.slice52 ^ state.slice165;
            state.slice66 = state.slice165 ^ state.slice66;
            state.slice66 = state.slice45 & ~state.slice66;
            state.slice165 = state.slice21 & ~state.slice29;
            state.slice52 = state.slice29 | state.slice104;
            state.slice52 = state.slice52 & ~state.slice53;
            state.slice166 = state.slice166 | state.slice29;
            state.slice166 = state.slice57 ^ state.slice166;
            state.slice166 = state.slice53 | state.slice166;
            state.slice166 = state.slice17 ^ state.slice166;
            state.slice78 = state.slice166 ^ state.slice78;
            // slice2 absorbs the first finished output of this block and is not read again here.
            // slice78 is reused straight away for the next term.
            state.slice2 = state.slice78 ^ state.slice2;
            state.slice78 = state.slice29 & state.slice27;
            state.slice78 = state.slice78 & ~state.slice53;
            state.slice78 = state.slice147 ^ state.slice78;
            state.slice78 = state.slice45 & ~state.slice78;
            state.slice147 = state.slice95 & ~state.slice29;
            state.slice147 = state.slice128 ^ state.slice147;
            state.slice52 = state.slice147 ^ state.slice52;
            state.slice66 = state.slice52 ^ state.slice66;
            // slice159 absorbs this output and is not rewritten afterwards. It is read as a mask
            // in the slice32/slice76 block, so its value has to be final before that block runs.
            state.slice159 = state.slice66 ^ state.slice159;
            state.slice111 = state.slice29 & ~state.slice111;
            state.slice111 = state.slice95 ^ state.slice111;
            state.slice18 = state.slice111 ^ state.slice18;
            state.slice104 = state.slice29 & ~state.slice104;
            state.slice104 = state.slice128 ^ state.slice104;
            state.slice141 = state.slice104 ^ state.slice141;
            state.slice141 = state.slice45 & ~state.slice141;
            state.slice141 = state.slice18 ^ state.slice141;
            // slice4 absorbs this output. Together with slice50, it later forms the set of their
            // per-bit combinations.
            state.slice4 = state.slice141 ^ state.slice4;
            state.slice27 = state.slice29 & state.slice27;
            state.slice27 = state.slice3 ^ state.slice27;
            state.slice27 = state.slice53 | state.slice27;
            state.slice27 = state.slice182 ^ state.slice27;
            state.slice78 = state.slice27 ^ state.slice78;
            // slice22 absorbs the chain, and the following steps tabulate slice187 against
            // slice22. slice78 is their OR and slice27 their XOR. slice182 is slice187 AND NOT
            // slice22, slice3 equals the OR again, and slice141 is slice22 AND NOT slice187.
            // slice18 and slice104 both equal the AND. For slice187=1 and slice22=0 these give 1,
            // 1, 1, 1, 0, 0 and 0.
            state.slice22 = state.slice78 ^ state.slice22;
            state.slice78 = state.slice187 | state.slice22;
            state.slice27 = state.slice187 ^ state.slice22;
            state.slice182 = state.slice187 & ~state.slice22;
            state.slice3 = state.slice182 | state.slice22;
            state.slice141 = state.slice22 & ~state.slice187;
            state.slice18 = state.slice22 & ~state.slice141;
            state.slice104 = state.slice22 & state.slice187;
            // A new chain starts from slice0 as updated at the top. slice117 gates it, and its
            // result reaches slice44, which anchors the next terms together with slice132 and
            // slice122.
            state.slice71 = state.slice0 ^ state.slice71;
            state.slice114 = state.slice71 ^ state.slice114;
            state.slice114 = state.slice117 & ~state.slice114;
            state.slice114 = state.slice94 ^ state.slice114;
            state.slice102 = state.slice114 ^ state.slice102;
            state.slice44 = state.slice102 ^ state.slice44;
            // slice114 and slice102 both become slice44 AND NOT slice132 AND NOT slice122.
            // slice102 is then reused for other terms, while slice114 waits to be combined later.
            state.slice102 = state.slice44 & ~state.slice132;
            state.slice114 = state.slice102 & ~state.slice122;
            state.slice102 = state.slice102 & ~state.slice122;
            state.slice94 = state.slice132 | state.slice44;
            // An OR followed by an XOR with the same operand reduces to slice122 AND NOT slice94.
            // Wherever slice94 is 1, the OR is 1 and the XOR cancels it to 0.
            state.slice71 = state.slice122 | state.slice94;
            state.slice71 = state.slice94 ^ state.slice71;
            state.slice82 = state.slice71 ^ state.slice82;
            // slice36 is applied as an OR to several of these partial terms, forcing their bits to
            // 1 where slice36 is set, and once as AND-NOT. slice108 plays the same role further
            // on, before the terms are XORed together.
            state.slice82 = state.slice36 | state.slice82;
            state.slice71 = state.slice94 & ~state.slice132;
            state.slice71 = state.slice122 | state.slice71;
            state.slice102 = state.slice94 ^ state.slice102;
            state.slice102 = state.slice56 & ~state.slice102;
            state.slice102 = state.slice132 ^ state.slice102;
            state.slice162 = state.slice102 ^ state.slice162;
            state.slice162 = state.slice108 | state.slice162;
            state.slice102 = state.slice132 & ~state.slice44;
            state.slice99 = state.slice102 ^ state.slice99;
            state.slice99 = state.slice56 & state.slice99;
            state.slice82 = state.slice99 ^ state.slice82;
            state.slice82 = state.slice82 & ~state.slice108;
            state.slice99 = state.slice102 & ~state.slice122;
            state.slice99 = state.slice99 & ~state.slice56;
            state.slice99 = state.slice36 | state.slice99;
            state.slice102 = state.slice102 & ~state.slice122;
            state.slice102 = state.slice94 ^ state.slice102;
            state.slice101 = state.slice102 ^ state.slice101;
            state.slice101 = state.slice36 | state.slice101;
            // slice102 now holds the XOR of slice44 and slice132, and slice0 is recycled from it.
            // slice0's previous value was last read by the chain that fed slice44.
            state.slice102 = state.slice44 ^ state.slice132;
            state.slice0 = state.slice122 | state.slice102;
            state.slice0 = state.slice94 ^ state.slice0;
            state.slice128 = state.slice56 & ~state.slice0;
            state.slice114 = state.slice102 ^ state.slice114;
            state.slice114 = state.slice56 | state.slice114;
            // slice111 is slice44 AND slice132. It seeds the terms in slice72, slice95, slice66
            // and slice52 before it is reused much later as slice56 OR slice111.
            state.slice111 = state.slice44 & state.slice132;
            state.slice72 = state.slice111 ^ state.slice72;
            state.slice72 = state.slice36 | state.slice72;
            state.slice95 = state.slice111 & ~state.slice122;
            state.slice95 = state.slice94 ^ state.slice95;
            state.slice95 = state.slice36 | state.slice95;
            state.slice66 = state.slice122 | state.slice111;
            state.slice66 = state.slice111 ^ state.slice66;
            state.slice163 = state.slice66 ^ state.slice163;
            state.slice163 = state.slice36 | state.slice163;
            state.slice66 = state.slice111 & state.slice56;
            state.slice52 = state.slice122 | state.slice111;
            state.slice52 = state.slice102 ^ state.slice52;
            state.slice66 = state.slice52 ^ state.slice66;
            state.slice99 = state.slice66 ^ state.slice99;
            // slice66 is recycled as slice132 AND NOT slice111. Since slice111 is their AND, this
            // equals slice132 AND NOT slice44. It feeds slice52, slice147 and slice71.
            state.slice66 = state.slice132 & ~state.slice111;
            state.slice52 = state.slice122 | state.slice66;
            state.slice52 = state.slice56 & ~state.slice52;
            state.slice147 = state.slice122 | state.slice66;
            state.slice147 = state.slice94 ^ state.slice147;
            state.slice52 = state.slice147 ^ state.slice52;
            state.slice95 = state.slice52 ^ state.slice95;
            state.slice95 = state.slice95 & ~state.slice108;
            state.slice71 = state.slice66 ^ state.slice71;
            state.slice156 = state.slice71 ^ state.slice156;
            state.slice72 = state.slice156 ^ state.slice72;
            state.slice162 = state.slice72 ^ state.slice162;
            // slice23 absorbs the combined terms and becomes the selector for the next block,
            // which reuses the slice61, slice31 and slice15 combinations computed above.
            state.slice23 = state.slice162 ^ state.slice23;
            // slice162 is slice139, which still holds slice61 AND NOT slice31, XOR the new
            // slice23. slice72 and slice156 are derived from it using slice15 and slice7.
            state.slice162 = state.slice139 ^ state.slice23;
            state.slice72 = state.slice15 | state.slice162;
            // An AND followed by an XOR reduces to slice162 AND NOT slice15, and the next step
            // keeps slice7 only where that value is 0.
            state.slice156 = state.slice162 & state.slice15;
            state.slice156 = state.slice162 ^ state.slice156;
            state.slice156 = state.slice7 & ~state.slice156;
            state.slice162 = state.slice23 & ~state.slice186;
            state.slice162 = state.slice131 ^ state.slice162;
            state.slice68 = state.slice162 ^ state.slice68;
            state.slice68 = state.slice7 & ~state.slice68;
            state.slice66 = state.slice23 & state.slice178;
            state.slice66 = state.slice131 ^ state.slice66;
            state.slice66 = state.slice15 | state.slice66;
            state.slice52 = state.slice23 & ~state.slice131;
            state.slice52 = state.slice127 ^ state.slice52;
            state.slice72 = state.slice52 ^ state.slice72;
            state.slice72 = state.slice7 & ~state.slice72;
            state.slice52 = state.slice23 & state.slice61;
            state.slice66 = state.slice52 ^ state.slice66;
            state.slice72 = state.slice66 ^ state.slice72;
            state.slice72 = state.slice39 & state.slice72;
            state.slice66 = state.slice23 & ~state.slice186;
            state.slice66 = state.slice127 ^ state.slice66;
            state.slice180 = state.slice66 ^ state.slice180;
            state.slice68 = state.slice180 ^ state.slice68;
            state.slice68 = state.slice39 & state.slice68;
            state.slice180 = state.slice23 & state.slice61;
            state.slice180 = state.slice31 ^ state.slice180;
            state.slice140 = state.slice180 ^ state.slice140;
            state.slice140 = state.slice7 & state.slice140;
            state.slice180 = state.slice23 & ~state.slice131;
            state.slice180 = state.slice139 ^ state.slice180;
            state.slice140 = state.slice180 ^ state.slice140;
            state.slice140 = state.slice39 & ~state.slice140;
            state.slice178 = state.slice23 & ~state.slice178;
            state.slice178 = state.slice186 ^ state.slice178;
            state.slice58 = state.slice178 ^ state.slice58;
            state.slice178 = state.slice23 & state.slice131;
            state.slice178 = state.slice181 ^ state.slice178;
            state.slice184 = state.slice178 ^ state.slice184;
            state.slice184 = state.slice7 & state.slice184;
            state.slice83 = state.slice178 ^ state.slice83;
            // slice81 still holds slice7 with the slice31 AND slice15 bits removed, as set just
            // after slice7 was formed. It is combined here with slice83 and then slice140, and
            // slice140 is finally XORed with slice122 as this block's output.
            state.slice81 = state.slice83 ^ state.slice81;
            state.slice140 = state.slice81 ^ state.slice140;
            // slice122 is read here, before it is rewritten in the slice44 part further down.
            state.slice140 = state.slice140 ^ state.slice122;
            state.slice81 = state.slice23 & state.slice61;
            state.slice81 = state.slice61 ^ state.slice81;
            state.slice81 = state.slice81 & state.slice15;
            state.slice81 = state.slice7 & ~state.slice81;
            state.slice81 = state.slice58 ^ state.slice81;
            state.slice58 = state.slice23 & ~state.slice131;
            state.slice58 = state.slice131 ^ state.slice58;
            state.slice183 = state.slice58 ^ state.slice183;
            state.slice183 = state.slice7 & state.slice183;
            state.slice183 = state.slice39 & ~state.slice183;
            state.slice183 = state.slice81 ^ state.slice183;
            // slice32 absorbs this output. Three words then get the same value, slice32 AND NOT
            // slice159, and each is modified independently below. slice131 reduces to slice159 AND
            // NOT slice32, and slice83 holds their OR.
            state.slice32 = state.slice183 ^ state.slice32;
            state.slice183 = state.slice32 & ~state.slice159;
            state.slice81 = state.slice32 & ~state.slice159;
            state.slice58 = state.slice32 & ~state.slice159;
            state.slice131 = state.slice159 | state.slice32;
            state.slice131 = state.slice32 ^ state.slice131;
            state.slice83 = state.slice159 | state.slice32;
            state.slice178 = state.slice23 & ~state.slice61;
            state.slice178 = state.slice139 ^ state.slice178;
            state.slice139 = state.slice178 ^ state.slice15;
            state.slice184 = state.slice139 ^ state.slice184;
            state.slice68 = state.slice184 ^ state.slice68;
            // slice50 absorbs this output and, with slice4, gives the set of combinations used by
            // the slice42 and slice26 blocks. slice68 and slice66 are the OR, slice184 and
            // slice186 the AND, and slice139 the XOR. slice181 is slice4 AND NOT slice50, and
            // slice180 is slice50 AND NOT slice4. For slice50=1 and slice4=0: OR 1, AND 0, XOR 1,
            // slice181 0, slice180 1.
            state.slice50 = state.slice68 ^ state.slice50;
            state.slice68 = state.slice4 | state.slice50;
            state.slice184 = state.slice50 & state.slice4;
            state.slice139 = state.slice50 ^ state.slice4;
            state.slice181 = state.slice4 & ~state.slice50;
            state.slice186 = state.slice4 & ~state.slice181;
            state.slice180 = state.slice50 & ~state.slice4;
            state.slice66 = state.slice4 | state.slice180;
            // slice178 is read before it is replaced by its OR with slice15. The result feeds
            // slice156 and slice72 and ends in slice54.
            state.slice178 = state.slice15 | state.slice178;
            state.slice178 = state.slice162 ^ state.slice178;
            state.slice156 = state.slice178 ^ state.slice156;
            state.slice72 = state.slice156 ^ state.slice72;
            // slice54 is overwritten only now, after all of its uses as a mask in the slice38
            // section.
            state.slice54 = state.slice72 ^ state.slice54;
            state.slice71 = state.slice56 | state.slice71;
            state.slice71 = state.slice0 ^ state.slice71;
            state.slice71 = state.slice71 & ~state.slice36;
            state.slice111 = state.slice56 | state.slice111;
            state.slice163 = state.slice111 ^ state.slice163;
            state.slice163 = state.slice108 | state.slice163;
            state.slice163 = state.slice99 ^ state.slice163;
            // slice117 absorbs slice163 and from here on is the main selector. The earlier reads
            // of slice117, in the slice19 and slice114 chains, saw its value from the start of the
            // call.
            state.slice117 = state.slice163 ^ state.slice117;
            // slice163 is slice117 AND NOT slice134 and seeds slice99, slice56 and slice0. slice56
            // and slice0 get the same value, slice163 AND NOT slice161, and then evolve
            // separately.
            state.slice163 = state.slice117 & ~state.slice134;
            state.slice99 = state.slice163 & ~state.slice11;
            state.slice99 = state.slice117 ^ state.slice99;
            state.slice111 = state.slice161 | state.slice99;
            state.slice111 = state.slice117 ^ state.slice111;
            state.slice111 = state.slice41 | state.slice111;
            state.slice56 = state.slice163 & ~state.slice161;
            state.slice0 = state.slice163 & ~state.slice161;
            // slice158, slice130, slice168, slice6 and slice74 read their own old contents here
            // for the last time. Each is then replaced by terms built from slice117, slice134,
            // slice11, slice129 and slice161.
            state.slice158 = state.slice117 & ~state.slice158;
            state.slice158 = state.slice1 ^ state.slice158;
            state.slice1 = state.slice129 & state.slice158;
            state.slice72 = state.slice117 | state.slice67;
            state.slice72 = state.slice72 & ~state.slice129;
            state.slice72 = state.slice158 ^ state.slice72;
            state.slice158 = state.slice134 & ~state.slice117;
            state.slice156 = state.slice158 & ~state.slice11;
            state.slice178 = state.slice156 & ~state.slice161;
            state.slice156 = state.slice161 | state.slice156;
            state.slice130 = state.slice117 | state.slice130;
            state.slice130 = state.slice64 ^ state.slice130;
            state.slice1 = state.slice130 ^ state.slice1;
            // slice130 becomes slice134 OR slice117 and heads a family of terms masked by NOT
            // slice11. slice52, slice147 and slice17 all start as slice130 AND NOT slice11, and
            // slice94 reduces to slice134 AND NOT slice117.
            state.slice130 = state.slice134 | state.slice117;
            state.slice162 = state.slice11 | state.slice130;
            // An OR with slice161 followed by an XOR with slice130 reduces to slice161 AND NOT
            // slice130.
            state.slice127 = state.slice161 | state.slice130;
            state.slice127 = state.slice130 ^ state.slice127;
            state.slice52 = state.slice130 & ~state.slice11;
            state.slice52 = state.slice134 ^ state.slice52;
            state.slice0 = state.slice52 ^ state.slice0;
            state.slice0 = state.slice41 | state.slice0;
            state.slice52 = state.slice130 & ~state.slice11;
            state.slice147 = state.slice130 & ~state.slice11;
            state.slice94 = state.slice130 & ~state.slice117;
            state.slice166 = state.slice11 | state.slice94;
            state.slice166 = state.slice163 ^ state.slice166;
            state.slice17 = state.slice130 & ~state.slice11;
            state.slice17 = state.slice161 | state.slice17;
            state.slice168 = state.slice117 & state.slice168;
            state.slice168 = state.slice129 & ~state.slice168;
            // slice57 is slice134 AND slice117. slice96 then becomes slice117 AND NOT slice57,
            // which equals slice117 AND NOT slice134.
            state.slice57 = state.slice134 & state.slice117;
            state.slice185 = state.slice57 & ~state.slice11;
            state.slice185 = state.slice117 ^ state.slice185;
            state.slice48 = state.slice161 | state.slice185;
            state.slice185 = state.slice185 & state.slice161;
            state.slice185 = state.slice117 ^ state.slice185;
            state.slice185 = state.slice41 | state.slice185;
            state.slice96 = state.slice117 & ~state.slice57;
            state.slice137 = state.slice11 | state.slice96;
            state.slice137 = state.slice130 ^ state.slice137;
            state.slice156 = state.slice137 ^ state.slice156;
            state.slice111 = state.slice156 ^ state.slice111;
            state.slice147 = state.slice96 ^ state.slice147;
            state.slice73 = state.slice147 ^ state.slice73;
            state.slice73 = state.slice73 & ~state.slice41;
            state.slice73 = state.slice127 ^ state.slice73;
            state.slice73 = state.slice112 & ~state.slice73;
            state.slice178 = state.slice57 ^ state.slice178;
            state.slice127 = state.slice57 & ~state.slice11;
            state.slice127 = state.slice158 ^ state.slice127;
            state.slice158 = state.slice11 | state.slice117;
            state.slice158 = state.slice130 ^ state.slice158;
            state.slice158 = state.slice161 & ~state.slice158;
            state.slice158 = state.slice117 ^ state.slice158;
            state.slice158 = state.slice158 & ~state.slice41;
            state.slice6 = state.slice6 & ~state.slice117;
            state.slice74 = state.slice117 & state.slice74;
            state.slice74 = state.slice98 ^ state.slice74;
            state.slice74 = state.slice129 & state.slice74;
            state.slice74 = state.slice176 ^ state.slice74;
            state.slice74 = state.slice161 | state.slice74;
            state.slice74 = state.slice1 ^ state.slice74;
            // slice42 absorbs slice74, its second rewrite. Its old value was last used as a
            // selector near the top. The new value gates the slice4/slice50 terms built into
            // slice74 and slice1, and later those in the slice26 block.
            state.slice42 = state.slice74 ^ state.slice42;
            state.slice74 = state.slice42 & ~state.slice186;
            state.slice74 = state.slice50 ^ state.slice74;
            state.slice74 = state.slice124 | state.slice74;
            state.slice1 = state.slice42 & ~state.slice180;
            // slice176 is the XOR of slice134 and slice117. Clearing the slice11 bits and mixing
            // in slice57 gives slice98, which threads into slice48 and slice185.
            state.slice176 = state.slice134 ^ state.slice117;
            state.slice98 = state.slice176 & ~state.slice11;
            state.slice98 = state.slice57 ^ state.slice98;
            state.slice48 = state.slice98 ^ state.slice48;
            state.slice185 = state.slice48 ^ state.slice185;
            state.slice162 = state.slice176 ^ state.slice162;
            state.slice17 = state.slice162 ^ state.slice17;
            state.slice0 = state.slice17 ^ state.slice0;
            state.slice73 = state.slice0 ^ state.slice73;
            // slice14 absorbs this output and is masked against the slice187/slice22 values from
            // above. Several of the step pairs here use the AND-then-XOR form; for example,
            // slice73 reduces to slice187 AND NOT slice14.
            state.slice14 = state.slice73 ^ state.slice14;
            state.slice73 = state.slice14 & state.slice187;
            state.slice73 = state.slice187 ^ state.slice73;
            state.slice0 = state.slice78 ^ state.slice14;
            state.slice17 = state.slice14 & state.slice187;
            state.slice17 = state.slice22 ^ state.slice17;
            state.slice162 = state.slice14 & state.slice141;
            state.slice48 = state.slice14 & ~state.slice187;
            state.slice48 = state.slice187 ^ state.slice48;
            state.slice98 = state.slice14 & state.slice22;
            state.slice98 = state.slice141 ^ state.slice98;
            state.slice57 = state.slice14 & state.slice182;
            state.slice57 = state.slice3 ^ state.slice57;
            state.slice3 = state.slice14 & state.slice3;
            state.slice3 = state.slice104 ^ state.slice3;
            state.slice130 = state.slice14 & ~state.slice27;
            state.slice130 = state.slice141 ^ state.slice130;
            state.slice147 = state.slice14 & ~state.slice187;
            state.slice147 = state.slice22 ^ state.slice147;
            state.slice96 = state.slice14 & ~state.slice187;
            state.slice96 = state.slice182 ^ state.slice96;
            state.slice156 = state.slice14 & state.slice27;
            state.slice156 = state.slice27 ^ state.slice156;
            state.slice137 = state.slice14 & ~state.slice78;
            state.slice137 = state.slice104 ^ state.slice137;
            state.slice104 = state.slice14 & state.slice187;
            state.slice104 = state.slice182 ^ state.slice104;
            // slice182 is free again once slice57, slice96 and slice104 have read its earlier
            // value. It is rebuilt from slice176, slice163, slice161, slice99 and slice178, then
            // gated by slice112 and folded into slice105.
            state.slice182 = state.slice176 & ~state.slice11;
            state.slice182 = state.slice163 ^ state.slice182;
            state.slice56 = state.slice182 ^ state.slice56;
            state.slice56 = state.slice56 & ~state.slice41;
            state.slice56 = state.slice112 & ~state.slice56;
            state.slice182 = state.slice161 | state.slice176;
            state.slice182 = state.slice99 ^ state.slice182;
            state.slice182 = state.slice182 & ~state.slice41;
            state.slice182 = state.slice178 ^ state.slice182;
            state.slice182 = state.slice112 & state.slice182;
            state.slice182 = state.slice111 ^ state.slice182;
            // slice105 absorbs this output and is not read again in this method.
            state.slice105 = state.slice182 ^ state.slice105;
            state.slice52 = state.slice176 ^ state.slice52;
            state.slice52 = state.slice161 | state.slice52;
            state.slice52 = state.slice166 ^ state.slice52;
            state.slice158 = state.slice52 ^ state.slice158;
            state.slice56 = state.slice158 ^ state.slice56;
            // slice36 absorbs this output. All of its uses as a mask in the slice44 chain came
            // earlier, so they saw the original value.
            state.slice36 = state.slice56 ^ state.slice36;
            // slice172, slice93, slice119 and slice173 are rebuilt from their own old contents,
            // gated by slice117 and slice129. slice173 then XORs with slice72 and reaches slice38,
            // which is rewritten for the second time.
            state.slice172 = state.slice172 & ~state.slice117;
            state.slice93 = state.slice117 & state.slice93;
            state.slice93 = state.slice129 & state.slice93;
            state.slice119 = state.slice117 & ~state.slice119;
            state.slice119 = state.slice177 ^ state.slice119;
            state.slice119 = state.slice129 & state.slice119;
            state.slice119 = state.slice6 ^ state.slice119;
            state.slice119 = state.slice161 | state.slice119;
            state.slice173 = state.slice117 & state.slice173;
            state.slice173 = state.slice97 ^ state.slice173;
            state.slice173 = state.slice129 & state.slice173;
            state.slice173 = state.slice172 ^ state.slice173;
            state.slice173 = state.slice161 | state.slice173;
            state.slice173 = state.slice72 ^ state.slice173;
            state.slice38 = state.slice173 ^ state.slice38;
            state.slice173 = state.slice161 | state.slice117;
            state.slice173 = state.slice127 ^ state.slice173;
            state.slice173 = state.slice41 | state.slice173;
            state.slice174 = state.slice117 & ~state.slice174;
            state.slice174 = state.slice60 ^ state.slice174;
            state.slice60 = state.slice11 | state.slice117;
            state.slice60 = state.slice161 | state.slice60;
            state.slice60 = state.slice94 ^ state.slice60;
            state.slice173 = state.slice60 ^ state.slice173;
            state.slice173 = state.slice112 & ~state.slice173;
            state.slice173 = state.slice185 ^ state.slice173;
            // slice76 absorbs this output, after all of its uses as a mask in the slice38 section.
            // It then forms the next set of terms with slice32 and slice159.
            state.slice76 = state.slice173 ^ state.slice76;
            // slice185 and the reused slice173 both become slice159 OR slice32 OR slice76.
            // slice173 is then XORed with slice76, which keeps slice159 OR slice32 only where
            // slice76 is 0.
            state.slice173 = state.slice32 | state.slice76;
            state.slice185 = state.slice159 | state.slice173;
            state.slice173 = state.slice159 | state.slice173;
            state.slice173 = state.slice76 ^ state.slice173;
            state.slice60 = state.slice76 ^ state.slice32;
            state.slice94 = state.slice159 | state.slice60;
            state.slice127 = state.slice60 & ~state.slice159;
            state.slice72 = state.slice60 ^ state.slice159;
            // slice172 is slice32 AND NOT slice76, so slice97 = slice32 AND NOT slice172 equals
            // slice32 AND slice76 before slice159 and slice172 are mixed in. With slice32=1 and
            // slice76=0, slice172 is 1 and slice97 starts at 0.
            state.slice172 = state.slice32 & ~state.slice76;
            state.slice97 = state.slice32 & ~state.slice172;
            state.slice97 = state.slice159 | state.slice97;
            state.slice97 = state.slice172 ^ state.slice97;
            state.slice183 = state.slice172 ^ state.slice183;
            state.slice127 = state.slice172 ^ state.slice127;
            // slice6 is slice76 AND slice32, XORed with slice159, and slice177 is slice76 AND NOT
            // slice32. Both feed the next terms before slice24 is updated.
            state.slice6 = state.slice76 & state.slice32;
            state.slice6 = state.slice6 ^ state.slice159;
            state.slice177 = state.slice76 & ~state.slice32;
            state.slice56 = state.slice32 | state.slice177;
            state.slice94 = state.slice56 ^ state.slice94;
            state.slice56 = state.slice56 & ~state.slice159;
            state.slice56 = state.slice76 ^ state.slice56;
            state.slice158 = state.slice159 | state.slice177;
            state.slice158 = state.slice60 ^ state.slice158;
            state.slice60 = state.slice177 & ~state.slice159;
            state.slice58 = state.slice177 ^ state.slice58;
            state.slice171 = state.slice117 & ~state.slice171;
            state.slice171 = state.slice154 ^ state.slice171;
            state.slice171 = state.slice129 & ~state.slice171;
            state.slice171 = state.slice174 ^ state.slice171;
            state.slice119 = state.slice171 ^ state.slice119;
            // slice24 absorbs this output. Its only earlier use was at the very top, so every step
            // below sees the new slice24, while slice86 gates pairs of terms.
            state.slice24 = state.slice119 ^ state.slice24;
            state.slice173 = state.slice173 & ~state.slice24;
            state.slice173 = state.slice72 ^ state.slice173;
            state.slice119 = state.slice131 & state.slice24;
            state.slice119 = state.slice83 ^ state.slice119;
            state.slice119 = state.slice86 & ~state.slice119;
            state.slice56 = state.slice24 | state.slice56;
            state.slice81 = state.slice24 & ~state.slice81;
            state.slice81 = state.slice94 ^ state.slice81;
            state.slice131 = state.slice131 & state.slice24;
            state.slice131 = state.slice185 ^ state.slice131;
            state.slice119 = state.slice131 ^ state.slice119;
            state.slice131 = state.slice172 & ~state.slice24;
            state.slice131 = state.slice172 ^ state.slice131;
            state.slice131 = state.slice86 & ~state.slice131;
            state.slice131 = state.slice81 ^ state.slice131;
            state.slice158 = state.slice24 & ~state.slice158;
            state.slice158 = state.slice72 ^ state.slice158;
            state.slice83 = state.slice24 & ~state.slice83;
            state.slice83 = state.slice127 ^ state.slice83;
            state.slice83 = state.slice86 & ~state.slice83;
            state.slice83 = state.slice56 ^ state.slice83;
            state.slice172 = state.slice24 & ~state.slice172;
            state.slice172 = state.slice76 ^ state.slice172;
            state.slice172 = state.slice86 & ~state.slice172;
            state.slice172 = state.slice173 ^ state.slice172;
            // Unlike the neighbouring terms, slice97 is XORed with slice24 in place here rather
            // than masked by it.
            state.slice97 = state.slice97 ^ state.slice24;
            state.slice173 = state.slice24 & ~state.slice6;
            state.slice173 = state.slice76 ^ state.slice173;
            state.slice173 = state.slice173 & state.slice86;
            state.slice173 = state.slice97 ^ state.slice173;
            state.slice6 = state.slice24 | state.slice6;
            state.slice6 = state.slice72 ^ state.slice6;
            state.slice6 = state.slice86 & ~state.slice6;
            // slice72, slice158 and slice60 are recycled from slice32 and slice24 after their
            // earlier values have been consumed. slice158 and slice60 both become slice24 AND NOT
            // slice32.
            state.slice72 = state.slice32 | state.slice24;
            state.slice58 = state.slice58 & state.slice24;
            state.slice58 = state.slice183 ^ state.slice58;
            state.slice58 = state.slice86 & ~state.slice58;
            state.slice58 = state.slice158 ^ state.slice58;
            state.slice158 = state.slice24 & ~state.slice32;
            state.slice60 = state.slice60 & state.slice24;
            state.slice60 = state.slice32 ^ state.slice60;
            state.slice6 = state.slice60 ^ state.slice6;
            state.slice60 = state.slice24 & ~state.slice32;
            // slice175, slice64 and slice168 are gated by slice117, slice129 and slice161 and
            // combined into slice93. slice93 is finally XORed with slice44 while slice44 still
            // holds its earlier value.
            state.slice175 = state.slice117 & state.slice175;
            state.slice175 = state.slice136 ^ state.slice175;
            state.slice93 = state.slice175 ^ state.slice93;
            state.slice93 = state.slice93 & ~state.slice161;
            state.slice64 = state.slice117 & ~state.slice64;
            state.slice64 = state.slice167 ^ state.slice64;
            state.slice168 = state.slice64 ^ state.slice168;
            state.slice93 = state.slice168 ^ state.slice93;
            state.slice93 = state.slice93 ^ state.slice44;
            // slice122 becomes slice44 AND NOT slice122, XORed with slice102. Every earlier read
            // of slice122, including the XOR into slice140, came before this point.
            state.slice122 = state.slice44 & ~state.slice122;
            state.slice122 = state.slice102 ^ state.slice122;
            state.slice114 = state.slice122 ^ state.slice114;
            state.slice71 = state.slice114 ^ state.slice71;
            state.slice95 = state.slice71 ^ state.slice95;
            // slice115 absorbs this output and forms terms with slice9 and slice134. These are
            // further masked by slice63 and gated by slice89 and slice112.
            state.slice115 = state.slice95 ^ state.slice115;
            // slice95 is slice9 AND NOT slice115, slice114 is their AND, and slice100 below is
            // slice115 AND NOT slice9. With slice9=1 and slice115=0 these are 1, 0 and 0.
            state.slice95 = state.slice9 & ~state.slice115;
            state.slice71 = state.slice134 & state.slice95;
            state.slice114 = state.slice115 & state.slice9;
            state.slice102 = state.slice134 & state.slice114;
            state.slice102 = state.slice95 ^ state.slice102;
            state.slice102 = state.slice63 | state.slice102;
            // slice95 is reused as slice134 AND NOT (slice9 OR slice115) and then restricted to
            // slice63. It is XORed with slice100, which at this point still holds slice9 XOR
            // slice134 from the earlier set of terms.
            state.slice95 = state.slice9 | state.slice115;
            state.slice95 = state.slice134 & ~state.slice95;
            state.slice95 = state.slice95 & state.slice63;
            state.slice95 = state.slice100 ^ state.slice95;
            state.slice100 = state.slice115 & ~state.slice9;
            state.slice44 = state.slice134 & state.slice100;
            state.slice44 = state.slice100 ^ state.slice44;
            state.slice44 = state.slice44 & state.slice63;
            state.slice71 = state.slice100 ^ state.slice71;
            state.slice168 = state.slice63 | state.slice71;
            state.slice71 = state.slice71 & state.slice63;
            state.slice100 = state.slice9 | state.slice100;
            state.slice64 = state.slice134 & state.slice100;
            state.slice64 = state.slice114 ^ state.slice64;
            state.slice71 = state.slice64 ^ state.slice71;
            state.slice100 = state.slice100 ^ state.slice134;
            state.slice100 = state.slice63 & state.slice100;
            state.slice100 = state.slice142 ^ state.slice100;
            state.slice100 = state.slice89 & ~state.slice100;
            state.slice142 = state.slice115 & ~state.slice63;
            state.slice142 = state.slice148 ^ state.slice142;
            state.slice142 = state.slice89 & ~state.slice142;
            state.slice142 = state.slice71 ^ state.slice142;
            state.slice142 = state.slice142 & ~state.slice112;
            // slice71 becomes the XOR of slice115 and slice9 and seeds slice144, slice95, slice64,
            // slice168 and slice114.
            state.slice71 = state.slice115 ^ state.slice9;
            state.slice144 = state.slice71 ^ state.slice144;
            state.slice144 = state.slice89 & state.slice144;
            state.slice144 = state.slice95 ^ state.slice144;
            state.slice95 = state.slice134 & ~state.slice71;
            state.slice95 = state.slice9 ^ state.slice95;
            state.slice148 = state.slice63 | state.slice95;
            state.slice95 = state.slice63 | state.slice95;
            state.slice64 = state.slice134 & ~state.slice71;
            state.slice64 = state.slice115 ^ state.slice64;
            state.slice95 = state.slice64 ^ state.slice95;
            state.slice95 = state.slice89 & ~state.slice95;
            state.slice95 = state.slice168 ^ state.slice95;
            state.slice95 = state.slice95 & ~state.slice112;
            state.slice168 = state.slice134 & ~state.slice71;
            state.slice168 = state.slice63 | state.slice168;
            state.slice114 = state.slice134 & ~state.slice115;
            state.slice114 = state.slice71 ^ state.slice114;
            state.slice114 = state.slice114 ^ state.slice63;
            state.slice138 = state.slice115 ^ state.slice138;
            state.slice102 = state.slice138 ^ state.slice102;
            state.slice19 = state.slice102 ^ state.slice19;
            state.slice95 = state.slice19 ^ state.slice95;
            // slice30 absorbs this output, after all of its uses as a selector in the slice38
            // section. The next step clears slice17 wherever the new slice30 is 1.
            state.slice30 = state.slice95 ^ state.slice30;
            state.slice17 = state.slice17 & ~state.slice30;
            state.slice95 = state.slice89 & state.slice138;
            state.slice95 = state.slice114 ^ state.slice95;
            state.slice142 = state.slice95 ^ state.slice142;
            // slice40 absorbs this output. Its only earlier reads were at the top, so the terms
            // built next from slice40, slice24 and slice32 use the new value.
            state.slice40 = state.slice142 ^ state.slice40;
            // slice114 is slice40 AND NOT slice24, slice56 is slice24 AND NOT slice40, and
            // slice167 is their OR before it is reused. slice127 = slice24 AND NOT slice56 is the
            // AND. For slice40=1 and slice24=0 these are 1, 0, 1 and 0.
            state.slice142 = state.slice40 ^ state.slice24;
            state.slice95 = state.slice32 | state.slice40;
            state.slice95 = state.slice142 ^ state.slice95;
            state.slice114 = state.slice40 & ~state.slice24;
            state.slice19 = state.slice114 & ~state.slice32;
            state.slice102 = state.slice114 & ~state.slice32;
            state.slice167 = state.slice24 | state.slice114;
            state.slice175 = state.slice167 & ~state.slice32;
            state.slice136 = state.slice167 & ~state.slice32;
            state.slice136 = state.slice24 ^ state.slice136;
            state.slice60 = state.slice114 ^ state.slice60;
            state.slice183 = state.slice114 & ~state.slice32;
            state.slice183 = state.slice24 ^ state.slice183;
            state.slice97 = state.slice40 | state.slice24;
            state.slice72 = state.slice97 ^ state.slice72;
            state.slice97 = state.slice40 & ~state.slice32;
            state.slice56 = state.slice24 & ~state.slice40;
            state.slice102 = state.slice56 ^ state.slice102;
            state.slice127 = state.slice24 & ~state.slice56;
            state.slice175 = state.slice127 ^ state.slice175;
            state.slice81 = state.slice32 | state.slice127;
            state.slice81 = state.slice56 ^ state.slice81;
            state.slice185 = state.slice56 & ~state.slice32;
            state.slice185 = state.slice167 ^ state.slice185;
            state.slice167 = state.slice56 ^ state.slice32;
            state.slice94 = state.slice40 & ~state.slice32;
            state.slice94 = state.slice40 ^ state.slice94;
            state.slice171 = state.slice40 & state.slice24;
            state.slice171 = state.slice171 & ~state.slice32;
            state.slice171 = state.slice127 ^ state.slice171;
            // slice148 and slice168 still hold earlier terms built from slice9 and slice63. They
            // are combined with slice138, gated by slice89 and slice112, and folded into slice12.
            state.slice148 = state.slice138 ^ state.slice148;
            state.slice148 = state.slice89 & state.slice148;
            state.slice168 = state.slice138 ^ state.slice168;
            state.slice148 = state.slice168 ^ state.slice148;
            state.slice148 = state.slice148 | state.slice112;
            state.slice148 = state.slice144 ^ state.slice148;
            // slice12 absorbs this output and is not read again in this method.
            state.slice12 = state.slice148 ^ state.slice12;
            state.slice148 = state.slice134 & state.slice115;
            state.slice148 = state.slice71 ^ state.slice148;
            state.slice71 = state.slice63 & state.slice148;
            state.slice71 = state.slice138 ^ state.slice71;
            state.slice100 = state.slice71 ^ state.slice100;
            state.slice148 = state.slice63 & ~state.slice148;
            state.slice148 = state.slice64 ^ state.slice148;
            state.slice148 = state.slice89 & state.slice148;
            state.slice148 = state.slice44 ^ state.slice148;
            state.slice148 = state.slice112 | state.slice148;
            state.slice148 = state.slice100 ^ state.slice148;
            // slice26 absorbs this output. Its earlier uses as a selector in the slice42 block
            // came first. The new value pairs with slice4 and the slice50/slice4 terms, gated by
            // NOT slice42 and masked by slice124.
            state.slice26 = state.slice148 ^ state.slice26;
            // AND with slice4 followed by XOR with slice4 gives slice4 AND NOT slice26. Taking
            // slice42 AND NOT that value keeps slice42 wherever slice4 is 0 or slice26 is 1.
            state.slice148 = state.slice26 & state.slice4;
            state.slice148 = state.slice4 ^ state.slice148;
            state.slice148 = state.slice42 & ~state.slice148;
            state.slice100 = state.slice26 & state.slice180;
            state.slice100 = state.slice4 ^ state.slice100;
            state.slice44 = state.slice42 & ~state.slice100;
            state.slice100 = state.slice42 & ~state.slice100;
            state.slice64 = state.slice4 ^ state.slice26;
            state.slice64 = state.slice42 & ~state.slice64;
            state.slice71 = state.slice26 & state.slice139;
            state.slice71 = state.slice139 ^ state.slice71;
            state.slice138 = state.slice42 & ~state.slice26;
            state.slice144 = state.slice26 & state.slice4;
            state.slice144 = state.slice186 ^ state.slice144;
            state.slice144 = state.slice42 & ~state.slice144;
            state.slice168 = state.slice26 & ~state.slice180;
            state.slice168 = state.slice181 ^ state.slice168;
            state.slice138 = state.slice168 ^ state.slice138;
            state.slice148 = state.slice168 ^ state.slice148;
            state.slice148 = state.slice148 & ~state.slice124;
            state.slice168 = state.slice26 & ~state.slice4;
            state.slice168 = state.slice181 ^ state.slice168;
            state.slice168 = state.slice42 & state.slice168;
            state.slice127 = state.slice26 & state.slice181;
            state.slice127 = state.slice181 ^ state.slice127;
            state.slice174 = state.slice26 & ~state.slice181;
            state.slice174 = state.slice50 ^ state.slice174;
            state.slice64 = state.slice174 ^ state.slice64;
            state.slice64 = state.slice64 & ~state.slice124;
            // slice68 still holds slice4 OR slice50. These steps keep slice26 where that OR is 0,
            // clear it where slice42 is 1, and set bits where slice124 is 1 before mixing in
            // slice138.
            state.slice68 = state.slice26 & ~state.slice68;
            state.slice68 = state.slice68 & ~state.slice42;
            state.slice68 = state.slice124 | state.slice68;
            state.slice68 = state.slice138 ^ state.slice68;
            state.slice138 = state.slice26 & state.slice50;
            state.slice138 = state.slice186 ^ state.slice138;
            state.slice138 = state.slice42 & ~state.slice138;
            state.slice174 = state.slice26 & state.slice4;
            state.slice174 = state.slice42 & ~state.slice174;
            state.slice174 = state.slice71 ^ state.slice174;
            state.slice174 = state.slice174 & ~state.slice124;
            // The last steps build slice177 from slice26 and slice181 XOR slice4, then fold it
            // through slice1 into slice74. The earlier part of slice74 was computed right after
            // slice42's second update, and slice74 ends the method holding the combined result.
            state.slice177 = state.slice26 & ~state.slice181;
            state.slice177 = state.slice4 ^ state.slice177;
            state.slice1 = state.slice177 ^ state.slice1;
            state.slice74 = state.slice1 ^ state.slice74;
    }
}
