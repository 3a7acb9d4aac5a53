/*
 * Declares an empty marker interface, implemented here by AbstractCheck.
 */
package app.sync.check

interface CheckListener
