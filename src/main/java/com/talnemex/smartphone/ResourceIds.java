package com.talnemex.smartphone;

/** Android resource ids, each named after its value. */
public final class ResourceIds {


	/**
	 * Each field is a compile-time constant (static final int with a literal), so javac copies the
	 * value into every class that reads it. Changing a value here reaches other classes only once
	 * they are recompiled as well.
	 */
	public static final int resId_2131361906 = 2131361906;

	public static final int resId_2131362010 = 2131362010;

	public static final int resId_2131362104 = 2131362104;

	public static final int resId_2131362186 = 2131362186;

	public static final int resId_2131362297 = 2131362297;

	public static final int resId_2131362453 = 2131362453;

	public static final int resId_2131362517 = 2131362517;

	public static final int resId_2131362644 = 2131362644;

	public static final int resId_2131362758 = 2131362758;

	/**
	 * Neighbouring values such as 2131361906 and 2131361907 differ by exactly 1, that is by one
	 * entry index. An off-by-one typo would therefore still look like a plausible id, so check the
	 * value against the name.
	 */
	public static final int resId_2131361907 = 2131361907;

	public static final int resId_2131362011 = 2131362011;

	public static final int resId_2131362105 = 2131362105;

	public static final int resId_2131362187 = 2131362187;

	public static final int resId_2131362298 = 2131362298;

	public static final int resId_2131362454 = 2131362454;

	public static final int resId_2131362518 = 2131362518;

	/**
	 * 2131362645 is not declared between 2131362644 and 2131362646. Gaps like this occur
	 * throughout, and only the ids listed here are available as constants.
	 */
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

	/**
	 * Highest value in the class: 2131362775 = 0x7F0A0000 + 983, so entry index 0x03D7. The whole
	 * set spans 978 possible entries, and only some of them appear here.
	 */
	public static final int resId_2131362775 = 2131362775;

	public static final int resId_2131361920 = 2131361920;

	public static final int resId_2131362029 = 2131362029;

	public static final int resId_2131362120 = 2131362120;

	public static final int resId_2131362200 = 2131362200;

	public static final int resId_2131362372 = 2131362372;

	public static final int resId_2131362465 = 2131362465;

	public static final int resId_2131362530 = 2131362530;

	public static final int resId_2131362663 = 2131362663;

	/**
	 * The values are fixed literals written out in full. They stay exactly as written here and do
	 * not follow any other source of ids unless this file itself is edited.
	 */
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
	 * Lowest value in the class: 2131361798 = 0x7F0A0000 + 6, so entry index 0x0006.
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

	public static final int resId_2131362757 = 2131362757;

}
