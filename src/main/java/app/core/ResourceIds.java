/*
 * Holds a flat table of named int constants, where a field's name repeats its own value, with no
 * methods and no state beyond these fixed numbers.
 */
package app.core;

/**
 * The class is final, so it cannot be subclassed, and it declares no constructor, so Java supplies
 * a default public one even though an instance would carry no fields of its own. Each member is
 * static, final and set from an int literal, which makes it a compile-time constant. The compiler
 * copies such values into any class that reads them, so changing a number here takes effect
 * elsewhere only after those classes are recompiled too. The same property lets the fields serve
 * as switch case labels. Because a field's name repeats its value, changing a value without
 * renaming the field leaves the two out of step.
 */
public final class ResourceIds {
	//2131364708
	public static final int resourceId2131364708       =2131364708;
	
	//2131364734
	public static final int resourceId2131364734       =2131364734;
	
	//2131364154
	public static final int resourceId2131364154       =2131364154;
	
	//2131363342
	public static final int resourceId2131363342       =2131363342;
	
	//2131363727
	public static final int resourceId2131363727       =2131363727;
	
	//2131364414
	public static final int resourceId2131364414       =2131364414;
	
	//2131362885
	public static final int resourceId2131362885       =2131362885;
	
	//2131363516
	public static final int resourceId2131363516       =2131363516;
	
	//2131363257
	public static final int resourceId2131363257       =2131363257;
	
	//2131363955
	public static final int resourceId2131363955       =2131363955;
	
	//2131363756
	public static final int resourceId2131363756       =2131363756;
	
	//2131362565
	public static final int resourceId2131362565       =2131362565;
	
	//2131364695
	public static final int resourceId2131364695       =2131364695;
	
	//2131364073
	public static final int resourceId2131364073       =2131364073;
	
	//2131364066
	public static final int resourceId2131364066       =2131364066;
	
	//2131362834
	public static final int resourceId2131362834       =2131362834;
	
	//2131362732
	public static final int resourceId2131362732       =2131362732;
	
	//2131364061
	public static final int resourceId2131364061       =2131364061;
	
	//2131362411
	public static final int resourceId2131362411       =2131362411;
	
	//2131362881
	public static final int resourceId2131362881       =2131362881;
	
	//2131362690
	public static final int resourceId2131362690       =2131362690;
	
	//2131362562
	public static final int resourceId2131362562       =2131362562;
	
	//2131364570
	public static final int resourceId2131364570       =2131364570;
	
	//2131362794
	public static final int resourceId2131362794       =2131362794;
	
	//2131363960
	public static final int resourceId2131363960       =2131363960;
	
	//2131363599
	public static final int resourceId2131363599       =2131363599;
	
	//2131363765
	public static final int resourceId2131363765       =2131363765;
	
	//2131361819
	public static final int resourceId2131361819       =2131361819;
	
	//2131363741
	public static final int resourceId2131363741       =2131363741;
	
	//2131363856
	public static final int resourceId2131363856       =2131363856;
	
	//2131362895
	public static final int resourceId2131362895       =2131362895;
	
	//2131363788
	public static final int resourceId2131363788       =2131363788;
	
	//2131362869
	public static final int resourceId2131362869       =2131362869;
	
	//2131364563
	public static final int resourceId2131364563       =2131364563;
	
	//2131364670
	public static final int resourceId2131364670       =2131364670;
	
	//2131363924
	public static final int resourceId2131363924       =2131363924;
	
	//2131364077
	public static final int resourceId2131364077       =2131364077;
	
	//2131362968
	public static final int resourceId2131362968       =2131362968;
	
	//2131363394
	public static final int resourceId2131363394       =2131363394;
	
	//2131362169
	public static final int resourceId2131362169       =2131362169;
	
	//2131362980
	public static final int resourceId2131362980       =2131362980;
	
	//2131364315
	public static final int resourceId2131364315       =2131364315;
	
	//2131364731
	public static final int resourceId2131364731       =2131364731;
	
	//2131363923
	public static final int resourceId2131363923       =2131363923;
	
	//2131362730
	public static final int resourceId2131362730       =2131362730;
	
	//2131364349
	public static final int resourceId2131364349       =2131364349;
	
	//2131362691
	public static final int resourceId2131362691       =2131362691;
	
	//2131364059
	public static final int resourceId2131364059       =2131364059;
	
	//2131362127
	public static final int resourceId2131362127       =2131362127;
	
	//2131362561
	public static final int resourceId2131362561       =2131362561;
	
	//2131364495
	public static final int resourceId2131364495       =2131364495;
	
	//2131363744
	public static final int resourceId2131363744       =2131363744;
	
	//2131363296
	public static final int resourceId2131363296       =2131363296;
	
	//2131363749
	public static final int resourceId2131363749       =2131363749;
	
	//2131364732
	public static final int resourceId2131364732       =2131364732;
	
	//2131363221
	public static final int resourceId2131363221       =2131363221;
	
	//2131364416
	public static final int resourceId2131364416       =2131364416;
	
	//2131362949
	public static final int resourceId2131362949       =2131362949;
	
	//2131363956
	public static final int resourceId2131363956       =2131363956;
	
	//2131362876
	public static final int resourceId2131362876       =2131362876;
	
	//2131362777
	public static final int resourceId2131362777       =2131362777;
	
	//2131363935
	public static final int resourceId2131363935       =2131363935;
	
	//2131363687
	public static final int resourceId2131363687       =2131363687;
	
	//2131363738
	public static final int resourceId2131363738       =2131363738;
	
	//2131364411
	public static final int resourceId2131364411       =2131364411;
	
	//2131362404
	public static final int resourceId2131362404       =2131362404;
	
	//2131363490
	public static final int resourceId2131363490       =2131363490;
	
	//2131363477
	public static final int resourceId2131363477       =2131363477;
	
	//2131362157
	public static final int resourceId2131362157       =2131362157;
	
	//2131363596
	public static final int resourceId2131363596       =2131363596;
	
	//2131363759
	public static final int resourceId2131363759       =2131363759;
	
	//2131363563
	public static final int resourceId2131363563       =2131363563;
	
	//2131363753
	public static final int resourceId2131363753       =2131363753;
	
	//2131362171
	public static final int resourceId2131362171       =2131362171;
	
	//2131363202
	public static final int resourceId2131363202       =2131363202;
	
	//2131362694
	public static final int resourceId2131362694       =2131362694;
	
	//2131363068
	public static final int resourceId2131363068       =2131363068;
	
	//2131364317
	public static final int resourceId2131364317       =2131364317;
	
	//2131363386
	public static final int resourceId2131363386       =2131363386;
	
	//2131363374
	public static final int resourceId2131363374       =2131363374;
	
	//2131363947
	public static final int resourceId2131363947       =2131363947;
	
	//2131363193
	public static final int resourceId2131363193       =2131363193;
	
	//2131363972
	public static final int resourceId2131363972       =2131363972;
	
	//2131364696
	public static final int resourceId2131364696       =2131364696;
	
	//2131363169
	public static final int resourceId2131363169       =2131363169;
	
	//2131363258
	public static final int resourceId2131363258       =2131363258;
	
	//2131362117
	public static final int resourceId2131362117       =2131362117;
	
	//2131362543
	public static final int resourceId2131362543       =2131362543;
	
	//2131362297
	public static final int resourceId2131362297       =2131362297;
	
	//2131363852
	public static final int resourceId2131363852       =2131363852;
	
	//2131362796
	public static final int resourceId2131362796       =2131362796;
	
	//2131363958
	public static final int resourceId2131363958       =2131363958;
	
	//2131363801
	public static final int resourceId2131363801       =2131363801;
	
	//2131363405
	public static final int resourceId2131363405       =2131363405;
	
	//2131363733
	public static final int resourceId2131363733       =2131363733;
	
	//2131362119
	public static final int resourceId2131362119       =2131362119;
	
	//2131362151
	public static final int resourceId2131362151       =2131362151;
	
	//2131362391
	public static final int resourceId2131362391       =2131362391;
	
	//2131363729
	public static final int resourceId2131363729       =2131363729;
	
	//2131362525
	public static final int resourceId2131362525       =2131362525;
	
	//2131364737
	public static final int resourceId2131364737       =2131364737;
	
	//2131363734
	public static final int resourceId2131363734       =2131363734;
	
	//2131363096
	public static final int resourceId2131363096       =2131363096;
	
	//2131362731
	public static final int resourceId2131362731       =2131362731;
	
	//2131363252
	public static final int resourceId2131363252       =2131363252;
	
	//2131362298
	public static final int resourceId2131362298       =2131362298;
	
	//2131364068
	public static final int resourceId2131364068       =2131364068;
	
	//2131364318
	public static final int resourceId2131364318       =2131364318;
	
	//2131363758
	public static final int resourceId2131363758       =2131363758;
	
	//2131363212
	public static final int resourceId2131363212       =2131363212;
	
	//2131363959
	public static final int resourceId2131363959       =2131363959;
	
	//2131364692
	public static final int resourceId2131364692       =2131364692;
	
	//2131362952
	public static final int resourceId2131362952       =2131362952;
	
	//2131362041
	public static final int resourceId2131362041       =2131362041;
	
	//2131363954
	public static final int resourceId2131363954       =2131363954;
	
	//2131364147
	public static final int resourceId2131364147       =2131364147;
	
	//2131363065
	public static final int resourceId2131363065       =2131363065;
	
	//2131363925
	public static final int resourceId2131363925       =2131363925;
	
	//2131363183
	public static final int resourceId2131363183       =2131363183;
	
	//2131364022
	public static final int resourceId2131364022       =2131364022;
	
	//2131362870
	public static final int resourceId2131362870       =2131362870;
	
	//2131363204
	public static final int resourceId2131363204       =2131363204;
	
	//2131363308
	public static final int resourceId2131363308       =2131363308;
	
	//2131363760
	public static final int resourceId2131363760       =2131363760;
	
	//2131364704
	public static final int resourceId2131364704       =2131364704;
	
	//2131363745
	public static final int resourceId2131363745       =2131363745;
	
	//2131362159
	public static final int resourceId2131362159       =2131362159;
	
	//2131362412
	public static final int resourceId2131362412       =2131362412;
	
	//2131363375
	public static final int resourceId2131363375       =2131363375;
	
	//2131361822
	public static final int resourceId2131361822       =2131361822;
	
	//2131362880
	public static final int resourceId2131362880       =2131362880;
	
	//2131364350
	public static final int resourceId2131364350       =2131364350;
	
	//2131363023
	public static final int resourceId2131363023       =2131363023;
	
	//2131364582
	public static final int resourceId2131364582       =2131364582;
	
	//2131364284
	public static final int resourceId2131364284       =2131364284;
	
	//2131362910
	public static final int resourceId2131362910       =2131362910;
	
	//2131364017
	public static final int resourceId2131364017       =2131364017;
	
	//2131363354
	public static final int resourceId2131363354       =2131363354;
	
	//2131363669
	public static final int resourceId2131363669       =2131363669;
	
	//2131363565
	public static final int resourceId2131363565       =2131363565;
	
	//2131363207
	public static final int resourceId2131363207       =2131363207;
	
	//2131363416
	public static final int resourceId2131363416       =2131363416;
	
	//2131364753
	public static final int resourceId2131364753       =2131364753;
	
	//2131363514
	public static final int resourceId2131363514       =2131363514;
	
	//2131364410
	public static final int resourceId2131364410       =2131364410;
	
	//2131363927
	public static final int resourceId2131363927       =2131363927;
	
	//2131362911
	public static final int resourceId2131362911       =2131362911;
	
	//2131362519
	public static final int resourceId2131362519       =2131362519;
	
	//2131363952
	public static final int resourceId2131363952       =2131363952;
	
	//2131362270
	public static final int resourceId2131362270       =2131362270;
	
	//2131362478
	public static final int resourceId2131362478       =2131362478;
	
	//2131362485
	public static final int resourceId2131362485       =2131362485;
	
	//2131363066
	public static final int resourceId2131363066       =2131363066;
	
	//2131363446
	public static final int resourceId2131363446       =2131363446;
	
	//2131363263
	public static final int resourceId2131363263       =2131363263;
	
	//2131363270
	public static final int resourceId2131363270       =2131363270;
	
	//2131363932
	public static final int resourceId2131363932       =2131363932;
	
	//2131363503
	public static final int resourceId2131363503       =2131363503;
	
	//2131362185
	public static final int resourceId2131362185       =2131362185;
	
	//2131363380
	public static final int resourceId2131363380       =2131363380;
	
	//2131362269
	public static final int resourceId2131362269       =2131362269;
	
	//2131363921
	public static final int resourceId2131363921       =2131363921;
	
	//2131364127
	public static final int resourceId2131364127       =2131364127;
	
	//2131362888
	public static final int resourceId2131362888       =2131362888;
	
	//2131363478
	public static final int resourceId2131363478       =2131363478;
	
	//2131363552
	public static final int resourceId2131363552       =2131363552;
	
	//2131364680
	public static final int resourceId2131364680       =2131364680;
	
	//2131363686
	public static final int resourceId2131363686       =2131363686;
	
	//2131364615
	public static final int resourceId2131364615       =2131364615;
	
	//2131363731
	public static final int resourceId2131363731       =2131363731;
	
	//2131362065
	public static final int resourceId2131362065       =2131362065;
	
	//2131364727
	public static final int resourceId2131364727       =2131364727;
	
	//2131363922
	public static final int resourceId2131363922       =2131363922;
	
	//2131363743
	public static final int resourceId2131363743       =2131363743;
	
	//2131362055
	public static final int resourceId2131362055       =2131362055;
	
	//2131364551
	public static final int resourceId2131364551       =2131364551;
	
	//2131362704
	public static final int resourceId2131362704       =2131362704;
	
	//2131364705
	public static final int resourceId2131364705       =2131364705;
	
	//2131362160
	public static final int resourceId2131362160       =2131362160;
	
	//2131364319
	public static final int resourceId2131364319       =2131364319;
	
	//2131362797
	public static final int resourceId2131362797       =2131362797;
	
	//2131364578
	public static final int resourceId2131364578       =2131364578;
	
	//2131364320
	public static final int resourceId2131364320       =2131364320;
	
	//2131362689
	public static final int resourceId2131362689       =2131362689;
	
	//2131362882
	public static final int resourceId2131362882       =2131362882;
	
	//2131363072
	public static final int resourceId2131363072       =2131363072;
	
	//2131364747
	public static final int resourceId2131364747       =2131364747;
	
	//2131362836
	public static final int resourceId2131362836       =2131362836;
	
	//2131363293
	public static final int resourceId2131363293       =2131363293;
	
	//2131362800
	public static final int resourceId2131362800       =2131362800;
	
	//2131363737
	public static final int resourceId2131363737       =2131363737;
	
	//2131363056
	public static final int resourceId2131363056       =2131363056;
	
	//2131363957
	public static final int resourceId2131363957       =2131363957;
	
	//2131362529
	public static final int resourceId2131362529       =2131362529;
	
	//2131362530
	public static final int resourceId2131362530       =2131362530;
	
	//2131363597
	public static final int resourceId2131363597       =2131363597;
	
	//2131362733
	public static final int resourceId2131362733       =2131362733;
	
	//2131364581
	public static final int resourceId2131364581       =2131364581;
	
	//2131364007
	public static final int resourceId2131364007       =2131364007;
	
	//2131363999
	public static final int resourceId2131363999       =2131363999;
	
	//2131362879
	public static final int resourceId2131362879       =2131362879;
	
	//2131364498
	public static final int resourceId2131364498       =2131364498;
	
	//2131362912
	public static final int resourceId2131362912       =2131362912;
	
	//2131364013
	public static final int resourceId2131364013       =2131364013;
	
	//2131363602
	public static final int resourceId2131363602       =2131363602;
	
	//2131363108
	public static final int resourceId2131363108       =2131363108;
	
	//2131364662
	public static final int resourceId2131364662       =2131364662;
	
	//2131362837
	public static final int resourceId2131362837       =2131362837;
	
	//2131362523
	public static final int resourceId2131362523       =2131362523;
	
	//2131363755
	public static final int resourceId2131363755       =2131363755;
	
	//2131364614
	public static final int resourceId2131364614       =2131364614;
	
	//2131362798
	public static final int resourceId2131362798       =2131362798;
	
	//2131364267
	public static final int resourceId2131364267       =2131364267;
	
	//2131364748
	public static final int resourceId2131364748       =2131364748;
	
	//2131362522
	public static final int resourceId2131362522       =2131362522;
	
	//2131362839
	public static final int resourceId2131362839       =2131362839;
	
	//2131363812
	public static final int resourceId2131363812       =2131363812;
	
	//2131363766
	public static final int resourceId2131363766       =2131363766;
	
	//2131363251
	public static final int resourceId2131363251       =2131363251;
	
	//2131363948
	public static final int resourceId2131363948       =2131363948;
	
	//2131364720
	public static final int resourceId2131364720       =2131364720;
	
	//2131364488
	public static final int resourceId2131364488       =2131364488;
	
	//2131363919
	public static final int resourceId2131363919       =2131363919;
	
	//2131364044
	public static final int resourceId2131364044       =2131364044;
	
	//2131363725
	public static final int resourceId2131363725       =2131363725;
	
	//2131362894
	public static final int resourceId2131362894       =2131362894;
	
	//2131364454
	public static final int resourceId2131364454       =2131364454;
	
	//2131362369
	public static final int resourceId2131362369       =2131362369;
	
	//2131362538
	public static final int resourceId2131362538       =2131362538;
	
	//2131363746
	public static final int resourceId2131363746       =2131363746;
	
	//2131363051
	public static final int resourceId2131363051       =2131363051;
	
	//2131364146
	public static final int resourceId2131364146       =2131364146;
	
	//2131364567
	public static final int resourceId2131364567       =2131364567;
	
	//2131364149
	public static final int resourceId2131364149       =2131364149;
	
	//2131363930
	public static final int resourceId2131363930       =2131363930;
	
	//2131363916
	public static final int resourceId2131363916       =2131363916;
	
	//2131364417
	public static final int resourceId2131364417       =2131364417;
	
	//2131362531
	public static final int resourceId2131362531       =2131362531;
	
	//2131364743
	public static final int resourceId2131364743       =2131364743;
	
	//2131363832
	public static final int resourceId2131363832       =2131363832;
	
	//2131362838
	public static final int resourceId2131362838       =2131362838;
	
	//2131364425
	public static final int resourceId2131364425       =2131364425;
	
	//2131363929
	public static final int resourceId2131363929       =2131363929;
	
	//2131363067
	public static final int resourceId2131363067       =2131363067;
	
	//2131363751
	public static final int resourceId2131363751       =2131363751;
	
	//2131362367
	public static final int resourceId2131362367       =2131362367;
	
	//2131363414
	public static final int resourceId2131363414       =2131363414;
	
	//2131362475
	public static final int resourceId2131362475       =2131362475;
	
	//2131364021
	public static final int resourceId2131364021       =2131364021;
	
	//2131363393
	public static final int resourceId2131363393       =2131363393;
	
	//2131363695
	public static final int resourceId2131363695       =2131363695;
	
	//2131364738
	public static final int resourceId2131364738       =2131364738;
	
	//2131363739
	public static final int resourceId2131363739       =2131363739;
	
	//2131364742
	public static final int resourceId2131364742       =2131364742;
	
	//2131364413
	public static final int resourceId2131364413       =2131364413;
	
	//2131363060
	public static final int resourceId2131363060       =2131363060;
	
	//2131364549
	public static final int resourceId2131364549       =2131364549;
	
	//2131362891
	public static final int resourceId2131362891       =2131362891;
	
	//2131362884
	public static final int resourceId2131362884       =2131362884;
	
	//2131363024
	public static final int resourceId2131363024       =2131363024;
	
	//2131363998
	public static final int resourceId2131363998       =2131363998;
	
	//2131364611
	public static final int resourceId2131364611       =2131364611;
	
	//2131363934
	public static final int resourceId2131363934       =2131363934;
	
	//2131364728
	public static final int resourceId2131364728       =2131364728;
	
	//2131362051
	public static final int resourceId2131362051       =2131362051;
	
	//2131363946
	public static final int resourceId2131363946       =2131363946;
	
	//2131364548
	public static final int resourceId2131364548       =2131364548;
	
	//2131364496
	public static final int resourceId2131364496       =2131364496;
	
	//2131363261
	public static final int resourceId2131363261       =2131363261;
	
	//2131363194
	public static final int resourceId2131363194       =2131363194;
	
	//2131363750
	public static final int resourceId2131363750       =2131363750;
	
	//2131364709
	public static final int resourceId2131364709       =2131364709;
	
	//2131363837
	public static final int resourceId2131363837       =2131363837;
	
	//2131364283
	public static final int resourceId2131364283       =2131364283;
	
	//2131363736
	public static final int resourceId2131363736       =2131363736;
	
	//2131363754
	public static final int resourceId2131363754       =2131363754;
	
	//2131363450
	public static final int resourceId2131363450       =2131363450;
	
	//2131363888
	public static final int resourceId2131363888       =2131363888;
	
	//2131363757
	public static final int resourceId2131363757       =2131363757;
	
	//2131362878
	public static final int resourceId2131362878       =2131362878;
	
	//2131364754
	public static final int resourceId2131364754       =2131364754;
	
	//2131363476
	public static final int resourceId2131363476       =2131363476;
	
	//2131364613
	public static final int resourceId2131364613       =2131364613;
	
	//2131363425
	public static final int resourceId2131363425       =2131363425;
	
	//2131364610
	public static final int resourceId2131364610       =2131364610;
	
	//2131362835
	public static final int resourceId2131362835       =2131362835;
	
	//2131363951
	public static final int resourceId2131363951       =2131363951;
	
	//2131362526
	public static final int resourceId2131362526       =2131362526;
	
	//2131362970
	public static final int resourceId2131362970       =2131362970;
	
	//2131362892
	public static final int resourceId2131362892       =2131362892;
	
	//2131364739
	public static final int resourceId2131364739       =2131364739;
	
	//2131364415
	public static final int resourceId2131364415       =2131364415;
	
	//2131363253
	public static final int resourceId2131363253       =2131363253;
	
	//2131364047
	public static final int resourceId2131364047       =2131364047;
	
	//2131364576
	public static final int resourceId2131364576       =2131364576;
	
	//2131364713
	public static final int resourceId2131364713       =2131364713;
	
	//2131364046
	public static final int resourceId2131364046       =2131364046;
	
	//2131364724
	public static final int resourceId2131364724       =2131364724;
	
	//2131362170
	public static final int resourceId2131362170       =2131362170;
	
	//2131362175
	public static final int resourceId2131362175       =2131362175;
	
	//2131362331
	public static final int resourceId2131362331       =2131362331;
	
	//2131363291
	public static final int resourceId2131363291       =2131363291;
	
	//2131362790
	public static final int resourceId2131362790       =2131362790;
	
	//2131364735
	public static final int resourceId2131364735       =2131364735;
	
	//2131362501
	public static final int resourceId2131362501       =2131362501;
	
	//2131363347
	public static final int resourceId2131363347       =2131363347;
	
	//2131363767
	public static final int resourceId2131363767       =2131363767;
	
	//2131362144
	public static final int resourceId2131362144       =2131362144;
	
	//2131362414
	public static final int resourceId2131362414       =2131362414;
	
	//2131364710
	public static final int resourceId2131364710       =2131364710;
	
	//2131364020
	public static final int resourceId2131364020       =2131364020;
	
	//2131364048
	public static final int resourceId2131364048       =2131364048;
	
	//2131363356
	public static final int resourceId2131363356       =2131363356;
	
	//2131362744
	public static final int resourceId2131362744       =2131362744;
	
	//2131363763
	public static final int resourceId2131363763       =2131363763;
	
	//2131364458
	public static final int resourceId2131364458       =2131364458;
	
	//2131364155
	public static final int resourceId2131364155       =2131364155;
	
	//2131362120
	public static final int resourceId2131362120       =2131362120;
	
	//2131364045
	public static final int resourceId2131364045       =2131364045;
	
	//2131362736
	public static final int resourceId2131362736       =2131362736;
	
	//2131364080
	public static final int resourceId2131364080       =2131364080;
	
	//2131362843
	public static final int resourceId2131362843       =2131362843;
	
	//2131363180
	public static final int resourceId2131363180       =2131363180;
	
	//2131364715
	public static final int resourceId2131364715       =2131364715;
	
	//2131363479
	public static final int resourceId2131363479       =2131363479;
	
	//2131362696
	public static final int resourceId2131362696       =2131362696;
	
	//2131364628
	public static final int resourceId2131364628       =2131364628;
	
	//2131363931
	public static final int resourceId2131363931       =2131363931;
	
	//2131363209
	public static final int resourceId2131363209       =2131363209;
	
	//2131362893
	public static final int resourceId2131362893       =2131362893;
	
	//2131363208
	public static final int resourceId2131363208       =2131363208;
	
	//2131364019
	public static final int resourceId2131364019       =2131364019;
	
	//2131363250
	public static final int resourceId2131363250       =2131363250;
	
	//2131364683
	public static final int resourceId2131364683       =2131364683;
	
	//2131364014
	public static final int resourceId2131364014       =2131364014;
	
	//2131364299
	public static final int resourceId2131364299       =2131364299;
	
	//2131364741
	public static final int resourceId2131364741       =2131364741;
	
	//2131364714
	public static final int resourceId2131364714       =2131364714;
	
	//2131362392
	public static final int resourceId2131362392       =2131362392;
	
	//2131363069
	public static final int resourceId2131363069       =2131363069;
	
	//2131362172
	public static final int resourceId2131362172       =2131362172;
	
	//2131364118
	public static final int resourceId2131364118       =2131364118;
	
	//2131363496
	public static final int resourceId2131363496       =2131363496;
	
	//2131364752
	public static final int resourceId2131364752       =2131364752;
	
	//2131362886
	public static final int resourceId2131362886       =2131362886;
	
	//2131363295
	public static final int resourceId2131363295       =2131363295;
	
	//2131364445
	public static final int resourceId2131364445       =2131364445;
	
	//2131363492
	public static final int resourceId2131363492       =2131363492;
	
	//2131364749
	public static final int resourceId2131364749       =2131364749;
	
	//2131363700
	public static final int resourceId2131363700       =2131363700;
	
	//2131364266
	public static final int resourceId2131364266       =2131364266;
	
	//2131364018
	public static final int resourceId2131364018       =2131364018;
	
	//2131363441
	public static final int resourceId2131363441       =2131363441;
	
	//2131362547
	public static final int resourceId2131362547       =2131362547;
	
	//2131364491
	public static final int resourceId2131364491       =2131364491;
	
	//2131363600
	public static final int resourceId2131363600       =2131363600;
	
	//2131364497
	public static final int resourceId2131364497       =2131364497;
	
	//2131362075
	public static final int resourceId2131362075       =2131362075;
	
	//2131363838
	public static final int resourceId2131363838       =2131363838;
	
	//2131364144
	public static final int resourceId2131364144       =2131364144;
	
	//2131362043
	public static final int resourceId2131362043       =2131362043;
	
	//2131364555
	public static final int resourceId2131364555       =2131364555;
	
	//2131362919
	public static final int resourceId2131362919       =2131362919;
	
	//2131363726
	public static final int resourceId2131363726       =2131363726;
	
	//2131364726
	public static final int resourceId2131364726       =2131364726;
	
	//2131363260
	public static final int resourceId2131363260       =2131363260;
	
	//2131363349
	public static final int resourceId2131363349       =2131363349;
	
	//2131362026
	public static final int resourceId2131362026       =2131362026;
	
	//2131362042
	public static final int resourceId2131362042       =2131362042;
	
	//2131364157
	public static final int resourceId2131364157       =2131364157;
	
	//2131362805
	public static final int resourceId2131362805       =2131362805;
	
	//2131364494
	public static final int resourceId2131364494       =2131364494;
	
	//2131364583
	public static final int resourceId2131364583       =2131364583;
	
	//2131363961
	public static final int resourceId2131363961       =2131363961;
	
	//2131364552
	public static final int resourceId2131364552       =2131364552;
	
	//2131363740
	public static final int resourceId2131363740       =2131363740;
	
	//2131364693
	public static final int resourceId2131364693       =2131364693;
	
	//2131363049
	public static final int resourceId2131363049       =2131363049;
	
	//2131364041
	public static final int resourceId2131364041       =2131364041;
	
	//2131363071
	public static final int resourceId2131363071       =2131363071;
	
	//2131364463
	public static final int resourceId2131364463       =2131364463;
	
	//2131363028
	public static final int resourceId2131363028       =2131363028;
	
	//2131362566
	public static final int resourceId2131362566       =2131362566;
	
	//2131364711
	public static final int resourceId2131364711       =2131364711;
	
	//2131363381
	public static final int resourceId2131363381       =2131363381;
	
	//2131363752
	public static final int resourceId2131363752       =2131363752;
	
	//2131364148
	public static final int resourceId2131364148       =2131364148;
	
	//2131363211
	public static final int resourceId2131363211       =2131363211;
	
	//2131364043
	public static final int resourceId2131364043       =2131364043;
	
	//2131363747
	public static final int resourceId2131363747       =2131363747;
	
	//2131363109
	public static final int resourceId2131363109       =2131363109;
	
	//2131364758
	public static final int resourceId2131364758       =2131364758;
	
	//2131364757
	public static final int resourceId2131364757       =2131364757;
	
	//2131364723
	public static final int resourceId2131364723       =2131364723;
	
	//2131363605
	public static final int resourceId2131363605       =2131363605;
	
	//2131363770
	public static final int resourceId2131363770       =2131363770;
	
	//2131362653
	public static final int resourceId2131362653       =2131362653;
	
	//2131363761
	public static final int resourceId2131363761       =2131363761;
	
	//2131363350
	public static final int resourceId2131363350       =2131363350;
	
	//2131362528
	public static final int resourceId2131362528       =2131362528;
	
	//2131363728
	public static final int resourceId2131363728       =2131363728;
	
	//2131363598
	public static final int resourceId2131363598       =2131363598;
	
	//2131364700
	public static final int resourceId2131364700       =2131364700;
	
	//2131364338
	public static final int resourceId2131364338       =2131364338;
	
	//2131363475
	public static final int resourceId2131363475       =2131363475;
	
	//2131363210
	public static final int resourceId2131363210       =2131363210;
	
	//2131364712
	public static final int resourceId2131364712       =2131364712;
	
	//2131364573
	public static final int resourceId2131364573       =2131364573;
	
	//2131364056
	public static final int resourceId2131364056       =2131364056;
	
	//2131364719
	public static final int resourceId2131364719       =2131364719;
	
	//2131364699
	public static final int resourceId2131364699       =2131364699;
	
	//2131364314
	public static final int resourceId2131364314       =2131364314;
	
	//2131363914
	public static final int resourceId2131363914       =2131363914;
	
	//2131363280
	public static final int resourceId2131363280       =2131363280;
	
	//2131363953
	public static final int resourceId2131363953       =2131363953;
	
	//2131362527
	public static final int resourceId2131362527       =2131362527;
	
	//2131364599
	public static final int resourceId2131364599       =2131364599;
	
	//2131364060
	public static final int resourceId2131364060       =2131364060;
	
	//2131362799
	public static final int resourceId2131362799       =2131362799;
	
	//2131362890
	public static final int resourceId2131362890       =2131362890;
	
	//2131362633
	public static final int resourceId2131362633       =2131362633;
	
	//2131364612
	public static final int resourceId2131364612       =2131364612;
	
	//2131362454
	public static final int resourceId2131362454       =2131362454;
	
	//2131363107
	public static final int resourceId2131363107       =2131363107;
	
	//2131362389
	public static final int resourceId2131362389       =2131362389;
	
	//2131363945
	public static final int resourceId2131363945       =2131363945;
	
	//2131363172
	public static final int resourceId2131363172       =2131363172;
	
	//2131363917
	public static final int resourceId2131363917       =2131363917;
	
	//2131364716
	public static final int resourceId2131364716       =2131364716;
	
	//2131363926
	public static final int resourceId2131363926       =2131363926;
	
	//2131363551
	public static final int resourceId2131363551       =2131363551;
	
	//2131363835
	public static final int resourceId2131363835       =2131363835;
	
	//2131363936
	public static final int resourceId2131363936       =2131363936;
	
	//2131362840
	public static final int resourceId2131362840       =2131362840;
	
	//2131363259
	public static final int resourceId2131363259       =2131363259;
	
	//2131363685
	public static final int resourceId2131363685       =2131363685;
	
	//2131362702
	public static final int resourceId2131362702       =2131362702;
	
	//2131363949
	public static final int resourceId2131363949       =2131363949;
	
	//2131363497
	public static final int resourceId2131363497       =2131363497;
	
	//2131363748
	public static final int resourceId2131363748       =2131363748;
	
	//2131364554
	public static final int resourceId2131364554       =2131364554;
	
	//2131363389
	public static final int resourceId2131363389       =2131363389;
	
	//2131362734
	public static final int resourceId2131362734       =2131362734;
	
	//2131363920
	public static final int resourceId2131363920       =2131363920;
	
	//2131364694
	public static final int resourceId2131364694       =2131364694;
	
	//2131364142
	public static final int resourceId2131364142       =2131364142;
	
	//2131362972
	public static final int resourceId2131362972       =2131362972;
	
	//2131363769
	public static final int resourceId2131363769       =2131363769;
	
	//2131364444
	public static final int resourceId2131364444       =2131364444;
	
	//2131364566
	public static final int resourceId2131364566       =2131364566;
	
	//2131363735
	public static final int resourceId2131363735       =2131363735;
	
	//2131364697
	public static final int resourceId2131364697       =2131364697;
	
	//2131363933
	public static final int resourceId2131363933       =2131363933;
}
