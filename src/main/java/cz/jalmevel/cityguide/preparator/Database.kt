package cz.jalmevel.cityguide.preparator

/**
 * Shared database version; keep it in step with schema changes.
 */
const val DB_VERSION = 28
