package com.zalvovan.logger

/**
 * Names the SDK module that writes a log, and its version.
 */
class LogContext(val name: String, val version: String)
