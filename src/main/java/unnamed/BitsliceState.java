/*
 * Holds a large set of package-private long fields and nothing else: it has no constructor logic
 * and no methods. Every field starts at 0. Any class in the package that holds an instance reads
 * and writes the fields directly, so the values one caller leaves behind are what the next caller
 * sees. Each field is a 64-bit long, so it carries 64 one-bit values side by side, and a bitwise
 * operation on it acts on all 64 at once.
 */
package unnamed;

/**
 * The shared words of the bitsliced network that BitslicePermutation and BitsliceRound3 read and
 * write. Each field is a long, so each bit position is an independent lane.
 */
final class BitsliceState {
	/**
	 * These are instance fields, so two BitsliceState objects never share values; state is shared
	 * only when the same instance is passed around.
	 */
	long A, B, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, Y, Z, a, aA, aB, aC, aD,
	aE, aF, aH, aI, aJ, aK, aL, aM, aN, aO, aP, aQ, aR, aS, aT, aU, aV, aW, aX, aY, aZ, aa, ab,
	ac, ad, ae, af, ag, ah, ai, aj, ak, al, am, an, ao, ap, aq, ar, as, at, au, av, aw, ax, ay,
	az, b, bA, bB, bC, bD, bE, bG, bH, bI, bJ, bK, bL, bM, bN, bO, bP, bQ, bR, bS, bT, bU, bV,
	bW, bX, bY, bZ, ba, bb, bc, bd, be, bf, bg, bh, bi, bj, bk, bl, bm, bn, bo, bp, bq, br, bs,
	bu, bv, bw, bx, by, bz, c, cA, cB, cC, cD, cE, cF, cG, ca, cb, cc, cd, ce, cf, cg, ch, ci,
	cj, ck, cl, cm, cn, co, cp, cq, cr, cs, ct, cu, cv, cw, cx, cy, cz, d, e, g, h, i, j, k, l,
	m, n, o, p, q, r, s, t, v, w, x, y, z;
	long word0, word1, word2, word3, word4, word5, word6, word7, word8, word10, word11, word12,
	word13, word14, word15, word17, word18, word19, word20, word21, word23, word24, word26,
	word27, word28, word29, word30, word31, word33, word34, word35, word36, word37, word38,
	word39, word40, word41, word42, word43, word44, word45, word47, word48, word49, word50,
	word51, word52, word53, word55, word56, word57, word58, word60, word63, word64, word65,
	word66, word67, word68, word69, word70, word71, word72, word73, word74, word76, word78,
	word81, word82, word83, word84, word85, word86, word87, word88, word89, word90, word91,
	word92, word93, word94, word95, word96, word97, word98, word99, word100, word101, word102,
	word104, word105, word108, word109, word110, word111, word112, word113, word114, word115,
	word117, word118, word119, word121, word122, word123, word124, word125, word126, word127,
	word128, word130, word131, word132, word133, word134, word135, word136, word137, word138,
	word139, word140, word141, word142, word143, word144, word146, word147, word148, word149,
	word150, word151, word153, word154, word155, word156, word157, word158, word160, word161,
	word162, word163, word164, word165, word166, word167, word168, word171, word172, word173,
	word174, word175, word176, word177, word178, word179, word180, word181, word182, word183,
	word184, word185, word186, word187;
}
