/*
 * Builds accessors for descriptors and passes the shared container to each one. Field descriptors
 * get a FieldAccessor. Property descriptors get one of six accessor types, chosen by mutability
 * and by how many of getter and setter are present.
 */
package app.core;

public class PropertyAccessorFactory extends BaseAccessorFactory<Accessor<?>, UnitValue> {
    private final Container container;

    public PropertyAccessorFactory(Container container) {
        super();
        this.container = container;
    }

    /**
     * Neither factory method uses the data argument.
     */
    @Override
    public Accessor<?> createFieldAccessor(FileItem descriptor, UnitValue data) {
        return new FieldAccessor(this.container, descriptor);
    }

    @Override
    public Accessor<?> createPropertyAccessor(FolderItem descriptor, UnitValue data) {
        // Counting getter and setter gives 0, 1 or 2; for example, a getter with no setter counts
        // 1 and, if the descriptor is mutable, produces a GetterAccessor.
        int accessorCount = (descriptor.getGetter() != null ? 1 : 0) + (descriptor.getSetter() != null ? 1 : 0);
        if (descriptor.isMutable()) {
            if (accessorCount == 0) {
                return new ValueAccessor<>(this.container, descriptor);
            }
            if (accessorCount == 1) {
                return new GetterAccessor<>(this.container, descriptor);
            }
            if (accessorCount == 2) {
                return new GetterSetterAccessor<>(this.container, descriptor);
            }
        } else {
            if (accessorCount == 0) {
                return new FieldValueAccessor<>(this.container, descriptor);
            }
            if (accessorCount == 1) {
                return new FieldGetterAccessor<>(this.container, descriptor);
            }
            if (accessorCount == 2) {
                return new FieldGetterSetterAccessor<>(this.container, descriptor);
            }
        }
        throw new FatalStateError("Unsupported property: " + descriptor);
    }
}
