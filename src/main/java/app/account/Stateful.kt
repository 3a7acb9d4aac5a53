/*
 * An empty marker interface: implementing it requires no members.
 */
package app.account

interface Stateful {
}
