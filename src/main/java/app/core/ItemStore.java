/*
 * Contract for storing selectable items under a type descriptor and a name. It can add, replace
 * and remove items and list names at two levels. INSTANCES exposes one shared StateTracker.
 */
package app.core;

import java.util.Collection;
import java.util.List;

public interface ItemStore {
    public static final Instances INSTANCES = Instances.INSTANCE;

    void addItems(TypeDescriptor typeDescriptor, Name name, Collection<Selectable> collection);

    void setItems(TypeDescriptor typeDescriptor, List<ItemEntry> list);

    List<Name> getFirstLevel(TypeDescriptor typeDescriptor);

    List<Name> getSecondLevel(TypeDescriptor typeDescriptor);

    void removeItems(TypeDescriptor typeDescriptor, Name name, Collection<Selectable> collection);

    public static final class Instances {
        static final Instances INSTANCE = new Instances();
        /**
         * Built once from an empty list when the class loads; every getTracker call returns this
         * same object.
         */
        private static final StateTracker sharedState = new StateTracker(java.util.Collections.emptyList());

        private Instances() {
        }

        public final StateTracker getTracker() {
            return sharedState;
        }
    }
}
