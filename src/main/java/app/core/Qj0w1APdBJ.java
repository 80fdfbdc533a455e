package app.core;

/**
 * Base of StubEntityDao.
 */
abstract class Qj0w1APdBJ {
}
