/*
 * Declares an interface extending Ll1eN2CjS2 and el whose members return or accept gVobIFyfl0
 * values, plus a nested four-constant enum DgSrW82yFS.
 */
package app.core;

import java.util.Collection;

public interface gVobIFyfl0 extends Ll1eN2CjS2, el {

    gVobIFyfl0 DgSrW82yFS();

    gVobIFyfl0 EZIO6rTqG8(TmRk8bYHrW owner, km modality, GaPfXgEIeC visibility,
                          gVobIFyfl0.DgSrW82yFS kind, boolean copyOverrides);

    void GZTNkjCLYo(Collection<? extends gVobIFyfl0> members);

    gVobIFyfl0.DgSrW82yFS PgXQ2fKFgT();

    @Override
    Collection<? extends gVobIFyfl0> e5gS7pmI85();

    enum DgSrW82yFS {
        DECLARATION,
        FAKE_OVERRIDE,
        DELEGATION,
        SYNTHESIZED;

        /**
         * Returns false only for FAKE_OVERRIDE and true for the other three constants.
         */
        public boolean DgSrW82yFS() {
            return this != FAKE_OVERRIDE;
        }
    }
}
