/*
 * Gives each ClassHeader.Kind a fixed case number from 1 to 6, indexed by its ordinal, so that a
 * switch over Kind can map ordinals to stable cases.
 */
package app.core;

public final class ClassKindMap {
    /**
     * The array is sized from values(), so any kind not set below keeps the default 0.
     */
    public static final int[] $SwitchMap$app$core$ClassHeader$Kind = new int[ClassHeader.Kind.values().length];

    static {
        $SwitchMap$app$core$ClassHeader$Kind[ClassHeader.Kind.FILE_FACADE.ordinal()] = 1;
        $SwitchMap$app$core$ClassHeader$Kind[ClassHeader.Kind.MULTIFILE_CLASS.ordinal()] = 2;
        $SwitchMap$app$core$ClassHeader$Kind[ClassHeader.Kind.MULTIFILE_CLASS_PART.ordinal()] = 3;
        $SwitchMap$app$core$ClassHeader$Kind[ClassHeader.Kind.SYNTHETIC_CLASS.ordinal()] = 4;
        $SwitchMap$app$core$ClassHeader$Kind[ClassHeader.Kind.UNKNOWN.ordinal()] = 5;
        $SwitchMap$app$core$ClassHeader$Kind[ClassHeader.Kind.CLASS.ordinal()] = 6;
    }
}
