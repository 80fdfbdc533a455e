/*
 * Sets both the enter and exit animations on the given builder to zero.
 */
package app.core

object NoAnimationBuilder : Function1<AnimBuilder, Unit> {

    override operator fun invoke(animationBuilder: AnimBuilder) {
        animationBuilder.enter = 0
        animationBuilder.exit = 0
    }
}
