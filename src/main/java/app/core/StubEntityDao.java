package app.core;

/**
 * Adds no members, so all behaviour comes from Qj0w1APdBJ.
 */
class StubEntityDao extends Qj0w1APdBJ {
}
