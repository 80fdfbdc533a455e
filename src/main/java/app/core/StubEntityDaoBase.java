package app.core;

/**
 * Base of StubEntityDao.
 */
abstract class StubEntityDaoBase {
}
