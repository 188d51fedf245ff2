/*
 * Places an empty package object for the compile request and result messages.
 */
package bd.nexus.eventautomaticclassification.api

/**
 * Defines no members, so the package gains no shared definitions.
 */
package object message {

}
