package app.core;

/**
 * Eight integer constants, named as dimension resource ids, kept together for reference elsewhere.
 */
public final class DimenResIds {

    public static final int DIMEN_1 = 2131099654;
    public static final int DIMEN_2 = 2131099669;
    public static final int DIMEN_3 = 2131099655;
    public static final int DIMEN_4 = 2131099673;
    public static final int DIMEN_5 = 2131099672;
    public static final int DIMEN_6 = 2131099671;
    public static final int DIMEN_7 = 2131099668;
    public static final int DIMEN_8 = 2131099670;
}
