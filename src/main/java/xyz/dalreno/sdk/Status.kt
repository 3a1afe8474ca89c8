/*
 * Declares five fixed status constants, from INITIALIZING through COMPLETE and FAILED.
 */
package xyz.dalreno.sdk

enum class Status {
    INITIALIZING,
    PENDING_ON_CHAIN,
    SUBMITTED_TO_BUNDLER,
    COMPLETE,
    FAILED
}
