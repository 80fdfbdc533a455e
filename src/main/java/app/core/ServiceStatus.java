/*
 * Exposes a modality, a visibility, and external, synthetic and static-member flags.
 */
package app.core;

public interface ServiceStatus extends BaseContract, TypeNodeWithVisibility {
    Modality getModality();

    boolean isExternal();

    @Override
    Visibility getVisibility();

    boolean isSynthetic();

    boolean isStaticMember();
}
