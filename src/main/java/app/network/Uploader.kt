/*
 * Marker interface with no members; OssUploader implements it.
 */
package app.network

interface Uploader
