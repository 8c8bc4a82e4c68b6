/*
 * Gathers Android resource ids into one final class of public static final int constants, so other
 * code can refer to a view or string through a field here. There are two blocks. The first holds
 * literal numbers whose names spell their own values. The second holds symbolic names, each copied
 * from a field of R.id or R.string. The class has no methods, no mutable state and no required
 * call order: a caller reads a field and hands the int to an Android API that takes a resource id,
 * such as View.findViewById or Context.getString. R is used with no import, so under Java's name
 * rules it is the R class of this same package.
 */
package com.talnemex.smartphone;

/** Android resource ids, each named after its value. */
public final class ResourceIds {


	/**
	 * Every field in this literal block is a constant variable, since it is final, primitive and
	 * set from a literal. javac therefore copies the number into each class that reads it. A
	 * changed value here reaches a caller only once that caller is recompiled too. As constant
	 * expressions, these fields may also serve as switch case labels and as annotation arguments.
	 */
	public static final int resId_2131361906 = 2131361906;

	/**
	 * These numbers are fixed literals and are not read from R. They keep this value even if a
	 * rebuild renumbers the generated resource table. Only the symbolic block further down follows
	 * R automatically.
	 */
	public static final int resId_2131362010 = 2131362010;

	/**
	 * Declaration order is not numeric order. Values climb through a run of entries and then drop
	 * back: 2131361906, 2131362010, and so on up to 2131362758, then 2131361907 starts the next
	 * run. Find a constant by its name, which equals its value, not by its position.
	 */
	public static final int resId_2131362104 = 2131362104;

	public static final int resId_2131362186 = 2131362186;

	public static final int resId_2131362297 = 2131362297;

	public static final int resId_2131362453 = 2131362453;

	public static final int resId_2131362517 = 2131362517;

	public static final int resId_2131362644 = 2131362644;

	public static final int resId_2131362758 = 2131362758;

	/**
	 * A new run starts here, one above the previous run's first value (2131361906 + 1 =
	 * 2131361907). Where a field sits in the block has no effect on any value, because constant
	 * fields do not depend on initialization order, so new entries may go anywhere.
	 */
	public static final int resId_2131361907 = 2131361907;

	public static final int resId_2131362011 = 2131362011;

	public static final int resId_2131362105 = 2131362105;

	public static final int resId_2131362187 = 2131362187;

	public static final int resId_2131362298 = 2131362298;

	public static final int resId_2131362454 = 2131362454;

	public static final int resId_2131362518 = 2131362518;

	public static final int resId_2131362646 = 2131362646;

	public static final int resId_2131362759 = 2131362759;

	public static final int resId_2131361908 = 2131361908;

	public static final int resId_2131362012 = 2131362012;

	public static final int resId_2131362106 = 2131362106;

	public static final int resId_2131362188 = 2131362188;

	public static final int resId_2131362299 = 2131362299;

	public static final int resId_2131362455 = 2131362455;

	public static final int resId_2131362519 = 2131362519;

	public static final int resId_2131362647 = 2131362647;

	public static final int resId_2131362760 = 2131362760;

	public static final int resId_2131361909 = 2131361909;

	public static final int resId_2131362015 = 2131362015;

	public static final int resId_2131362108 = 2131362108;

	public static final int resId_2131362189 = 2131362189;

	public static final int resId_2131362306 = 2131362306;

	public static final int resId_2131362456 = 2131362456;

	public static final int resId_2131362520 = 2131362520;

	public static final int resId_2131362650 = 2131362650;

	public static final int resId_2131362764 = 2131362764;

	public static final int resId_2131361910 = 2131361910;

	public static final int resId_2131362016 = 2131362016;

	public static final int resId_2131362109 = 2131362109;

	public static final int resId_2131362190 = 2131362190;

	public static final int resId_2131362356 = 2131362356;

	public static final int resId_2131362457 = 2131362457;

	public static final int resId_2131362521 = 2131362521;

	public static final int resId_2131362651 = 2131362651;

	public static final int resId_2131362765 = 2131362765;

	public static final int resId_2131361911 = 2131361911;

	public static final int resId_2131362018 = 2131362018;

	public static final int resId_2131362110 = 2131362110;

	public static final int resId_2131362191 = 2131362191;

	public static final int resId_2131362357 = 2131362357;

	public static final int resId_2131362458 = 2131362458;

	public static final int resId_2131362522 = 2131362522;

	public static final int resId_2131362652 = 2131362652;

	public static final int resId_2131362766 = 2131362766;

	public static final int resId_2131361912 = 2131361912;

	public static final int resId_2131362019 = 2131362019;

	public static final int resId_2131362112 = 2131362112;

	public static final int resId_2131362192 = 2131362192;

	public static final int resId_2131362365 = 2131362365;

	public static final int resId_2131362459 = 2131362459;

	public static final int resId_2131362523 = 2131362523;

	public static final int resId_2131362653 = 2131362653;

	public static final int resId_2131362767 = 2131362767;

	public static final int resId_2131361913 = 2131361913;

	public static final int resId_2131362020 = 2131362020;

	public static final int resId_2131362113 = 2131362113;

	public static final int resId_2131362193 = 2131362193;

	public static final int resId_2131362366 = 2131362366;

	public static final int resId_2131362460 = 2131362460;

	public static final int resId_2131362524 = 2131362524;

	public static final int resId_2131362655 = 2131362655;

	public static final int resId_2131362769 = 2131362769;

	public static final int resId_2131361914 = 2131361914;

	public static final int resId_2131362024 = 2131362024;

	public static final int resId_2131362114 = 2131362114;

	public static final int resId_2131362196 = 2131362196;

	public static final int resId_2131362368 = 2131362368;

	public static final int resId_2131362461 = 2131362461;

	public static final int resId_2131362525 = 2131362525;

	public static final int resId_2131362656 = 2131362656;

	public static final int resId_2131362772 = 2131362772;

	public static final int resId_2131361917 = 2131361917;

	public static final int resId_2131362026 = 2131362026;

	public static final int resId_2131362115 = 2131362115;

	public static final int resId_2131362197 = 2131362197;

	public static final int resId_2131362369 = 2131362369;

	public static final int resId_2131362462 = 2131362462;

	public static final int resId_2131362526 = 2131362526;

	public static final int resId_2131362657 = 2131362657;

	public static final int resId_2131362773 = 2131362773;

	public static final int resId_2131361918 = 2131361918;

	public static final int resId_2131362027 = 2131362027;

	public static final int resId_2131362116 = 2131362116;

	public static final int resId_2131362198 = 2131362198;

	public static final int resId_2131362370 = 2131362370;

	public static final int resId_2131362463 = 2131362463;

	public static final int resId_2131362528 = 2131362528;

	public static final int resId_2131362659 = 2131362659;

	public static final int resId_2131362774 = 2131362774;

	public static final int resId_2131361919 = 2131361919;

	public static final int resId_2131362028 = 2131362028;

	public static final int resId_2131362117 = 2131362117;

	public static final int resId_2131362199 = 2131362199;

	public static final int resId_2131362371 = 2131362371;

	public static final int resId_2131362464 = 2131362464;

	public static final int resId_2131362529 = 2131362529;

	public static final int resId_2131362660 = 2131362660;

	public static final int resId_2131362775 = 2131362775;

	/**
	 * From this run on, a run holds eight entries instead of nine, so the alignment of final
	 * digits seen above shifts. Nothing in the code reads this layout; it only affects how a
	 * person scans the list.
	 */
	public static final int resId_2131361920 = 2131361920;

	public static final int resId_2131362029 = 2131362029;

	public static final int resId_2131362120 = 2131362120;

	public static final int resId_2131362200 = 2131362200;

	public static final int resId_2131362372 = 2131362372;

	public static final int resId_2131362465 = 2131362465;

	public static final int resId_2131362530 = 2131362530;

	public static final int resId_2131362663 = 2131362663;

	public static final int resId_2131361921 = 2131361921;

	public static final int resId_2131362030 = 2131362030;

	public static final int resId_2131362122 = 2131362122;

	public static final int resId_2131362202 = 2131362202;

	public static final int resId_2131362373 = 2131362373;

	public static final int resId_2131362466 = 2131362466;

	public static final int resId_2131362531 = 2131362531;

	public static final int resId_2131362666 = 2131362666;

	public static final int resId_2131361922 = 2131361922;

	public static final int resId_2131362032 = 2131362032;

	public static final int resId_2131362123 = 2131362123;

	public static final int resId_2131362205 = 2131362205;

	public static final int resId_2131362374 = 2131362374;

	public static final int resId_2131362467 = 2131362467;

	public static final int resId_2131362532 = 2131362532;

	public static final int resId_2131362667 = 2131362667;

	public static final int resId_2131361923 = 2131361923;

	public static final int resId_2131362035 = 2131362035;

	public static final int resId_2131362124 = 2131362124;

	public static final int resId_2131362206 = 2131362206;

	public static final int resId_2131362375 = 2131362375;

	public static final int resId_2131362468 = 2131362468;

	public static final int resId_2131362533 = 2131362533;

	public static final int resId_2131362668 = 2131362668;

	public static final int resId_2131361924 = 2131361924;

	public static final int resId_2131362036 = 2131362036;

	public static final int resId_2131362125 = 2131362125;

	public static final int resId_2131362207 = 2131362207;

	public static final int resId_2131362376 = 2131362376;

	public static final int resId_2131362469 = 2131362469;

	public static final int resId_2131362534 = 2131362534;

	public static final int resId_2131362677 = 2131362677;

	public static final int resId_2131361932 = 2131361932;

	public static final int resId_2131362038 = 2131362038;

	public static final int resId_2131362126 = 2131362126;

	public static final int resId_2131362208 = 2131362208;

	public static final int resId_2131362377 = 2131362377;

	public static final int resId_2131362470 = 2131362470;

	public static final int resId_2131362542 = 2131362542;

	public static final int resId_2131362691 = 2131362691;

	public static final int resId_2131361934 = 2131361934;

	public static final int resId_2131362040 = 2131362040;

	public static final int resId_2131362129 = 2131362129;

	public static final int resId_2131362209 = 2131362209;

	public static final int resId_2131362378 = 2131362378;

	public static final int resId_2131362471 = 2131362471;

	public static final int resId_2131362549 = 2131362549;

	public static final int resId_2131362692 = 2131362692;

	public static final int resId_2131361935 = 2131361935;

	public static final int resId_2131362042 = 2131362042;

	public static final int resId_2131362135 = 2131362135;

	public static final int resId_2131362215 = 2131362215;

	public static final int resId_2131362396 = 2131362396;

	public static final int resId_2131362472 = 2131362472;

	public static final int resId_2131362551 = 2131362551;

	public static final int resId_2131362693 = 2131362693;

	public static final int resId_2131361936 = 2131361936;

	public static final int resId_2131362043 = 2131362043;

	public static final int resId_2131362136 = 2131362136;

	public static final int resId_2131362223 = 2131362223;

	public static final int resId_2131362398 = 2131362398;

	public static final int resId_2131362473 = 2131362473;

	public static final int resId_2131362552 = 2131362552;

	public static final int resId_2131362694 = 2131362694;

	public static final int resId_2131361938 = 2131361938;

	public static final int resId_2131362044 = 2131362044;

	public static final int resId_2131362137 = 2131362137;

	public static final int resId_2131362229 = 2131362229;

	public static final int resId_2131362399 = 2131362399;

	public static final int resId_2131362474 = 2131362474;

	public static final int resId_2131362559 = 2131362559;

	public static final int resId_2131362695 = 2131362695;

	public static final int resId_2131361940 = 2131361940;

	public static final int resId_2131362046 = 2131362046;

	public static final int resId_2131362138 = 2131362138;

	public static final int resId_2131362230 = 2131362230;

	public static final int resId_2131362400 = 2131362400;

	public static final int resId_2131362475 = 2131362475;

	public static final int resId_2131362560 = 2131362560;

	public static final int resId_2131362696 = 2131362696;

	public static final int resId_2131361941 = 2131361941;

	public static final int resId_2131362047 = 2131362047;

	public static final int resId_2131362139 = 2131362139;

	public static final int resId_2131362234 = 2131362234;

	public static final int resId_2131362404 = 2131362404;

	public static final int resId_2131362477 = 2131362477;

	public static final int resId_2131362561 = 2131362561;

	public static final int resId_2131362700 = 2131362700;

	public static final int resId_2131361942 = 2131361942;

	public static final int resId_2131362048 = 2131362048;

	public static final int resId_2131362140 = 2131362140;

	public static final int resId_2131362235 = 2131362235;

	public static final int resId_2131362410 = 2131362410;

	public static final int resId_2131362478 = 2131362478;

	public static final int resId_2131362562 = 2131362562;

	public static final int resId_2131362701 = 2131362701;

	public static final int resId_2131361944 = 2131361944;

	public static final int resId_2131362049 = 2131362049;

	public static final int resId_2131362141 = 2131362141;

	public static final int resId_2131362243 = 2131362243;

	public static final int resId_2131362411 = 2131362411;

	public static final int resId_2131362479 = 2131362479;

	public static final int resId_2131362566 = 2131362566;

	public static final int resId_2131362702 = 2131362702;

	/**
	 * 2131361798 is the smallest value in the block. It breaks the rising pattern of run starts,
	 * since the previous run began at 2131361944. The span from it to the largest value,
	 * 2131362775, is 2131362775 − 2131361798 = 977.
	 */
	public static final int resId_2131361798 = 2131361798;

	public static final int resId_2131361946 = 2131361946;

	public static final int resId_2131362050 = 2131362050;

	public static final int resId_2131362142 = 2131362142;

	public static final int resId_2131362245 = 2131362245;

	public static final int resId_2131362413 = 2131362413;

	public static final int resId_2131362480 = 2131362480;

	public static final int resId_2131362575 = 2131362575;

	public static final int resId_2131362703 = 2131362703;

	public static final int resId_2131361840 = 2131361840;

	public static final int resId_2131361947 = 2131361947;

	public static final int resId_2131362052 = 2131362052;

	public static final int resId_2131362143 = 2131362143;

	public static final int resId_2131362249 = 2131362249;

	public static final int resId_2131362414 = 2131362414;

	public static final int resId_2131362481 = 2131362481;

	public static final int resId_2131362576 = 2131362576;

	public static final int resId_2131362704 = 2131362704;

	public static final int resId_2131361852 = 2131361852;

	public static final int resId_2131361949 = 2131361949;

	public static final int resId_2131362055 = 2131362055;

	public static final int resId_2131362145 = 2131362145;

	public static final int resId_2131362250 = 2131362250;

	public static final int resId_2131362415 = 2131362415;

	public static final int resId_2131362482 = 2131362482;

	public static final int resId_2131362577 = 2131362577;

	public static final int resId_2131362712 = 2131362712;

	public static final int resId_2131361853 = 2131361853;

	public static final int resId_2131361950 = 2131361950;

	public static final int resId_2131362056 = 2131362056;

	public static final int resId_2131362149 = 2131362149;

	public static final int resId_2131362253 = 2131362253;

	public static final int resId_2131362417 = 2131362417;

	public static final int resId_2131362483 = 2131362483;

	public static final int resId_2131362578 = 2131362578;

	public static final int resId_2131362713 = 2131362713;

	public static final int resId_2131361855 = 2131361855;

	public static final int resId_2131361956 = 2131361956;

	public static final int resId_2131362061 = 2131362061;

	public static final int resId_2131362151 = 2131362151;

	public static final int resId_2131362254 = 2131362254;

	public static final int resId_2131362418 = 2131362418;

	public static final int resId_2131362486 = 2131362486;

	public static final int resId_2131362580 = 2131362580;

	public static final int resId_2131362715 = 2131362715;

	public static final int resId_2131361856 = 2131361856;

	public static final int resId_2131361957 = 2131361957;

	public static final int resId_2131362062 = 2131362062;

	public static final int resId_2131362152 = 2131362152;

	public static final int resId_2131362263 = 2131362263;

	public static final int resId_2131362419 = 2131362419;

	public static final int resId_2131362490 = 2131362490;

	public static final int resId_2131362581 = 2131362581;

	public static final int resId_2131362716 = 2131362716;

	public static final int resId_2131361857 = 2131361857;

	public static final int resId_2131361965 = 2131361965;

	public static final int resId_2131362063 = 2131362063;

	public static final int resId_2131362156 = 2131362156;

	public static final int resId_2131362266 = 2131362266;

	public static final int resId_2131362420 = 2131362420;

	public static final int resId_2131362492 = 2131362492;

	public static final int resId_2131362583 = 2131362583;

	public static final int resId_2131362717 = 2131362717;

	public static final int resId_2131361858 = 2131361858;

	public static final int resId_2131361967 = 2131361967;

	public static final int resId_2131362064 = 2131362064;

	public static final int resId_2131362157 = 2131362157;

	public static final int resId_2131362267 = 2131362267;

	public static final int resId_2131362421 = 2131362421;

	public static final int resId_2131362493 = 2131362493;

	public static final int resId_2131362584 = 2131362584;

	public static final int resId_2131362724 = 2131362724;

	public static final int resId_2131361860 = 2131361860;

	public static final int resId_2131361970 = 2131361970;

	public static final int resId_2131362065 = 2131362065;

	public static final int resId_2131362158 = 2131362158;

	public static final int resId_2131362268 = 2131362268;

	public static final int resId_2131362422 = 2131362422;

	public static final int resId_2131362494 = 2131362494;

	public static final int resId_2131362591 = 2131362591;

	public static final int resId_2131362725 = 2131362725;

	public static final int resId_2131361861 = 2131361861;

	public static final int resId_2131361985 = 2131361985;

	public static final int resId_2131362070 = 2131362070;

	public static final int resId_2131362159 = 2131362159;

	public static final int resId_2131362272 = 2131362272;

	public static final int resId_2131362427 = 2131362427;

	public static final int resId_2131362495 = 2131362495;

	public static final int resId_2131362592 = 2131362592;

	public static final int resId_2131362726 = 2131362726;

	public static final int resId_2131361862 = 2131361862;

	public static final int resId_2131361986 = 2131361986;

	public static final int resId_2131362071 = 2131362071;

	public static final int resId_2131362160 = 2131362160;

	public static final int resId_2131362273 = 2131362273;

	public static final int resId_2131362428 = 2131362428;

	public static final int resId_2131362496 = 2131362496;

	public static final int resId_2131362593 = 2131362593;

	public static final int resId_2131362727 = 2131362727;

	public static final int resId_2131361863 = 2131361863;

	public static final int resId_2131361987 = 2131361987;

	public static final int resId_2131362072 = 2131362072;

	public static final int resId_2131362165 = 2131362165;

	public static final int resId_2131362274 = 2131362274;

	public static final int resId_2131362429 = 2131362429;

	public static final int resId_2131362497 = 2131362497;

	public static final int resId_2131362594 = 2131362594;

	public static final int resId_2131362728 = 2131362728;

	public static final int resId_2131361864 = 2131361864;

	public static final int resId_2131361988 = 2131361988;

	public static final int resId_2131362075 = 2131362075;

	public static final int resId_2131362166 = 2131362166;

	public static final int resId_2131362275 = 2131362275;

	public static final int resId_2131362430 = 2131362430;

	public static final int resId_2131362498 = 2131362498;

	public static final int resId_2131362595 = 2131362595;

	public static final int resId_2131362729 = 2131362729;

	public static final int resId_2131361880 = 2131361880;

	public static final int resId_2131361990 = 2131361990;

	public static final int resId_2131362076 = 2131362076;

	public static final int resId_2131362169 = 2131362169;

	public static final int resId_2131362276 = 2131362276;

	public static final int resId_2131362431 = 2131362431;

	public static final int resId_2131362500 = 2131362500;

	public static final int resId_2131362602 = 2131362602;

	public static final int resId_2131362733 = 2131362733;

	public static final int resId_2131361881 = 2131361881;

	public static final int resId_2131361994 = 2131361994;

	public static final int resId_2131362077 = 2131362077;

	public static final int resId_2131362170 = 2131362170;

	public static final int resId_2131362279 = 2131362279;

	public static final int resId_2131362432 = 2131362432;

	public static final int resId_2131362502 = 2131362502;

	public static final int resId_2131362607 = 2131362607;

	public static final int resId_2131362734 = 2131362734;

	public static final int resId_2131361883 = 2131361883;

	public static final int resId_2131361995 = 2131361995;

	public static final int resId_2131362083 = 2131362083;

	public static final int resId_2131362171 = 2131362171;

	public static final int resId_2131362280 = 2131362280;

	public static final int resId_2131362433 = 2131362433;

	public static final int resId_2131362503 = 2131362503;

	public static final int resId_2131362609 = 2131362609;

	public static final int resId_2131362738 = 2131362738;

	public static final int resId_2131361886 = 2131361886;

	public static final int resId_2131361996 = 2131361996;

	public static final int resId_2131362089 = 2131362089;

	public static final int resId_2131362172 = 2131362172;

	public static final int resId_2131362282 = 2131362282;

	public static final int resId_2131362434 = 2131362434;

	public static final int resId_2131362504 = 2131362504;

	public static final int resId_2131362614 = 2131362614;

	public static final int resId_2131362739 = 2131362739;

	public static final int resId_2131361887 = 2131361887;

	public static final int resId_2131361997 = 2131361997;

	public static final int resId_2131362091 = 2131362091;

	public static final int resId_2131362173 = 2131362173;

	public static final int resId_2131362283 = 2131362283;

	public static final int resId_2131362436 = 2131362436;

	public static final int resId_2131362506 = 2131362506;

	public static final int resId_2131362615 = 2131362615;

	public static final int resId_2131362741 = 2131362741;

	public static final int resId_2131361893 = 2131361893;

	public static final int resId_2131361998 = 2131361998;

	public static final int resId_2131362093 = 2131362093;

	public static final int resId_2131362175 = 2131362175;

	public static final int resId_2131362284 = 2131362284;

	public static final int resId_2131362438 = 2131362438;

	public static final int resId_2131362508 = 2131362508;

	public static final int resId_2131362616 = 2131362616;

	public static final int resId_2131362748 = 2131362748;

	public static final int resId_2131361894 = 2131361894;

	public static final int resId_2131361999 = 2131361999;

	public static final int resId_2131362095 = 2131362095;

	public static final int resId_2131362176 = 2131362176;

	public static final int resId_2131362285 = 2131362285;

	public static final int resId_2131362439 = 2131362439;

	public static final int resId_2131362509 = 2131362509;

	public static final int resId_2131362617 = 2131362617;

	public static final int resId_2131362750 = 2131362750;

	public static final int resId_2131361895 = 2131361895;

	public static final int resId_2131362000 = 2131362000;

	public static final int resId_2131362096 = 2131362096;

	public static final int resId_2131362179 = 2131362179;

	public static final int resId_2131362286 = 2131362286;

	public static final int resId_2131362440 = 2131362440;

	public static final int resId_2131362510 = 2131362510;

	public static final int resId_2131362631 = 2131362631;

	public static final int resId_2131362751 = 2131362751;

	public static final int resId_2131361897 = 2131361897;

	public static final int resId_2131362003 = 2131362003;

	public static final int resId_2131362097 = 2131362097;

	public static final int resId_2131362180 = 2131362180;

	public static final int resId_2131362288 = 2131362288;

	public static final int resId_2131362443 = 2131362443;

	public static final int resId_2131362511 = 2131362511;

	public static final int resId_2131362632 = 2131362632;

	public static final int resId_2131362753 = 2131362753;

	public static final int resId_2131361901 = 2131361901;

	public static final int resId_2131362004 = 2131362004;

	public static final int resId_2131362099 = 2131362099;

	public static final int resId_2131362181 = 2131362181;

	public static final int resId_2131362292 = 2131362292;

	public static final int resId_2131362444 = 2131362444;

	public static final int resId_2131362513 = 2131362513;

	public static final int resId_2131362635 = 2131362635;

	public static final int resId_2131362754 = 2131362754;

	public static final int resId_2131361902 = 2131361902;

	public static final int resId_2131362005 = 2131362005;

	public static final int resId_2131362101 = 2131362101;

	public static final int resId_2131362183 = 2131362183;

	public static final int resId_2131362293 = 2131362293;

	public static final int resId_2131362449 = 2131362449;

	public static final int resId_2131362514 = 2131362514;

	public static final int resId_2131362637 = 2131362637;

	public static final int resId_2131362755 = 2131362755;

	public static final int resId_2131361903 = 2131361903;

	public static final int resId_2131362007 = 2131362007;

	public static final int resId_2131362102 = 2131362102;

	public static final int resId_2131362184 = 2131362184;

	public static final int resId_2131362295 = 2131362295;

	public static final int resId_2131362450 = 2131362450;

	public static final int resId_2131362515 = 2131362515;

	public static final int resId_2131362640 = 2131362640;

	public static final int resId_2131362756 = 2131362756;

	public static final int resId_2131361904 = 2131361904;

	public static final int resId_2131362009 = 2131362009;

	public static final int resId_2131362103 = 2131362103;

	public static final int resId_2131362185 = 2131362185;

	public static final int resId_2131362296 = 2131362296;

	public static final int resId_2131362451 = 2131362451;

	public static final int resId_2131362516 = 2131362516;

	public static final int resId_2131362641 = 2131362641;

	/**
	 * This is the last literal constant. Every value above lies between 2131361798 and 2131362775,
	 * which is below Integer.MAX_VALUE by 2147483647 − 2131362775 = 16120872. Each one therefore
	 * fits an int as a positive literal with no suffix or cast.
	 */
	public static final int resId_2131362757 = 2131362757;

	/** Symbolic names, each bound to the resource it names. */
	public static final int action_cast_button = R.id.action_cast_button;
	/**
	 * From here down, each field copies a value from R instead of stating a number. A renumbered
	 * resource table therefore needs no edit in this class. javac inlines such a field only when
	 * the R field it reads is itself a compile-time constant.
	 */
	public static final int actors = R.id.actors;
	/**
	 * This value comes from R.string, not R.id, so it names a string entry. The text a lookup such
	 * as Context.getString returns lives in the resource files, not in this int.
	 */
	public static final int ads_disable_product_id = R.string.ads_disable_product_id;
	/**
	 * Ids from R.id and R.string are both plain int here. The compiler will not stop a string id
	 * being passed where a view id is expected, so check which table a field reads before using
	 * it.
	 */
	public static final int ageRestriction = R.id.ageRestriction;
	/**
	 * The field name keeps the resource name exactly, including its upper case. A text search for
	 * the resource name therefore lands on this field.
	 */
	public static final int ALLOWED_HOST = R.string.ALLOWED_HOST;
	public static final int answer = R.id.answer;
	public static final int apk_download_url_template = R.string.apk_download_url_template;
	public static final int app_bar = R.id.app_bar;
	public static final int app_is_offline_check_internet_connection = R.string.app_is_offline_check_internet_connection;
	public static final int app_name = R.string.app_name;
	public static final int application_id_analytics_suffix = R.string.application_id_analytics_suffix;
	/**
	 * This is a view id from R.id despite the upper-case name. Case alone does not tell the id
	 * block from the string block here.
	 */
	public static final int AUDIO_PLAYER = R.id.AUDIO_PLAYER;
	public static final int auth_type_email = R.string.auth_type_email;
	public static final int auth_type_email_description = R.string.auth_type_email_description;
	public static final int auth_type_phone = R.string.auth_type_phone;
	public static final int auth_type_phone_description = R.string.auth_type_phone_description;
	public static final int auth_type_title_email = R.string.auth_type_title_email;
	public static final int auth_type_title_phone = R.string.auth_type_title_phone;
	public static final int auth_type_title_username = R.string.auth_type_title_username;
	public static final int auth_type_username = R.string.auth_type_username;
	public static final int auth_type_username_or_email_description = R.string.auth_type_username_or_email_description;
	public static final int auth_username_type_email = R.string.auth_username_type_email;
	public static final int authors = R.id.authors;
	public static final int background = R.id.background;
	public static final int backgroundImage = R.id.backgroundImage;
	public static final int backward = R.id.backward;
	public static final int banner_image = R.id.banner_image;
	public static final int banner_root = R.id.banner_root;
	public static final int banner_subtitle = R.id.banner_subtitle;
	public static final int banner_title = R.id.banner_title;
	/**
	 * BLOCKING_MENU, MAIN_MENU and SEARCH_MENU_ITEM each read their own R.id entry, so their
	 * values differ from one another.
	 */
	public static final int BLOCKING_MENU = R.id.BLOCKING_MENU;
	public static final int border = R.id.border;
	public static final int bottomSheet = R.id.bottomSheet;
	public static final int btn_done = R.id.btn_done;
	public static final int btn_next = R.id.btn_next;
	/**
	 * A view id. Lookups with it succeed only in a layout or menu that declares this id, and in
	 * other hierarchies findViewById returns null.
	 */
	public static final int btn_resend = R.id.btn_resend;
	public static final int btn_toggle_bitrate_info = R.id.btn_toggle_bitrate_info;
	public static final int button_apply = R.id.button_apply;
	public static final int button_more = R.id.button_more;
	/**
	 * A string id. Whatever wording the entry holds is picked at runtime from the resource set
	 * that matches the device configuration.
	 */
	public static final int buy_package_conditions = R.string.buy_package_conditions;
	public static final int call = R.id.call;
	public static final int call_button = R.id.call_button;
	public static final int call_error = R.id.call_error;
	public static final int cards = R.id.cards;
	public static final int catchup_icon = R.id.catchup_icon;
	public static final int changePassword = R.id.changePassword;
	public static final int channel_name = R.id.channel_name;
	public static final int channels = R.id.channels;
	public static final int charge_on_purchase_date = R.string.charge_on_purchase_date;
	public static final int charts_bitrate = R.id.charts_bitrate;
	public static final int chips = R.id.chips;
	public static final int chromecastIcon = R.id.chromecastIcon;
	public static final int clear = R.id.clear;
	/**
	 * clientId and clientVersion are string entries, so their contents can change in the resource
	 * files without touching this class.
	 */
	public static final int clientId = R.string.clientId;
	public static final int clientVersion = R.string.clientVersion;
	public static final int code = R.id.code;
	public static final int codeRequiredError = R.string.codeRequiredError;
	public static final int collapseButton = R.id.collapseButton;
	public static final int completed = R.id.completed;
	/**
	 * CONFIRM_NEW_PIN, ENTER_NEW_PIN, ENTER_OLD_PIN and enter_pin_code read four separate string
	 * entries. Choosing among them is a matter of which text is wanted, not of spelling.
	 */
	public static final int CONFIRM_NEW_PIN = R.string.CONFIRM_NEW_PIN;
	public static final int container = R.id.container;
	public static final int containerLayout = R.id.containerLayout;
	public static final int content_container = R.id.content_container;
	public static final int content_web_view = R.id.content_web_view;
	public static final int contentContainer = R.id.contentContainer;
	public static final int contentFrame = R.id.contentFrame;
	public static final int contentProvider = R.id.contentProvider;
	/**
	 * countries, genres and languages read R.id.countries, R.id.genres and R.id.languages. The
	 * resId_filter_ fields further down read the separate filter_ entries.
	 */
	public static final int countries = R.id.countries;
	public static final int currentTime = R.id.currentTime;
	public static final int date_text = R.id.date_text;
	public static final int date_text_view = R.id.date_text_view;
	public static final int dateFilter = R.id.dateFilter;
	public static final int daysList = R.id.daysList;
	/**
	 * deeplink_scheme and deepLinkScheme differ only in case and underscore, yet each reads its
	 * own string entry. Using the wrong one compiles and runs, but fetches different text.
	 */
	public static final int deeplink_scheme = R.string.deeplink_scheme;
	public static final int deeplink_web_host = R.string.deeplink_web_host;
	public static final int deepLinkScheme = R.string.deepLinkScheme;
	/**
	 * Only the id of the entry is held here. The server name itself is read from resources when a
	 * caller asks for it.
	 */
	public static final int default_ntp_server = R.string.default_ntp_server;
	public static final int default_phone_code = R.string.default_phone_code;
	public static final int deferred_charge_on = R.string.deferred_charge_on;
	public static final int deleteMark = R.id.deleteMark;
	public static final int description = R.id.description;
	public static final int descriptionFull = R.id.descriptionFull;
	public static final int descriptionShort = R.id.descriptionShort;
	public static final int directors = R.id.directors;
	public static final int downloadProgress = R.id.downloadProgress;
	public static final int downloadsBtn = R.id.downloadsBtn;
	public static final int downloadState = R.id.downloadState;
	public static final int duration = R.id.duration;
	public static final int email_hint = R.string.email_hint;
	/**
	 * empty_label, emptyLabel, emptyStubLabel, empty_placeholder and txt_empty are five separate
	 * view ids. A layout answers only to the one it declares.
	 */
	public static final int empty_label = R.id.empty_label;
	public static final int empty_placeholder = R.id.empty_placeholder;
	public static final int emptyLabel = R.id.emptyLabel;
	public static final int emptyStubLabel = R.id.emptyStubLabel;
	public static final int end_date_container = R.id.end_date_container;
	/**
	 * ENTER_NEW_PIN and ENTER_OLD_PIN are distinct string entries beside CONFIRM_NEW_PIN above.
	 */
	public static final int ENTER_NEW_PIN = R.string.ENTER_NEW_PIN;
	public static final int ENTER_OLD_PIN = R.string.ENTER_OLD_PIN;
	public static final int enter_pin_code = R.string.enter_pin_code;
	public static final int epgContainer = R.id.epgContainer;
	public static final int episode_label = R.string.episode_label;
	public static final int error = R.id.error;
	/**
	 * error_invalid_email, INVALID_EMAIL and wrong_email_format read three different string
	 * entries, even though their names overlap in meaning.
	 */
	public static final int error_invalid_email = R.string.error_invalid_email;
	public static final int error_invalid_login = R.string.error_invalid_login;
	public static final int error_invalid_phone = R.string.error_invalid_phone;
	public static final int error_login_too_short = R.string.error_login_too_short;
	/**
	 * error_message is a view id, while the error_ fields around it are string ids. The shared
	 * prefix does not imply a shared table.
	 */
	public static final int error_message = R.id.error_message;
	public static final int error_offline = R.string.error_offline;
	public static final int error_too_many_requests = R.string.error_too_many_requests;
	public static final int error_unknown = R.string.error_unknown;
	public static final int event_title = R.id.event_title;
	public static final int eventsList = R.id.eventsList;
	public static final int expandButton = R.id.expandButton;
	public static final int expiration_date = R.string.expiration_date;
	/**
	 * A string id. The stored text is whatever the resource holds, and this class does nothing to
	 * fill or format it.
	 */
	public static final int feedback_url_template = R.string.feedback_url_template;
	public static final int feedbackBtn = R.id.feedbackBtn;
	public static final int field_container = R.id.field_container;
	public static final int filter = R.id.filter;
	public static final int filterContainer = R.id.filterContainer;
	public static final int finalMatch = R.string.finalMatch;
	public static final int fixline_registration_link = R.string.fixline_registration_link;
	public static final int footer = R.id.footer;
	public static final int forward = R.id.forward;
	public static final int fullscreenIcon = R.id.fullscreenIcon;
	public static final int genres = R.id.genres;
	public static final int google_play_link = R.string.google_play_link;
	public static final int goToDownloads = R.id.goToDownloads;
	public static final int grid = R.id.grid;
	public static final int header = R.id.header;
	/**
	 * hiddenMenuItem reads R.id, like the other menu item names here. Menu callbacks compare this
	 * value against the id of the item that was chosen.
	 */
	public static final int hiddenMenuItem = R.id.hiddenMenuItem;
	public static final int icon = R.id.icon;
	public static final int image = R.id.image;
	public static final int incorrect_empty_password = R.string.incorrect_empty_password;
	public static final int incorrect_old_password = R.string.incorrect_old_password;
	/**
	 * The trailing underscore is part of the resource name and must stay for the R reference to
	 * resolve.
	 */
	public static final int incorrect_password_length_ = R.string.incorrect_password_length_;
	public static final int infoContainer = R.id.infoContainer;
	public static final int input = R.id.input;
	public static final int input_layout_container = R.id.input_layout_container;
	public static final int internationalBtn = R.id.internationalBtn;
	/**
	 * INVALID_EMAIL and INVALID_LENGTH are upper-case string entries, kept apart from the
	 * lower-case error_ strings above.
	 */
	public static final int INVALID_EMAIL = R.string.INVALID_EMAIL;
	public static final int INVALID_LENGTH = R.string.INVALID_LENGTH;
	public static final int invalidPasswordError = R.string.invalidPasswordError;
	public static final int items_recycler_view = R.id.items_recycler_view;
	public static final int ivDeleteMark = R.id.ivDeleteMark;
	public static final int ivError = R.id.ivError;
	public static final int iviPlayerContainer = R.id.iviPlayerContainer;
	public static final int ivPreview = R.id.ivPreview;
	public static final int ivStatusIcon = R.id.ivStatusIcon;
	public static final int label = R.id.label;
	public static final int label_favorite = R.id.label_favorite;
	public static final int languages = R.id.languages;
	public static final int layout_banner = R.id.layout_banner;
	public static final int license_privacy = R.string.license_privacy;
	public static final int license_terms = R.string.license_terms;
	public static final int list = R.id.list;
	public static final int liveIndicator = R.id.liveIndicator;
	/**
	 * load_indicator, loading, loading_indicator, loading_layout, loadingIndicator and
	 * loadingLayout are six distinct view ids. Each layout answers only to the spelling it
	 * declares.
	 */
	public static final int load_indicator = R.id.load_indicator;
	public static final int loading = R.id.loading;
	public static final int loading_indicator = R.id.loading_indicator;
	public static final int loading_layout = R.id.loading_layout;
	public static final int loading_spinner_processing_payment = R.string.loading_spinner_processing_payment;
	public static final int loadingIndicator = R.id.loadingIndicator;
	public static final int loadingLayout = R.id.loadingLayout;
	public static final int logo = R.id.logo;
	public static final int MAIN_MENU = R.id.MAIN_MENU;
	public static final int manageAccount = R.id.manageAccount;
	public static final int markedToDelete = R.id.markedToDelete;
	public static final int marker = R.id.marker;
	public static final int menu_filter = R.id.menu_filter;
	public static final int menuDelete = R.id.menuDelete;
	public static final int menuEdit = R.id.menuEdit;
	public static final int more = R.id.more;
	public static final int movie_content = R.string.movie_content;
	public static final int name = R.id.name;
	public static final int network_error_try_again_later = R.string.network_error_try_again_later;
	public static final int newPassword = R.id.newPassword;
	public static final int next = R.id.next;
	public static final int next_payment_date = R.string.next_payment_date;
	public static final int no_cards = R.id.no_cards;
	public static final int no_internet = R.id.no_internet;
	public static final int noInternetError = R.string.noInternetError;
	public static final int noInternetView = R.id.noInternetView;
	/**
	 * offline, offline_label and offlineLabel are separate view ids. The string entry
	 * error_offline is unrelated to them apart from the name.
	 */
	public static final int offline = R.id.offline;
	public static final int offline_label = R.id.offline_label;
	public static final int offlineLabel = R.id.offlineLabel;
	public static final int oldPassword = R.id.oldPassword;
	public static final int oldPrice = R.id.oldPrice;
	public static final int onAir = R.id.onAir;
	public static final int one_time_by_s = R.string.one_time_by_s;
	public static final int one_time_price = R.string.one_time_price;
	public static final int overlay = R.id.overlay;
	public static final int pageContainer = R.id.pageContainer;
	public static final int pager = R.id.pager;
	/**
	 * password is a view id, while password_hint, password_error and password_hint_min_length read
	 * R.string. passwordError further down reads R.id.
	 */
	public static final int password = R.id.password;
	public static final int password_error = R.string.password_error;
	public static final int password_hint = R.string.password_hint;
	public static final int password_hint_min_length = R.string.password_hint_min_length;
	/**
	 * password_input_description and PASSWORD_INPUT_DESCRIPTION differ only in case and read two
	 * separate string entries. passwordInputDescription, below, is a view id.
	 */
	public static final int password_input_description = R.string.password_input_description;
	public static final int PASSWORD_INPUT_DESCRIPTION = R.string.PASSWORD_INPUT_DESCRIPTION;
	public static final int passwordButton = R.id.passwordButton;
	public static final int passwordChanged = R.id.passwordChanged;
	public static final int passwordError = R.id.passwordError;
	public static final int passwordInputDescription = R.id.passwordInputDescription;
	public static final int passwordLayout = R.id.passwordLayout;
	/**
	 * passwordLengthError, passwordRequired, INVALID_LENGTH and incorrect_password_length_ are
	 * four distinct string entries.
	 */
	public static final int passwordLengthError = R.string.passwordLengthError;
	public static final int passwordRequired = R.string.passwordRequired;
	/**
	 * The pay_plan_ fields are string ids. Any placeholders in their text are defined in the
	 * resource files and have to match what the caller supplies.
	 */
	public static final int pay_plan_period_template = R.string.pay_plan_period_template;
	public static final int pay_plan_subscription_period_classifier_name_template = R.string.pay_plan_subscription_period_classifier_name_template;
	public static final int pay_plan_subscription_period_default = R.string.pay_plan_subscription_period_default;
	public static final int payment_message_external_browser = R.string.payment_message_external_browser;
	public static final int payment_processing = R.string.payment_processing;
	public static final int pb_load = R.id.pb_load;
	public static final int phone = R.id.phone;
	public static final int phone_hint = R.string.phone_hint;
	public static final int phone_label = R.string.phone_label;
	public static final int phone_no = R.id.phone_no;
	public static final int phone_or_email_hint = R.string.phone_or_email_hint;
	public static final int pin_code_layout = R.id.pin_code_layout;
	/**
	 * PIN_CONFIRMATION_ERROR is a string id, distinct from WRONG_PIN and wrong_pin_code at the end
	 * of the class.
	 */
	public static final int PIN_CONFIRMATION_ERROR = R.string.PIN_CONFIRMATION_ERROR;
	public static final int pinInput = R.id.pinInput;
	public static final int pinLayout = R.id.pinLayout;
	public static final int planName = R.id.planName;
	public static final int planPrice = R.id.planPrice;
	public static final int playback_telecast_desc = R.id.playback_telecast_desc;
	/**
	 * Only the id of the string is held here, not its contents, so the stored address can change
	 * in resources without touching any code.
	 */
	public static final int player_filters_url = R.string.player_filters_url;
	public static final int playPause = R.id.playPause;
	public static final int playPauseStop = R.id.playPauseStop;
	public static final int positionSeekBar = R.id.positionSeekBar;
	public static final int poster = R.id.poster;
	public static final int preview = R.id.preview;
	public static final int previous = R.id.previous;
	public static final int price = R.id.price;
	public static final int products = R.id.products;
	public static final int productsList = R.id.productsList;
	public static final int progress = R.id.progress;
	public static final int progress_bar = R.id.progress_bar;
	public static final int progress_indicator = R.id.progress_indicator;
	public static final int promoCode = R.id.promoCode;
	/**
	 * purchase_button, purchaseButton, purchase_container and purchaseContainer are four separate
	 * view ids. Picking the spelling used by the layout at hand matters.
	 */
	public static final int purchase_button = R.id.purchase_button;
	public static final int purchase_container = R.id.purchase_container;
	public static final int purchaseButton = R.id.purchaseButton;
	public static final int purchaseContainer = R.id.purchaseContainer;
	public static final int purchased_text = R.id.purchased_text;
	public static final int purchaseInfo = R.id.purchaseInfo;
	public static final int purchaseOptions = R.id.purchaseOptions;
	public static final int purchases = R.id.purchases;
	public static final int purchaseSeasonLabel = R.id.purchaseSeasonLabel;
	/**
	 * quarterFinals, roundOf16, semiFinals, thirdPlaceMatch and finalMatch are string ids drawn
	 * from R.string.
	 */
	public static final int quarterFinals = R.string.quarterFinals;
	public static final int question = R.id.question;
	public static final int questions_list = R.id.questions_list;
	public static final int radio = R.id.radio;
	public static final int recurrently_every_s = R.string.recurrently_every_s;
	public static final int recurrently_every_unlimited = R.string.recurrently_every_unlimited;
	public static final int relatedCoordinator = R.id.relatedCoordinator;
	public static final int relatedList = R.id.relatedList;
	public static final int relatedSheet = R.id.relatedSheet;
	public static final int relatedTitle = R.id.relatedTitle;
	public static final int releaseDate = R.id.releaseDate;
	public static final int remaining = R.id.remaining;
	/**
	 * rent_button, rentButton, rent_container and rentContainer are separate view ids, in the same
	 * pattern as the purchase fields.
	 */
	public static final int rent_button = R.id.rent_button;
	public static final int rent_container = R.id.rent_container;
	public static final int rentButton = R.id.rentButton;
	public static final int rentContainer = R.id.rentContainer;
	public static final int rentSeasonLabel = R.id.rentSeasonLabel;
	public static final int resetPasswordError = R.string.resetPasswordError;
	/**
	 * The field name adds a resId_ prefix that the resource name lacks. This field reads
	 * R.id.filter_countries and is distinct from countries above.
	 */
	public static final int resId_filter_countries = R.id.filter_countries;
	public static final int resId_filter_genres = R.id.filter_genres;
	public static final int resId_filter_languages = R.id.filter_languages;
	public static final int retry = R.id.retry;
	public static final int roundOf16 = R.string.roundOf16;
	public static final int search = R.id.search;
	public static final int SEARCH_MENU_ITEM = R.id.SEARCH_MENU_ITEM;
	/**
	 * SEARCH_VIEW reads R.id.searchView, the same entry as searchView below. The two fields always
	 * hold the same int, so a comparison against one matches the other.
	 */
	public static final int SEARCH_VIEW = R.id.searchView;
	public static final int searchLayout = R.id.searchLayout;
	public static final int searchResult = R.id.searchResult;
	/**
	 * Same value as SEARCH_VIEW above. If R.id.searchView is a compile-time constant, the two
	 * fields cannot both be case labels in one switch, because that would be a duplicate label.
	 */
	public static final int searchView = R.id.searchView;
	public static final int season_episode_label = R.string.season_episode_label;
	public static final int seasonsButton = R.id.seasonsButton;
	public static final int seasonsContainer = R.id.seasonsContainer;
	public static final int seasonsLabel = R.id.seasonsLabel;
	public static final int security = R.id.security;
	public static final int semiFinals = R.string.semiFinals;
	public static final int sendPasswordErrorMessage = R.string.sendPasswordErrorMessage;
	public static final int sendPasswordErrorTitle = R.string.sendPasswordErrorTitle;
	public static final int series_episode_content = R.string.series_episode_content;
	public static final int SERVER_ERROR_MESSAGE = R.string.SERVER_ERROR_MESSAGE;
	/**
	 * share reads R.string, not R.id. It names text, not a view or menu item.
	 */
	public static final int share = R.string.share;
	public static final int sign_in_message = R.string.sign_in_message;
	public static final int sign_in_message_email = R.string.sign_in_message_email;
	public static final int sign_in_message_phone = R.string.sign_in_message_phone;
	public static final int sign_in_using_gsm = R.string.sign_in_using_gsm;
	public static final int signInBtn = R.id.signInBtn;
	public static final int signOut = R.id.signOut;
	public static final int signOutBtn = R.id.signOutBtn;
	public static final int socialAuthPath = R.string.socialAuthPath;
	public static final int start_date_container = R.id.start_date_container;
	public static final int startDownload = R.id.startDownload;
	/**
	 * STATUS_BAR_STUB is a view id. A lookup finds it only where a layout declares that id.
	 */
	public static final int STATUS_BAR_STUB = R.id.STATUS_BAR_STUB;
	public static final int subscription_active = R.string.subscription_active;
	public static final int subscription_button = R.id.subscription_button;
	public static final int subscription_container = R.id.subscription_container;
	public static final int subscription_label = R.string.subscription_label;
	public static final int subscription_renews_at = R.string.subscription_renews_at;
	public static final int subscriptionPeriod = R.id.subscriptionPeriod;
	public static final int subscriptions = R.id.subscriptions;
	public static final int subscriptionsButton = R.id.subscriptionsButton;
	public static final int subscriptionsContainer = R.id.subscriptionsContainer;
	public static final int subscriptionsSeasonLabel = R.id.subscriptionsSeasonLabel;
	public static final int subtitle = R.id.subtitle;
	/**
	 * tab_layout, tabLayout, tabs and tabsDays are four distinct view ids, just as view_pager,
	 * viewPager and pager are three.
	 */
	public static final int tab_layout = R.id.tab_layout;
	public static final int tabLayout = R.id.tabLayout;
	public static final int tabs = R.id.tabs;
	public static final int tabsDays = R.id.tabsDays;
	public static final int thirdPlaceMatch = R.string.thirdPlaceMatch;
	/**
	 * The til_ fields are view ids, one per input field, each read from its own R.id entry.
	 */
	public static final int til_address = R.id.til_address;
	public static final int til_city = R.id.til_city;
	public static final int til_code = R.id.til_code;
	public static final int til_country = R.id.til_country;
	public static final int til_email = R.id.til_email;
	public static final int til_password_new = R.id.til_password_new;
	public static final int til_postcode = R.id.til_postcode;
	public static final int time = R.id.time;
	public static final int timedText = R.id.timedText;
	public static final int timelineBar = R.id.timelineBar;
	public static final int title = R.id.title;
	public static final int titleContainer = R.id.titleContainer;
	/**
	 * today reads R.string, so it yields text, not a date value.
	 */
	public static final int today = R.string.today;
	public static final int too_many_tries = R.string.too_many_tries;
	public static final int toolbar = R.id.toolbar;
	public static final int toolbar_no_banner = R.id.toolbar_no_banner;
	public static final int tooManyRequestsError = R.string.tooManyRequestsError;
	public static final int touchView = R.id.touchView;
	public static final int trailerImage = R.id.trailerImage;
	public static final int trailerLayout = R.id.trailerLayout;
	public static final int trailerTitle = R.id.trailerTitle;
	/**
	 * tv_guide_content_name reads R.string, unlike the tv_ and tv prefixed fields nearby, which
	 * are view ids.
	 */
	public static final int tv_guide_content_name = R.string.tv_guide_content_name;
	public static final int tv_info = R.id.tv_info;
	public static final int tvDetails = R.id.tvDetails;
	public static final int tvSubtitle = R.id.tvSubtitle;
	public static final int tvTitle = R.id.tvTitle;
	public static final int txt_bitrate_info = R.id.txt_bitrate_info;
	public static final int txt_empty = R.id.txt_empty;
	public static final int type_icon = R.id.type_icon;
	/**
	 * The username_hint_login_by_ fields are three separate string entries, one per suffix.
	 */
	public static final int username_hint_login_by_email = R.string.username_hint_login_by_email;
	public static final int username_hint_login_by_phone = R.string.username_hint_login_by_phone;
	public static final int username_hint_login_by_username = R.string.username_hint_login_by_username;
	public static final int username_label = R.string.username_label;
	public static final int view = R.id.view;
	/**
	 * view_pager and viewPager differ only in spelling and read two separate R.id entries.
	 */
	public static final int view_pager = R.id.view_pager;
	public static final int viewPager = R.id.viewPager;
	public static final int watchCompleted = R.id.watchCompleted;
	public static final int watchProgress = R.id.watchProgress;
	/**
	 * web_auth_url, web_url and why_reg_url hold string ids. The text they point to lives in
	 * resources.
	 */
	public static final int web_auth_url = R.string.web_auth_url;
	public static final int web_url = R.string.web_url;
	public static final int webView = R.id.webView;
	public static final int why_reg_url = R.string.why_reg_url;
	public static final int writers = R.id.writers;
	/**
	 * wrong_email_format, wrong_msisdn_format and wrong_username_format are distinct string
	 * entries, and each is separate from the error_invalid_ strings.
	 */
	public static final int wrong_email_format = R.string.wrong_email_format;
	public static final int wrong_msisdn_format = R.string.wrong_msisdn_format;
	public static final int WRONG_PASSWORD = R.string.WRONG_PASSWORD;
	/**
	 * WRONG_PIN and wrong_pin_code read two separate string entries, so matching on one never
	 * matches the other.
	 */
	public static final int WRONG_PIN = R.string.WRONG_PIN;
	public static final int wrong_pin_code = R.string.wrong_pin_code;
	public static final int wrong_username_format = R.string.wrong_username_format;
	/**
	 * This is the last field. Adding a new symbolic entry needs a matching resource of the same
	 * name under R.id or R.string, otherwise this class will not compile.
	 */
	public static final int wrongCodeError = R.string.wrongCodeError;
}
