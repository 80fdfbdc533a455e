/*
 * Reassigns the store's devices to the result of SetUtils.plus with a one-element list holding the
 * default option.
 */
package app.core

object WithOptionsAction : Function1<UserProfileStore, Unit> {

    override operator fun invoke(withOptions: UserProfileStore) {
        withOptions.devices = SetUtils.plus(withOptions.devices, CollectionUtils.listOf(DefaultConfig.defaultOption))
    }
}
