/*
 * Fixes the JVM class name for this file's top-level declarations to ApkInfoKt.
 */
@file:JvmName("ApkInfoKt")

package com.solrotra.hjtworker.domain

private val flag:Boolean = false
