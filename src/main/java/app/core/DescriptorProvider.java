/*
 * Service-status source that also exposes a Descriptor through getDescriptor.
 */
package app.core;

public interface DescriptorProvider extends ServiceStatusSource {
    Descriptor getDescriptor();
}
