package app.privilege

/**
 * PrivilegeModule binds PrivilegeRepository2 under this type, so PrivilegeRepository2 must
 * implement it.
 */
interface PrivilegeRepository
