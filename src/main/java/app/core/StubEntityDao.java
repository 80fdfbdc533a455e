package app.core;

/**
 * Adds no members, so all behaviour comes from StubEntityDaoBase.
 */
class StubEntityDao extends StubEntityDaoBase {
}
